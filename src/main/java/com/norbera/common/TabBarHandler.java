/*
 * Callback interface that receives the index of a newly selected tab.
 */
package com.norbera.common;

public interface TabBarHandler {
	public void SetActiveTab(int tabNum);
}
