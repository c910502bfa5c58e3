/*
 * A single callback that receives the tag name of a pressed button.
 */
package com.norbera.common.Defines;

public interface DefinesButtonPressHandler
{
	void OnButtonPress (String tagName);
}
