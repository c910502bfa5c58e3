/*
 * Builds the HTML page for a map web view and answers the page's map actions. ReplaceInPage fills
 * a bundled template with the map image path, start action and pin list, which it derives from the
 * link URN and the location data source held by the view. The page sends actions back through
 * ActionSubmitDict, which stores the request in fields and posts mRunInUI to the UI thread.
 * mRunInUI either reloads the page as an index or calls EPViewRedraw. EPViewRedraw collects pins,
 * and ParseListIntoJSON serializes them for the page's SendData JavaScript function.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;

import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MapEPWebAction extends MapIndexWebAction implements DownloadLibraryHandler {

    /**
     * Each of these flags makes its toast show once per run of matching resizes. It is cleared as
     * soon as a resize no longer matches, so the toast can appear again later.
     */
    protected boolean bDidToastZoomIn;
    protected boolean bDidToastNoItems;

    protected LocationDataSource locationDataSource = null;
    protected String urn = null;
    /**
     * Reused by every redraw and cleared at its start, so it only holds the pins of the latest
     * action.
     */
    private ArrayList<LocationInfo> locationInfoList = new ArrayList<LocationInfo>();

    /**
     * Last resize request, kept so EPViewReload can repeat it. It is cleared each time the page is
     * rebuilt.
     */
    protected JSONObject jsonObj = null;
    /**
     * Request handed from ActionSubmitDict to mRunInUI across the thread hop.
     */
    protected JSONObject threadJsonObj = null;

    /**
     * Link URN given at construction. ReplaceInPage parses it, and mRunInUI reloads it.
     */
    private String url;

    MapEPWebAction(String m_error, String link)
    {
        super(m_error, link);
        url = link;
    }

    /**
     * Ignores the html argument and loads ep_map_view.html instead. Returns an empty string unless
     * a map name is known and the data source returns exactly one map file for it.
     */
    public String ReplaceInPage(EPWebView m_epWebView, String html)
    {
        jsonObj = null;

        Context activity = m_epWebView.activity;
        html = ReadHtml(activity, "ep_map_view.html");

        locationDataSource = (LocationDataSource) m_epWebView.GetUserData();
        epWebView = m_epWebView;

        // Starts with the view's opt value as the map name. The URN branches below may replace it.
        String map_name[] = { m_epWebView.opt };
        String pin_locations = "";
        String init_action = "";
        String init_urn = "";
        String map_index_str = "";

        // An index icon is offered only when the data source lists more than one map file.
        if(error == "showIndex")
        {
            ArrayList<MapInfo> mapInfoList1 = new ArrayList<MapInfo>();
            locationDataSource.GetMapFiles(mapInfoList1, null);
            {
                if (mapInfoList1.size() > 1) {
                    map_index_str = "<div id='mapIndex' onClick='BackToIndex()'></div>";
                }
            }
        }

        String activityStr[] = new String[1];
        String typeStr[] = new String[1];
        ArrayList<String> valueList = new ArrayList<String>();
        // The URN type picks the start action. "map" names the map directly and resizes.
        // "location", or any type containing it, places pins at the given locations on the map
        // that holds them and hides the index icon. Any other non-empty type resizes the map taken
        // from opt.
        if(EPUtility.ParseURNForTypeAndActivity(url, activityStr, typeStr, valueList))
        {
            if(typeStr[0].equals("map"))
            {
                //return a single map value
                map_name[0] = valueList.get(0);
                pin_locations = "";
                init_action = "resize";
                init_urn = "urn:norbera:all:webview:action:map_resize";
            }
            else if(typeStr[0].equals("location"))
            {
                // return a single location on a map, find the map name and pull the (x,y) location from the db
                if (locationDataSource.GetMapNameFromLocations(valueList, map_name))
                {
                    init_action = "pindrop";
                    init_urn = "urn:norbera:all:webview:action:map_pindrop";
                    map_index_str = "";

                    // Joins the location values with "|", for example A, B becomes "A|B".
                    // EPViewRedraw splits on the same character when it handles pindrop.
                    for (int i=0;i<valueList.size();i++)
                    {
                        if(i>0)
                            pin_locations += "|";
                        pin_locations += valueList.get(i);
                    }
                }
            }
            else if(typeStr[0].contains("location"))
            {
                // return list of locations on a map, find the map name and pull the (x,y) locations from the db
                if (locationDataSource.GetMapNameFromLocations(valueList, map_name))
                {
                    // The plural case handles the values the same way as the single one.
                    init_action = "pindrop";
                    init_urn = "urn:norbera:all:webview:action:map_pindrop";
                    map_index_str = "";

                    for (int i=0;i<valueList.size();i++)
                    {
                        if(i>0)
                            pin_locations += "|";
                        pin_locations += valueList.get(i);
                    }
                }
            }
            else if(typeStr[0].length() > 0)
            {
                init_action = "resize";
                init_urn = "urn:norbera:all:webview:action:map_resize";
                pin_locations = "";
            }
        }

        if (map_name[0].length() > 0)
        {
            mapFilesList.clear();
            if (locationDataSource.GetMapFiles(mapFilesList, map_name[0]) && mapFilesList.size() == 1)
            {
                // Runs before the template is filled so that the path inserted below is the
                // updated one.
                DownloadAndUpdatePath(mapFilesList);

                List<String> search = new ArrayList<String>();
                List<String> replace = new ArrayList<String>();

                String domain = ApplicationData.GetDefine(m_epWebView.activity, "ROOT_DOMAIN");
                if(domain.equals("http://localhost:8888/"))	// emulator's address for the host machine
                    domain = "http://10.0.2.2:8888/";

                search.add("##TITLE##");
                replace.add(map_name[0]);
                search.add("##EP_USERPROFILE_POWERED_BY##");
                replace.add(ApplicationData.GetDefine(activity, "EP_USERPROFILE_POWERED_BY"));
                search.add("##JQUERY_PATH##");
                replace.add("file:///android_asset/jquery/");
                search.add("##IMAGES_PATH##");
                replace.add("file:///android_asset/images/");
                search.add("##WWW_PATH##");
                replace.add("file:///android_asset/html/");
                search.add("##ROOT_DOMAIN##");
                replace.add(domain);
                search.add("##MAP_SOURCE##");
                replace.add(mapFilesList.get(0).path);
                search.add("##INIT_ACTION##");
                replace.add(init_action);
                search.add("##INIT_URN##");
                replace.add(init_urn);
                search.add("##INDEX_ICON##");
                replace.add(map_index_str);
                search.add("##SHOULDSTARTLOAD##");
                // replaceEach replaces all tokens in one pass, so text coming from a replacement
                // value is not scanned again for other tokens.
                replace.add("false");

                search.add("##PIN_LOC##");
                replace.add(pin_locations);
                search.add("##TRANSFORM_CSS##");
                replace.add("transform: translate(0,0,0);-webkit-transform: translate(0,0,0);" +
                        "- " +
                        "android:hardwareAccelerated='true';");
                String strArray[] = search.toArray(new String[0]);
                String strArray2[] = replace.toArray(new String[0]);
                html = StringUtils.replaceEach(html, strArray, strArray2);
                return html;
            }
        }

        // We can't do anything w/o the right info
        return "";

    }


    /**
     * Always returns false. A missing "urn" leaves urn null, and then the posted runnable does
     * nothing.
     */
    public boolean ActionSubmitDict(JSONObject jsonObj_, EPWebView m_epWebView)
    {
        epWebView = m_epWebView;
        threadJsonObj = jsonObj_;

        urn = null;

        try {
            urn = jsonObj_.getString("urn");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The runnable reads urn and threadJsonObj when it runs, so a second call made before then
        // overwrites the first request.
        epWebView.activity.runOnUiThread(mRunInUI);
        return false;
    }

    final Runnable mRunInUI = new Runnable() {
        public void run() {
            if(urn !=null) {
                if (urn.equals("urn:norbera:all:webview:link:ep_map_view.html")) {
                    String map_image = null;
                    try {
                        map_image = threadJsonObj.getString("map_image");
                    } catch (JSONException e) {
                        if (ApplicationData.EP_DEBUG)
                            Log.e("EPWebActionHandler", "JSONException: " + e.getLocalizedMessage());
                    }
                    // map_image stays null if the request has no such key.
                    epWebView.LoadURN(url, "showIndex", map_image);
                } else if (urn.equals("urn:norbera:all:webview:action:map_click")) {
                    if (threadJsonObj != null)
                        EPViewRedraw("click", threadJsonObj, epWebView);
                } else if (urn.equals("urn:norbera:all:webview:action:map_resize")) {
                    if (threadJsonObj != null)
                        EPViewRedraw("resize", threadJsonObj, epWebView);
                } else if (urn.equals("urn:norbera:all:webview:action:map_pindrop")) {
                    if (threadJsonObj != null)
                        EPViewRedraw("pindrop", threadJsonObj, epWebView);
                }
            }
        }
    };

    /**
     * Does nothing until a resize has stored its request.
     */
    public void EPViewReload()
    {
        if(jsonObj != null)
            EPViewRedraw("resize", jsonObj, epWebView);
    }

    /**
     * Every action ends by sending a JSON object keyed by the action name to the page, even when
     * no pins were found. If a JSON key is missing, the values read before it are kept and the
     * rest stay at 0 or empty.
     */
    public void EPViewRedraw(String action, JSONObject jsonObj, EPWebView webView) {
        LocationDataSource locationDataSource = (LocationDataSource)webView.userData;
        String jsonStr[] = new String[1];
        ArrayList<String> mapNameList = new ArrayList<String>();
        String mapName = "";
        int minX = 0;
        int minY = 0;
        int xLen = 0;
        int yLen = 0;
        locationInfoList.clear();

        if (action.equals("resize")) {
            try {
                minX = jsonObj.getJSONObject("region").getInt("minX");
                minY = jsonObj.getJSONObject("region").getInt("minY");
                xLen = jsonObj.getJSONObject("region").getInt("xLen");
                yLen = jsonObj.getJSONObject("region").getInt("yLen");
                mapName = jsonObj.getString("mapName");
                mapNameList.add(jsonObj.getString("mapName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LocationRegion region = new LocationRegion(minX, minY, xLen, yLen);

            // The pins are limited to the region on the named map.
            locationDataSource.GetViewablePins(region, mapNameList, locationInfoList);
            this.jsonObj = jsonObj;

            if (locationInfoList.size() == 0)
            {
                if (!bDidToastNoItems && locationDataSource.ShouldShowEmptyToast()) {
                    epWebView.DisplayToast(EPLocal.GetString(235));
                    bDidToastNoItems = true;
                }
            } else {
                bDidToastNoItems = false;
            }

            // More than 30 pins triggers the zoom hint. The pins are still all sent.
            if (locationInfoList.size() > 30) {
                if (!bDidToastZoomIn) {
                    epWebView.DisplayToast("Zoom in to see more results");
                    bDidToastZoomIn = true;
                }
            } else {
                bDidToastZoomIn = false;
            }

        }
        else if (action.equals("click"))
        {
            try {
                minX = jsonObj.getJSONObject("region").getInt("minX");
                minY = jsonObj.getJSONObject("region").getInt("minY");
                xLen = jsonObj.getJSONObject("region").getInt("xLen");
                yLen = jsonObj.getJSONObject("region").getInt("yLen");
                mapName = jsonObj.getString("mapName");
                mapNameList.add(jsonObj.getString("mapName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LocationRegion region = new LocationRegion(minX, minY, xLen, yLen);
            LocationInfo pin = new LocationInfo();

            // A click yields at most one pin, the one the data source finds for that region.
            if (locationDataSource.GetLocationInfo(region, mapName, pin))
            {
                locationInfoList.add(pin);
            }
        }
        else if(action.equals("pindrop"))
        {
            try {
               String pinLoc = jsonObj.getString("pinLoc");

               // Each "|"-separated room name is looked up. Pins without both x and y are left
               // out, because the page cannot place them.
               String valueList[] = pinLoc.split("\\|");

               for(int i=0; i < valueList.length; i++) {
                   LocationInfo pin = new LocationInfo();
                   if (locationDataSource.GetLocationInfoForRoomName(epWebView.getContext(), valueList[i], pin)) {
                       if(pin.x != null && pin.x.length() > 0
                               && pin.y != null && pin.y.length() > 0 )
                           locationInfoList.add(pin);
                   }
               }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ParseListIntoJSON(action, locationInfoList, jsonStr);

        // The string goes inside single quotes, which is why ParseListIntoJSON escapes backslashes
        // and single quotes.
        webView.loadUrl("javascript: SendData('" + jsonStr[0] + "')");
    }

    /**
     * The result is returned in jsonStr[0], and the return value is always false. Pins are keyed
     * by their list index, giving the form {"resize": {"0":{...},"1":{...}}}, and an empty list
     * gives {"resize": {}}. Text fields go through JSONObject.quote. x, y and id are wrapped in
     * quotes without escaping, and the four flags are written as the strings "true" or "false".
     */
    private boolean ParseListIntoJSON(String action, ArrayList<LocationInfo> locationInfoList, String jsonStr[])
    {
        jsonStr[0] = "{\"" + action + "\": {";
        for (int i = 0; i < locationInfoList.size(); i++) {
            String starred = "false";
            String noted = "false";
            String scheduled = "false";
            String cme = "false";
            if (locationInfoList.get(i).starred)
                starred = "true";
            if (locationInfoList.get(i).note)
                noted = "true";
            if (locationInfoList.get(i).scheduled)
                scheduled = "true";
            if (locationInfoList.get(i).cme)
                cme = "true";

            if (i != 0)
                jsonStr[0] += ",";
            jsonStr[0] += "\"" + i + "\":{";

            jsonStr[0] += "\"title\":" + JSONObject.quote(locationInfoList.get(i).title) + ",";
            jsonStr[0] += "\"subtitle\":" + JSONObject.quote(locationInfoList.get(i).subtitle) + ",";
            jsonStr[0] += "\"link\":" + JSONObject.quote(locationInfoList.get(i).link) + ",";
            jsonStr[0] += "\"location\":" + JSONObject.quote(locationInfoList.get(i).location) + ",";
            jsonStr[0] += "\"x\":\"" + locationInfoList.get(i).x + "\",";
            jsonStr[0] += "\"y\":\"" + locationInfoList.get(i).y + "\",";
            jsonStr[0] += "\"id\":\"" + locationInfoList.get(i).tid + "\",";

            jsonStr[0] += "\"starred\":\"" + starred + "\",";
            jsonStr[0] += "\"noted\":\"" + noted + "\",";
            jsonStr[0] += "\"scheduled\":\"" + scheduled + "\",";
            jsonStr[0] += "\"cme\":\"" + cme + "\"";
            jsonStr[0] += "}";
        }
        jsonStr[0] += "}}";
        // Backslashes are doubled first, so the backslashes added before single quotes on the next
        // line are not doubled again.
        jsonStr[0] = jsonStr[0].replace("\\", "\\\\");
        jsonStr[0] = jsonStr[0].replace("'", "\\'");
        // Newlines become spaces so the JavaScript string literal stays on one line.
        jsonStr[0] = jsonStr[0].replace("\n", " ");

        return false;
    }

    /**
     * Updates the paths of all map files, then sends the first file whose map name matches as a
     * mapdownloaded message. If none matches, nothing is sent.
     */
    protected void ReloadImage(String mapName) {
        LocationDataSource locationDataSource = (LocationDataSource)epWebView.GetUserData();
        ArrayList<MapInfo> mapInfoList1 = new ArrayList<MapInfo>();
        locationDataSource.GetMapFiles(mapInfoList1, null);

        DownloadAndUpdatePath(mapInfoList1);

        for (int i=0;i<mapInfoList1.size();i++) {

            if (mapInfoList1.get(i).mapname.equals(mapName)) {
                String JSON = "{\"mapdownloaded\":{\"path\":\"" + mapInfoList1.get(i).path + "\"}}";
                epWebView.loadUrl("javascript: SendData('" + JSON + "')");
                break;
            }
        }
    }
}
