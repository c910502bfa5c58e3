/*
 * Builds and drives a filter popover for one named table, keeping name, label, icon and on/off
 * state lists in parallel in the parent popover. Static helpers read application defines to decide
 * whether secondary filters exist, and fill the lists before the view is built: the first
 * numPrimaryFilters entries are fixed primary filters and later ones come from a selections URN. A
 * primary filter becomes a where-in id restriction on the table, while a secondary name launches a
 * selector URN. When bStoreSettings is set, each choice is saved to and read back from the user
 * profile under type "filter".
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

public class EPPopoverView extends PopoverView
{
	/**
	 * Log tag for the debug-only errors about malformed URNs.
	 */
	private static final String TAG = "EPPopoverView";
	
  /**
   * Table whose selectors and where-in restriction are driven; also the key for profile records
   * and define names.
   */
  protected String 		  tableName;
  /**
   * When false, nothing is written to the profile and secondary states are taken from the table's
   * selector values instead.
   */
  protected boolean 		bStoreSettings = true;  // store user filter settings in user profile
	
	// +============================================================================
	public EPPopoverView(Context context, 
										      ArrayList<String> name, 
										      ArrayList<String> label, 
										      ArrayList<String> icon, 
										      ArrayList<Boolean> state, 
										      int numPrimaryFilters,
										      int numFilters,
										      int heightOffset,
										      String tableName,
										      PopoverViewHandler handler)
										      
	{
		// The lists must be the same length, with primary filters first, since every index-based
		// method relies on that order.
		super(context, name, label, icon, state, 
          EPLocal.GetString(164),
          numPrimaryFilters, numFilters,
          heightOffset,
          handler);
          
    this.tableName = tableName;
    
	}
	
  // +============================================================================
  public void SetStoreSettings(boolean val)
  {
    bStoreSettings = val;
  }
  
  // +============================================================================
  static public boolean FILTER_URN(Context context, String tableName, String[] urn)
  {
    // Fills urn[0], so the caller must pass an array of at least one element; e.g. table "speaker"
    // reads define "EP_SPEAKER_FILTER_URN".
    boolean bFilterURN = false;
        
    String filterUrnDefineName = "EP_";
    // "agenda" is mapped to SESSION; every other table uses its upper-cased name.
    if(tableName.equals("agenda"))
      filterUrnDefineName += "SESSION";
    else
      filterUrnDefineName += tableName.toUpperCase();
    filterUrnDefineName +=  "_FILTER_URN";
    
    String val = ApplicationData.GetDefine(context, filterUrnDefineName);
 
    // A missing define and an empty one both count as no URN, and urn[0] is then set to "".
    if(val != null && val.equals("") == false)
    {
      urn[0] = val;
      bFilterURN = true;
    }
    else
    {
      urn[0] = "";
    }
    
    return bFilterURN;
  }
  
  // +============================================================================
  static public boolean FILTERING_ENABLED(Context context, String tableName)
  {
    // E.g. "agenda" reads "EP_ENABLE_SESSION_FILTERING"; only the exact string "true" enables
    // filtering, so "TRUE" or a missing define leaves it off.
    boolean bFilteringEnabled = false;
            
    String filterEnabledDefineName = "EP_ENABLE_";
    if(tableName.equals("agenda"))
      filterEnabledDefineName += "SESSION";
    else
      filterEnabledDefineName += tableName.toUpperCase();
    filterEnabledDefineName +=  "_FILTERING";
    
    String val = ApplicationData.GetDefine(context, filterEnabledDefineName);
    
    if(val != null && val.equals("true"))
    {
      bFilteringEnabled = true;
    }
    
    return bFilteringEnabled;
  }
  
  // +============================================================================
  static public void FillFilters(Context context, String tableName, 
                          ArrayList<String> nameList, ArrayList<String> labelList, 
                          ArrayList<String> iconList, ArrayList<Boolean> stateList)
  {
    // Default form shows secondary filters and restores state from the user profile.
    FillFilters(context, tableName, nameList, labelList, iconList, stateList, true, true);
  }
  
  // +============================================================================
	static public void FillFilters(Context context, String tableName, 
	                        ArrayList<String> nameList, ArrayList<String> labelList, 
	                        ArrayList<String> iconList, ArrayList<Boolean> stateList,
	                        boolean showSecondaryFilters,
	                        boolean storeSettings)
	{
	  // Adds one state per name already present, then may append secondary filters, so stateList
	  // must start empty and hold only primary names' states when this begins, or indexes in the
	  // two lists stop matching.
	  boolean bFilter;
		int idx;
		
		EPTable table = ApplicationData.GetTable(context, tableName);
		
		// determine current filter state for each item
		for(idx = 0; idx < nameList.size(); idx++)
		{
			bFilter = false;
			
			// When not storing settings, every primary state here stays false.
			if(storeSettings)
			{
			  // set previous state from user profile
        if(ApplicationData.GetUserProfile(context).ItemExists(context, tableName, "filter", nameList.get(idx)))
          bFilter = true;
			}
			else
			{
			  // check if filter already full, ie. user already applied a filter term
			  if(table != null)
			  {
			    String value = table.GetSelectorValue(nameList.get(idx));
			  }
			}
		
			// Keeps stateList growing in step with nameList.
			stateList.add(bFilter);			
			
		}
		
    // not the best way to find this out
		// string comparisons are a bit fragile...
		for(idx = 0; idx < nameList.size(); idx++)
		{
			// Only the first active like, note or schedule filter with stored ids sets the table
			// restriction, then the loop stops; an active one with no ids clears any restriction
			// and the scan goes on.
			if(stateList.get(idx))
			{
			  String name =  nameList.get(idx);
			  if(name.equals("like") || name.equals("note") || name.equals("schedule"))
			  {
		      ArrayList<String> idList = new ArrayList<String>();
		      
		      // fill filter id list
		      ApplicationData.GetUserProfile(context).GetFieldArrayFromType(tableName, nameList.get(idx), idList);
		      
          if(table != null)
          {
            if(idList.size() != 0)
            {
              table.SetWhereIn(idList);
              break;
            }
            table.ClearWhereIn();
          }
			  }
			}
		}
		
		// Secondary filters need both the define switch and the caller's flag.
		if((FILTERING_ENABLED(context, tableName) && showSecondaryFilters))
		{
		  // check for tableName specififc filters
		  ArrayList<String> filterList = new ArrayList<String>();
		  String urn[] = new String[1];
		  
		  if(FILTER_URN(context, tableName, urn))
		  {
		  	// Parsed values come in triples: label, filter name, then a third value used only when
		  	// launching the selector in ButtonPress; e.g. six values give two secondary filters.
		  	EPUtility.ParseURN(urn[0], "selections", tableName, filterList);
		  	// An empty list or a count not divisible by 3 adds nothing, and both cases reach the
		  	// debug log below.
		  	if((filterList.size() % 3) == 0 && filterList.size() > 0)
		  	{
		  	  for(idx = 0; idx < filterList.size(); idx += 3)
		  	  {
		  	    nameList.add(filterList.get(idx+1));
		  	    iconList.add("menu_filter");
		  	    labelList.add(filterList.get(idx));
		  	    
	          bFilter = false;
	          
	          if(ApplicationData.GetUserProfile(context).ItemExists(context, tableName, "filter", filterList.get(idx + 1)))
	            bFilter = true;
		  	    
		  	    stateList.add(bFilter);
		  	  }
		  	}
		  	else
		  	{
		  	  if(ApplicationData.EP_DEBUG)
		  	    Log.e(TAG, "Invalid URN, incorrect number of values should be mulitple of 3");
		  	}
		  }
		}
	}
	
  // +============================================================================
	public boolean GetActivePrimaryFilter(String name[])
	{
	  // Only the primary range is scanned; the first active name goes into name[0], which is left
	  // untouched when none is active.
	  boolean bFound = false;
	  int idx;
	  
    for(idx = 0; idx < nameList.size() && idx < numPrimaryFilters; idx++)
    {
      if(stateList.get(idx))
      {
        bFound = true;
        name[0] = nameList.get(idx);
        break;
      }
    }
    
    return bFound;
	}
	
  // +============================================================================
	public boolean PrimaryFilterActive()
	{
	  // Same primary-only scan as GetActivePrimaryFilter, without reporting the name.
	  boolean found = false;
		int idx;
		
		for(idx = 0; idx < nameList.size() && idx < numPrimaryFilters; idx++)
		{
		  if(stateList.get(idx))
		  {
		    found = true;
		    break;
		  }
		}
		
		return found;
	}
	
  // +============================================================================
  public boolean FilterActive()
  {
    // Unlike PrimaryFilterActive, secondary entries count too.
    for(int idx = 0; idx < nameList.size(); idx++)
    {
      if(stateList.get(idx))
        return true;
    }
    
    return false;
  }
  
  
	// +============================================================================
	public String GetCurrentFilterString(String filterStr)
	{
	  // Appends the captions of active filters to the given text; comma starts false whatever that
	  // text holds, so no separator follows a non-empty prefix.
	  boolean comma = false;
		int idx;
		
		// ...add 'fixed' filters first
		for(idx = 0; idx < nameList.size(); idx++)
		{
			String name = nameList.get(idx);
			
			if(stateList.get(idx))
			{
				if(name.equals("like"))
        {
				  if(stateList.get(idx))
				  {
				    filterStr += EPLocal.GetString(310);
				    comma = true;
				  }
        }
        else if(name.equals("note"))
        {
          if(stateList.get(idx))
          {
            if(comma)
              filterStr += ", ";
            
            filterStr += EPLocal.GetString(145);
            comma = true;
          }
        }
        else if(name.equals("schedule"))
        {
          if(stateList.get(idx))
          {
            if(comma)
              filterStr += ", ";
            
            filterStr += EPLocal.GetString(98);
            comma = true;
          }
        }
        else if(name.equals("credit"))
        {
          if(stateList.get(idx))
          {
            if(comma)
              filterStr += ", ";
            
            filterStr += EPLocal.GetString(312) + " ";
            // The credit caption is a localized word, a space, then the configured tracking
            // caption.
            filterStr += ApplicationData.GetDefine(context, "EP_CREDIT_TRACKING_CAPTION");
            comma = true;
          }
        }
        else if(name.equals("msg"))
        {
          if(stateList.get(idx))
          {
            if(comma)
              filterStr += ", ";
            
            filterStr += EPLocal.GetString(292);
            comma = true;
          }
        }
        else if(name.equals("newmsg"))
        {
          if(stateList.get(idx))
          {
            if(comma)
              filterStr += ", ";
            
            filterStr += EPLocal.GetString(293);
            comma = true;
          }
        }
			  else
			  {
          // The one-element array lets the helper extend the string while returning the updated
          // separator flag.
          String tmpStr[] = new String[1];
          tmpStr[0] = filterStr;
          
          comma = GetCurrentTableFilterString(tmpStr, idx, comma);
          filterStr = tmpStr[0];
			  }
			}
			
		}
		
		// Long summaries are cut to 42 characters plus " ...", so a 50-character text becomes 46
		// characters.
		if(filterStr.length() > 42)
		{
		  filterStr = filterStr.substring(0, 42);
		  filterStr += " ...";
		}
		
		return filterStr;
	}
	
  // +============================================================================
	public String GetCurrentMetafilterString()
	{	  
		// Summarizes the selector values of every secondary entry, whatever its state flag,
		// starting from an empty string.
		int idx;
		String metafilterString[] = new String[1];
		
		metafilterString[0] = "";
		
	  boolean comma = false;
		
		// ...then 'selector' type filters
		for(idx = numPrimaryFilters; idx < nameList.size(); idx++)
		{
		  comma = GetCurrentTableFilterString(metafilterString, idx, comma);
		}

		return metafilterString[0];
	}
	
	// +============================================================================
	boolean GetCurrentTableFilterString(String arg[], int idx, boolean comma)
	{
	  // Appends the selector values for entry idx to arg[0] and returns the separator flag so
	  // calls can be chained; with no table, arg[0] and comma come back unchanged.
	  EPTable table = ApplicationData.GetTable(context, tableName);
	  String elemList[] = null;
	  
	  if(table != null)
	  {
      ArrayList<String> displayList = new ArrayList<String>();
      // The display list is matched to the day value list by index, so both must be in the same
      // order.
      ApplicationData.GetAgendaDayDisplayList(context, displayList);
      
	    String name = nameList.get(idx);
	    // A stored selector value may hold several choices separated by ';'.
	    String value = table.GetSelectorValue(name);
      
      if(value != null)
        elemList = value.split(";");
	    
      // A date filter also shows the "start" selector, mapping each stored day value to its
      // display text.
      if(name.equals("date"))
      {
        ArrayList<String> valueList = new ArrayList<String>();
        ApplicationData.GetAgendaDayValueList(valueList);
        
        value = table.GetSelectorValue("start");
        if(value != null)
        {
          // fill in date field
          String elemList2[] = value.split(";");
          for(int idx2 = 0; idx2 < elemList2.length; idx2++)
          {
            // The separator is added before each start element even when no day value matches it.
            if(idx2 != 0 || comma)
              arg[0] = arg[0] + ", ";
                  
            for(int idx3 = 0; idx3 < valueList.size(); idx3++)
            {
              if(valueList.get(idx3).equals(elemList2[idx2]))
              {
                arg[0] = arg[0] + displayList.get(idx3);
                comma = true;
              }
            }
          }
        }
      }
        
      // fill in selector values
      for(int j = 0; elemList != null && j < elemList.length; j++)
      {
        if(j != 0 || comma)
          arg[0] = arg[0] + ", ";
        
        // Date selector values are shown as day of week plus short date; other values are shown as
        // stored.
        if(name.equals("date"))
          arg[0] = arg[0] + EPUtility.ConvertDateToDayOfWeekPlusShortDate(context, elemList[j]);
        else
          arg[0] = arg[0] + elemList[j];
        
        comma = true;
      } 
	  }
	  
	  return comma;
	}
	
	// +============================================================================
	public boolean UpdateFilterState(Context context)
	{
		// Refreshes every state, then rebuilds the id restriction for each active primary filter;
		// returns true when any entry is active.
		boolean bFilter = false;
		int idx;
		
		EPTable table = ApplicationData.GetTable(context, tableName);
		
		for(idx = 0; idx < nameList.size(); idx++)
		{
		  // With settings stored, the profile record decides the state; without them, primary
		  // states are left as they are.
		  if(bStoreSettings)
		  {
  	    boolean state;
        state = ApplicationData.GetUserProfile(context).ItemExists(context, tableName, "filter", nameList.get(idx));
        SetStateByIndex(context, idx, state);
		  }
		  else if(table != null && !IsPrimaryFilter(nameList.get(idx)))
		  {
		    // secondary filter is applied when its selector value is not blank
        String value = table.GetSelectorValue(nameList.get(idx));
        
        // E.g. a selector value "a;b" turns the filter on, while null or "" turns it off.
        SetStateByIndex(context, idx, (value == null || value.equals("")) ? false : true);
		  }

			if(stateList.get(idx))
			{
				bFilter = true;
				
				// Secondary filters act through selectors, so they need no id list.
				if(IsPrimaryFilter(nameList.get(idx)) == false)
					continue;
				
				// get a list of id's with a liked relationship
				ArrayList<String> idList = new ArrayList<String>();
				String fieldName = nameList.get(idx);
				
				// Message filters take distinct senders from message records, and "newmsg" limits
				// them to perm "nfrom"; other names read ids from the table's own profile field.
				if(nameList.get(idx).equals("msg"))
				{
					ApplicationData.GetUserProfile(context).GetDistinctFieldArrayFromType("message", "from", idList);
				}
        else if(nameList.get(idx).equals("newmsg"))
        {
          ApplicationData.GetUserProfile(context).GetDistinctFieldArrayFromTypeAndPerm("message", "from", "nfrom", idList);
        }
				else
				{
					ApplicationData.GetUserProfile(context).GetFieldArrayFromType(tableName, fieldName, idList);
				}
				
				// add where in clause to filter string
				ProcessIdList(context, idList, table, "filter", fieldName);
			}
		}
		
		return bFilter;
	}
	
  // +============================================================================
	public boolean IsPrimaryFilter(String name)
	{
		// Only matches in the first numPrimaryFilters positions count, so a repeated name later in
		// the list is not primary.
		int idx;
		
		for(idx = 0; idx < nameList.size(); idx++)
		{
		  // order dependent: only the first numPrimaryFilters entries are primary
			if(nameList.get(idx).equals(name) && idx < numPrimaryFilters)
				return true;
		}
		
		return false;
	}
	
  // +============================================================================
	public void NoMatchingItemsDialog(Context context)
	{
    // Cannot be dismissed by back press; the single button has no listener and just closes the
    // dialog.
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(EPLocal.GetString(236))
    .setCancelable(false)
    .setTitle(EPLocal.GetString(235))
    .setPositiveButton(EPLocal.GetString(82), null);
    
    AlertDialog alert = builder.create();
    alert.show();		
	}
	
	// +============================================================================
	void SetState(Context context, String type, String name, boolean state)
	{
    // save this selection...
    if(bStoreSettings)
    {
      // Saving stores a record with perm "priv", value "0" and the extra pair "store"/"true";
      // turning off removes it.
      if(state)
        ApplicationData.GetUserProfile(context).AddWithPerm(context, "priv", tableName, type, name, "0", "store", "true");
      else 
        ApplicationData.GetUserProfile(context).Remove(context, tableName, type, name);
    }
    
    // The view state is updated whether or not the choice was saved.
    SetState(context, name, state);
	}

  // +============================================================================
	public boolean ClearPrimaryFilters(Context context)
	{
		// Returns true only when a saved profile record was removed; without stored settings all
		// primary states reset and the result is false.
		boolean ret = false;
		int idx;
		
		EPTable table = ApplicationData.GetTable(context, tableName);
		
		for(idx = 0; idx < nameList.size() && idx < numPrimaryFilters; idx++)
		{
      if(bStoreSettings)
      {
        // When storing settings, only entries with a saved record are reset, along with their
        // selector and that record; a null table skips them all.
        if(table != null &&  
          ApplicationData.GetUserProfile(context).ItemExists(context, tableName, "filter", nameList.get(idx)))
        {
          stateList.set(idx, false);
          table.ClearSelector(nameList.get(idx));
          ApplicationData.GetUserProfile(context).Remove(context, tableName, "filter", nameList.get(idx));
          
          ret = true;
        }
      }
      else
      {
        stateList.set(idx, false);
      }
		}
		
    if(table != null)
    {
      // The where-in restriction is always dropped, since at most one primary filter drives it.
      table.ClearWhereIn();
    }
		
		return ret;
	}
	
  // +============================================================================
	public boolean ProcessIdList(Context context, ArrayList<String> idList, EPTable table, 
	                             String type, String fieldName)
	{
		// Returns true whenever the list has ids, even with a null table, and the state is only
		// changed when the table exists.
		boolean ret = false;
		
		if(idList.size() == 0)
		{
		  if(table != null)
		  {
		    table.ClearWhereIn();
		    SetState(context, fieldName, false);
		    NoMatchingItemsDialog(context);
		  }
		}
		else
		{
		  if(table != null)
		  {
		    table.SetWhereIn(idList);
		    SetState(context, fieldName, true);
		  }
		  ret = true;
		}
		
		return ret;
	}
	
	// =============================================================================
	protected void GetFilteredList(Context context, String tableName, String fieldName, ArrayList<String> idList)
	{
	  // Ids come from the profile records of this table type and field.
	  ApplicationData.GetUserProfile(context).GetFieldArrayFromType(tableName, fieldName, idList);
	}

  // =============================================================================
  protected void GetFilteredList(Context context, String tableName, String fieldName, String perm, ArrayList<String> idList)
  {
    // Distinct field values, limited to records with the given perm.
    ApplicationData.GetUserProfile(context).GetDistinctFieldArrayFromTypeAndPerm(tableName, fieldName, perm, idList);
  }

	// +============================================================================
	public boolean ButtonPress(Activity context, String name, boolean state)
	{
		// Returns true when the press was handled: primary names are handled locally and other
		// names launch a selector screen; null or unknown names give false.
		EPTable table = ApplicationData.GetTable(context, tableName);
		
		if(name != null)
		{
		  ArrayList<String> idList = new ArrayList<String>();
		  
      // Each of these names reads ids from the profile field of the same name.
      if(name.equals("like") || name.equals("note") || name.equals("schedule"))
      {
        // Primary filters exclude each other, so all are cleared before one is applied.
        ClearPrimaryFilters(context);
        
        if(state)
        {
          // get a list of id's with a like relationship
          GetFilteredList(context, tableName, name, idList);
        
          // The saved state follows ProcessIdList, so a filter with no matching ids is stored as
          // off.
          SetState(context, "filter", name, ProcessIdList(context, idList, table, "filter", name));
        }
        else
        {
          table.ClearWhereIn();
          SetState(context, "filter", name, false);
        }
        
        return true;
      }
			
			if(name.equals("msg"))
			{
			  ClearPrimaryFilters(context);
        
        if(state)
        {
          // get a list of senders
          GetFilteredList(context, "message", "from", idList);
          ApplicationData.GetUserProfile(context).GetDistinctFieldArrayFromType("message", "from", idList);
        
          SetState(context, "filter", name, ProcessIdList(context, idList, table, "filter", name));
        }
        else
        {
          table.ClearWhereIn();
          SetState(context, "filter", name, false);
        }
			
				return true;
			}
			
      if(name.equals("newmsg"))
      {
        ClearPrimaryFilters(context);
        
        if(state)
        {
          // get a list of recent senders
          GetFilteredList(context, "message", "from", "nfrom", idList);
        
          SetState(context, "filter", name, ProcessIdList(context, idList, table, "filter", name));
        }
        else
        {
          table.ClearWhereIn();
          SetState(context, "filter", name, false);
        }
      
        return true;
      }
			
			if(name.equals("credit"))
			{
			  ClearPrimaryFilters(context);
			  
        if(state)
        {
          // get a list of id's with a credit relationship
          GetFilteredList(context, tableName, "credit", "privt", idList);
      
          SetState(context, "filter", name, ProcessIdList(context, idList, table, "filter", name));
        }
        else
        {
          table.ClearWhereIn();
          SetState(context, "filter", name, false);
        }
			
				return true;
			}
			
			// check if this item uesd fields other than the standard set
	    ArrayList<String> filterList = new ArrayList<String>();
      // Builds the same define name as FILTER_URN, e.g. "EP_SESSION_FILTER_URN" for "agenda".
      String filterUrnDefineName = "EP_";
      
      if(tableName.equals("agenda"))
        filterUrnDefineName += "SESSION";
      else
        filterUrnDefineName += tableName.toUpperCase();
      filterUrnDefineName +=  "_FILTER_URN";
      
      String urn = ApplicationData.GetDefine(context, filterUrnDefineName);
      
      EPUtility.ParseURN(urn, "selections", tableName, filterList);
      // An empty parse passes this check, runs no loop and returns false.
      if((filterList.size() % 3) == 0)
      {
        for(int idx = 0; idx < filterList.size(); idx += 3)
        {
          if(filterList.get(idx + 1).equals(name))
          {
            // E.g. table "speaker" with triple ("Track", "track", "x") gives
            // "urn:norbera:all:selector:speaker:Track|track|x".
            String tmp = "urn:norbera:all:selector:";
            tmp += tableName;
            tmp += ":";
            tmp += filterList.get(idx);
            tmp += "|";
            tmp += filterList.get(idx + 1);
            tmp += "|";
            tmp += filterList.get(idx + 2);

            NorbeRaLaunchFactory.LaunchURN(context, tmp);
            
            return true;
          }
        }
        
        return false;
      }
      else
      {
        if(ApplicationData.EP_DEBUG)
          Log.e(TAG, "Invalid URN, incorrect number of values should be mulitple of 3");
      }
			
		}

		return false;
	}
	
  // +============================================================================
	public boolean ClearAllFilters(Context context)
	{
		int idx;
		
		// Returns true when any saved profile record was removed.
		EPTable table = ApplicationData.GetTable(context, tableName);
		
		boolean bFound = false;
		
		for(idx = 0; idx < nameList.size(); idx++)
		{
		  if(table != null)
		  {
        table.ClearSelector(nameList.get(idx));
        
        // A date filter also relies on the "start" selector, so that is cleared too.
        if(nameList.get(idx).equals("date"))
        {
          table.ClearSelector("start");
        }
		  }
		  
		  // States reset even without a table, so the view always ends fully cleared.
		  SetStateByIndex(context, idx, false);

		  if(bStoreSettings)
		  {
	      boolean tmp = ApplicationData.GetUserProfile(context).ItemExists(context, tableName, "filter", nameList.get(idx));
	      if(tmp)
	      {
	        ApplicationData.GetUserProfile(context).Remove(context, tableName, "filter", nameList.get(idx));
	        bFound = true;
	      }
	    }
			
		}

		if(table != null)
		  table.ClearWhereIn();
		
		return bFound;
	}
}
