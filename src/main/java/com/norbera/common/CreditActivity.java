/*
 * BeforeActivityCreated reads the launch address, checks the feature define, and loads the
 * credited session tids into idList. It returns false when the feature is off or the list is
 * empty. SetHandler builds a header over a list whose rows this class supplies. Each row looks up
 * its tid in the agenda table for the title, date, start and credits, and a tap opens that
 * session. onResume reloads the tids and redraws, so the rows match the profile after returning
 * from a session detail.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesListViewHandler;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.LogUtil;

import java.util.ArrayList;

// Credit tracking: the sessions the user claimed for credit (UserProfile agenda/credit items,
// added by the session detail's credit handout), each with its credits (agenda metaid3).
// Opened by urn:norbera:all:agenda:credit[:<tid>] while EP_CREDIT_TRACKING_ENABLED is true.
public class CreditActivity extends NorbeRaActivity implements DefinesListViewHandler
{
	private static final String TAG = "CreditActivity";

	/**
	 * Taken from the "url" extra, or from "urn" when there is none. Here it is used only for the
	 * debug log.
	 */
	private String url = "";
	private DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;
	/**
	 * Row position indexes straight into this list. The order is whatever the profile returns.
	 */
	private ArrayList<String> idList = new ArrayList<String>();

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) 
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			url = extras.getString("url");
			if (url == null)
				url = extras.getString("urn");
		}
		if (ApplicationData.EP_DEBUG) LogUtil.d(TAG, "url: " + url);

		// The define must read exactly "true". Any other value, including one that differs only in
		// case, returns false before the profile is read.
		if (!ApplicationData.GetDefine(this, "EP_CREDIT_TRACKING_ENABLED").equals("true"))
			return false;

		ReadCredits();
		// An empty list shows a toast and returns false instead of opening an empty screen.
		if (idList.size() == 0)
		{
			Toast.makeText(this, "You have no credit", Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	private void ReadCredits()
	{
		// Cleared first so that the list holds only what this read returns, since onResume calls
		// this again.
		idList.clear();
		ApplicationData.GetUserProfile(this).GetFieldArrayFromType("agenda", "credit", idList);
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() 
	{
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int index)
	{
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

		DefinesLinearView verLayout = new DefinesLinearView(context, false);

		// resultsHeaderView is inherited. The title is localized string 312, a space, and the
		// configured caption.
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetTitle(EPLocal.GetString(312) + " " + ApplicationData.GetDefine(this, "EP_CREDIT_TRACKING_CAPTION"));
		verLayout.AddDefinesView(resultsHeaderView, context);

		definesListView = new DefinesListView(this);
		definesListView.SetHandler(this);
		verLayout.AddDefinesView(definesListView, context);

		return verLayout;
	}

	@Override
	public BaseAdapter GetListViewAdapter() 
	{
		// Built on the first call and reused afterwards, so onResume notifies the same instance.
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter(this);
		return listViewAdapter;
	}

	@Override
	public int NumDefinesListViewItems() 
	{
		return idList.size();
	}

	@Override
	public View DefinesListViewItemView(View v, int pos) 
	{
		// A recycled row is refilled; a new credit row is built only when none is given.
		if (v == null)
			v = NorbeRaViewFactory.CreateCreditView(this);

		String tid = idList.get(pos);
		AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
		AgendaData agendaData = new AgendaData();
		agendaTable.GetTableData(tid, agendaData);

		ArrayList<String> creditList = new ArrayList<String>();
		// Credits come from the session's metaid3 index. Only the first value is shown, and a
		// session with none shows an empty string.
		agendaTable.GetIndexList(tid, "metaid3", creditList);
		String credits = creditList.size() > 0 ? creditList.get(0) : "";

		// For example, a date of "Mon" and a start of "9:00" give "Mon 9:00".
		String status = agendaData.GetDate() + " " + agendaData.GetStart();
		// bHighDensity is inherited and picks the double-resolution icon.
		String icon = bHighDensity ? "ep_cmeon_2x" : "ep_cmeonxml";

		return NorbeRaViewFactory.FillCreditView(this, v, agendaData.GetTitle(), credits, status, icon);
	}

	@Override
	public void DefinesListViewOnItemClick(View v, int pos) 
	{
		NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:agenda:id:" + idList.get(pos));
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View v, int pos) 
	{
		// Returning true consumes the long press with no action.
		return true;
	}

	@Override
	public void onResume() 
	{
		super.onResume();

		// A credit may have been removed from the session detail
		ReadCredits();
		// The count and positions now follow the reloaded idList.
		GetListViewAdapter().notifyDataSetChanged();
	}
}
