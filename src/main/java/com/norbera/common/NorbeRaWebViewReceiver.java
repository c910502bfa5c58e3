package com.norbera.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

//
// NorbeRaWebViewReceiver
//
// Reloads the registered web view activity of a clicked tab
//
public class NorbeRaWebViewReceiver extends BroadcastReceiver {

    /**
     * Shared by all tab activities and indexed by webIndex. A slot stays null until its activity
     * registers, and an entry remains after its activity finishes.
     */
    public static ArrayList<NorbeRaWebViewActivity> webviewList = new ArrayList<NorbeRaWebViewActivity>();

    public static void SetWebViewActivity(NorbeRaWebViewActivity webView, int webViewIndex)
    {
        // Initialize all views to null
        if(webviewList.size() == 0)
        {
            // Ten slots are created on the first registration, so indices must be 0..9. set throws
            // outside that range.
            for(int i = 0; i < 10; ++i)
                webviewList.add(null);
        }

        // Create a global map of Activities (screens)
        webviewList.set(webViewIndex, webView);
    }


    public void onReceive(Context context, Intent intent)
    {
        context.getSystemService(Context.NOTIFICATION_SERVICE);
        //
        // Get the launching Activity bundle
        //
        Bundle launchBundle = intent.getExtras();

        if(launchBundle != null)
        {
            // A missing TabClick reads as 0. The index must name a registered slot, since an
            // unregistered slot holds null.
            int tabClick = launchBundle.getInt("TabClick");

            webviewList.get(tabClick).ReloadBaseURL();
        }
    }
}
