/*
 * Activity that adds nothing to the web-view activity it extends.
 */
package com.norbera.common;

import android.os.Bundle;

public class InfoActivity extends NorbeRaWebViewActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);           
    }
}
