/*
 * Builds a clickable ListView whose rows, icons and click handling all come from a
 * DefinesBasicListViewHandler. The handler's data is read once per BuildView call, so changed data
 * needs another build. Without a handler the method returns null.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norbera.common.ApplicationData;
import com.norbera.common.CustomDownloadIconTextAdapter;
import com.norbera.common.Manifest.NorbeRaElement;

import java.util.ArrayList;

public class DefinesBasicListView extends DefinesView
{
	private DefinesBasicListViewHandler handler;
	public DefinesBasicListView (Context context)
	{
		super (context);
	}
	
	public DefinesBasicListView (NorbeRaElement _elem, Activity a)
	{
		super (_elem, a);
	}

	public DefinesBasicListView (NorbeRaElement _elem, Activity a, DefinesBasicListViewHandler _handler)
	{
		super (_elem, a);
		handler = _handler;
	}

	public void SetHandler (DefinesBasicListViewHandler _handler)
	{
		handler = _handler;
	}


	@Override
	public View BuildView(Context context)
	{
		ListView itemView = null;
		
		// Without a handler there is nothing to list
		if (handler != null)
		{
			ArrayList <String>items = new ArrayList <String> ();
			ArrayList <String> icons = new ArrayList <String> ();
			
			int num = handler.NumDefinesListViewItems ();
			for (int idx = 0; idx < num; idx++)
			{
				items.add (handler.DefinesListViewText (idx));
				String baseUrl = handler.DefinesListViewIcon (idx);
				// Every non-empty icon string, URL or not, is passed on unchanged, and an empty
				// one is stored as an empty string, so the icon list stays as long as the text
				// list. The handler must not return null here, because startsWith is called on it.
				if (baseUrl.startsWith ("http"))
				{
					icons.add (baseUrl);
				}
				else if (baseUrl.length () > 0)
				{
					icons.add (baseUrl);
				}
				else
				{
					icons.add ("");
				}
			}
			
			itemView = new ListView (context);
			itemView.setClickable (true);
			itemView.setBackgroundColor (Color.TRANSPARENT);
			
			itemView.setId (100);
			itemView.setAdapter (new CustomDownloadIconTextAdapter (items, icons));
			
			itemView.setOnItemClickListener (
				new ListView.OnItemClickListener ()
				{
					@Override
					public void onItemClick (AdapterView <?> arg0, View v, int pos, long arg3)
					{
						if (ApplicationData.EP_DEBUG)
							Log.i ("NorbeRaActivity", "onItemClick()");

						// The handler field is read when the click happens, so a later SetHandler
						// call also redirects clicks from a list that is already built.
						handler.DefinesListViewOnItemClick (v, pos);
					}
				});
		}
		
		return itemView;
	}
}
