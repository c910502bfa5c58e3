/*
 * Callbacks LoginDialog fires after saving OK input, or after cancel.
 */
package com.norbera.common;

import android.content.Context;

public interface LoginDialogHandler {
	void LoginOk(Context context, String badgeId, String pass);
	void LoginCancel();
}
