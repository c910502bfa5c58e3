/*
 * Shows an AlertDialog whose content view comes from NorbeRaViewFactory, built around edit fields
 * and a click listener the caller passes in, and reads the typed username and password back from
 * those fields.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class UsernameDialog extends AlertDialog {

	private EditText userEdit = null;
	private EditText passEdit = null;
	private Button okButton = null;
	private Button cancelButton = null;
	private View view = null;

	public UsernameDialog(final Context context, 
			View.OnClickListener cb, String image, String title, String msg, 
			String id, EditText badgeEdit, EditText userEdit, EditText passEdit) 
	{
		super(context);
		this.userEdit = userEdit;
		this.passEdit = passEdit;
		// The factory gets the same EditText objects stored above, so GetUsername and GetPassword
		// return what was typed into this view.
		view = NorbeRaViewFactory.CreateUsernameDialogView(context, cb, image, title, msg, id, 
				badgeEdit, userEdit, passEdit);
		setView(view);
	}
	
	public String GetUsername(){
		return userEdit.getText().toString();
	}
	
	public String GetPassword(){
		return passEdit.getText().toString();
	}
}
