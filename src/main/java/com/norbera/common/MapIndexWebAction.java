/*
 * Builds the map index page from the asset html/ep_map_index.html, with one tile per map file
 * taken from the web view's LocationDataSource. With exactly one map it loads the map view page
 * directly instead of showing an index. Map images whose paths start with "http" go through the
 * app's shared DownloadLibrary: a cached local path replaces the URL, and otherwise this handler
 * registers for updates and queues a download. DownloadLibraryUpdate then finds the map with the
 * matching path, and ReloadImage swaps that tile's background through JavaScript. ReplaceInPage or
 * ActionSubmitDict must run first, because they set epWebView, which every other method uses.
 */
package com.norbera.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class MapIndexWebAction extends EPWebActionHandler implements DownloadLibraryHandler
{
	protected LocationDataSource	locationDataSource = null;
	/**
	 * Holds the maps from the latest ReplaceInPage; DownloadLibraryUpdate looks up notified items
	 * here by path.
	 */
	protected ArrayList<MapInfo> 	mapFilesList = new ArrayList<MapInfo>();
	private String url;	

	
	MapIndexWebAction(String metaName, String url)
	{
		super(metaName);
		this.url = url;
	}

	public void Destroy()
	{
		// Pause does the same thing, so either one stops further download callbacks to this
		// handler.
		DownloadLibrary imgLib = ApplicationData.Get(epWebView.activity).GetImageLibrary(epWebView.activity);
		
		imgLib.UnRegister(this);
	}
	
	public void Pause()
	{
		DownloadLibrary imgLib = ApplicationData.Get(epWebView.activity).GetImageLibrary(epWebView.activity);
		
		imgLib.UnRegister(this);
	}
	
	public void Resume()
	{
		DownloadLibrary imgLib = ApplicationData.Get(epWebView.activity).GetImageLibrary(epWebView.activity);
		
		imgLib.Register(this);
	}
	
	public String ReplaceInPage(EPWebView epWebView, String currentHTMLPage)
	{
		this.epWebView = epWebView;
		locationDataSource = (LocationDataSource) (epWebView.GetUserData());
		Context context = epWebView.activity;
		AssetManager assetManager = context.getAssets();

		InputStream is;
		String htmlPage = currentHTMLPage;
		
		try 
		{
			is = assetManager.open("html/ep_map_index.html");
			if (null != is) 
			{
  				// readLine strips line endings, so '\n' is added back after each line; the
  				// platform default charset is used.
  				BufferedReader r = new BufferedReader(new InputStreamReader(is));
  				StringBuilder total = new StringBuilder();
  				String line;
  				
  				while ((line = r.readLine()) != null) 
  				{
  				    total.append(line).append('\n');
  				}
  				htmlPage = total.toString();
  				// Cleared before refilling, so repeated calls do not pile up duplicate maps.
  				mapFilesList.clear();
  				locationDataSource.GetMapFiles(mapFilesList, null);
  				// Paths are resolved before the CSS is built, so images that are already cached
  				// appear under their local file paths.
  				DownloadAndUpdatePath(mapFilesList);
  				
  				// Zero maps takes the else branch and produces empty CSS and body strings; exactly
  				// one map loads ep_map_view.html with its name as the option and returns an empty
  				// page.
  				if(mapFilesList.size() == 1)
  				{
  					String mapURN = "urn:norbera:all:webview:link:ep_map_view.html";
  					epWebView.LoadPage("", mapURN, "", mapFilesList.get(0).mapname);
  					
  					return"";
  				}
  				else
  				{
  					// Start Replace ##MAP_INDEX_CSS##
      				String cssStr = "";
      				for(int i = 0; i < mapFilesList.size(); i++)
      				{
      					// A non-empty thumbnail is inlined as a base64 JPEG data URI; otherwise
      					// the path is used. For example, map 2 without a thumbnail yields the rule
      					// #map2_image{background-image:url('<path>'),...}.
      					if(mapFilesList.get(i).thumbnail.length() > 0)
      						cssStr += String.format("#map%d_image{background-image:url('data:image/jpg;base64,%s'),url('circle-loading-animation.gif');}\n", i, mapFilesList.get(i).thumbnail);
      					else
      						cssStr += String.format("#map%d_image{background-image:url('%s'),url('circle_loading_animation.gif');}\n", i, mapFilesList.get(i).path);
      				}
      				
      				htmlPage = StringUtils.replace(htmlPage, "##MAP_INDEX_CSS##", cssStr);
      				// End Replace ##MAP_INDEX_CSS##
      				
      				// Start Replace ##MAP_INDEX_BODY##
      				String bodyStr = "";
      				for (int i = 0; i < mapFilesList.size(); i++)
      				{
      					// The ids map%d and map%d_image use the same index as the CSS rules and as
      					// ReloadImage's selector; clicking a tile passes its mapname to
      					// setmapimage.
      					bodyStr += String.format("<div id=\"map%d\" class=\"map_container\" onClick=\"javascript: setmapimage('%s'); retrieve('false');\"> <div id=\"map%d_image\" class=\"map\"></div> <div class=\"desc\">%s</div> </div>\n", i, mapFilesList.get(i).mapname, i, mapFilesList.get(i).mapname);
      				}
      				
      				htmlPage = StringUtils.replace(htmlPage, "##MAP_INDEX_BODY##", bodyStr);
      				// End Replace ##MAP_INDEX_BODY##
      				
      				// Start Replace Everything
      				List<String> findList = new ArrayList<String>(), replaceList = new ArrayList<String>();
      				String rootDomain = ApplicationData.GetDefine(epWebView.activity, "ROOT_DOMAIN");
      				
      				// For testing on local server
      				if(rootDomain.equals("http://localhost:8888/"))
      					rootDomain = "http://10.0.2.2:8888/";

      				// findList and replaceList are paired by index for replaceEach, so they must
      				// be added to in the same order.
      				findList.add("##EP_USERPROFILE_POWERED_BY##");
      				replaceList.add(ApplicationData.GetDefine(context, "EP_USERPROFILE_POWERED_BY"));
      				findList.add("##JQUERY_PATH##");
      				replaceList.add("file:///android_asset/jquery/");
          			findList.add("##JQM_PATH##");
          			replaceList.add("file:///android_asset/jquerymobile/");
      				findList.add("##IMAGES_PATH##");
          			replaceList.add("file:///android_asset/images/");
          			findList.add("##WWW_PATH##");
          			replaceList.add("file:///android_asset/html/");
          			findList.add("##ROOT_DOMAIN##");
          			replaceList.add(rootDomain);
          			findList.add("##TRANSFORM_CSS##");
          			replaceList.add("transform: translate3d(0,0,0);-webkit-transform: translate3d(0,0,0);");
          			String[] findArr, replaceArr;
          			
          			findArr = findList.toArray(new String[0]);
          			replaceArr = replaceList.toArray(new String[0]);
          			
          			// replaceEach replaces every token in a single pass, and replacement text is
          			// not searched again.
          			htmlPage = StringUtils.replaceEach(htmlPage, findArr, replaceArr);
          			// End Replace Everything
  				} // End not "only 1 map"
			}  // End is!=null
			else if (ApplicationData.EP_DEBUG) 
			{
				Log.e("EPWebActivity", "open asset html/ep_map_index.html failed");
			}
		} catch (IOException e) {
			// An IOException from opening or reading the asset leaves htmlPage as the page that
			// was passed in.
			if (ApplicationData.EP_DEBUG) 
			{
				Log.e("EPWebActivity", "Unable to get html/ep_map_index.html from assets");
			}
		}
		
		return(htmlPage);
	}
	
	public boolean ActionSubmitDict(JSONObject jsonObject, EPWebView epWebView)
	{  // Not implemented
		// Only records the web view and returns false.
		this.epWebView = epWebView;
		
		return(false);
	}
	
	@Override
    protected void onWindowVisibilityChanged (int visibility)
	{
		DownloadLibrary imgLib = ApplicationData.Get(epWebView.activity).GetImageLibrary(epWebView.activity);
		
		// Any state other than VISIBLE, including INVISIBLE and GONE, unregisters the handler.
		if(visibility == View.VISIBLE)
			imgLib.Register(this);
		else
			imgLib.UnRegister(this);
	}	
	
	protected void ReloadImage(String mapName)
	{
		// Fetches a fresh list into a local variable that shadows the field, so resolving paths
		// here does not change the list that DownloadLibraryUpdate matches against.
		LocationDataSource myDataSource = ((LocationDataSource) (epWebView.GetUserData()));
		ArrayList<MapInfo> mapFilesList = new ArrayList<MapInfo>();
		myDataSource.GetMapFiles(mapFilesList, null);
		DownloadAndUpdatePath(mapFilesList);
		
		// The index i must match the tile order built by ReplaceInPage, so this relies on the data
		// source returning the maps in the same order.
		for(int i = 0; i < mapFilesList.size(); i++)
		{
			if(mapFilesList.get(i).mapname.equals(mapName))
			{
				// For i = 1 and path /x.jpg, this runs $('#map1_image').css('background-image',
				// 'url("/x.jpg"), url("circle_loading_animation.gif")') in the page.
				String exec = "$('#map" + i + "_image').css('background-image', 'url(\"" + mapFilesList.get(i).path + "\"), url(\"circle_loading_animation.gif\")');";
				epWebView.loadUrl("javascript: " + exec);
				break;
			}
		}
	}
	
	protected void DownloadAndUpdatePath(ArrayList<MapInfo> mapInfoList)
	{
		for(int i = 0; i < mapInfoList.size(); i++)
		{
			// The prefix test also matches "https"; all other paths are used unchanged.
			if(mapInfoList.get(i).path.startsWith("http"))
			{
				DownloadLibrary imgLib = ApplicationData.Get(epWebView.activity).GetImageLibrary(epWebView.activity);
				DownloadLibraryItem item = imgLib.GetItem(mapInfoList.get(i).path);
				
				// The URL is replaced only when the library has the item and has marked it local.
				if (item != null && item.GetLocal() == true)
				{
					mapInfoList.get(i).path = item.GetFilePath();
				}
				else
				{  // Either this item doesn't exist or it doesn't have the local flag set
					// Registers before starting any download, so the completion callback reaches
					// this handler.
					imgLib.Register(this);
					if (item == null)
					{
						if(mapFilesList.size() > i)
							imgLib.AddItem(mapFilesList.get(i).path);
					}
					else
					{
						// The item is known but not yet local, so it is downloaded again.
						item.Download(epWebView.activity);
					}
				}
			}
		}
	}

	// We use this to trigger a display update when an image is downloaded
	public void DownloadLibraryUpdate(Context context, String item)
	{
		for(int i = 0; i < mapFilesList.size(); i++)
		{
			// The match uses exact string equality and stops at the first map with that path.
			if(mapFilesList.get(i).path.equals(item))
			{
				ReloadImage(mapFilesList.get(i).mapname);
				break;
			}
		}
	}
	
	public void DownloadLibraryUpdatePercent(String item, int percentDownloaded)
	{
		// Logged at info level whether or not the debug flag is set.
		Log.i("temp", "log: " + percentDownloaded);
	}
	
	/**
	 * Download failures and errors are ignored, so the affected tile is not updated.
	 */
	public void DownloadLibraryUpdateFailed(String item, boolean noSpace)
	{	
	}
	
	public void DownloadLibraryAuthenticationError(String item)
	{	
	}
	
	public void DownloadLibraryPermissionError(String item)
	{	
	}
}
