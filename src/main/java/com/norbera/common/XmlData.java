/*
 * Abstract observable base for data fetched through a UrlFileStore. Request creates the store on
 * first use with generated credentials and asks it to load a path, with this object as the
 * handler. OpenFileInputStream opens the resulting local file for reading.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;

import com.norbera.common.Util.EPUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Observable;

public abstract class XmlData extends Observable implements UrlFileStore.UrlFileStoreHandler {

    protected UrlFileStore urlFileStore = null;

    public boolean Request(Context context, String filePath)
    {
    	if (urlFileStore == null)
    	{
    		urlFileStore = new UrlFileStore(context, this);
    		urlFileStore.SetUsernamePassword(EPUtility.GenAuthParam1(), EPUtility.GenAuthParam2());
    	}

        return urlFileStore.loadData(context, filePath, this);       
    }

    public InputStream OpenFileInputStream(Context context, String filePath)
    {
	    FileInputStream fis = null;
	    
	    try {
			// A path that contains a slash is opened as given, and a bare name is resolved through
			// ApplicationData.GetLocalPath. A missing file returns null, so callers must check for
			// it.
			if (filePath.contains("/")) {
		    	File file = new File(filePath);
		    	fis = new FileInputStream(file);
		    	
	    	} else {
		    	fis = new FileInputStream(ApplicationData.GetLocalPath(context, filePath));
	    	}
	    	    	
	    	
	    } catch (FileNotFoundException e) {
            if (ApplicationData.EP_DEBUG) Log.e("AdData", "OpenFileInputStream: FileNotFound: "+ e.getLocalizedMessage());
            return null;
        }    
        
        return fis;
    }
    
}// END class XmlData
