/*
 * Contract for showing an activity indicator with a title and stopping it.
 */
package com.norbera.common;

public interface ActivityIndicatorInterface 
{
	public void StartActivityIndicator (String title);
	public void StopActivityIndicator ();
}
