/*
 * Shows one contact card in a form, lets the user edit it, and stores it back. The "id" extra
 * chooses the card: "0" is the user's own card, "new" is a blank card, and any other value is the
 * key of a stored contact. BeforeActivityCreated decodes the stored card string into meCard.
 * SetHandler wraps the form view in a banner layout, and DefinesBasicViewItemView builds tagged
 * fields filled from meCard. On OK, SaveContact finds those fields again by tag, copies their text
 * into meCard, encodes it and writes it through UserProfile. Every click then closes the screen.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesBasicViewHandler;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;
import java.util.Map;

public class ContactActivity extends NorbeRaActivity 
	implements DefinesBasicViewHandler, View.OnClickListener
{			
	/**
	 * The intent extra that picks the mode. Both view-building methods compare it with "0" and
	 * "new", so it must be set before they run.
	 */
	String  id;
	/**
	 * Set to true only when a stored contact was found and decoded.
	 */
	boolean deleteButtonExists = false;
	/**
	 * False only for a stored contact that was loaded. The own card and a new card stay true.
	 */
	boolean bEditMode = true;
	/**
	 * The encoded card string read from UserProfile. It stays null for a new contact or when no
	 * row was found.
	 */
	String  meCardStr;
	/**
	 * The decoded card. It fills the form fields and receives the edited values in SaveContact.
	 */
	MECard  meCard;
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// Save the values you need from the starting intent
    	Bundle extras = getIntent().getExtras();	
    	
    	if (extras != null)
    	{
    		id = extras.getString("id"); 
    		if (ApplicationData.EP_DEBUG)
	        	Log.i("ContactActivity", "BeforeActivityCreated: " + id);
    		
    		// The card is created before the branch. A "new" contact, or a lookup that finds no
    		// row, still has an empty card for the form to read.
    		meCard = new MECard();  
    		ArrayList<Map<String, String>> mapDataList = new ArrayList<Map<String,String>>();
        	UserProfile up = ApplicationData.GetUserProfile(this); 
        	if (id.equals("0"))
        	{
        		// A return of 1 means a row was found. Only then is the "val" entry of row 0
        		// decoded, and the card otherwise stays empty.
        		if (up.GetMyContactInfo(this, mapDataList) == 1)
        		{
        			meCardStr = mapDataList.get(0).get("val");     		    		  
        			meCard.Decode(meCardStr);        			
        			bEditMode = true;
        		}           	
        	}
        	else if (id.equals("new"))
        	{
    			// Nothing is loaded here, so the form starts from the empty card created above.
    			deleteButtonExists = false;
    			bEditMode = true;
			}
        	else 
        	{
        		// Any other id is looked up as a stored contact. When it is found, the delete flag
        		// is set and edit mode is turned off.
        		if (up.GetContact(this, id, mapDataList) == 1)
        		{
        			meCardStr = mapDataList.get(0).get("val");        			
        			meCard.Decode(meCardStr);        			
        			deleteButtonExists = true;
        			bEditMode = false;
        		}
			}
    	}
	
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}

	/**
	 * No tip is shown for this screen.
	 */
	@Override
	public void CallDidYouKnow(Context ctx, int index) 
	{
	}

	@Override
	protected boolean HasHandler()
	{
		return true;
	}

	/**
	 * Set in SetHandler. SaveContact searches this view for the tagged fields, so SaveContact only
	 * works after SetHandler has run.
	 */
	DefinesBasicView definesBasicView = null;	
	
	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		Context context = getBaseContext();
		
		// Color.parseColor throws IllegalArgumentException if the configured string is not a
		// colour format it accepts.
		int bgColor = Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR);
		
		// Set up the main layout view
		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		// Both banner layouts use the banner colour. The form below gets bgColor instead.
		verLayout.SetBackgroundColor(ApplicationData.Get(context).BANNER_COLOR);
		
		DefinesLinearView horLayout = new DefinesLinearView(context, true);
		horLayout.SetBackgroundColor(ApplicationData.Get(context).BANNER_COLOR);
		horLayout.SetGravity(android.view.Gravity.CENTER);
		
		// set up the top banner view
		DefinesTitleButtonHeaderView titleView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		// The own card gets one banner title string. Every other id, including "new", gets the
		// other one.
		if (id.equals("0"))
			titleView.SetTitle(EPLocal.GetString(137));
		else
			titleView.SetTitle(EPLocal.GetString(192));
		
		horLayout.AddDefinesView(titleView, context);	
		
		// Now the main contact view
		definesBasicView = (DefinesBasicView)definesView;
		definesBasicView.SetHandler(this);
		definesBasicView.SetBackgroundColor(bgColor);	
		
		// Because they are added in this order, the banner row comes before the form in verLayout.
		verLayout.AddDefinesView(horLayout, context);
		verLayout.AddDefinesView(definesBasicView, context);
		
		// The combined layout is returned in place of the view that was passed in.
		return verLayout;
	}

	@Override
	public View DefinesBasicViewItemView() 
	{
		Context context = getBaseContext();
		
		// Editable fields use 18 dip text. The header uses 14.
		final int textSize = 18;
		
		// Four spacing sizes built from 5, 10, 20 and 25, used as padding. Most fields get l on
		// the left and xl on the right.
		int s = EPUtility.DP(5);
		int m = EPUtility.DP(10);
		int l = EPUtility.DP(20);
		int xl = EPUtility.DP(25);
		
		// These values come from meCard, which is empty for a new contact or for a lookup that
		// found nothing. The fields below are filled from them with setText.
		String first_name = meCard.GetFirstName();
		String last_name  = meCard.GetLastName();
		String title      = meCard.GetTitle();
		String organization = meCard.GetOrg();
		String phone      = meCard.GetPhone();
		String email      = meCard.GetEmail();
		String url        = meCard.GetURL();	
		String note       = meCard.GetNote();	
		
		// Scrollview
		ScrollView sv = new ScrollView(context);		
		sv.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		sv.setBackgroundColor(Color.WHITE); 
		
		// Main layout
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setGravity(android.view.Gravity.LEFT);
		verLayout.setBackgroundColor(Color.WHITE); 
		
		//==========================		
		// Setup the MECard header
		LinearLayout cardLayout = new LinearLayout(context);
		cardLayout.setOrientation(LinearLayout.VERTICAL);
		cardLayout.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		LinearLayout line = new LinearLayout(context);
		line.setGravity(android.view.Gravity.CENTER);		
			
		// The header has no text of its own, only a hint. The hint therefore always shows as the
		// card heading: one string for the own card and another for any other id.
		TextView name = new TextView(context);
		name.setTag("header");
		name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		name.setBackgroundColor(Color.TRANSPARENT);
		name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		name.setPadding(l, m, xl, m);
		name.setTextColor(Color.BLACK);
		if (id.equals("0"))
			name.setHint(EPLocal.GetString(158));
		else
			name.setHint(EPLocal.GetString(193));

		line.addView(name);
		cardLayout.addView(line);
	
		// Name (First + Last)	
		line = new LinearLayout(context);
		line.setGravity(android.view.Gravity.LEFT);		
			
		// Each field's tag is how SaveContact finds it later. Renaming a tag here without changing
		// the lookup there stops the save from writing anything.
		EditText firstName = new EditText(context);
		firstName.setTag("first");
		firstName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS );		
		// Both name fields use FILL_PARENT with weight 1.0, so they share the row equally.
		firstName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));	
		firstName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		firstName.setPadding(l, s, xl, 0);
		firstName.setTextColor(Color.BLACK);
		firstName.setHint(EPLocal.GetString(138));
		firstName.setText(first_name);
		EditText lastName = new EditText(context);
		lastName.setTag("last");
		lastName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS );
		lastName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));		
		lastName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		lastName.setPadding(l, s, xl, 0);
		lastName.setTextColor(Color.BLACK);
		lastName.setHint(EPLocal.GetString(139));
		lastName.setText(last_name); 
		
		// Names stay editable only for the own card and a new contact. For a stored contact they
		// are made non-focusable, so the last:first string that SaveContact builds from them keeps
		// its loaded value.
		if (id.equals("new") || id.equals("0"))
		{
		}
		else
		{
			firstName.setFocusable(false);
			lastName.setFocusable(false);
		}
		
		line.addView(firstName);
		line.addView(lastName);
		cardLayout.addView(line);

		// Organization	
		line = new LinearLayout(context);
		line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));	
		line.setGravity(android.view.Gravity.LEFT);		
		// Unlike the other fields, the organization field uses xl as its left padding.
		EditText orgEdit = new EditText(context);
		orgEdit.setTag("org");		
		orgEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS );
		orgEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		orgEdit.setText(""); 
		orgEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		orgEdit.setPadding(xl, s, xl, 0);
		orgEdit.setTextColor(Color.BLACK);
		orgEdit.setHint(EPLocal.GetString(142));
		orgEdit.setText(organization); 
		line.addView(orgEdit);	
		cardLayout.addView(line);

		// title
		line = new LinearLayout(context);
		line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));	
		line.setGravity(android.view.Gravity.LEFT);		
		EditText titleEdit = new EditText(context);
		titleEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS );
		titleEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		titleEdit.setTag("title");
		titleEdit.setText(""); 		
		titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		titleEdit.setPadding(l, s, xl, 0);
		titleEdit.setTextColor(Color.BLACK);
		titleEdit.setHint(EPLocal.GetString(140));
		titleEdit.setText(title); 
		line.addView(titleEdit);
		cardLayout.addView(line);
		

		// Phone number	
		line = new LinearLayout(context);
		line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));	
		line.setGravity(android.view.Gravity.LEFT);		
		EditText phoneEdit = new EditText(context);
		phoneEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		phoneEdit.setTag("phone");
		phoneEdit.setText(""); 
		phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		phoneEdit.setPadding(l, s, xl, 0);
		phoneEdit.setTextColor(Color.BLACK);
		phoneEdit.setHint(EPLocal.GetString(141));
		phoneEdit.setText(phone); 
		line.addView(phoneEdit);
		cardLayout.addView(line);

		// Email address	
		line = new LinearLayout(context);
		line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));	
		line.setGravity(android.view.Gravity.LEFT);		
		EditText emailEdit = new EditText(context);
		emailEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		emailEdit.setTag("email");
		emailEdit.setText(""); 
		emailEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		emailEdit.setPadding(l, s, xl, 0);
		emailEdit.setTextColor(Color.BLACK);
		emailEdit.setHint(EPLocal.GetString(143));
		emailEdit.setText(email); 
		line.addView(emailEdit);
		cardLayout.addView(line);
	
		// Web site	
		line = new LinearLayout(context);
		line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));	
		line.setGravity(android.view.Gravity.LEFT);		
		EditText urlEdit = new EditText(context);
		urlEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		urlEdit.setTag("url");
		urlEdit.setText(""); 
		urlEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		urlEdit.setPadding(l, s, xl, 0);
		urlEdit.setTextColor(Color.BLACK);
		urlEdit.setHint(EPLocal.GetString(144));
		urlEdit.setText(url); 
		line.addView(urlEdit);	
		cardLayout.addView(line);
		
		// Note
		line = new LinearLayout(context);
		line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));	
		line.setGravity(android.view.Gravity.LEFT);		
		EditText noteEdit = new EditText(context);
		// The note field has a minimum height, but setSingleLine below keeps its text to one line.
		noteEdit.setMinimumHeight(EPUtility.DP(80));
		noteEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES );
		noteEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		noteEdit.setTag("note");
		noteEdit.setText(""); 
		noteEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		noteEdit.setPadding(l, s, xl, 0);
		noteEdit.setTextColor(Color.BLACK);
		noteEdit.setHint(EPLocal.GetString(268));
		noteEdit.setText(note); 
		noteEdit.setSingleLine(); 
		line.addView(noteEdit);	
		cardLayout.addView(line);		
		
		LinearLayout lineNew = new LinearLayout(context);
		lineNew.setGravity(android.view.Gravity.CENTER_VERTICAL);
		cardLayout.addView(lineNew);
		
		verLayout.addView(cardLayout);
		
		// Now the buttons on the bottom
		LinearLayout btnVerLayout = new LinearLayout(context);
		btnVerLayout.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        btnVerLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout btnLayout = new LinearLayout(context);
        btnLayout.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        btnLayout.setGravity(android.view.Gravity.BOTTOM);
        btnLayout.setPadding(s, s, s, s);
        	           
        Button btn = new Button(context);
        // Both buttons use WRAP_CONTENT with weight 1.0, so they split the spare row width
        // equally.
        btn.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1.0));
        btn.setText(EPLocal.GetString(82));        
        // onClick routes on this tag. "ok" is the only tag that saves.
        btn.setTag("ok");
        btn.setOnClickListener(this);        
        btnLayout.addView(btn);
        
        // Despite its variable name, this button is the cancel button: its tag is "cancel".
        Button qrBtn = new Button(context);
        qrBtn.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1.0));
        qrBtn.setText(EPLocal.GetString(13));
        qrBtn.setTag("cancel");
        qrBtn.setOnClickListener(this);       
        btnLayout.addView(qrBtn);
        
        btnVerLayout.addView(btnLayout);
        
        verLayout.addView(btnVerLayout);
		
		// A ScrollView takes only one direct child, so the whole form is nested in verLayout.
		sv.addView(verLayout);
		
		return sv;
	}	
	
	public void SaveContact() 
	{
		 EditText  firstName = null;
		 EditText  lastName = null;
		 EditText  titleEdit = null;
		 EditText  orgEdit = null;
		 EditText  phoneEdit = null;
		 EditText  emailEdit = null;
		 EditText  urlEdit = null;
		 EditText  noteEdit = null;

			 // Now get the edit text items
			 firstName = (EditText)definesBasicView.GetView().findViewWithTag("first");
			 lastName = (EditText)definesBasicView.GetView().findViewWithTag("last");
			 titleEdit = (EditText)definesBasicView.GetView().findViewWithTag("title");
			 orgEdit = (EditText)definesBasicView.GetView().findViewWithTag("org");
			 phoneEdit = (EditText)definesBasicView.GetView().findViewWithTag("phone");
			 emailEdit = (EditText)definesBasicView.GetView().findViewWithTag("email");
			 urlEdit = (EditText)definesBasicView.GetView().findViewWithTag("url");	
			 noteEdit = (EditText)definesBasicView.GetView().findViewWithTag("note");	
		
		// The save goes ahead only if all eight fields were found. Otherwise nothing is written
		// and no message is shown.
		if ((firstName != null) &&
			(lastName != null) &&
			(titleEdit != null) &&
			(orgEdit != null) &&
			(phoneEdit != null) &&
			(emailEdit != null) &&
			(urlEdit != null) &&
			(noteEdit != null))
        	{
			
	    	// Every field's text replaces the value decoded into meCard. The names of a stored
	    	// contact keep their loaded text because those fields cannot be focused.
	    	meCard.SetFirstName(firstName.getText().toString());
	    	meCard.SetLastName(lastName.getText().toString());
	    	meCard.SetTitle(titleEdit.getText().toString());
	    	meCard.SetOrg(orgEdit.getText().toString());
	    	meCard.SetPhone(phoneEdit.getText().toString());
            meCard.SetEmail(emailEdit.getText().toString());
            meCard.SetURL(urlEdit.getText().toString());
            meCard.SetNote(noteEdit.getText().toString());
            
            // Builds a "Last:First" name key. For example, last name "B" and first name "A" give
            // "B:A".
            String last_first = meCard.GetLastName();
            last_first += ":";
            last_first += meCard.GetFirstName();
            EPUtility.truncateWhenUTF8(last_first, 20);    	     
	    	 
            // The profile store that holds the own card and all contacts.
            UserProfile up = ApplicationData.GetUserProfile(this); 
            
           	// Check for name match, only when adding new contact
        	if (id.equals("new") &&
        	   (up.ItemExists(this, "contact", "mecard", last_first)))
        	{
        		// A new contact whose last:first key already exists under "contact"/"mecard" is
        		// not saved. Only a short toast that starts with the first name is shown.
        		Toast.makeText(this, 
        				       meCard.GetFirstName() + "'s " + EPLocal.GetString(15),
        				       Toast.LENGTH_SHORT).show();	
        	}
        	else
        	{         		
                // The card is encoded back into a single string, which is what every branch below
                // stores.
                String qr_string = meCard.Encode(-1); 
            	
        		String tbl = "contact";
        		String type = "scanned";
        		// For a new contact, this timestamp fills the slot where an existing contact's id
        		// goes in the last branch.
        		String time_stamp = UserProfile.GetTime(this);
        		// The own card goes through AddMyContactInfo. A new card and a stored card both go
        		// through AddWithPrivate.
        		if (id.equals("0"))
        			up.AddMyContactInfo(this, qr_string);
        		else if (id.equals("new"))
        			up.AddWithPrivate(this, tbl, "mecard", last_first, time_stamp, qr_string);
        		else
        		{
        			// A stored contact is written under "mecard" with its existing id. Inside this
        			// branch id is never "0", so the second write under "scanned" always happens
        			// as well.
        			up.AddWithPrivate(this, tbl, "mecard", last_first, id, qr_string);
             		 if (!id.equals("0"))
             			up.AddWithPrivate(this, tbl, type, last_first, id, qr_string);
        		}
        	}        
        }	
	}
    
	@Override
	public void onClick(View v) 
	{		
		// Only "ok" saves. "cancel" does nothing extra, and "HomeButton" runs the base class click
		// handling.
		if (v.getTag().equals("ok"))
		{			
		   SaveContact();
		}
		else if (v.getTag().equals("cancel"))
		{
		}
		else if (v.getTag().equals("HomeButton"))
		{
			super.onClick(v);
		}
		// finish runs after every click, including unknown tags. The screen closes whether or not
		// SaveContact wrote anything.
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
