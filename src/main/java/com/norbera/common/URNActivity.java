/*
 * Acts as a pass-through activity: it reads a "url" extra, launches it as a URN through
 * NorbeRaLaunchFactory, and then finishes itself once the views are built.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;

import com.norbera.common.Defines.DefinesView;

public class URNActivity extends NorbeRaActivity
{
	@Override
	protected boolean HasHandler(){ return false; }

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) 
	{     
		Bundle extras = getIntent().getExtras();
		// getExtras() can return null when the intent has no extras; only a null "url" value is
		// checked here.
		String urn = extras.getString( "url" );
		
		if (urn != null)
		{
			NorbeRaLaunchFactory.LaunchURN( this, urn, null );
		}

		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() 
	{
        finish();
        
        return true; //finish now
	}

	@Override
	public void CallDidYouKnow( Context context, int source_ )
	{
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView){ return null; }
}
