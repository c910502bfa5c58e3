/*
 * Shows a list of ways to share one item and starts the chosen one. BeforeActivityCreated reads
 * the "urn" extra into either link (an http link) or title (looked up from a norbera URN), then
 * fills three parallel lists of action tag, caption and icon. SetHandler puts a header over a
 * DefinesListView whose handler is this activity, and the list callbacks read those lists by row
 * index. A click maps the row's tag to e-mail, a tweet screen or the system chooser, each fed from
 * title and link.
 */
package com.norbera.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesListViewHandler;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.util.ArrayList;

// Share a media item (or session): the urn is either the item's http link or
// urn:norbera:all:share:<session|IntHtml|media|custom>:<id>. Offers e-mail, Twitter and the other apps.
public class ShareActivity extends NorbeRaActivity implements DefinesListViewHandler
{
	private static final String TAG = "ShareActivity";

	/**
	 * Start as "", so with a missing or unparsable urn both title and link stay empty rather than
	 * null.
	 */
	private String urn = "";
	private String title = "";
	private String link = "";

	private DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;

	// share actions: tag, caption, icon
	ArrayList<String> actionList = new ArrayList<String>();
	ArrayList<String> labelList = new ArrayList<String>();
	ArrayList<String> iconList = new ArrayList<String>();

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) 
	{
		Bundle extras = getIntent().getExtras();
		// The null check means a missing extra leaves urn as "", which is neither http nor a URN,
		// so neither link nor title is set.
		if (extras != null && extras.getString("urn") != null)
			urn = extras.getString("urn");

		if (EPUtility.IsHTTP(urn))
		{
			link = urn;
		}
		else
		{
			String[] act = new String[1];
			String[] typ = new String[1];
			ArrayList<String> valList = new ArrayList<String>();
			// Only a URN with exactly one value gives a title: urn:norbera:all:share:media:42 has
			// type "media" and value "42", so the title is read from
			// urn:norbera:all:media:title:42.
			if (EPUtility.ParseURNForTypeAndActivity(urn, act, typ, valList) && valList.size() == 1)
				title = NorbeRaLaunchFactory.RetrieveValueFromURN(this, "urn:norbera:all:" + typ[0] + ":title:" + valList.get(0));
		}
		if (ApplicationData.EP_DEBUG) LogUtil.d(TAG, "Share: " + urn + " title: " + title);

		// The three lists grow together, one entry each per action, so a row index picks a
		// matching tag, caption and icon. The Twitter row is left out when the define
		// EP_HIDE_ALL_TWITTER is "true", giving two rows instead of three.
		actionList.add("email");
		labelList.add(EPLocal.GetString(35));
		iconList.add("ep_email");
		if (!ApplicationData.GetDefine(this, "EP_HIDE_ALL_TWITTER").equals("true"))
		{
			actionList.add("twitter");
			labelList.add(EPLocal.GetString(121));
			iconList.add("menuab_twitter");
		}
		actionList.add("other");
		labelList.add(EPLocal.GetString(109));
		iconList.add("ep_sharethis");

		return true;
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

		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetTitle(EPLocal.GetString(109));
		verLayout.AddDefinesView(resultsHeaderView, context);

		definesListView = new DefinesListView(this);
		definesListView.SetHandler(this);
		verLayout.AddDefinesView(definesListView, context);

		return verLayout;
	}

	@Override
	public BaseAdapter GetListViewAdapter() 
	{
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter(this);
		return listViewAdapter;
	}

	@Override
	public int NumDefinesListViewItems() 
	{
		return actionList.size();
	}

	@Override
	public View DefinesListViewItemView(View v, int pos) 
	{
		// A new cell is built on each call rather than reusing v, and the action tag is stored on
		// the view.
		View view = NorbeRaViewFactory.CreateIconTitleCellView(this, iconList.get(pos), labelList.get(pos));
		view.setTag(actionList.get(pos));
		return view;
	}

	@Override
	public void DefinesListViewOnItemClick(View v, int pos) 
	{
		String action = actionList.get(pos);
		// trim drops the joining space when one part is empty, e.g. title "Keynote" with no link
		// gives "Keynote".
		String text = (title + " " + link).trim();

		if (action.equals("email"))
		{
			NorbeRaLaunchFactory.LaunchEmailActivity(this, this, "", title, title + "<br>" + link);
		}
		else if (action.equals("twitter"))
		{
			if (link.length() > 0)
				NorbeRaLaunchFactory.LaunchTweetActivity(this, "urn:norbera:all:share:link:" + link.replaceFirst("^https?://", ""));
			else
				NorbeRaLaunchFactory.LaunchTweetActivity2(this, "urn:norbera:all:share:title:" + title);
		}
		else if (action.equals("other"))
		{
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, title);
			i.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(i, EPLocal.GetString(109)));
		}
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View v, int pos) 
	{
		return true;
	}
}
