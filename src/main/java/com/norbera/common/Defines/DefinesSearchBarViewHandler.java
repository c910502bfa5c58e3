/*
 * Callbacks that DefinesSearchBarView raises for button taps, field taps and text changes.
 */
package com.norbera.common.Defines;

public interface DefinesSearchBarViewHandler
{
	public int OnSearchBarButtonClick(String tag, String keyText);
	public void OnSearchBarSelect(String text);
	public int OnSearchBarButtonKeyInput(String keyText);

}
