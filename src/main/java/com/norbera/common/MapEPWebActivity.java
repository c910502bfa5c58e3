/*
 * Shows location data in a web view under a title header, stacked in a vertical layout. The intent
 * extras set the behaviour: "dataSource" picks the data source, "title" sets the header text, and
 * "str", "url", "error" and "opt" are the four strings passed to LoadPage. BeforeActivityCreated
 * must run first so that the data source type and title are known. BuildActivityAfterViewsCreated
 * then builds the header, web view and progress dialog, and returns whatever LoadPage reports.
 */
package com.norbera.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Util.EPLocal;

public class MapEPWebActivity extends EPWebActivity
{
	/**
	 * Stays null when there are no extras or no "dataSource" key, and then GetUserDataObject falls
	 * back to the combined data source.
	 */
	String dataSourceType = null;
	String title = null;
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		Bundle bundle = getIntent().getExtras();
	
		if (bundle != null)
		{
			dataSourceType = bundle.getString("dataSource");
			title = bundle.getString("title");
		}
		
		return(true);
	}
	
	@Override
	protected Object GetUserDataObject()
	{
		if (dataSourceType != null)
		{
			// The match is exact and case-sensitive, so any other value, such as "Agenda", also
			// falls through to the combined source.
			if (dataSourceType.equals("agenda"))
			{
				return(new AgendaLocationDataSource("agenda", this, false));
			}  else if (dataSourceType.equals("exhibitors"))
			{
				return(new ExhibitorsLocationDataSource("exhibitors", this, false));
			}  
		}
		
		return(new CombinedLocationDataSource("exhibitors", this, false));  // Default if datasourcetype not specified
	}

	@SuppressWarnings("deprecation")
	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		if (ApplicationData.EP_DEBUG)
		{
			Log.d("WebActivity", "BuildActivityAfterViewsCreated\n");
		}
		
		LinearLayout verLayout = new LinearLayout(this);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		// A missing or empty title is replaced by localized string 58.
		if ((title == null) || (title.length() == 0))
		{
			title = EPLocal.GetString(58);
		}
		resultsHeaderView.SetTitle(title);
		verLayout.addView(resultsHeaderView.BuildView(this));
		
		// GetUserDataObject is called here, so each build gets a new data source object.
		epWebView = new EPWebView(this, GetUserDataObject(), this, null);
		epWebView.Init(this);
		epWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		epWebView.SetPushNewActivity(true);
		verLayout.addView(epWebView);

		this.setContentView(verLayout);
		
		// Set up the progress dialog
		progressBar = new ProgressDialog(this);
		progressBar.setOnCancelListener(this);
		progressBar.setCancelable(true);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setMessage("");
		
		// Only the presence of "nodialog" is checked, not its value; without it the web view is
		// fixed at 320 by 480.
		if (getIntent().hasExtra("nodialog"))
		{
			super.setTheme(android.R.style.Theme);
		}  else
		{
			epWebView.SetDimensions(320, 480);  // Fixed dimensions
		}

		// An empty bundle stands in for missing extras, so each getString below returns null and
		// is then blanked to "".
		Bundle bundle = getIntent().getExtras();
		if (bundle == null)
		{
			bundle = new Bundle();
		}
		String URN = bundle.getString("url");
		String META = bundle.getString("error");
		// opt is kept in the inherited field rather than a local, so it is still available after
		// the page loads.
		opt = bundle.getString("opt");
		String str = bundle.getString("str");
		
		if (URN == null)
		{
			URN = "";
		}
		if (META == null)
		{
			META = "";
		}
		if (opt == null)
		{
			opt = "";
		}
		if (str == null)
		{
			str = "";
		}
		
		return(epWebView.LoadPage(str, URN, META, opt));
	}
}
