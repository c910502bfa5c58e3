/*
 * Default manifest download handler: it passes finish and progress events to ApplicationData,
 * shows manifest messages as long toasts, and shows a no-matching-items dialog once. The static
 * bAlertExit flag is shared by every instance and cleared by the update screen. It sets both the
 * alert argument passed on finish and the action code returned.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.norbera.common.Util.EPLocal;

public class ApplicationDataHelper implements ManifestDownload.ManifestDownloadHandler {
	/**
	 * Set by the first NoMatchingItemsDialog call and never reset here, so each instance shows
	 * that dialog at most once.
	 */
	private boolean bShown = false;
	public static boolean bAlertExit = true;
    public static void SetAlertExit(boolean val) {
  	  bAlertExit = val;
    }

	public ManifestAlertActionCode ManifestDownloadFinished(Context context,
			boolean bSuccess) {
		ApplicationData.DownloadManifestContent(context, bSuccess, "", null, bAlertExit, null);
		// With bAlertExit true this gives MANIFEST_RESTART_ALERT_MSG; with it false,
		// MANIFEST_RESTART_WITHOUT_ALERT_MSG.
		return (bAlertExit ? ManifestAlertActionCode.MANIFEST_RESTART_ALERT_MSG : ManifestAlertActionCode.MANIFEST_RESTART_WITHOUT_ALERT_MSG) ;
	}

	public void ManifestDownloadUpdate(Context context, final int perc) {
		ApplicationData.DownloadUpdate(perc);
	}

	@Override
	public void ManifestAuxillaryPerc(int perc) {
	}

	public void NoMatchingItemsDialog(Activity activity) {
        if (bShown == false)
        {
	    	bShown = true;
	    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    	   String msg = "";
			builder.setMessage(msg)
			       .setCancelable(false)
			       .setTitle(EPLocal.GetString(510))
			       .setPositiveButton(EPLocal.GetString(82), null);
	
			AlertDialog alert = builder.create();
			
			// Replaces the builder's positive button with one whose listener does nothing; the
			// dialog still closes when it is clicked.
			alert.setButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        }
		    });
			
			alert.show();
        }
    }

	@Override
	public void ManifestDownloadMsg(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public void ManifestAuxillaryFilesDownloaded() {
	}

	@Override
	public void ManifestAuxillaryFilesDownloadFailed() {
	}
}
