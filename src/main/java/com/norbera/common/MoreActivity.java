/*
 * Shows a list of menu entries read from the app's DefinesXml, one per sub-item of element 0,
 * starting at baseIndex. Each entry's "img" attribute names its icon and its "s" attribute names
 * the activity it opens. A tap builds an intent with CreateIntent, adds the entry's "url"
 * attribute as an extra when it is present, and starts the intent for a result. HasHandler and
 * SetHandler attach this activity as the list's handler.
 */
package com.norbera.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.norbera.common.Defines.DefinesBasicListView;
import com.norbera.common.Defines.DefinesBasicListViewHandler;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Defines.DefinesXml;

public class MoreActivity extends NorbeRaActivity implements DefinesBasicListViewHandler {
	private int baseIndex = 0;
	private DefinesXml definesXml = null;
	
	@Override
	protected boolean HasHandler() { return( true ); }
	
	@Override
	protected DefinesView SetHandler( DefinesView defView ) {
		DefinesBasicListView dbl = (DefinesBasicListView)defView;
		dbl.SetHandler(this);
		return( defView );
	}
	
	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return( true );
	}
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		definesXml = ApplicationData.GetDefinesXml(getBaseContext());
		bList = true;

		return(true);
	}
	
	@Override
	public int NumDefinesListViewItems() {
		// Returns -1 when the XML is not loaded; otherwise it counts element 0's sub-items minus
		// baseIndex, so 8 sub-items with baseIndex 0 give 8 rows.
		return( definesXml==null ? -1 : definesXml.GetNumSubItems(0) - baseIndex );
	}
	
	@Override
	public String DefinesListViewIcon(int index) {
		// The icon path is built as images/<img>_sta_b.png.
		return( "images/" + definesXml.GetElement(0, baseIndex + index).GetAttribute("img") + "_sta_b.png" );
	}
	
	@Override
	public String DefinesListViewText(int index) {
		// Shows "Invalid" for an entry whose "s" name yields no intent; the click handler ignores
		// such entries.
		String activity = definesXml.GetElement(0, baseIndex + index).GetAttribute("s");
		Intent intent = CreateIntent(this, activity);
		return( intent==null ? "Invalid" : definesXml.GetElement(0, baseIndex + index).GetAttribute("s") );
	}
	
	@Override
	public void CallDidYouKnow(Context context, int optionalIndex) { }

	@Override
	public void DefinesListViewOnItemClick(View view, int position) {
		String activity = definesXml.GetElement(0, baseIndex + position).GetAttribute("s");
		if (ApplicationData.EP_DEBUG) {
			Log.i("MoreActivity", "DefinesListViewOnItemClick: "+definesXml.GetElement(position).GetAttribute("s"));
		}
		Intent intent = CreateIntent(this, activity);
		// entries shown as "Invalid" have no activity to start
		if (intent == null) {
			return;
		}

		String url = definesXml.GetElement(0, baseIndex + position).GetAttribute("url");
		// A null or empty url adds no extra.
		if (url != null && !url.equals("")) {
			intent.putExtra("url", url);
		}			
		startActivityForResult(intent, 0);
	}
}
