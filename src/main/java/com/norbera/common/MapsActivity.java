/*
 * Shows maps in a MapActivity, with a title bar, a spinner of map names and the map view stacked
 * vertically. BeforeActivityCreated loads every mapfiles row in position order and sets the map at
 * lastPosition as mapName before the base class builds. SetHandler builds the spinner from those
 * rows. OnSpinnerBarViewChange loads the selected map's path. lastPosition is static, so the last
 * chosen map carries over to new instances of this activity in the same process.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.norbera.common.Data.MapFilesData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesSpinnerBarView;
import com.norbera.common.Defines.DefinesSpinnerBarViewHandler;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;

import java.util.ArrayList;

public class MapsActivity extends MapActivity implements DefinesSpinnerBarViewHandler
{
  static int lastPosition = 0;
  DefinesSpinnerBarView definesSpinner = null;
  DefinesBasicView definesBasicView = null;
  ArrayList<TableData> mapFilesList = new ArrayList<TableData>();
  /**
   * Marks that the first spinner callback has not yet happened; that callback is redirected to
   * lastPosition.
   */
  boolean firstLoad = true;
  
  @Override
  protected boolean BeforeActivityCreated(Bundle savedInstanceState)
  {
    firstLoad = true;
	// Before the canvas object is built, fetch the maps and initialize the spinner header
	MapFilesTable mapFilesTable = (MapFilesTable)ApplicationData.GetTable(getBaseContext(), "mapfiles"); 
	ArrayList<String> ids = new ArrayList<String>();
	ArrayList<String> idList;
	String idString = new String();

	// IDs come back ordered by position, and this order fixes the spinner order and the indexes
	// used everywhere else.
	idList = mapFilesTable.GetIdList("position");
	int numMaps = idList.size();
	for (int i = 0; i < numMaps; i++)  // Make a list of all IDs to grab from the database
	{
		// Builds a quoted, comma-separated list; IDs A and B give "'A', 'B'", with no separator
		// after the last one.
		idString += "'";
		idString += idList.get(i);
		idString += "'";
		if (i < (numMaps - 1))
		{
		  idString += ", ";
		}
		
		// One placeholder per ID, so GetListFromIds has a slot for each row it fills.
		mapFilesList.add(new MapFilesData());  // Add a place holder here to get sized right
	}
	
	// If no rows come back, for example when there are no maps, mapName is not set and the ID
	// string is logged in debug builds.
	if (mapFilesTable.GetListFromIds(idString, mapFilesList, false) > 0)  // Go get them now
	{
		mapName = ((MapFilesData)mapFilesList.get(lastPosition)).GetMapPath();  // Default to the last selected map
	} else
	{
		if (ApplicationData.EP_DEBUG)
		{
			Log.e("MapsActivity", "GetListFromIds failed to fetch from ids: " + idString);
		}
	}

	// Called after mapName is set, so the base class builds with the chosen map.
	return(super.BeforeActivityCreated(savedInstanceState));
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  
  @Override
  protected DefinesView SetHandler(DefinesView v)
  {
    Context context = getBaseContext();
    DefinesTitleButtonHeaderView titlebar = new DefinesTitleButtonHeaderView(this, this, IsRoot());
    titlebar.SetTitle(EPLocal.GetString(58));
    
    definesBasicView = (DefinesBasicView)v;
    definesBasicView.SetHandler(this);
    
    ArrayList<String> mapNames = new ArrayList<String>();
    int numMaps = mapFilesList.size();
    // Names are added in list order, so a spinner position indexes mapFilesList directly.
    for (int i = 0; i < numMaps; i++)
    {
    	mapNames.add(((MapFilesData)mapFilesList.get(i)).GetMapName());
    }

    definesSpinner = new DefinesSpinnerBarView(this, this, mapNames, this);
    DefinesLinearView linearView = new DefinesLinearView(context, false);
    linearView.AddDefinesView(titlebar, context);
    linearView.AddDefinesView(definesSpinner, context);
    linearView.AddDefinesView(definesBasicView, context);
    return(linearView);
  }

  public int OnSpinnerBarViewChange(int position)
  {
    // On the first callback the reported position is replaced; for example, with lastPosition 2
    // and an initial callback for 0, the spinner is moved to 2 and map 2 is loaded.
    if (firstLoad)
    {
      firstLoad = false;
      position = lastPosition;  // Pretend we moved, so that we can force another position
      definesSpinner.GetSpinner().setSelection(position);
    } else
    {
      // Only later callbacks, which come from the user, update the remembered position.
      lastPosition = position;
    }
    
    LoadMap(((MapFilesData)mapFilesList.get(position)).GetMapPath());    
    
    // Returns the position that was actually loaded, which on the first callback may differ from
    // the argument.
    return(position);
  }
}
