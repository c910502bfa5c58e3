/*
 * BeforeActivityCreated decides whether Cancel exits the app, loads the stored projects list, and
 * asks for a fresh one when online. BuildView makes a dialog around an EditText. onClick routes on
 * view tags. "event:ok" searches the trimmed text, joins the matching confids and launches an
 * event URN, or shows a toast when nothing matches. "event:cancel" closes the screen. The projects
 * callbacks only log, so a search uses whichever list projectsData holds at that moment.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norbera.common.Manifest.ProjectsXml;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.util.ArrayList;

// Find an event among several by organization, app name or confid (ProjectsXml.GetIndexSearch).
// urn:norbera:all:event:find:cancel offers Cancel, plain urn:norbera:all:event:find offers Exit.
public class EventFindActivity extends NorbeRaActivity implements ProjectsData.ProjectsDataHandler
{
	private static final String TAG = "EventFindActivity";

	private String url = "";
	/**
	 * Cleared when the URN carries "cancel". Then Cancel only finishes this screen without setting
	 * EP_RESULT_EXIT.
	 */
	private boolean bExitApp = true;
	private ProjectsData projectsData = null;
	private EditText eventEdit = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) 
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("url") != null)
			url = extras.getString("url");

		ArrayList<String> valList = new ArrayList<String>();
		if (EPUtility.ParseURN(url, "event", "find", valList) && valList.contains("cancel"))
			bExitApp = false;

		// Use the stored (or bundled) projects list, and refresh it when online
		projectsData = new ProjectsData(this);
		projectsData.ReadProjectsData(this);
		if (ApplicationData.isOnline(this))
			projectsData.Request(this, ApplicationData.Get(this).GetDomain(this) + "doc/clients/projects.xml");

		return true;
	}

	@Override
	protected View BuildView() 
	{
		eventEdit = new EditText(this);
		return NorbeRaViewFactory.CreateFindEventDialogView(this, this, "icon", EPLocal.GetString(399), "", bExitApp, eventEdit);
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() 
	{
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int arrayId) 
	{
	}

	@Override
	public void onClick(View v) 
	{
		if (v.getTag() == null)
			return;

		if (v.getTag().equals("event:ok"))
		{
			ProjectsXml projectsXml = projectsData.GetProjectsXml();
			ArrayList<Integer> indexList = new ArrayList<Integer>();
			// indexList receives the matching project indices, and a false return shows the
			// no-match toast.
			if (projectsXml.GetIndexSearch(eventEdit.getText().toString().trim(), indexList))
			{
				// One event opens its detail, an organization's events are listed
				String confids = "";
				// For example, matches with confids 12 and 40 build "12,40".
				for (int idx = 0; idx < indexList.size(); idx++)
				{
					if (idx > 0)
						confids += ",";
					confids += projectsXml.GetProjectConfid(indexList.get(idx));
				}
				if (indexList.size() == 1)
					NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:event:id:" + confids);
				else
					NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:event::" + confids);
			}
			else
			{
				Toast.makeText(this, EPLocal.GetString(249), Toast.LENGTH_LONG).show();
			}
		}
		else if (v.getTag().equals("event:cancel"))
		{
			// Only on the plain find URN does the caller also get the exit result.
			if (bExitApp)
				setResult(EP_RESULT_EXIT);
			finish();
		}
		else
		{
			// Any other tag goes to the base class handling.
			super.onClick(v);
		}
	}

	@Override
	public void ProjectsDataUpdate(Context context) 
	{
		if (ApplicationData.EP_DEBUG) LogUtil.d(TAG, "ProjectsDataUpdate");
	}

	@Override
	public void ProjectsDataUpdateFailed() 
	{
		if (ApplicationData.EP_DEBUG) LogUtil.d(TAG, "ProjectsDataUpdateFailed");
	}
}
