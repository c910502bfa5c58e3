/*
 * Builds and runs an alert dialog that asks for a badge id, username and password. It stores the
 * entry through ApplicationData under a login identifier and reports the result to a
 * LoginDialogHandler. Show builds the view on first use, and clicks on the OK and cancel views
 * arrive in onClick, identified by their tag. Which fields appear depends on the identifier and,
 * for one identifier, on the configured login type. An empty stored username means nothing was
 * entered yet, while the "not set" value written on cancel means the user declined.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/** 
 * Implements login dialog. WasCancelled() tells if cancel was clicked.
 */

public class LoginDialog implements View.OnClickListener {

	protected AlertDialog alertDialog;
	protected AlertDialog.Builder builder;

	protected UsernameDialog userDialog = null;

	protected Activity activity = null;
	protected String badgeId = "";
	protected String user = "";
	protected String pass = "";
	protected boolean bCancelled = false;
	protected String login_identifier = "";

	protected EditText badgeEdit = null;
	protected EditText userEdit = null;
	protected EditText passEdit = null;

	LoginDialogHandler handler = null;

	String msg;
	String icon;

	public LoginDialog(Activity activity, LoginDialogHandler handler, String identifier, String msg, String icon) {
		this.activity = activity;
		this.handler = handler;
		login_identifier = identifier;
		this.msg = msg;
		this.icon = icon;
	}

	/**
	 * Builds the dialog once; later calls reshow the same instance, so onClick can rely on
	 * alertDialog being set.
	 */
	public void Show() {
		if (alertDialog == null) {
			CreateLogin();
		}
		alertDialog.show();
	}

	public boolean NoCredentials() {
		// An empty stored username means no credentials yet; CancelledCredentials checks instead
		// for the value written on cancel.
		return (ApplicationData.GetUsername(activity, login_identifier).equals(""));
	}

	public boolean CancelledCredentials() {
		return (ApplicationData.GetUsername(activity, login_identifier).equals("not set"));
	}

	public boolean CreateLogin() {
		builder = new AlertDialog.Builder(activity);		

		userEdit = new EditText(activity);
		passEdit = new EditText(activity);

		String badgeHint = "";
		String subTitle = "";

		// Only this identifier reads stored values and the login-type define; any other identifier
		// gets plain empty username and password fields.
		if ("urn:norbera:udent:ics".equals(login_identifier)) {

			// These locals shadow the user and pass fields.
			String user = ApplicationData.GetUsername(activity, login_identifier);
			String pass = ApplicationData.GetPassword(activity, login_identifier);

			builder = new AlertDialog.Builder(activity);		

			badgeHint = ApplicationData.GetDefine(activity, "EP_ICS_USER_DLG_ID_HINT");
			subTitle = ApplicationData.GetDefine(activity, "EP_ICS_USER_DLG_SUBTITLE");

			String loginType = ApplicationData.GetDefine(activity, "EP_ICS_LOGIN_TYPE");

			// The login type text may contain Username, ID or both, and each enables its own
			// fields. A stored username goes into the username field only when a password is also
			// stored, otherwise into the badge field. This mirrors onClick, which saves a badge id
			// as the username with an empty password.
			if (loginType.contains("Username")) {
				userEdit = new EditText(activity);
				if (pass.length()>0) {
					userEdit.setText(user);
				}
				passEdit = new EditText(activity);
				passEdit.setText(pass);
			} else {
				userEdit = null;
				passEdit = null;
			}

			if (loginType.contains("ID")) {
				badgeEdit = new EditText(activity);
				if (pass.length()==0) {
					badgeEdit.setText(user);
				}
			} else {
				badgeEdit = null;
			}

		} 

		// EditTexts left null are passed through for fields this login type leaves out.
		View view = NorbeRaViewFactory.CreateUsernameDialogView(activity, this, icon, msg, subTitle, badgeHint, badgeEdit, userEdit, passEdit);
		builder.setView(view);
		alertDialog = builder.create();

		return true;
	}



	public boolean WasCancelled() { return bCancelled; }

	@Override
	public void onClick(View v) {
		// The clicked view's tag selects the action; views with no tag or another tag are ignored.
		String val = (String) v.getTag();

		if (val != null) {
			if (val.equals("user:ok")) {
				bCancelled = false;
				// Entries are trimmed on OK but not on cancel.
				if (badgeEdit!=null) {
					badgeId = badgeEdit.getText().toString().trim();
				}

				if (userEdit!=null) {
					user = userEdit.getText().toString().trim();
				}

				if (passEdit!=null) {
					pass = passEdit.getText().toString().trim();
				}

				// With no username or password entered, the badge id becomes the username; badge
				// 12345 with empty fields saves user 12345 and an empty password.
				if ((userEdit==null || user.length()==0) && (passEdit==null || pass.length()==0)) {
					user = badgeId;
				}

				// Saved before the handler runs, so the handler can read them back through
				// ApplicationData.
				ApplicationData.SetUsername(activity, login_identifier, user);
				ApplicationData.SetPassword(activity, login_identifier, pass);

				alertDialog.dismiss();
				// The handler's badgeId parameter receives the username chosen above.
				handler.LoginOk(v.getContext(), user, pass);

			} else if (val.equals("user:cancel")) {

				bCancelled = true;
				if (badgeEdit!=null) {
					badgeId = badgeEdit.getText().toString();
				}

				if (userEdit!=null) {
					user = userEdit.getText().toString();
				}

				if (passEdit!=null) {
					pass = passEdit.getText().toString();
				}

				// Otherwise, with text typed into the username or password fields and no badge
				// field, the stored username stays as it was.
				if (userEdit!=null && pass.length()==0 && user.length()==0) {  // if cancelled login with nothing entered, store the "not set" marker
					user = "not set";
					ApplicationData.SetUsername(activity, login_identifier, user);
				} else if (badgeEdit!=null) {		// badge id login cancelled, store the "not set" marker as well
					user = "not set";
					ApplicationData.SetUsername(activity, login_identifier, user);
				}

				alertDialog.dismiss();
				handler.LoginCancel();
			}
		}
	}


}
