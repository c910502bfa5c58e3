/*
 * Screen without a UI of its own that, when started, builds the notes report with EmailNotes,
 * passes the report title and HTML body to the email launcher, and closes itself.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.norbera.common.Defines.DefinesView;

public class EmailNotesActivity extends NorbeRaActivity implements View.OnClickListener {
	
	Email email = new Email();
	
	@Override
	public void onStart() {
		super.onStart();
		
		Context context = getBaseContext();
		EmailNotes emailNotes = new EmailNotes(this);
		emailNotes.email(this);
		
		NorbeRaLaunchFactory.LaunchEmailActivity(this, this, "", ApplicationData.GetDefine(context, "EP_EMAIL_REPORT_TITLE"), emailNotes.GetEmail());
		
		// Finishing right after the launch means the user does not come back to this empty screen.
		finish();
	}


	@Override
	protected boolean HasHandler() {
		// No view handler is used, so the framework hooks below return fixed values.
		return false;
	}


	@Override
	protected DefinesView SetHandler(DefinesView define) {
		return null;
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}


	@Override
	public void CallDidYouKnow(Context context, int id) { }

}
