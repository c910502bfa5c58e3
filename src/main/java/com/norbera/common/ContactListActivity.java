/*
 * Lists the user's stored contacts and sends taps on each row to the matching action. LoadContent
 * fills myDataList with the own card and mapDataList with the other contacts. When no own card
 * exists, it opens ContactActivity with id "0" and the list shows no rows. Each row is drawn by
 * decoding its "val" string into an MECard. Tapped row parts report their row index through the
 * view id. onResume reloads both lists and notifies the adapter, so changes made in
 * ContactActivity show on return.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesListViewHandler;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;

import java.util.ArrayList;
import java.util.Map;

public class ContactListActivity extends NorbeRaActivity 
      implements DefinesListViewHandler, View.OnClickListener 
{
	/**
	 * One map per stored contact. The code here reads the "val" (encoded card), "idx" and "tid"
	 * entries.
	 */
	ArrayList<Map<String, String>> mapDataList = new ArrayList<Map<String, String>>();	
	/**
	 * The own contact info. Only its size is read, as the gate for showing any rows.
	 */
	ArrayList<Map<String, String>> myDataList = new ArrayList<Map<String, String>>();
	
	DefinesListView definesListView = null;	
	private BaseAdapter listViewAdapter = null;
	
	/**
	 * The row index of the last clicked view, taken from its view id.
	 */
	private int curIndex = 0;
	
	/**
	 * The banner title. It stays "" if the extra is missing.
	 */
	private String title = "";
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// Save the values you need from the starting intent
		try
		{
			// getExtras can return null. The resulting exception is caught and only logged in
			// debug builds, leaving title as "".
			title = this.getIntent().getExtras().getString("title");	
		}
		catch (Exception e)
		{
			if (ApplicationData.EP_DEBUG)
				Log.e("ContactListActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
		}
		
		return true;
	}

	private void LoadContent()
	{
		int idx = 0;
  	
    	UserProfile up = ApplicationData.GetUserProfile(this); 
    	
    	// A positive count means the own card exists. Only then are contacts loaded, and a count
    	// of 0 shows a toast.
    	idx = up.GetMyContactInfo(this, myDataList);
    	if (idx > 0)
    	{
        	idx = up.GetContacts(this, mapDataList);
        	if (idx == 0)
        	{
        		Toast.makeText(this, EPLocal.GetString(194), Toast.LENGTH_SHORT).show();
        	}	
    	}
    	else
    	{
    		// No own profile yet, so open the profile editor first
    		int id = 0;
    		// 0+"" gives "0", which ContactActivity treats as the user's own card.
    		NorbeRaLaunchFactory.LaunchContactActivity(this, this, id+"");
    		Toast.makeText(this, EPLocal.GetString(215), Toast.LENGTH_SHORT).show();
    	}
	}
	
	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		LoadContent();
		return true;
	}

	@Override
	public void CallDidYouKnow(Context ctx, int index) 
	{		
		NorbeRaActivity.DidYouKnow(ctx, "ContactListActivity",
					  EPLocal.GetString(194));	
	}

	@Override
	protected boolean HasHandler()
	{
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		Context context = getBaseContext();
		
		//  Create the list view
		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		verLayout.SetWidthWrap(false);
		
		// Set up the top banner view
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetTitle(title);
		resultsHeaderView.SetButtonImg(context, "add", "tab_settings_sta_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1); 
		verLayout.AddDefinesView(resultsHeaderView, context);

		// Now the main contact list view
		definesListView = (DefinesListView)definesView;
		definesListView.SetBackgroundColor(Color.WHITE);
		definesListView.SetHandler(this);
		
		// Set the list view
		verLayout.AddDefinesView(definesListView, context);
		
		return verLayout;
	}
	
	@Override
	public View DefinesListViewItemView(View baseView, int index) 
	{
		MECard meCard = new MECard();
		// Each row is rebuilt from its own "val" string. The row index and this activity go to the
		// cell factory, so the row's taps reach onClick.
		meCard.Decode(mapDataList.get(index).get("val"));
		return NorbeRaViewFactory.CreateContactCellView(this, meCard, index, this);
	}
	
	@Override
	public void DefinesListViewOnItemClick(View view, int index) 
	{
        	// The row's "idx" becomes ContactActivity's id, which opens it in stored-contact mode.
        	String id = mapDataList.get(index).get("idx");
    		NorbeRaLaunchFactory.LaunchContactActivity(this, this, id);		
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View v, int index) 
	{
		// Long clicks do nothing beyond returning true.
		return true;
	}

	@Override
	public BaseAdapter GetListViewAdapter() 
	{
		// The adapter is created once, on first request, and reused for every later refresh.
		if (listViewAdapter == null)
		{
			listViewAdapter = new CustomViewAdapter(this);
		}
	
		return listViewAdapter;
	}

	@Override
	public int NumDefinesListViewItems() 
	{
		// Without an own card, the list reports zero rows even if contacts were loaded.
		if (myDataList.size() > 0) // does user have own profile info
			return mapDataList.size();
		else
			return 0;
	}	
	
	public void CreateDeleteContactDialog(final int index)
	{
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        MECard meCard = new MECard();
        String meCardStr = mapDataList.get(index).get("val");     
        
        // If the stored string does not decode, no dialog is shown at all.
        if (meCard.Decode(meCardStr))
        {
			alert.setTitle(EPLocal.GetString(160));
			
			 alert.setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int whichButton) 
		            {		
		            	// tid and idx are read when OK is pressed, from whatever mapDataList holds
		            	// at that moment for this index.
		            	String tid = mapDataList.get(index).get("tid");
		            	String idx = mapDataList.get(index).get("idx");
		            	boolean ok = false;
		            	
		            	UserProfile up = ApplicationData.GetUserProfile(ContactListActivity.this); 
		            	ok = up.Remove(ContactListActivity.this, "contact", "mecard", tid, idx);  
		            	if (ok)
		            	{
		            		Toast.makeText(ContactListActivity.this, EPLocal.GetString(161), Toast.LENGTH_SHORT).show();	
		            		// After a successful removal, the lists are reloaded and the adapter
		            		// is notified so the row disappears.
		            		LoadContent();
		            		GetListViewAdapter().notifyDataSetChanged();
		            	}
		            	else
		            		Toast.makeText(ContactListActivity.this, EPLocal.GetString(196), Toast.LENGTH_SHORT).show();	
		            }
		        });
			 
			 alert.setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int whichButton) 
		            {		
		            	// Do nothing
		            }
		        });	        
	        
			 alert.show();        
        }
	}

	@Override
	public void onClick(View v) 
	{
		// Row parts are read as carrying their row index in the view id. A negative id on "delete"
		// only shows a toast.
		curIndex = v.getId();
		
		if (v.getTag().equals("delete")) 
		{
			curIndex = v.getId(); 
			if (curIndex >= 0)
			{
				CreateDeleteContactDialog(curIndex);			
			}
			else
			{
				Toast.makeText(ContactListActivity.this, EPLocal.GetString(196), Toast.LENGTH_SHORT).show();	
			}
		}
		else if (v.getTag().equals("edit")) 
		{		
			curIndex = v.getId(); 
        	String id = mapDataList.get(curIndex).get("idx");
    		NorbeRaLaunchFactory.LaunchContactActivity(this, this, id);		
		}
		else if (v.getTag().equals("phone")) 
		{		
			curIndex = v.getId(); 
    		NorbeRaLaunchFactory.LaunchPhone(this, ((TextView)v).getText().toString());
		}
		else if (v.getTag().equals("email")) 
		{		
			curIndex = v.getId(); 
    		NorbeRaLaunchFactory.LaunchEmailActivity(this, this, ((TextView)v).getText().toString(), "", "");
		}
		else if (v.getTag().equals("url")) 
		{		
			curIndex = v.getId(); 
    		NorbeRaLaunchFactory.LaunchWebActivity(this, this, "http://" + ((TextView)v).getText().toString());
		}
		else if (v.getTag().equals("add"))
		{
    		NorbeRaLaunchFactory.LaunchShareContactActivity(this, this);
		}	
		else if (v.getTag().equals("HomeButton"))
		{
			super.onClick(v);
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Reload own profile and contacts
    	UserProfile up = ApplicationData.GetUserProfile(this); 
    	// Both lists are reloaded on every resume before the adapter is told the data changed.
    	up.GetMyContactInfo(this, myDataList);
    	up.GetContacts(ContactListActivity.this, mapDataList);	
    	
    	GetListViewAdapter().notifyDataSetChanged();
	}
}
