package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.norbera.common.Defines.DefinesView;

public class NorbeRaSegmentActivity  extends NorbeRaActivity {

	/**
	 * This is called when the segment is first created and before the views are created.  This is
	 * so the logic can install handlers to detect view creation before it happens.
	 * @return returns true.
	 */
	protected boolean BeforeActivityCreated(Bundle savedInstanceState){
		// Logs only when EP_DEBUG is set and always allows creation to continue.
		if( ApplicationData.EP_DEBUG ) Log.d("NorbeRaSegmentActivity", "BeforeActivityCreated" );
		return true;
	}
	
	/**
	 * This method is used to let NorbeRaCommon know whether or not this
	 * NorbeRaActivity has a handler for this view by returning true, if 
	 * it does not have a view the base class will build the view.
	 * @return returns returns false by default.
	 */
	protected boolean HasHandler(){
		// Returning false leaves building the view to the base class; SetHandler then receives
		// that view and hands it back unchanged.
		return false;
	}
	
	/**
	 * This method is used to assume the view assigned to the logic by the Framework.
	 * @param view the fully built and loaded view from the NorbeRa-Layout.xml resource file.
 	 * @return returns the passed view unchanged.
	 */
	protected DefinesView SetHandler(DefinesView view){
		return view;
	}
	
	/**
	 * This method is used to tell the activity that it has successfully built its view
	 * hierarchy and it can now populate the data in the views.
	 * @return returns true the activity view was successfully created and initialized.
	 */
	protected boolean BuildActivityAfterViewsCreated(){
		if( ApplicationData.EP_DEBUG ) Log.d("NorbeRaSegmentActivity", "BuildActivityAfterViewsCreated\n" );

		return true;		
	}

	@Override
	public void CallDidYouKnow(Context context, int identifier) {
	}
}
