/*
 * Provides the shared base for remote schedule sync: it keeps a logged-in flag in application
 * settings and shows the logout and warning dialogs. The activity passed to the constructor is
 * used by both dialogs and by every username and password write. ConfirmLogout routes its positive
 * button to SetLoggedIn(false), which clears the flag and the stored credentials. Warning either
 * stores a placeholder username or calls the subclass's Run.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.Toast;

import com.norbera.common.Util.EPLocal;

/**
 * Abstract class RemoteScheduleManager
 * 
 * Description:<br>
 * <P>Base for remote schedule sync: keeps the logged in state and shows the logout and warning dialogs.</P>
 */
public abstract class RemoteScheduleManager {
	/**
	 * SetLoggedIn and Warning write credentials through this field, not through the context they
	 * are given, so it must be set before either is called.
	 */
	protected Activity activity = null;
	
	public RemoteScheduleManager(Activity a)
	{
		activity = a;
	}
	
	public void ConfirmLogout()
	{
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setTitle(EPLocal.GetString(356));
        
        alert.setPositiveButton(EPLocal.GetString(346), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
            	 SetLoggedIn(activity, false);
             }
        });
        
        alert.setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
            	 // Canceled.
             }
        });
        alert.show();
	}


	public void SetLoggedIn(Context context, boolean val) 
	{
		ApplicationData.SetSettingBool("urn:norbera:all:schedulesync:loggedin:val", val, context);
		// Only logging out clears the username and password; setting the flag to true leaves them
		// as they are.
		if (val == false){
			ApplicationData.SetUsername(activity, "urn:norbera:udent:ics", ""); // Clear out the username
			ApplicationData.SetPassword(activity, "urn:norbera:udent:ics", ""); // Clear out the password
		}
	}

	public boolean IsLoggedIn(Context context) 
	{
		return ApplicationData.GetSettingBool("urn:norbera:all:schedulesync:loggedin:val", context);
	}

	/**
	 * Warning's positive button calls this after dismissing its dialog.
	 */
	public abstract void Run();

	public void Reset()
	{
	
	}

	public void onCreate()
	{
	
	}

	public void Warning(Context context, String msg)
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg).setCancelable(false)    		
    		.setNegativeButton(EPLocal.GetString(13), 
			    new DialogInterface.OnClickListener() {                    
    				public void onClick(DialogInterface dialog, int id) {
						String user = "not set";
						// Stores a fixed placeholder username here, where logout stores an empty
						// string.
						ApplicationData.SetUsername(activity, "urn:norbera:udent:ics", user);
						Toast.makeText(activity, EPLocal.GetString(375), Toast.LENGTH_SHORT).show(); 
						dialog.dismiss();
    				}
	    		}
	        )	
    		.setPositiveButton(EPLocal.GetString(82), 
			    new DialogInterface.OnClickListener() {                    
    				public void onClick(DialogInterface dialog, int id) {
    					dialog.dismiss();
    					Run();
    				}
    			}
	        );
        final AlertDialog alert = builder.create();
        // The window attributes are read from the created dialog and set back with y moved to 100
        // before it is shown.
        WindowManager.LayoutParams WMLP = alert.getWindow().getAttributes();
        WMLP.y = 100;
        alert.getWindow().setAttributes(WMLP);
        alert.show();    
	}
}
