/*
 * Android screen that lets the user pick one or more values for a single filter field of a table,
 * then writes the choice back as a selector. initWithURN reads header/field/icon triples from the
 * URN, loads the stored value, clears that selector so every candidate is listed, and marks the
 * matching candidates in selectedList. The list shows a leading "clear all" row followed by one
 * row per candidate, and clicks toggle selectedList. Done joins the chosen ids with ';' and stores
 * them. onPause and onResume swap the table's where-in list and override selector set so the table
 * is put back when the screen leaves.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesButtonHeaderView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesListViewHandler;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.util.ArrayList;

public class SelectorActivity extends NorbeRaActivity implements DefinesListViewHandler
{
    private static final String TAG = "SelectorActivity";
    
    /**
     * Built lazily by GetListViewAdapter and reused so that notifyDataSetChanged reaches the list
     * that is shown.
     */
    private BaseAdapter listViewAdapter = null;
    
    /**
     * Taken from the first triple; set as the text of the header view in SetHandler.
     */
    private String header;
    /**
     * The selector field this screen edits; "date" switches most methods to the agenda day lists.
     */
    private String field;
    
    /**
     * Comes from the "SearchSelectorTable" extra and may be null. When it is non-empty, a shared
     * SelectorSet is loaded under this name on resume and saved on pause; otherwise the override
     * is cleared on pause.
     */
    private String searchSelectorTable = "";
    
    /**
     * Holds the table's where-in list while this screen runs. It is taken out and cleared so
     * candidate lists cover the whole table, and onPause puts it back.
     */
    private ArrayList<String> whereInListStore = new ArrayList<String>();
    
    private EPTable table = null;
    
    /**
     * These parallel lists get one entry per URN triple. fieldList later also gains "parent" for
     * agenda tables and every other selector field of the table, and it is then used to narrow
     * candidate lists and counts.
     */
    private ArrayList<String> headerList = new ArrayList<String>();
    private ArrayList<String> fieldList = new ArrayList<String>();
    private ArrayList<String> iconList = new ArrayList<String>();
    
    /**
     * Same-index lists of agenda day ids and their display texts. Indices 0 and 1 belong to the
     * "start" selector and later indices to "date".
     */
    private ArrayList<String> dateValueList = new ArrayList<String>();
    private ArrayList<String> dateDisplayList = new ArrayList<String>();
    
    /**
     * Lets onResume tell a return from a pause from the first start, where initWithURN has already
     * taken the where-in list.
     */
    private boolean bPaused = false;
    
    /**
     * One "true" or "false" string per candidate; list row n maps to index n - 1.
     */
    private ArrayList<String> selectedList = new ArrayList<String>();
    /**
     * Cached item count per candidate, with -1 meaning not yet computed. Sized together with
     * selectedList in initWithURN.
     */
    private ArrayList<Integer> numItemPerSelectionList = new ArrayList<Integer>();
    
	/**
	 * Overridden to do nothing on this screen.
	 */
	@Override
	public void CallDidYouKnow(Context context, int row) { }
    
    /**
     * Parses url_in into a table type and a flat header, field, icon list. The list is only used
     * when its length is a multiple of three. For example,
     * ["Speaker","speaker","ic1","Room","room","ic2"] gives header "Speaker", field "speaker" and
     * two triples. The method returns false on every path.
     */
    boolean initWithURN(String url_in)
    {
    	String debugMsg = "initWithURN(" + url_in + ")";
        
    	LogUtil.i(TAG, debugMsg);
    	
        String activityName[] = new String[1];
        String type[] = new String[1];
        ArrayList<String> selectorList = new ArrayList<String>();
        
        // The one-element arrays act as out-parameters filled by the parser.
        if (EPUtility.ParseURNForTypeAndActivity(url_in, activityName, type, selectorList))
        {
            table = ApplicationData.GetTable(this, type[0]);
            
            if(table == null) return false;
            
            // Removes the where-in restriction so the candidates below span the whole table;
            // onPause restores it.
            table.GetWhereIn(whereInListStore);
            table.ClearWhereIn();
            
            if( (selectorList.size() % 3) == 0)
            {
                // header is the first item of the selector
            	header = selectorList.get(0);
            	// field is the selector name
            	field = selectorList.get(1);
            	
            	// arrays are of header - field - icon
                for(int idx = 0; idx < selectorList.size(); idx+= 3)
                {
                    headerList.add( selectorList.get(idx) );            // header
                    fieldList.add( selectorList.get(idx + 1) );         // field
                    iconList.add( selectorList.get(idx + 2) );          // icon
                }
                
                
                // get the currently selected values
    			String val = "";
    			String val2 = "";
    			
    			// The current value comes from the table's selector when search selectors are in
    			// use, and from the user profile's "filter" entry otherwise. For "date" the
    			// "start" selector is also read, because date choices are split across both
    			// selectors.
    			if(table.UseSearchSelector())
    			{
    				val = table.GetSelectorValue(field);
    				
    				if (field.equals("date"))
    				{
    					val2 = table.GetSelectorValue("start");
    				}
    			}
    			else // user profile
    			{		
    				UserProfileItem item = ApplicationData.GetUserProfile(this).GetItem(table.GetTableName(), "filter", field );
    				if(item != null)
    					{ val = item.GetVal(); }
    			}

                // Stored values are ';'-joined ids. An empty value splits to a single empty
                // string, which matches only an empty candidate id.
                String elem[] = val.split(";");
                String elem2[] = val2.split(";");
                
                // The field's own selector is cleared so it does not narrow its own candidate
                // list. Done or Clear writes it back later.
                table.ClearSelector(field);
                
                if (field.equals("date"))
                    table.ClearSelector("start");
                
                if(type[0].equals("agenda"))
                	fieldList.add("parent");
                
                // get the non-child selectors
                for(int idx = 0; idx < table.GetNumSelectors(); idx++)
                {
                	String f = table.GetSelectorFieldName(idx);
                	boolean bFound = false;
                	for(int idx2 = 0; idx2 < fieldList.size(); idx2++)
                	{
                		if(fieldList.get(idx2).equals(f))
                			bFound = true;
                	}
                	
                	if(!bFound)
                	{
                		if (!f.equals("date"))
                		{
                			fieldList.add(f);
                		}
                	}
                }
                
                ArrayList<String> fieldItemIdList = new ArrayList<String>();
                
                // Date candidates are the agenda day ids. The date value and display lists are
                // loaded only once.
                if(field.equals("date"))
                {   
                	ApplicationData.GetAgendaDayValueList(fieldItemIdList);
                	
                	if (dateValueList.size() == 0)
                	{
                		ApplicationData.GetAgendaDayValueList(dateValueList);
                		ApplicationData.GetAgendaDayDisplayList(this, dateDisplayList);
                	}
                }
                else
                {
                	if(fieldList.size() > 0)
                	{
                		fieldItemIdList = table.GetValueListFromCurrentSelectors(field, fieldList);
                	}
                	else
                	{
                		fieldItemIdList = table.GetValueListFromCurrentSelectors(field);
                	}
                }

                // init selectedList
                selectedList.clear();
                numItemPerSelectionList.clear();
                
                // Both lists are sized to the candidate count, with every candidate unselected and
                // uncounted.
                for(int idx = 0; idx < fieldItemIdList.size(); idx++)
                {
                    selectedList.add("false");
                    numItemPerSelectionList.add(-1);
                }
                
                // A candidate is marked when its id appears in the stored value, or, for date, in
                // the "start" value. For example, stored "a;c" with candidates [a,b,c] gives
                // [true,false,true].
                for (int idx = 0; idx < fieldItemIdList.size(); idx++)
                {
                    for (int idx2 = 0; idx2 < elem.length; idx2++)
                    {
                        if (elem[idx2].equals(fieldItemIdList.get(idx)))
                        	selectedList.set(idx, "true");
                    }
                    
                    if (field.equals("date") && elem2 != null)
                    {
                        for (int idx2 = 0; idx2 < elem2.length; idx2++)
                        {
                            if (elem2[idx2].equals(fieldItemIdList.get(idx)))
                                selectedList.set(idx, "true");
                        }
                    }
                }
            }
        }
        
        return false;
    }
    
    
    /**
     * Runs initWithURN before the views are built, so header, field and selectedList are ready for
     * SetHandler and the list callbacks. The result is ignored and the method always returns true.
     */
    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState)
    {
        // get url passed from caller
        String url = "";
        
        Bundle myBundle = getIntent().getExtras();
        if (myBundle != null)
        {
        	url = myBundle.getString("url");
        	// getString returns null when the extra is absent, which is why onPause and
        	// GetSelectors check for null.
        	searchSelectorTable = myBundle.getString("SearchSelectorTable");
        }
        
        if(initWithURN(url))
        {
        }
    	
    	return true;
    }
    
    
    
    /**
     * Row 0 clears both the table selector and every mark. Any other row toggles candidate row - 1
     * locally, and that change only reaches the table when Done is pressed.
     */
    @Override
    public void DefinesListViewOnItemClick(View v, int row)
    {
    	if(row == 0)
    		{
    			// the first row clears all selections
                    table.ClearSelector(field);
                	if (field.equals("date"))
                        table.ClearSelector("start");
                    
                    for (int idx = 0; idx < selectedList.size(); idx++)
                    {
                        selectedList.set(idx, "false");
                    }
                    
                    GetListViewAdapter().notifyDataSetChanged();
    		}
    	else
    	{
            // For example, row 3 toggles selectedList[2].
            int fieldItemIdIdx = row - 1;
            if (selectedList.get(fieldItemIdIdx).equals("true"))
            	selectedList.set(fieldItemIdIdx, "false");
            else
            	selectedList.set(fieldItemIdIdx, "true");
            
            GetListViewAdapter().notifyDataSetChanged();
    	}
        
    }
    
    @Override
    public boolean DefinesListViewOnItemLongClick(View v, int pos)
    {
    	// The long press is consumed with no action.
    	return true;
    }
    
    
    @Override
    protected boolean BuildActivityAfterViewsCreated()
    {
        return true;
    }

    @Override
    protected boolean HasHandler()
    {
    	return true;
    }
    
    
    /**
     * Stacks a header with two gray buttons above the list. The buttons are tagged with localized
     * strings 322 and 26, and onClick compares tags against these same strings to choose between
     * Clear and Done.
     */
    @Override
    protected DefinesView SetHandler(DefinesView definesView)
    {
    	DefinesLinearView linLayout = new DefinesLinearView(this, false);
    	
    	DefinesButtonHeaderView definesButtonHeaderView = new DefinesButtonHeaderView(this, this);
    	definesButtonHeaderView.SetText(header);
    	ArrayList<String> imgArray = new ArrayList<String>();
		ArrayList<String> tagArray = new ArrayList<String>();
		imgArray.add("button_gray");
		tagArray.add(EPLocal.GetString(322));
		imgArray.add("button_gray");
		tagArray.add(EPLocal.GetString(26));
		definesButtonHeaderView.SetImageArray(imgArray, tagArray);
    	
    	linLayout.AddDefinesView(definesButtonHeaderView, this);
    	
    	((DefinesListView) definesView).SetHandler(this);
    	linLayout.AddDefinesView(definesView, this);
    	
    	return linLayout;
    }
    
    /**
     * Returns 1 + the number of candidates, refetching the candidate list on each call. For
     * example, 4 agenda days give 5 rows. A null candidate list gives 0 rows, with no clear row
     * either.
     */
    @Override
    public int NumDefinesListViewItems()
    {
        int numSelect = 0;
        if(field.equals("date"))
        {
        	if (dateDisplayList.size() == 0)
    		{
    			ApplicationData.GetAgendaDayValueList(dateValueList);
    			ApplicationData.GetAgendaDayDisplayList(this, dateDisplayList);
    		}
        	
        	numSelect = dateDisplayList.size();
        }
        else
        {
            ArrayList<String> fieldItemIdList2 = new ArrayList<String>();
            if(fieldList.size() > 0)
            {
                fieldItemIdList2 = table.GetValueListFromCurrentSelectors(field, fieldList);
            }
            else
            {
                fieldItemIdList2 = table.GetValueListFromCurrentSelectors(field);
            }
            if (fieldItemIdList2 == null)
                return 0;
            numSelect = fieldItemIdList2.size();
        }
        
        int numListViewItems = 1; // the first row clears all selections
        numListViewItems += numSelect;
        
        return numListViewItems;
    }
    
    
    
    
    
    /**
     * Splits the marked dates between two selectors: indices 0 and 1 go to "start" and the rest go
     * to "date", each joined with ';'. For example, marks [true,false,true,true] over v0..v3 give
     * start "v0" and date "v2;v3". Nothing is written to the user profile here. The activity then
     * finishes.
     */
    protected void DateSelectionDone()
    {
        String start = "";
        String date = "";
        int start_cnt = 0;
        int date_cnt = 0;
        
        for (int idx = 0; idx < selectedList.size(); idx++)
        {
            if (selectedList.get(idx).equals("true"))
            {
                // the first two entries are stored in the "start" selector
                if (idx < 2)
                {
                    if (start_cnt != 0)
                    {
                        start += ";";
                    }
                    
                    start += dateValueList.get(idx);
                    start_cnt++;
                }
                else
                {
                    if (date_cnt != 0)
                    {
                        date += ";";
                    }
                    
                    date += dateValueList.get(idx);
                    date_cnt++;
                }
            }
        }
        
        // When nothing is selected, both selectors are cleared. Otherwise only the non-empty
        // halves are added.
        if (date.length() == 0 && start.length() == 0)
        {
            // nothing has been selected, remove selector and return
            table.ClearSelector(field);
            table.ClearSelector("start");
        }
        else
        {
            // add the new selectors and return
            if (date.length() > 0) table.AddSelector("date", date);
            if (start.length() > 0) table.AddSelector("start", start);
        }
        
        finish();
        
        return;           
    }
    
    
    @Override
    public void onClick(View v)
    {
    	// Buttons are told apart by tag, which SetHandler set to these localized strings.
    	if(v.getTag().equals(EPLocal.GetString(26))) // Done - Accept and Close
    	{        
            // The timestamps are only used for the log lines.
            long st = System.currentTimeMillis();
            
			if(field.equals("date"))
			{
				DateSelectionDone();
			}
            else
            {
            	String val = "";
				int val_cnt = 0;
				
				// The candidate list is fetched the same way as for the shown rows, so
				// selectedList index idx refers to the same id. This holds as long as the
				// selectors have not changed since the rows were drawn.
				ArrayList<String> fieldItemIdList3 = new ArrayList<String>();
				
				long ts = System.currentTimeMillis();
				if(fieldList.size() > 0)
					fieldItemIdList3 = table.GetValueListFromCurrentSelectors(field, fieldList);
		    	else
		    		fieldItemIdList3 = table.GetValueListFromCurrentSelectors(field);
				Log.i(TAG, "Retrieving value lists took " + (System.currentTimeMillis() - ts) + " ms");
				
				ts = System.currentTimeMillis();
				
				// Joins the marked ids. For example, marks [false,true,true] over [a,b,c] give
				// "b;c".
				for(int idx = 0; idx < selectedList.size(); idx++)
				{
					if(selectedList.get(idx).equals("true"))
					{
						if(val_cnt != 0)
							val += ";";
						
						val += fieldItemIdList3.get(idx);
						val_cnt++;	
					}
				}
				
				Log.i(TAG, "Value list construction took " + (System.currentTimeMillis() - ts) + " ms");
				
				// An empty result clears the selector; otherwise the value is added. When the
				// table is not using search selectors, the user profile entry is also removed or
				// stored so the filter persists there.
				if(val.length() == 0)
				{
					table.ClearSelector(field);
					
					if(!table.UseSearchSelector())
					{
						ApplicationData.GetUserProfile(this).Remove(this, table.GetTableName(), "filter", field);
					}
				}
				else
				{
					table.AddSelector(field, val);
                    
                    if(!table.UseSearchSelector())
                    {         
                        ApplicationData.GetUserProfile(this).AddWithPerm(this, "priv", table.GetTableName(), "filter", field, "0", "store", val);
                    }
				}
                
                Log.i(TAG, "Total selector 'done' processes took " + (System.currentTimeMillis() - st) + " ms");
                
                finish();
            }
    	}
    	else if(v.getTag().equals(EPLocal.GetString(322))) // Clear Selections
    	{
    		table.ClearSelector(field);
        	if(field.equals("date"))
        	{
        		table.ClearSelector("start");
        	}
        	
        	if(!table.UseSearchSelector())
            {
                ApplicationData.GetUserProfile(this).Remove(this, table.GetTableName(), "filter", field);
            }
            
            finish();
    	}
    	
    	return;
    }
    
    
    /**
     * Entries 0 and 1 are counted against the "start" selector and later entries against "date",
     * narrowed by fieldList when it is non-empty. The count is recomputed on each call and also
     * written into the cache.
     */
    protected int GetNumItemsForDate(int idx)
    {
    	String fieldPrefix = "date";
    	if (idx < 2)
        	fieldPrefix = "start";
    	
	    if(fieldList.size() > 0)
	    {
	    	numItemPerSelectionList.set(idx, table.GetNumItemIdsFromSelector(fieldPrefix, dateValueList.get(idx), fieldList));
	    }
	    else
	    {
	    	numItemPerSelectionList.set(idx, table.GetNumItemIdsFromSelector(fieldPrefix, dateValueList.get(idx), null));
	    }

    	return numItemPerSelectionList.get(idx);
    }
    
    
    
    /**
     * Builds a new row view on every call without reusing view. The layout is a stretching,
     * single-line, ellipsized name beside a right-aligned count at least 70 pixels wide.
     */
    @Override
    public View DefinesListViewItemView(View view, int idx)
    {
    	TableLayout tableLayout = new TableLayout(this);

        TableRow tableRow = new TableRow(this);

        TextView tv = new TextView(this);
        tv.setTextSize(18);
        tv.setPadding(10, 10, 10, 10);
        tv.setTextColor(Color.parseColor(ApplicationData.Get(this).EP_FOREGROUND_COLOR));
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        TableRow.LayoutParams textViewLayoutParams = new TableRow.LayoutParams(
        		TableRow.LayoutParams.FILL_PARENT,
        		TableRow.LayoutParams.WRAP_CONTENT,
        		1.0f);
        tv.setLayoutParams(textViewLayoutParams);
        
        TextView tvNum = new TextView(this);
        tvNum.setPadding(10, 10, 10, 10);
        tvNum.setMinimumWidth(70);
        tvNum.setText("");
        tvNum.setTextSize(14);
        tvNum.setGravity(Gravity.RIGHT);
        tvNum.setTextColor(Color.parseColor(ApplicationData.Get(this).EP_FOREGROUND_COLOR));
        TableRow.LayoutParams textViewLayoutParams2 = new TableRow.LayoutParams(
        		TableRow.LayoutParams.WRAP_CONTENT,
        		TableRow.LayoutParams.WRAP_CONTENT,
        		0.0f);
        tvNum.setLayoutParams(textViewLayoutParams2);
        
        TextView tvBottom = null;
        boolean addBottomBorder = false;
        // For date, a thin gray line goes under row 2, the last "start" entry, to separate it from
        // the "date" entries.
        if(field.equals("date") && idx == 2)
        {
        	tvBottom = new TextView(this);
        	tvBottom.setBackgroundColor(Color.GRAY);
            tvBottom.setTextSize(2);
            addBottomBorder = true;	
        }
        
        
        // Row 0 is gray when nothing is selected and white otherwise; candidate rows are gray when
        // selected.
        if (idx == 0)
        {
            tv.setText(EPLocal.GetString(504));
            tvNum.setText("");
            
            // set the background color according to the selected items
            boolean bNone = true;
	        for(int idx2 = 0; idx2 < selectedList.size(); idx2++)
	        {
	        	if( selectedList.get(idx2).equals("true") )
	        		{ bNone = false; }
	        }
	        
	        if (bNone)
	        {
	            tableLayout.setBackgroundColor(Color.GRAY);
	        }
	        else
	        {
	            tableLayout.setBackgroundColor(Color.WHITE);
	        }
        }
        else
        {
            int fieldItemIdIdx = idx - 1;
            
            
            if (field.equals("date"))
        	{
        		tv.setText(dateDisplayList.get(fieldItemIdIdx));
        		tvNum.setText(GetNumItemsForDate(fieldItemIdIdx) + "");
        	}
        	else
        	{
        		tv.setText("");
        		// The candidate list is refetched for each row. The size and null checks leave the
        		// row blank when the list is shorter than the row index.
        		ArrayList<String> fieldItemIdList2 = new ArrayList<String>();
        		if(fieldList.size() > 0)
        			{
        			fieldItemIdList2 = table.GetValueListFromCurrentSelectors(field, fieldList);
        			}
        		else
        			{
        			fieldItemIdList2 = table.GetValueListFromCurrentSelectors(field);
        			}
        		
        		if(fieldItemIdList2 != null)
        		{
        			if(fieldItemIdIdx < fieldItemIdList2.size() && fieldItemIdList2.get(fieldItemIdIdx) != null)
        			{
        				String displayName = table.GetFullNameFromFieldItem(field, fieldItemIdList2.get(fieldItemIdIdx));
	                    tv.setText(displayName);
	                    
	                    // The count is computed on the first draw of a candidate and served from
	                    // the cache afterwards.
	                    if(numItemPerSelectionList.get(fieldItemIdIdx) == -1)
	                    {
	                    	if(fieldList.size() > 0)
	                    		{ numItemPerSelectionList.set(fieldItemIdIdx, table.GetNumItemIdsFromSelector(field, fieldItemIdList2.get(fieldItemIdIdx), fieldList)); }
	                    	else
	                    		{ numItemPerSelectionList.set(fieldItemIdIdx, table.GetNumItemIdsFromSelector(field, fieldItemIdList2.get(fieldItemIdIdx), null)); }
		                }
		                tvNum.setText( String.valueOf(numItemPerSelectionList.get(fieldItemIdIdx)) );
        			}
	                else
	                {
	                	tv.setText("");
	                	tvNum.setText("");
	                }
        		}
        	}

            if ( selectedList.get(fieldItemIdIdx).equals("true") )
            {
                tableLayout.setBackgroundColor(Color.GRAY);
            }
            else
            {
                tableLayout.setBackgroundColor(Color.WHITE);
            }
            
        }
        
        tableRow.addView(tv);
        tableRow.addView(tvNum);
        
        tableLayout.addView(tableRow);
        tableLayout.setColumnStretchable(1, true);
        
        if (addBottomBorder)
        {
        	tableLayout.addView(tvBottom);
        }

        return tableLayout;
    }

    
    /**
     * Creates one adapter on first use and returns that same instance afterwards.
     */
    @Override
    public BaseAdapter GetListViewAdapter()
    {
    	if (listViewAdapter == null)
    	{
    		listViewAdapter = new CustomViewAdapter(this);
    	}
    	return listViewAdapter;
    }
    
    
    /**
     * Saves the table's current selector set under searchSelectorTable when one is named, and
     * otherwise drops the override. Either way the where-in list is restored and the pause is
     * recorded.
     */
    @Override
    public void onPause()
    {
    	super.onPause();
    	
    	if(searchSelectorTable != null && !searchSelectorTable.equals(""))
    	{
    		ApplicationData.SetSearchSelectorSet(searchSelectorTable, table.GetCurrentSelectorSet());
    	}
    	else
    	{
    		table.ClearOverrideSelectorSet();
    	}
    	
    	table.SetWhereIn(whereInListStore);
    	
    	bPaused = true;
    }
    
    
    /**
     * Reapplies the shared selector set. After a pause, it takes the where-in list out again, as
     * initWithURN did on the first start.
     */
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	GetSelectors();
    	
    	if(bPaused)
    	{
    		table.GetWhereIn(whereInListStore);
        	table.ClearWhereIn();
    	}
    }
    
    
    /**
     * Wraps the shared set in a one-element array for SetOverrideSelectorSet. Nothing is applied
     * when no name was passed or the table is not loaded.
     */
    void GetSelectors()
    {
    	if(searchSelectorTable != null && !searchSelectorTable.equals(""))
    	{
    		SelectorSet[] set = new SelectorSet[1];
    		set[0] = ApplicationData.GetSearchSelectorSet(searchSelectorTable);
    		
    		if(table != null)
    			table.SetOverrideSelectorSet(set);
    	}
    }
    
    
    /**
     * Stores set in ApplicationData under the given name; the parameter table hides the field of
     * the same name.
     */
    void SetSelectors(String table, SelectorSet set)
    {
    	ApplicationData.SetSearchSelectorSet(table, set);
    }
    
}
