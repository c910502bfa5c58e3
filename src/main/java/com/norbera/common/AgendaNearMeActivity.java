package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTextView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.MapsXml;
import com.norbera.common.Util.EPLocal;

import java.util.ArrayList;

//--------------------------------------------------------------------------------------------
public class AgendaNearMeActivity extends AgendaViewActivity
{
	// defines -------------------------------------------------

	// extras key names
	private static final String today_key = "day";
	/**
	 * Extras keys. The end time arrives under "stop".
	 */
	private static final String loc_key = "loc";
	private static final String start_key = "start";
	private static final String end_key = "stop";
	
	// fields --------------------------------------------------
	private String day = "";
	private String loc = "";	
	private String start = "";
	private String stop = "";
	private ArrayList<TableData> agendaDataList = new ArrayList<TableData>();
	
	// methods -------------------------------------------------

	//---------------------------------------------------------------------------------------------
	// SetHandler - called when defines views - return the root view to use
	@Override
	protected DefinesView SetHandler(DefinesView rootView)
	{
		DefinesLinearView verLayout;
		Context context = getBaseContext();
		
		// first the outer linear layout
		verLayout = new DefinesLinearView(context, false);
		verLayout.SetBackgroundColor(ApplicationData.Get(context).BANNER_COLOR);

		// create a linear view for the banner
		DefinesLinearView horLayout;
		horLayout = new DefinesLinearView(context, true);
		horLayout.SetBackgroundColor(ApplicationData.Get(context).BANNER_COLOR);
		horLayout.SetGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

		// add the text view
		DefinesTextView definesTextView = new DefinesTextView(context);
		definesTextView.SetBackgroundColor(Color.TRANSPARENT);
		definesTextView.SetTextColor(Color.WHITE);
		definesTextView.SetText(EPLocal.GetString(135));
		horLayout.AddDefinesView(definesTextView, context);

		// link the list view
		expListView = (DefinesExpListView)rootView;
		((DefinesExpListView)rootView).SetHandler(this);	// set the handler

		// add the list of object to display - the list of locations nearby
		verLayout.AddDefinesView(horLayout, context);
		verLayout.AddDefinesView(expListView, context);

		return verLayout;
	}

	//---------------------------------------------------------------------------------------------
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// call base first
		super.BeforeActivityCreated(savedInstanceState);

		// get the day, location and time range from intent extras - if there are any
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			day = extras.getString(today_key);
			loc = extras.getString(loc_key);
			start = extras.getString(start_key);
			stop = extras.getString(end_key);
			if (ApplicationData.EP_DEBUG) Log.i("AgendaNearMeActivity", "BeforeActivityCreated: day=" +
				day + " location=" + loc + " start=" + start + " end=" + stop);
		}

		// call build here - to get the data to display - agendaList will be built
		BuildAgendaIdList();
		
		return true;
	}    	    

	//---------------------------------------------------------------------------------------------	
	protected boolean BuildAgendaIdList()
	{
		Context context = getBaseContext();
		AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(this, "agenda");

		// temporarily setting the selectors so we can get a value list of the agenda items in this time slot
		// having a primary filter active means that we can't just set the "parent=" filter;
		// instead we need to remove the "parent=" selector
		if ((popover != null) && (popover.GetPopover() != null) && (popover.GetPopover().PrimaryFilterActive()))
			agendaTable.ClearSelector("parent");
		else
			agendaTable.AddSelector("parent", "");					

		// retrieve the list of sessions at given time
		int num = agendaTable.SearchConcurrentTimeCount(day, start, stop);  
		for (int idx=0; idx<num; idx++)
		{
			// allocate object list
			agendaDataList.add(new AgendaData());
		}
		agendaTable.SearchConcurrentTime(day, start, stop, agendaDataList, true);	
		// Now agendaDataList has all sessions that are at the time slot to inspect

		// get the map xml items
		Integer[] mapIndex = new Integer[1];
		ArrayList<String> locList = new ArrayList<String>();
		MapsXml mapXml;

		mapXml = ApplicationData.GetMapsXml(context);
		if (mapXml != null)
		{
			if (ApplicationData.EP_DEBUG) Log.i("AgendaNearMeActivity", "loc=" + loc + " mapIndex=" + mapIndex[0] + "locList=" + locList);

			// get the list of nearby locations to the location using the map xml
			if (mapXml.GetLocationsNearby(loc, mapIndex, locList) > 0)
			{
				// got it - now verify each if it is in the concurrent item list find in loop below
				// then add the item to the list view if it is in the concurrent list
				for (int l=0; l<locList.size(); l++)
				{
					for (int e=0; e<agendaDataList.size(); e++)
					{
						AgendaData agendaData = (AgendaData) agendaDataList.get(e);
						
						// if exact subject table entry for location, then skip here
						String agendaLocation = agendaData.GetLocation();
						// The requested location itself is skipped, so only sessions in other
						// nearby rooms are listed.
						if (loc.equals(locList.get(l))) continue;

						// add to the data source list for the nearme entry
						if ((agendaLocation != null) && (agendaLocation.equals(locList.get(l))))
						{
							// create list 0
							if (agendaList.size() == 0) agendaList.add(new ArrayList<String>());
							
							// add in the agenda entry id for the given concurrent time slot location
 							agendaList.get(0).add(agendaData.GetId());
						}
													
					}
				}
			}			
		}

		return true;
	}

}
//--------------------------------------------------------------------------------------------
