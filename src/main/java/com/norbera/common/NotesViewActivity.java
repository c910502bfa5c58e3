/*
 * Shows a full-screen editor for one note stored in the user profile, keyed by table, type, uid
 * and idx taken from the intent extras. The note is loaded in BeforeActivityCreated, placed in the
 * EditText built by DefinesBasicViewItemView, and written back through SetNote on the OK button,
 * on pause, and every five seconds by a self-rescheduling handler timer. Profile sync is halted
 * while the screen is resumed and restarted on pause. SetNote writes only when the text differs
 * from what is stored, and an empty text asks the profile to remove the entry.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesBasicViewHandler;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

/**
 * Acts both as the handler of its basic view, supplying the item view, and as the click listener
 * for its OK button.
 */
public class NotesViewActivity extends NorbeRaActivity implements DefinesBasicViewHandler,OnClickListener {
	private DefinesBasicView definesBasicView=null;
	private Button okButton=null;
	private EditText textView=null;
	/**
	 * Note key parts read from the intent extras; they keep their empty defaults if reading the
	 * extras throws before assigning them.
	 */
	String idx="";
	String 	uid="";
	 	 String type="";
	 	 String table="",noteText="";

	// ------------- timer --------
	private static int NOTES_VIEW_TIMER_MSG = 10;
	
	
	/**
	 * Returns false without touching the profile when val equals the stored note, with an absent
	 * note compared as ""; otherwise returns the result of the profile's Add. For example, a
	 * stored "abc" with val "" issues a remove, while an absent note with val "" writes nothing.
	 */
	public static boolean SetNote(Activity act,String tableType,String type,String itemID,String idx,String val) {
		String oldVal=GetNote(act,tableType, type, itemID, idx);
		boolean bDirty=false;
		if(!oldVal.equals("")){
			if(!oldVal.equals(val)) bDirty=true;
		}
		else{
			oldVal="";
			if(!oldVal.equals(val)) bDirty=true;
		}
	
		if(bDirty){
			// an empty note removes the stored one
			if(val.equals(""))
				return ApplicationData.GetUserProfile(act).Add(act,tableType,type,itemID,idx,"","remove",val);

			else
				return ApplicationData.GetUserProfile(act).Add(act,tableType,type,itemID,idx,"","store",val);
		}

		return false;
	}

	
	/**
	 * Returns "" when the profile has no item for the key, so callers cannot tell a missing note
	 * from an empty one.
	 */
	public static String GetNote(Context context,String tableName,String type,String itemID,String idx) {
		UserProfileItem upi =ApplicationData.GetUserProfile(context).GetItem(tableName,type,itemID,idx);
		
		if(upi!=null) return upi.GetVal();
		
		return "";
	}
	
