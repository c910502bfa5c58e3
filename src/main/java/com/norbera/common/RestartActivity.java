package com.norbera.common;

import android.content.Context;
import android.os.Bundle;

import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.util.ArrayList;

/**
 * Builds no view. On resume it selects the conference for the target URN and restarts the app.
 */
public class RestartActivity extends NorbeRaActivity {
	
	private static final String TAG = "RestartActivity";

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState){
        final Bundle extras = this.getIntent().getExtras();
        if(extras!=null){
            // urn is the inherited NorbeRaActivity field. It is left unchanged when there are no
            // extras and set to empty when "url" is absent.
            urn = extras.getString("url");
            if(urn==null) urn = "";
        }
		return true;
	}
	
	@Override
    protected boolean BuildActivityAfterViewsCreated()
    {
        return true;
    }

	@Override
	protected void onResume(){
	    super.onResume();

        LogUtil.i(TAG, "Restarting App urn: " + urn);
        final ArrayList<String> valueList = new ArrayList<String>();

        //we are going to ether a parent or child so set the conf accordingly
        if( EPUtility.ParseURN(urn, "event", "parent", valueList) ){
            // read the saved parent conf id
            String parent = ApplicationData.GetSettingString("parentConfid", this);
            LogUtil.i(TAG, "Setting confid: " + parent);
            if (ApplicationData.SetSettingString("confid", parent, this)) {
                // remove the temporary saved parent id
                ApplicationData.RemoveSetting("parentConfid", this);
            }
        } else {
            ApplicationData.SetCurrentConfid("", this);
        }
        // Runs after the confid is updated, so the restarted app starts with the new value.
        restartApp();
	}
	
  	  /*
  	   * CallDidYouKnow
       *  
       * (non-Javadoc)
       * @see com.norbera.common.NorbeRaActivity#CallDidYouKnow(android.content.Context, int)
       */
      public void CallDidYouKnow(Context context, final int layoutId){

  	}
  	
    /** 
     * HasHandler
     * 
     * Description:<br>
     * <P>This function returns false indicating the content view wont create its own content view and only the content view will have the handler set using SetHandler
     * @pre Called by NorbeRaActivity
     * @post None.
     * @return false
	*/
    protected boolean HasHandler(){
    	// false, so no content view is built here; SetHandler returns null.
    	return false;
    }
    
    /** 
     * SetHandler
     * 
     * Description:<br>
     * <P>This function used to include the definesLayoutView and optionally an extend immersive view inside the provided
     * defineview parameter so that it can be added to the body by NorbeRaActivity.  The function then needs to return the
     * provided view or if it wants to change the view hierarchy when the view is added to the body return null.</P>
     * 
	 * @param definesView - The DefinesView that was built from the XML file.  Include it into the view you are adding to the
	 * content body. If you want to add it to the body yourself that is ok, your responsibility to return the view from the SetHandler() 
     * @pre none
     * @post none
     * @return null, this activity builds no view
	*/
    protected DefinesView SetHandler(final DefinesView definesView){
    	return null;
    }

}
