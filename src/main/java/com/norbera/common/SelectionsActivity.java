/*
 * Shows a filter screen where each selector group named in an incoming URN appears as a header row
 * followed by a button showing the table's current choice for that group's field. initWithURN runs
 * from BeforeActivityCreated. It splits the URN parameters into header, field and icon triplets,
 * stored at the same index in three parallel lists, and resultList gives each group its value
 * rows. The row helpers map a flat list position onto these groups for the list view callbacks.
 * Tapping a value opens a selector screen through a new URN that lists the tapped group first, the
 * clear button removes stored settings and selectors, and onResume refreshes the list so rebuilt
 * rows re-read the table.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norbera.common.Defines.DefinesButtonHeaderView;
import com.norbera.common.Defines.DefinesIconWithTitleAndSub;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesListViewHandler;
import com.norbera.common.Defines.DefinesTitleView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

public class SelectionsActivity extends NorbeRaActivity implements DefinesListViewHandler,
																		View.OnClickListener {

	DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;	
	
	/**
	 * Table for the parsed type; looked up in initWithURN and read for selector values whenever
	 * value rows are built.
	 */
	EPTable table = null;

	/**
	 * One-element arrays act as out-parameters that ParseURNForTypeAndActivity fills.
	 */
	String type[] = new String[1];
	String activity[] = new String[1];

	/**
	 * Parallel lists: index i of header, field and icon belong to the same triplet, and that index
	 * is the group number returned by GetHeaderIndex.
	 */
	ArrayList<String> headerList = new ArrayList<String>();
	ArrayList<String> fieldList = new ArrayList<String>();
	ArrayList<String> iconList = new ArrayList<String>();

	/**
	 * One inner list per header holding that group's value rows; initWithURN puts exactly one
	 * placeholder entry in each, so each group spans two rows.
	 */
	ArrayList<ArrayList<String>> resultList = new ArrayList<ArrayList<String>>();

	boolean initWithURN (String URN)
	{
	    boolean ret = true;
	    Context context = getBaseContext();
	    ArrayList<String> params = new ArrayList<String>();	

	    if (ret == true) 
	    {
		    // Fills activity[0], type[0] and params from the URN; a failed parse skips the table
		    // lookup and returns false.
		    ret = EPUtility.ParseURNForTypeAndActivity (URN,activity,type,params);
		    if (ret == true) 
		    {
			    table = ApplicationData.GetTable(this, type[0]);
	            
			    if (table == null) 
			    {
				    ret = false;
			    } 
			    else 
			    {
				    // Parameters are read only as whole triplets; a count not divisible by three
				    // leaves all lists empty while ret stays true, giving a list with no rows.
				    if (params.size() % 3 == 0) 
				    {
				        for (int i=0;i<params.size();i++) 
				        {
					        if (i % 3 == 0) 
					        {
						        headerList.add(params.get(i));
                                ArrayList<String> tmp = new ArrayList<String>();
                                resultList.add (tmp);
					            // i/3 is the group number, which equals the index of the list just
					            // added because groups are appended in order; six params give
					            // groups 0 and 1 at i=0 and i=3.
					            resultList.get(i/3).add (EPLocal.GetString(504));
					            
					        } 
					        else if (i % 3 == 1) 
					        {
						        fieldList.add(params.get(i));
					        } 
					        else if (i % 3 == 2) 
					        {
						        iconList.add(params.get(i));
					        }
				        }
				    }
			    }
		    }
	    }

	    return ret;
    }
	
	/**
	 * Walks the groups, counting one header row plus the group's value rows each; returns "" for a
	 * header row, the stored value for a value row, and null for a position past the last group.
	 */
	String GetResultVal (int listRow)
	{
	    String ret = null;
	    int index = 0;

	    for (int i=0;i<resultList.size();i++) 
	    {
		    if (listRow == index) 
		    {
			    ret = "";
			    break;
		    }
		    index++;
		    int rals = resultList.get(i).size();
		    if (listRow >= index && listRow < index + rals) 
		    {
			    ret = resultList.get(i).get(listRow-index);
			    break;
		    }
		    index += rals;
	    }

	    return ret;
    }

    /**
     * Same walk as GetResultVal, returning the group number for either a header or a value row;
     * with two one-value groups, rows 0 and 1 give 0 and rows 2 and 3 give 1, while a position
     * past the end returns the position itself.
     */
    int GetHeaderIndex (int listRow) 
    {
        int ret = listRow;
        int index = 0;

        for (int i=0;i<resultList.size();i++) 
        {
	        if (listRow == index) 
	        {
		        ret = (i);
		        break;
	        }
	        index++;
	        int rals = resultList.get(i).size();                
	        if (listRow >= index && listRow < index + rals) 
	        {
		        ret = (i);
		        break;
	        }
	        index += rals;
        }

        return ret;
    }

    /**
     * Same walk again; true for header rows and also for positions beyond the last group, false
     * only inside a group's value rows.
     */
    boolean IsHeaderCell (int listRow) 
    {
        boolean ret = true;
        int index = 0;

        for (int i=0;i<resultList.size();i++) 
        {
	        if (listRow == index) 
	        {
		        ret = true;
		        break;
	        }
	        index++;
	        int rals = resultList.get(i).size();                
	        if (listRow >= index && listRow < index + rals) 
	        {
		        ret = false;
		        break;
	        }
	        index += rals;
        }

        return ret;
    }
	
	/**
	 * Total rows are the headers plus all value rows; two groups with one value each give 2 + 2 =
	 * 4.
	 */
	int GetNumRows() 
	{
		int cnt = -1;

		int tot = 0;

		for (int i=0;i<resultList.size();i++) {
			tot += resultList.get(i).size();
		}

		cnt = headerList.size() + tot;

		return cnt;
	}

    public int NumDefinesListViewItems()
	{	    
	    return GetNumRows();
	}
	
	/**
	 * Builds a fresh view on every call and does not reuse convertView.
	 */
	public View DefinesListViewItemView(View convertView, int position) 
	{
	    View view;
	    Context context = getBaseContext();

		if (IsHeaderCell(position) == true) 
		{
		    int ir = GetHeaderIndex(position);
		    
		    /* Header Cell */

			DefinesTitleView definesTitleView = new DefinesTitleView(context);
			definesTitleView.SetPadding(5, 8, 5, 5);
			definesTitleView.SetTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
			definesTitleView.SetTitle(headerList.get(ir));
			definesTitleView.SetTextSize (16);
			definesTitleView.SetGravity(Gravity.LEFT);
			view = (View)definesTitleView.BuildView(context);
			
		} 
		else 
		{			
		    /* Text Cell */

		    LinearLayout hori = new LinearLayout(context);
		    view = hori;
		    hori.setPadding(10, 10, 10, 10);
			
			Button button = new Button (context);
			button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			button.setGravity (Gravity.CENTER);
			button.setOnClickListener(this);
			DefinesTitleView definesTitleView = new DefinesTitleView(context);
			definesTitleView.SetTextSize (16);
			definesTitleView.SetGravity(Gravity.LEFT);

			int ir = GetHeaderIndex(position);
			
			// The button shows the table's current value for the group's field, converted by
			// GetFullNameFromFieldItem, or the placeholder string when the value is null or empty.
			String result = table.GetSelectorValue (fieldList.get(ir));
		    if (result == null) 
		    {
		    	button.setText(EPLocal.GetString(504));
		    } 
		    else if (result.equals("")) 
			{
		    	button.setText(EPLocal.GetString(504));
		    }
		    else 
		    {
			    String tmp = table.GetFullNameFromFieldItem(fieldList.get(ir), result);
			    button.setText(tmp);
		    }
			
		    // The field name tag is how onClick finds which group a tapped button belongs to.
		    button.setTag(fieldList.get(ir));
		    
		    hori.addView (button);
		}

		return view;
	}
    
    public boolean DefinesListViewOnItemLongClick(View view, int position) 
	{
	    return true;
	}
	
	/**
	 * Builds a selector URN whose first triplet is the tapped group, followed by the remaining
	 * groups in order; with groups (A,a,x) and (B,b,y), tapping row 3 gives group 1 and the suffix
	 * B|b|y|A|a|x.
	 */
	public void DefinesListViewOnItemClick(View view, int position) 
	{
        Context context = getBaseContext();
        int ir = GetHeaderIndex(position);
		String url = "urn:norbera:all:selector:" + type[0] + ":";
		url += headerList.get(ir);	
		url += "|" + fieldList.get(ir);
		url += "|" + iconList.get(ir);
		
		for (int j=0;j<fieldList.size();j++) 		
		{
			if (j != ir) 
			{
				url += "|" + headerList.get(j);
				url += "|" + fieldList.get(j);
				url += "|" + iconList.get(j);
			}
		}
		
		if (ApplicationData.EP_DEBUG == true)
		{
			Log.i("SelectionsActivity", "Launching on " + url);
		}
		
		NorbeRaLaunchFactory.LaunchURN(this, url);
	}
	
	/**
	 * Created on first use and reused afterwards, so every caller gets the same adapter instance.
	 */
	public BaseAdapter GetListViewAdapter() 
	{
		if (listViewAdapter == null)
		{
			listViewAdapter = new CustomViewAdapter(this);
		}
		return listViewAdapter;
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) 
	{
		// With no extras the empty string goes to the parser; the result of initWithURN is not
		// checked and creation continues either way.
		Bundle extras = getIntent().getExtras();
		String url = "";

		if (extras != null) 
		{
			url = extras.getString("url");
		}

		if (initWithURN(url) == true) 
	    {
	    }
		
		return true;
	}

	@Override
	public void CallDidYouKnow (Context context, int pos) 
	{
	}

	@Override
	protected boolean HasHandler() 
	{
		return true;
	}
		
	@Override
	protected boolean BuildActivityAfterViewsCreated() 
	{
		return true;
	}
	
	final Runnable mRun = new Runnable() 
	{
	    public void run() 
	    {
	    	GetListViewAdapter().notifyDataSetChanged();
	    }
	};
	
	@Override
	public void onResume()
	{
		super.onResume();
				
		// Notifying the adapter rebuilds the rows, which re-read selector values from the table,
		// so choices made while another screen was on top show up here.
		runOnUiThread(mRun);
	}
	
	@Override
	public void onClick(View v)
	{
		Context context = getBaseContext();

		boolean found = false;
		int focus = 0;
		// Finds the group whose field name equals the button's tag; value buttons get these tags
		// in DefinesListViewItemView.
		for (int i=0;i<fieldList.size();i++) 
		{
			if (fieldList.get(i).equals(v.getTag()) == true) 
			{
				focus = (i);
				found = true;
				break;
			}
		}
		
		// Otherwise the tag is compared with the two strings used as button names in SetHandler:
		// string 26 closes the screen and string 322 clears the filter.
		if (found == true) 
		{
			// each header row is followed by one value row
			DefinesListViewOnItemClick (null, focus*2);
		} 
		else if (v.getTag().equals(EPLocal.GetString(26)) == true) 
		{
			finish();
		} 
		else if (v.getTag().equals(EPLocal.GetString(322)) == true) 
		{
			if (table.SelectorsEmpty() == false) 
			{
				// Removes the stored setting for every selector the table has, then clears the
				// selectors of the fields on this screen, and refreshes the rows.
				int tag = table.GetNumSelectors();
				
				for (int i=0;i<tag;i++) 
				{
					ApplicationData.Get(context);
					ApplicationData.RemoveSetting(table.GetSelectorFieldName(i), context);
				}
				
			    for (int i=0;i<fieldList.size();i++) 
			    {
			   		table.ClearSelector(fieldList.get(i));
			    }
				
				GetListViewAdapter().notifyDataSetChanged();
			}
		}
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) 
	{
		Context context = getBaseContext();
		
		DefinesView view;				
		
		DefinesLinearView definesLinearView = new DefinesLinearView(context, false);
	    view = definesLinearView;
	    
		DefinesButtonHeaderView definesButtonHeaderView = new DefinesButtonHeaderView(context, this);
		
		// Capitalises the first letter of the type for the header text; type[0] must hold at least
		// one character or substring throws.
		String str = type[0].substring(0, 1).toUpperCase() + type[0].substring(1);
		definesButtonHeaderView.SetText(str + " Filter");
		
		ArrayList<String> stateImageNames = new ArrayList<String>();
		ArrayList<String> stateNames = new ArrayList<String>();
		
		stateImageNames.add("button_gray");
		stateNames.add(EPLocal.GetString(322));
		
		stateImageNames.add("button_gray");
		stateNames.add(EPLocal.GetString(26));
		
		definesButtonHeaderView.SetImageArray(stateImageNames, stateNames);
		
		definesLinearView.AddDefinesView(definesButtonHeaderView, context);
		
		DefinesIconWithTitleAndSub definesIconWithTitleAndSub = new DefinesIconWithTitleAndSub(this);
		definesIconWithTitleAndSub.SetIcon("images/button_filter@2x.png");
		definesIconWithTitleAndSub.SetTitle(EPLocal.GetString(321));
		definesIconWithTitleAndSub.SetSubTitle(EPLocal.GetString(381));
		definesIconWithTitleAndSub.SetBackgroundColor(ApplicationData.Get(context).BANNER_COLOR);
		definesLinearView.AddDefinesView(definesIconWithTitleAndSub, this);
		
	    // The passed view must be a DefinesListView; this activity becomes its row handler, and it
	    // is added last, below the header buttons and the banner.
	    definesListView = (DefinesListView)definesView;
	    definesListView.SetHandler(this);
	    definesListView.SetSeparator(false);
		
	    definesLinearView.AddDefinesView(definesView, this);
	    
		return view;
	}	
}
