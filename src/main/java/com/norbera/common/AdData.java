/*
 * Keeps one shared parsed ad document in the static adXml and fills it from a stored ad.xml and
 * from a request to a configured URL. GetAdXml creates the empty document on first use, loads the
 * stored copy, then requests the remote file; UrlFileUpdate parses ad.xml again after a download,
 * and UrlFileUpdateFailed falls back to the stored copy. The handler hears of each parse or of a
 * missing stored file.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;

import com.norbera.common.Manifest.AdXml;

import java.io.InputStream;

public class AdData extends XmlData
    implements UrlFileStore.UrlFileStoreHandler
{
	public static AdXml adXml = null;


    
    public AdData(Context context, AdDataHandler h) {
        handler = h;
    }

    /**
     * adXml is assigned before ReadAdData runs, because ReadAdData calls back into GetAdXml, which
     * then returns this instance instead of recursing.
     */
    public static AdXml GetAdXml(Context context, AdData adData) {
        if (adXml==null) {
            // create a new empty one
            adXml = new AdXml(null, "ad");

            /* lets read the stored xml data */
            adData.ReadAdData(context);

            // The ad URL is the application domain followed by the AD_URL define.
            String url = ApplicationData.Get(context).GetDomain(context);
            url += ApplicationData.GetDefine(context, "AD_URL");

            if (ApplicationData.EP_DEBUG)
                Log.i("ApplicationData", "Ad URL = "+url);

            adData.Request(context, url);
        }
        return adXml;
    }

	int GetNumItems() {
		return adXml.GetNumItems();
	}
    
    public interface AdDataHandler {
        public void AdDataUpdate(Context context);
        public void AdDataUpdateFailed();
    }

    private AdDataHandler handler = null;

    /**
     * Returns false and reports failure to the handler when no stored ad.xml can be opened.
     */
    public boolean ReadAdData(Context context) {
        boolean rc = true;

        adXml = GetAdXml(context, this);

        InputStream is = OpenFileInputStream(context, "ad.xml");
        if (is != null) {
            if (ApplicationData.EP_DEBUG)
                Log.d("AdData", "ReadAdData - attempting to retrieve stored ad.xml");

            adXml.parseXmlFile(is, true);
            if (handler != null) {
                handler.AdDataUpdate(context);
            }
        } else {
            if (ApplicationData.EP_DEBUG)
                Log.d("AdData", "ReadAdData - no stored ad.xml");

            if (handler != null) {
                handler.AdDataUpdateFailed();
            }

            rc = false;
        }


        return rc;
    }
    
    @Override
    public void UrlFileUpdate(Context context, String path, String file, String key) {
        adXml = GetAdXml(context, this);
        
        InputStream is = OpenFileInputStream(context, "ad.xml");
        adXml.parseXmlFile(is, true);

        /* lets notifiy our client that we got some data. */
        if (handler != null)
            handler.AdDataUpdate(context);
    }

    @Override
    public void UrlFileUpdateFailed(Context context, String path, int status_code) {
        /* fall back to the stored ad.xml */
        ReadAdData(context);
    }
}
