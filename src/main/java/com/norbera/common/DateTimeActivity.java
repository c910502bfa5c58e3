/*
 * Screen for creating or editing one personal schedule entry with a title, location, date, start
 * and stop time, and notes. BeforeActivityCreated reads the entry from the launching intent,
 * parses the date and times into numeric fields, builds the views in code and fills them. Tapping
 * the date or a time opens a picker whose listener updates those fields and redraws the text,
 * keeping the date between startDate and stopDate. onClick reads the text back, checks it, and
 * then stores or removes the entry in the user profile's pschedule table before finishing.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesTitleDoneCancelHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.util.Date;

public class DateTimeActivity extends NorbeRaActivity implements android.view.View.OnClickListener
{
    /**
     * These ids go to showDialog and are switched on in onCreateDialog. Both time ids share one
     * listener, told apart by selectedStartTime.
     */
    static final int 		DATE_DIALOG_ID = 0;
    static final int	 	TIME_START_DIALOG_ID = 1;
    static final int 		TIME_STOP_DIALOG_ID = 2;
    
	private TextView 		dateEditView;
	private TextView 		startEditView;
	private TextView 		stopEditView;  
	private EditText 		locEditView;
	private EditText 		notesEditView;
	private EditText 		titleEditView;
	/**
	 * Set by the start and stop field clicks just before their dialog opens. mTimeSetListener and
	 * updateTimeDisplay() read it to choose which pair of fields to change.
	 */
	private boolean 		selectedStartTime = false;
	private String			date = "";
	private String			dateStart = "";
	private String			dateStop = "";
	private String			start = "";
	private String			stop = "";
	private String			location = "";
	private String			mNotes = "";
	private String			title = "";
	/**
	 * Comes from the intent's editing flag. It adds the delete button, changes the header text and
	 * makes a save first remove the entry under its original key.
	 */
	boolean 				bEditing = false;
	/**
	 * mYear is years since 1900 and mMonth is zero-based, as java.util.Date.getYear and getMonth
	 * give them. onCreateDialog adds 1900 for the picker and onDateSet subtracts it again.
	 */
	private int 			mYear;
    private int 			mMonth;
    private int 			mDay;
    private int 			mStartHour;
    private int 			mStartMinute;
    private int 			mStopHour;
    private int 			mStopMinute;
    /**
     * Hold the date and times the entry had when opened for editing, so delete and re-save remove
     * the stored entry under its original key.
     */
    private	String 			editDate = "";
    private	String 			editStart = "";
    private	String 			editStop = "";
    				 		    
    /**
     * Created once in BeforeActivityCreated and reused by both range alerts, which only reset its
     * title, message and button.
     */
    public AlertDialog 		alertDialog = null;

    /**
     * This screen reports no handler, ignores CallDidYouKnow and returns null from SetHandler.
     */
    @Override
	protected boolean HasHandler(){return(false);}

    @Override
	public void CallDidYouKnow(Context c, int pos){return;}

    @Override
	protected DefinesView SetHandler(DefinesView view) {return(null);}
  	
    /**
     * Does all setup. The intent values are read first because the numeric date and time fields
     * they fill are needed by the display calls at the end.
     */
    @Override
	protected boolean BeforeActivityCreated (Bundle svstate)
    {
    	Context c = getBaseContext();
		alertDialog = new AlertDialog.Builder(this).create();    	
		int w = this.getWindowManager().getDefaultDisplay().getWidth();
		
		Intent intent = getIntent();    	
    	Bundle extras = intent.getExtras();
    	// Without extras every string keeps its empty default and bEditing stays false.
    	if (extras!=null)
    	{
			date	 	= extras.getString("date");
			dateStart 	= extras.getString("startDate");
			dateStop 	= extras.getString("stopDate");
			start	 	= extras.getString("start");
			stop		= extras.getString("stop");
			title		= extras.getString("meetingtitle");
			location	= extras.getString("location");
			mNotes 		= extras.getString("notes");
			bEditing 	= extras.getBoolean("editing");
    	}

    	// onClick rebuilds date, start and stop from the edited views, so these copies are the key
    	// that delete and re-save remove.
    	if (bEditing)
    	{
    		editDate 	= date;
    		editStart 	= start;
    		editStop 	= stop;
    	}    	
    	
    	Date d;
    	
    	if(!date.equals(""))
    	{
	        d 		= EPUtility.DBDateToDate(date);    	
	        mYear 	= d.getYear();
	        mMonth 	= d.getMonth();
	        mDay 	= d.getDate();
    	}
    	else // bring up range date if none provided
    	{
    		d 		= EPUtility.DBDateToDate(dateStart);
    		mYear 	= d.getYear();
	        mMonth 	= d.getMonth();
	        mDay 	= d.getDate();    		
    	}
    	
    	// An empty start defaults to 8:00 and an empty stop to 9:00, so a new entry gets a
    	// one-hour slot with start before stop.
    	if (!start.equals(""))
    	{
    		d 			= EPUtility.DBTimeToDate(start);
	        mStartHour 	= d.getHours();
	        mStartMinute = d.getMinutes();
    	}
    	else
    	{
    		mStartHour 	= 8;
	        mStartMinute = 0;
    	}

    	if (!stop.equals(""))
    	{
    		d 				= EPUtility.DBTimeToDate(stop);
	        mStopHour 		= d.getHours();
	        mStopMinute 	= d.getMinutes();
    	}
    	else
    	{
    		mStopHour 		= 9;
	        mStopMinute 	= 0;
    	}
    	
    	// The form sits in a ScrollView so fields stay reachable when the soft keyboard shrinks
    	// the window.
    	ScrollView 		sv 	= new ScrollView(this);
    	sv.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	sv.setBackgroundColor(Color.parseColor("#E4E5E6"));
    	            
        LinearLayout verLayout 	= new LinearLayout(c);
        verLayout.setBackgroundColor(Color.parseColor("#E4E5E6"));
        verLayout.setOrientation(LinearLayout.VERTICAL);
        
        // The header text is chosen by bEditing, and the built header becomes the first row.
        DefinesTitleDoneCancelHeaderView header = new DefinesTitleDoneCancelHeaderView(this, this);
        if (bEditing)
        	header.SetText(EPLocal.GetString(366));
        else
        	header.SetText(EPLocal.GetString(348));
        verLayout.addView(header.BuildView(this));
      
        int p5 		= EPUtility.DP(5);
        int p10 	= EPUtility.DP(10);
        int p20 	= EPUtility.DP(20);
        int p30		= EPUtility.DP(30);
        int p40		= EPUtility.DP(40);

        LinearLayout titleLayout 		= new LinearLayout(c);
        titleLayout.setPadding(p40, p30, p40, p20);
        
        titleEditView 					= new EditText(c);
        titleEditView.setText(title);
        titleEditView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        titleEditView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        titleEditView.setPadding(p20, p20, p20, p20);
        // The width is the display width in pixels minus 80.
        titleEditView.setLayoutParams(new LayoutParams(w-80, LayoutParams.WRAP_CONTENT));
        titleEditView.setHint(EPLocal.GetString(367));
        // The window resizes for the soft keyboard instead of panning, so the ScrollView can bring
        // the focused field into view.
        getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        titleLayout.addView(titleEditView);
        verLayout.addView(titleLayout);
        
        LinearLayout locLayout 			= new LinearLayout(c);
        locLayout.setGravity(Gravity.CENTER_VERTICAL);
        locLayout.setPadding(p20, p10, p40, p10);
        locLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        TextView locTextView  			= new TextView(c);
        locTextView.setTextColor(	Color.BLACK						);
        locTextView.setMinimumWidth(	200							);
        locTextView.setTextSize(	TypedValue.COMPLEX_UNIT_DIP,20	);
        locTextView.setPadding(		p20,0,p20,0						);
        locTextView.setText(								"Location");
        locLayout.addView(locTextView);
        
        locEditView 					= new EditText(c);
        locEditView.setTextSize(	TypedValue.COMPLEX_UNIT_DIP,18	);
        locEditView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        locEditView.setPadding(		p20,0,p10,0						);
        locEditView.setLines(1);
        locEditView.setText(location								);
        locLayout.addView(locEditView);
        verLayout.addView(locLayout);
        
        LinearLayout dateLayout = new LinearLayout(c);
        dateLayout.setGravity(Gravity.CENTER_VERTICAL);
        dateLayout.setPadding(	p20,p10,p40,p10);
        dateLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        verLayout.addView(dateLayout);
        
        TextView dateTextView  			= new TextView(c);
        dateTextView.setTextColor(	Color.BLACK						);
        dateTextView.setMinimumWidth(	200							);
        dateTextView.setTextSize(	TypedValue.COMPLEX_UNIT_DIP,20	);
        dateTextView.setPadding(		p20,0,p20,0					);
        dateTextView.setText(			EPLocal.GetString(386)		);
        dateLayout.addView(dateTextView);
        
        dateEditView 					= new EditText(c);
        dateEditView.setTextSize(	TypedValue.COMPLEX_UNIT_DIP,18	);
        dateEditView.setLines(2);
        dateEditView.setGravity(Gravity.CENTER);
        // The date field takes no focus and shows no cursor, so a tap opens the date picker
        // instead of the keyboard. The start and stop fields below work the same way.
        dateEditView.setFocusable(false);
        dateEditView.setCursorVisible(false);
        dateEditView.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				showDialog(DATE_DIALOG_ID); 				
 			}        	
         });
        dateEditView.setTag(new String("DateEdit"));
        dateEditView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dateEditView.setPadding(p20,0,10,0);
        dateLayout.addView(dateEditView);
        
        LinearLayout startLayout = new LinearLayout(c);
        startLayout.setGravity(Gravity.CENTER_VERTICAL);
        startLayout.setPadding(p20,p10,p40,p10);
        startLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        TextView startTextView 			= new TextView(c);
        startTextView.setTextColor(	Color.BLACK						);
        startTextView.setMinimumWidth(	200							);
        startTextView.setTextSize(	TypedValue.COMPLEX_UNIT_DIP,20	);
        startTextView.setPadding(		p20,0,p20,0					);
        startTextView.setText(EPLocal.GetString(387));
        startLayout.addView(startTextView);
        
        startEditView 					= new EditText(c);
        startEditView.setTextSize(	TypedValue.COMPLEX_UNIT_DIP,18	);
        startEditView.setGravity(		Gravity.CENTER					);
        startEditView.setFocusable(	false							);
        startEditView.setCursorVisible(false						);
        startEditView.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				// The flag must be set before showDialog, because the shared time listener reads
 				// it when the user confirms.
 				selectedStartTime = true;
 				showDialog(TIME_START_DIALOG_ID); 				
 			}        	
      	});
        startEditView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        startEditView.setPadding(p20,0,p10,0);
        startLayout.addView(startEditView);
        verLayout.addView(startLayout);
        
        LinearLayout stopLayout = new LinearLayout(c);
        stopLayout.setGravity(Gravity.CENTER_VERTICAL);
        stopLayout.setPadding(p20,p10,p40,p10);
        stopLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        TextView stopTextView 			= new TextView(c);
        stopTextView.setTextColor(	Color.BLACK							);
        stopTextView.setMinimumWidth(	200								);
        stopTextView.setTextSize(	TypedValue.COMPLEX_UNIT_DIP,20	);
        stopTextView.setPadding(		p20,0,p20,0						);
        stopTextView.setText(EPLocal.GetString(388));
        stopLayout.addView(stopTextView);
        
        stopEditView 					= new EditText(c);
        stopEditView.setTextSize(	TypedValue.COMPLEX_UNIT_DIP,18	);
        stopEditView.setGravity(		Gravity.CENTER					);
        stopEditView.setFocusable(	false							);
        stopEditView.setCursorVisible(false							);
        stopEditView.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				selectedStartTime = false;
  				showDialog(TIME_STOP_DIALOG_ID);
  			}        	
       	});
        stopEditView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        stopEditView.setPadding(			p20,0,p10,0);
        stopLayout.addView(stopEditView);
        
        verLayout.addView(stopLayout);
        
	    LinearLayout notesLayout 		= new LinearLayout(c);
	    notesLayout.setGravity(		Gravity.CENTER_VERTICAL			);
	    notesLayout.setPadding(		p20,p10,p40,p10					);
	    notesLayout.setLayoutParams(	new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	    verLayout.addView(notesLayout);
	    
	    TextView notesTextView 			= new TextView(c);
	    notesTextView.setTextColor(	Color.BLACK							);
	    notesTextView.setMinimumWidth(200								);
	    notesTextView.setTextSize(	TypedValue.COMPLEX_UNIT_DIP,20		);
	    notesTextView.setPadding(p20,0,p20,0							);
	    notesTextView.setText(	EPLocal.GetString(145)					);
	    notesTextView.setSingleLine();
	    notesLayout.addView(notesTextView);
	    
	    notesEditView = new EditText(c);
		notesEditView.setTextSize(			TypedValue.COMPLEX_UNIT_DIP,18	);
		notesEditView.setLayoutParams(		new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		notesEditView.setPadding(			p5,p5,p5,p5										);
		notesEditView.setSingleLine();
	    notesEditView.setText(		mNotes								);
	    notesLayout.addView(notesEditView);
	    
	    // delete button only when editing an existing entry
	    if(bEditing)
	    {
		    LinearLayout bgLayout = null;
		    bgLayout = new LinearLayout(c);
		    bgLayout.setPadding(p20,p20,p20,p20);    	
		    bgLayout.setGravity(Gravity.CENTER);
		    bgLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		    bgLayout.setOrientation(LinearLayout.VERTICAL);
	    		    	
	    	int buttonWidth 		= EPUtility.DP(200);    	
	    	int buttonHeight 		= EPUtility.DP(50);
	    	   
	    	Button button 			= new Button(c);
	    	button.setTextColor(	Color.WHITE							);
	    	button.setTextSize(		TypedValue.COMPLEX_UNIT_DIP,20		);
	    	// onClick matches this tag to take the delete path.
	    	button.setTag(new String("results:delete"));
	    	button.setText(EPLocal.GetString(368));    
	    	button.setLayoutParams(new LayoutParams(buttonWidth, buttonHeight));
	    	button.setBackgroundResource(ApplicationData.GetLayoutResource("button_red", c));
	    	button.setGravity(Gravity.CENTER);
	    	// This button reaches the activity's onClick. The date and time fields use their own
	    	// anonymous listeners instead.
	    	button.setOnClickListener(this);
	    	
	    	bgLayout.addView(button);	    	
	    	verLayout.addView(bgLayout);
	    }
    	sv.addView(verLayout);
    	
    	setContentView(sv);
    	
        // The date, start and stop views are created empty, so they are filled here from the
        // parsed numeric fields. Both time views are drawn explicitly, not through
        // selectedStartTime.
        updateDateDisplay(); 
        updateTimeDisplay(true);
        updateTimeDisplay(false);
    	return(true);    		    	    	
    }
    
    /**
     * Everything is already built in BeforeActivityCreated, so this only returns true.
     */
    @Override
	protected boolean BuildActivityAfterViewsCreated()
    {
    	return(true);
    }

	/**
	 * Looks up a drawable id by name. A result of 0 means no such resource: a short toast is shown
	 * and the image is left unchanged.
	 */
	protected void SetBackgroundDrawableXml(Context c, ImageView button, String img)
	{
	    	int buttonLandID = 0;
	    	buttonLandID = ApplicationData.GetResourceByName(img, "drawable", c);
	    	if (buttonLandID != 0)
	        	button.setImageResource(buttonLandID);
	    	else
	    		Toast.makeText(c, "Resource Error, unable to find resource: button_delete", Toast.LENGTH_SHORT).show();
	}  	
	    
    /**
     * Android's managed dialogs call this once per id and reuse the dialog afterward, so each
     * picker starts from the field values current when it first opens. The date picker needs a
     * full year, hence mYear plus 1900. Both time pickers use a 12-hour display.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {    	
    	Dialog pd = null;
    	
        switch (id)
        {
        	case DATE_DIALOG_ID: 	        		 
	        	pd = new DatePickerDialog
	        	(
	        		this, 
	        	    mDateSetListener, 
		    		mYear+1900, 
		    		mMonth, 
		    		mDay
        		);
	        break;
	        
        	case TIME_START_DIALOG_ID:
	        	pd = new TimePickerDialog
	        	(
					this, 
					mTimeSetListener, 
					mStartHour, 
					mStartMinute, 
					false
				);
	        break;
	        
        	case TIME_STOP_DIALOG_ID:        	
        		
	        	pd = new TimePickerDialog
	        	(
					this, 
					mTimeSetListener, 
					mStopHour, 
					mStopMinute, 
					false
				);
	        break;
        }
        
        return(pd);
    }

    /**
     * Shared by both time pickers. selectedStartTime decides whether the start or the stop pair is
     * replaced, and only that view is redrawn.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() 
    {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
        {
        	if (selectedStartTime==true)
        	{
	            mStartHour = hourOfDay;
	            mStartMinute = minute;
        	}
        	else
        	{
	            mStopHour = hourOfDay;
	            mStopMinute = minute;
        	}

        	updateTimeDisplay();
        }
    };

    /**
     * Accepts the picked day only inside the startDate to stopDate range. Otherwise the previous
     * date stays and AlertDateRange shows the range.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
        {
        	Date dStart	= EPUtility.DBDateToDate(dateStart);
        	Date dStop	= EPUtility.DBDateToDate(dateStop);

        	// The picked day at midnight, built with the same 1900 offset as the stored year.
        	Date curD 		= new Date(year-1900,monthOfYear,dayOfMonth);
        	
        	// Compared as epoch milliseconds, with both ends of the range inclusive.
        	if (curD.getTime() <= dStop.getTime() && curD.getTime() >= dStart.getTime())
        	{
	        	mYear = year-1900;
	            mMonth = monthOfYear;
	            mDay = dayOfMonth;
	            updateDateDisplay();
        	}
        	else
        		AlertDateRange();
        }
    };
    
    /**
     * Shows the allowed range as readable forms of dateStart and dateStop. onClick also calls it
     * when the date view yields no stored date.
     */
    private void AlertDateRange()
    {
    	alertDialog.setTitle(EPLocal.GetString(41));
		alertDialog.setMessage(EPLocal.GetString(369)+" "+EPUtility.DBDateToHRDate(dateStart)+" "+EPLocal.GetString(370)+" "+EPUtility.DBDateToHRDate(dateStop));
		// The listener does nothing, since an AlertDialog closes itself when its button is
		// pressed.
		alertDialog.setButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() 			
		{
	      	public void onClick(DialogInterface dialog, int which) 
	      	{
	      	}
		});
		alertDialog.show();
    }

    /**
     * Shown by onClick when the start time is not below the stop time.
     */
    private void AlertTimeRange()
    {
    	alertDialog.setTitle(EPLocal.GetString(355));
		alertDialog.setMessage(EPLocal.GetString(371));
		alertDialog.setButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() 			
		{
	      	public void onClick(DialogInterface dialog, int which) 
	      	{
	      	}
		});
		alertDialog.show();
    }
    
    private void updateDateDisplay() 
    {    	
    	// mYear already counts from 1900, which is what this Date constructor expects.
    	Date d = new Date(mYear,mMonth,mDay);
    	dateEditView.setText(EPUtility.DateToHRDate(d));

    }

    /**
     * Writes the start pair or the stop pair into its view through EPUtility.DateToHRTime.
     */
    private void updateTimeDisplay(boolean bShowStart) 
    {
    	Date d;
    	
    	if (bShowStart)
    	{
	    	d = new Date(mYear-1900,mMonth,mDay,mStartHour,mStartMinute);    	
	    	startEditView.setText(EPUtility.DateToHRTime(d));
    	}
    	else
    	{
	    	d = new Date(mYear-1900,mMonth,mDay,mStopHour,mStopMinute);    	
	    	stopEditView.setText(EPUtility.DateToHRTime(d));
	    }
    }
    
    /**
     * Redraws only the view for the pair the last picker changed.
     */
    private void updateTimeDisplay() 
    {
    	updateTimeDisplay(selectedStartTime);
    }
    
    /**
     * Picks the action by the view's tag. All the text is converted back to stored form first, so
     * every branch sees current values.
     */
    @Override
	public void onClick(View v) 
    {
    	String date 	= EPUtility.HRDateToDBDate(dateEditView.getText().toString());        	    	
    	String start 	= EPUtility.HRTimeToDBTime(startEditView.getText().toString());
    	String stop 	= EPUtility.HRTimeToDBTime(stopEditView.getText().toString());
    	String title 	= titleEditView.getText().toString();
    	String location = locEditView.getText().toString();
    	String notes 	= notesEditView.getText().toString();
    	
    	DateTimeItem.CreateIdStr(date, start, stop);
    	    	
    	if (v.getTag().equals("results:delete")) 
    	{
    		// Delete removes the entry under the key captured at launch, not the edited values.
    		ApplicationData.GetUserProfile(this).Remove(this, "pschedule", editDate, editStart, editStop);    			    		
        	
        	finish();	
    	}    	
    	else if (v.getTag().equals("results:done")) 
  		{
    		// does some checking for proper storing of new appointments
    		int nStart 	= EPUtility.GetTimeInMinutesFromTime(start);
    		int nStop 	= EPUtility.GetTimeInMinutesFromTime(stop);
        	
     		// An empty or null date stops the save with the date range alert and leaves the screen
     		// open.
     		if ((date==null||date.equals("")))
    		{
	    		AlertDateRange();
	        	return;
	    	}

    		// Equal times are rejected as well as a stop before the start.
    		if (nStart >= nStop)
	    	{
	    		AlertTimeRange();
	        	return;
	    	}    		
	    	
    		// The old entry is removed before adding, so a changed date or time leaves no second
    		// copy under the old key.
    		if (bEditing)
        		ApplicationData.GetUserProfile(this).Remove(this, "pschedule", editDate, editStart, editStop);

	    	String color = ApplicationData.GetDefine(this, "BANNER_COLOR");
	    	// The value is the one-element JSON array from DateTimeItem.JsonString, with subname
	    	// empty and personal set to true.
	    	String val = DateTimeItem.JsonString(title, location, notes, "", color, "mini_personal.png","true");
	    	// Stored in pschedule under date, start and stop, the same three parts used for
	    	// removal.
	    	ApplicationData.GetUserProfile(this).Add(this, "pschedule", date, start, stop, "store", val);
	    	
    	    finish();	    	
    	}
    	// runs if cancel is selected 
    	else if (v.getTag().equals("results:cancel")) 
		{
    		finish();
    	}
    	// the Home button
    	else if (v.getTag().equals("HomeButton")) 
		{
    		super.onClick(v);
    	}
    }
}