	@Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        // A failure reading the extras is only logged; the screen still opens with whatever key
        // fields were set.
        try {
      	  Bundle b = getIntent().getExtras();
      	  uid=b.getString("uid");
      	  type=b.getString("type");
      	  table=b.getString("table");
      	  idx=b.getString("idx");
        }
        catch(Exception e){
      	  if(ApplicationData.EP_DEBUG)
      		  Log.e("SessionViewActivity","BeforeActivityCreated: "+e.getLocalizedMessage());
        }
        // The editor's initial text is taken from this field.
        noteText = GetNote(this,table,type,uid,idx);

    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return true;
     }


	@Override
    protected boolean BuildActivityAfterViewsCreated() {
        // Starts the periodic save: the first run comes 5 seconds after the views exist, and each
        // run posts the next.
        notesViewTimerHandler.sendEmptyMessageDelayed(NOTES_VIEW_TIMER_MSG,5000);
	    return true;
	}
	
	@Override
	protected boolean HasHandler() {
		return true;
	}
	
	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		// Registers this activity as the handler of the basic view and hands the same view back
		// unchanged.
		definesBasicView = (DefinesBasicView)definesView;
		definesBasicView.SetHandler(this);
		
		return definesView;
	}

	/**
	 * Builds a vertical column: a bold header, a weight-1 area that fills the remaining height
	 * with the editor, and a row holding the full-width OK button.
	 */
	@Override
	public View DefinesBasicViewItemView() {
		
		int p3=EPUtility.DP(3);
		int p10=EPUtility.DP(10);
		
		LinearLayout v = new LinearLayout(this);
		v.setOrientation(LinearLayout.VERTICAL);
		{
		  TextView header=new TextView(this);
	 	  header.setText(EPLocal.GetString(40));
	      header.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
 	      header.setTypeface(Typeface.DEFAULT_BOLD);
  	      header.setPadding(p10, p10, p10, p10);
	      v.addView(header);
		}
		{
			RelativeLayout r = new RelativeLayout(this);
		    r.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1.0f));
		    v.addView(r);
		    {
		    	LinearLayout m = new LinearLayout(this);
		    	m.setOrientation(LinearLayout.VERTICAL);
		    	m.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		    	m.setPadding(p10,p3, p10,p3);	
		    	r.addView(m);
			    {
				    {
					  String val=noteText;
					  textView=new EditText(this);
					  textView.setGravity(Gravity.TOP);
					  textView.setText(val);
					  textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
				      // Places the cursor after the loaded text so typing appends to the note.
				      textView.setSelection(textView.length());
					  textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
					  m.addView(textView);
				    }
			    }
		    }
		}
		{
			LinearLayout m = new LinearLayout(this);
			m.setOrientation(LinearLayout.HORIZONTAL);
			m.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			m.setPadding(p10,p3, p10,p3);	
		    v.addView(m);
			{
		    	okButton=new Button(this);
		    	okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		    	okButton.setText(EPLocal.GetString(26));
		    	okButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		    	okButton.setOnClickListener(this);
		    	LinearLayout.LayoutParams p1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		    	p1.weight=1.0f;
		    	m.addView(okButton,p1);
			}
		}
		return v;
	}

	/**
	 * Result code set on OK even when the text is unchanged, so on its own it does not mean the
	 * note was modified.
	 */
	static private final int RESULT_NOTE_CHG=12;
	@Override
	public void onClick(View v) {
		// Saves the text, sets the result code and closes the screen.
		if(v==okButton){
			SetNote(this,table,type,uid,idx,textView.getText().toString());
			setResult(RESULT_NOTE_CHG);
			finish();
		}
		
	}
	
	@Override
	public void CallDidYouKnow(final Context context,int index){
	}

  /**
   * Saves the current text and removes pending timer messages so no periodic save runs while
   * paused; profile sync is resumed here.
   */
  @Override
  public void onPause() {
  	super.onPause();
	UserProfile.ResumeSync();
    SetNote(this,table,type,uid,idx,textView.getText().toString());
    notesViewTimerHandler.removeMessages(NOTES_VIEW_TIMER_MSG);
  }
  
  @Override
  public void onResume() {
  	super.onResume();
	UserProfile.HaltSync();
  }
    
	// saves the note periodically while the view is open
	final Runnable notesTimerRunnable = new Runnable() {
        @Override
        public void run() {
	    	  SetNote(NotesViewActivity.this,table,type,uid,idx,textView.getText().toString());
	          notesViewTimerHandler.sendEmptyMessageDelayed(NOTES_VIEW_TIMER_MSG,5000);        
        }
	};
	
    /**
     * Handler bound to the thread that creates the activity; on the timer id it runs the save
     * runnable through runOnUiThread, which runs it at once when already on the UI thread.
     */
    public Handler notesViewTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NOTES_VIEW_TIMER_MSG) {
                runOnUiThread(notesTimerRunnable);
            }
        }
    };
    
    /**
     * Not a lifecycle override, since it takes an Activity; when called it sets that activity's
     * soft input mode to always visible and toggles the keyboard.
     */
    public void onResume(Activity activity){
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, 0);
    }
}
