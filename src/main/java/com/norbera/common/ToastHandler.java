/*
 * Callback for showing a toast message tied to a given view.
 */
package com.norbera.common;

import android.view.View;

public interface ToastHandler
{
	public void DisplayToast(String msg, View view);
}
