package com.norbera.common;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;

import com.norbera.common.Defines.DefinesLayout;

/**
 * This class serves as the tab bar contained in the main activity.
 */
public class NorbeRaTabActivity extends ActivityGroup { 
	/**
	 * Selects which layout's sub-layouts become tabs; stays 0 without extras, and getInt also
	 * gives 0 when the key is missing.
	 */
	private int tabIndex = 0;
	
	/**
	 * Builds the tab host and its tabs from the layout resource.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//hide the title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//read in passed information defining the tab layout
		Bundle extras = this.getIntent().getExtras();	//read in passed parameters
		if( extras != null ){
			tabIndex = extras.getInt("layoutIndex");
		}
		
		//now build the view
		setContentView( ApplicationData.GetResourceByName("main_tab_view", "layout", this ) ); 
		TabHost tabHost = (TabHost) findViewById( android.R.id.tabhost );   
		tabHost.setup(this.getLocalActivityManager());  
		
        TabWidget tabW = new TabWidget(this);
        tabW.setId(android.R.id.tabs);
        
        LinearLayout linLayout = new LinearLayout(this);
        linLayout.setOrientation(LinearLayout.VERTICAL);
        // The content frame is added before the tab widget, so with bottom gravity the tabs sit
        // below the content.
        linLayout.setGravity(Gravity.BOTTOM);
        
        FrameLayout frame = new FrameLayout(this);    
        frame.setId(android.R.id.tabcontent);
        linLayout.addView(frame);
        linLayout.addView(tabW);
        
        tabHost.addView(linLayout);  

		//gather the sub elements of this layout element which where specified in the xml resource file
		DefinesLayout layout = ApplicationData.GetLayoutXml(this).GetLayout();
        int num = layout.GetNumSubLayout( tabIndex );    
		
        for( int idx = 0; idx < num; ++idx ){
        	//acquire the resources and configuration from the resource descriptor
			Resources res = getResources();
			// Each tab runs its own activity built from the sub-layout name and class, with idx as
			// its position.
			Intent intent = NorbeRaActivity.CreateIntent( this, layout.GetSubLayoutName(tabIndex, idx), layout.GetSubLayoutActivity(tabIndex, idx), idx );
			//get resource id of tab image desired
			int resID = ApplicationData.GetResourceByName("ep_seg_categories", "drawable", this);
			
    	
	    	String name  = layout.GetSubLayoutName(tabIndex, idx);
			String title = layout.GetSubLayoutTitle(tabIndex, idx);

	        TabSpec tv1 = tabHost.newTabSpec( name )
	        		.setIndicator(title , res.getDrawable( resID ) )
	        		.setContent( intent );
						
			      // A tab that fails to add is skipped and the loop continues; the error is logged
			      // only when EP_DEBUG is set.
			      try{
			    	  tabHost.addTab(tv1);
			      }
			      catch(Exception err){
			    	  if( ApplicationData.EP_DEBUG ) Log.e("NorbeRaTabActivity", err.getMessage());
			      }
        }
        
        //default to current tab
        tabHost.setCurrentTab(0);

	}
}
