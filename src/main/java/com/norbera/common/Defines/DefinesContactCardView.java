/*
 * Builds a contact-card view from an MECard, and refills a view already built this way with
 * another card's data. BuildView places a background card image in a RelativeLayout. Over it sits
 * a column of rows: organization with edit and delete buttons, then name, title, phone, email and
 * URL. Every widget gets a string tag, and UpdateView finds the widgets by those tags, so the tag
 * strings in both methods must stay identical. The edit and delete buttons use the card index as
 * their view id, which lets one shared click listener tell which card was tapped.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.MECard;
import com.norbera.common.Util.EPUtility;

public class DefinesContactCardView extends DefinesView {
	
	/**
	 * Click listener attached to the edit and delete buttons and to the title, phone, email and
	 * URL texts; the same instance serves every card built with it.
	 */
	View.OnClickListener handler = null;
	MECard meCard;
	/**
	 * Position of this card, written into the view ids of the edit and delete buttons so the
	 * listener can read it back with getId.
	 */
	int index;
	boolean bDelete = true;

	/**
	 * Only stores the card data and listener; no widgets exist until BuildView runs.
	 */
	public DefinesContactCardView(Activity activity, MECard card, int Index, boolean bDelete, View.OnClickListener handler) {
		super(activity);
		this.activity = activity;
		this.meCard = card;
		this.index = Index;
		this.handler = handler;
		this.bDelete = bDelete;
	}
	
	/**
	 * Rebinds a view returned by BuildView to another card without rebuilding it. The view must
	 * contain widgets tagged delete, edit, name, title, org, phone and email, and url; if a tag is
	 * missing, findViewWithTag returns null and the later calls throw NullPointerException.
	 */
	public static View UpdateView(Context context, View v, MECard meCard, int index) {
		String first = meCard.GetFirstName();
		String last = meCard.GetLastName();
		String title = meCard.GetTitle();
		String org = meCard.GetOrg();
		String phone = meCard.GetPhone();
		String email = meCard.GetEmail();
		String url = meCard.GetURL();
		ImageButton deleteBtn = (ImageButton)v.findViewWithTag("delete");
		ImageButton editBtn = (ImageButton)v.findViewWithTag("edit");
        TextView name = (TextView)v.findViewWithTag("name");
        TextView titleText = (TextView)v.findViewWithTag("title");
        TextView orgText = (TextView)v.findViewWithTag("org");
        TextView phoneText = (TextView)v.findViewWithTag("phone");
        TextView emailText = (TextView)v.findViewWithTag("email");
        TextView urlText = (TextView)v.findViewWithTag("url");
        
        // Reset both ids so a recycled card's buttons report the new index; otherwise a tap would
        // act on the card this view showed before.
        deleteBtn.setId(index);
        editBtn.setId(index);

        // The name appears only when both parts are non-empty, so first "Ana" with last "" shows
        // an empty name, not "Ana".
        if (first != null && !first.equals("") && last != null && !last.equals("")) {
        	name.setText(first+" "+last);
        } else {
        	name.setText("");
        }
        
        // Each missing field is cleared explicitly; without the else branch, text from the
        // previously bound card would remain on screen.
        if (org != null && !org.equals(""))
        	orgText.setText(org);
        else
        	orgText.setText("");
        
        if (title != null && !title.equals(""))
        	titleText.setText(title);
        else
        	titleText.setText("");
        
        if (phone != null && !phone.equals(""))
        	phoneText.setText(phone);
        else
        	phoneText.setText("");
        	
        if (email != null && !email.equals(""))
        	emailText.setText(email);
        else
        	emailText.setText("");
        
        if (url != null && !url.equals(""))
        	urlText.setText(url);
        else
        	urlText.setText("");
        
		return v;
	}

	@Override
	public View BuildView(Context context) {
		// The 3 dp offset becomes the top padding of most rows; every size here goes through
		// EPUtility.DP before it is used as a pixel value.
		int offset = 3;
		int topMargin = EPUtility.DP(offset);
		int s10 = EPUtility.DP(10);
		int s15 = EPUtility.DP(15);
		int s30 = EPUtility.DP(30);
		int s35 = EPUtility.DP(35);
		
		String first = meCard.GetFirstName();
		String last = meCard.GetLastName();
		String title = meCard.GetTitle();
		String org = meCard.GetOrg();
		String phone = meCard.GetPhone();
		String email = meCard.GetEmail();
		String url = meCard.GetURL();
		
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setGravity(Gravity.LEFT);
		verLayout.setBackgroundColor(Color.WHITE);
		verLayout.setPadding(s10, s10, s10, s10);
		
		// A RelativeLayout is used because children without positioning rules all sit at its
		// top-left, which lets the text column overlay the card image.
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setLayoutParams(new LayoutParams(EPUtility.DP(240), LayoutParams.WRAP_CONTENT));
		
		ImageView iv = new ImageView(context);
		iv.setBackgroundColor(Color.TRANSPARENT);
		iv.setTag("card");
		// The image box is 240 by 180, the same width as relLayout, and CENTER_CROP below fills it
		// by cropping whatever overflows.
		iv.setLayoutParams(new LayoutParams(EPUtility.DP(240), EPUtility.DP(180)));
		Bitmap bmp = ApplicationData.GetBitmapFromAssetImages("images/contact_card", context);
		iv.setImageBitmap(bmp);
		iv.setScaleType(ScaleType.CENTER_CROP);
		relLayout.addView(iv);
		
		LinearLayout cardLayout = new LinearLayout(context);
		cardLayout.setOrientation(LinearLayout.VERTICAL);
		cardLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		LinearLayout orgLayout = new LinearLayout(context);
		orgLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		orgLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView orgText = new TextView(context);
		orgText.setTag("org");
		// The fixed 180 dp width, single line and end ellipsis keep a long organization name from
		// pushing the edit and delete buttons out of the row.
		orgText.setMaxWidth(EPUtility.DP(180));
		orgText.setMinimumWidth(EPUtility.DP(180));
		orgText.setLayoutParams(new LinearLayout.LayoutParams(EPUtility.DP(180), LayoutParams.WRAP_CONTENT));
		orgText.setText("");
		orgText.setLines(1);
		orgText.setEllipsize(TruncateAt.END);
		orgText.setBackgroundColor(Color.TRANSPARENT);
		// The organization text is sized in dip and scales with screen density, unlike the other
		// rows below, which are sized in raw pixels.
		orgText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		orgText.setTypeface(Typeface.SERIF);
		orgText.setPadding(s10, topMargin, s10, 0);
		orgText.setTextColor(Color.WHITE);
		
		// A null or empty value leaves the text empty; the same rule applies to every field and
		// matches UpdateView.
		if (org != null && !org.equals(""))
			orgText.setText(org);
		else
			orgText.setText("");
		orgLayout.addView(orgText);
		
		ImageButton ibEdit = new ImageButton(context);
		ibEdit.setScaleType(ScaleType.FIT_CENTER);
		ibEdit.setBackgroundColor(Color.TRANSPARENT);
		ibEdit.setPadding(0, topMargin, s10, 0);
		ibEdit.setTag("edit");
        // The id carries the card index, the same value UpdateView writes when it rebinds.
        ibEdit.setId(index);
		ibEdit.setOnClickListener(handler);
		// The edit button is 30 dp square and the delete button 35 dp, each scaled to fit with
		// FIT_CENTER.
		ibEdit.setLayoutParams(new LinearLayout.LayoutParams(s30,s30));
		bmp = ApplicationData.GetBitmapFromAssetImages("images/edit",context);
		ibEdit.setImageBitmap(bmp);
		orgLayout.addView(ibEdit);

		ImageButton ibDelete = new ImageButton(context);
		ibDelete.setScaleType(ScaleType.FIT_CENTER);
		ibDelete.setPadding(s10, topMargin, s10, 0);
		ibDelete.setBackgroundColor(Color.TRANSPARENT);
		ibDelete.setTag("delete");
        ibDelete.setId(index);
		ibDelete.setOnClickListener(handler);
		ibDelete.setLayoutParams(new LinearLayout.LayoutParams(s35,s35));
		bmp = ApplicationData.GetBitmapFromAssetImages("images/delete",context);
		ibDelete.setImageBitmap(bmp);
		orgLayout.addView(ibDelete);
		cardLayout.addView(orgLayout);

		LinearLayout nameLayout = new LinearLayout(context);
		// The name, title, phone and email rows are right-aligned, while the URL row is centered.
		nameLayout.setGravity(Gravity.RIGHT);
		nameLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		TextView nameText = new TextView(context);
		nameText.setTag("name");
		nameText.setBackgroundColor(Color.TRANSPARENT);
		nameText.setEllipsize(TruncateAt.END);
		// COMPLEX_UNIT_PX means 22 raw pixels, so this text looks smaller on denser screens than
		// the dip-sized organization text.
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22.0f);
		nameText.setPadding(s15, s15, s15, 0);
		nameText.setTypeface(Typeface.SERIF, Typeface.BOLD);
		nameText.setTextColor(Color.BLACK);
		
		// Same rule as UpdateView: both the first and last name are required, or the name is
		// blank.
		if (first != null && !first.equals("") && last != null && !last.equals("")) 
			nameText.setText(first+" "+last);
		else
			nameText.setText("");
		nameLayout.addView(nameText);
		cardLayout.addView(nameLayout);
		
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		titleLayout.setGravity(Gravity.RIGHT);
		
		TextView titleEdit = new TextView(context);
		titleEdit.setTag("title");
		titleEdit.setText("");
		titleEdit.setEllipsize(TruncateAt.END);
		// The text fields share the listener with the buttons but keep the default view id, so the
		// tag is what identifies which one was tapped.
		titleEdit.setOnClickListener(handler);
		titleEdit.setBackgroundColor(Color.TRANSPARENT);
		titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18.0f);
		titleEdit.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
		titleEdit.setPadding(s15, 0, s15, 0);
		titleEdit.setTextColor(Color.BLACK);
		
		if (title != null && !title.equals(""))
			titleEdit.setText(title);
		else
			titleEdit.setText("");
		titleLayout.addView(titleEdit);
		cardLayout.addView(titleLayout);
		
		LinearLayout phoneLayout = new LinearLayout(context);
		phoneLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		phoneLayout.setGravity(Gravity.RIGHT);
		
		TextView phoneText = new TextView(context);
		phoneText.setTag("phone");
		phoneText.setText("");
		phoneText.setOnClickListener(handler);
		phoneText.setBackgroundColor(Color.TRANSPARENT);
		phoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18.0f);
		phoneText.setTypeface(Typeface.SERIF, Typeface.BOLD);
		// The phone text gets no colour, so it keeps the TextView default, while email and URL are
		// blue and name and title are black.
		phoneText.setPadding(s15, topMargin, s15, 0);
		
		if (phone != null && !phone.equals(""))
			phoneText.setText(phone);
		else
			phoneText.setText("");
		phoneLayout.addView(phoneText);
		cardLayout.addView(phoneLayout);
		
		LinearLayout emailLayout = new LinearLayout(context);
		emailLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		emailLayout.setGravity(Gravity.RIGHT);
		
		TextView emailText = new TextView(context);
		emailText.setTag("email");
		emailText.setText("");
		emailText.setOnClickListener(handler);
		emailText.setBackgroundColor(Color.TRANSPARENT);
		emailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18.0f);
		emailText.setTypeface(Typeface.SERIF, Typeface.NORMAL);
		emailText.setPadding(s15, topMargin, s15, 0);
		emailText.setTextColor(Color.BLUE);
		
		if (email != null && !email.equals(""))
			emailText.setText(email);
		else
			emailText.setText("");
		emailLayout.addView(emailText);
		cardLayout.addView(emailLayout);
		
		LinearLayout urlLayout = new LinearLayout(context);
		urlLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		urlLayout.setGravity(Gravity.CENTER);
		
		TextView urlText = new TextView(context);
		urlText.setTag("url");
		urlText.setText("");
		urlText.setEllipsize(TruncateAt.END);
		urlText.setOnClickListener(handler);
		urlText.setBackgroundColor(Color.TRANSPARENT);
		urlText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18.0f);
		urlText.setTypeface(Typeface.SERIF, Typeface.ITALIC);
		urlText.setPadding(s15, topMargin, s15, 0);
		urlText.setTextColor(Color.BLUE);
		
		if (url != null && !url.equals(""))
			urlText.setText(url);
		else
			urlText.setText("");
		urlLayout.addView(urlText);
		cardLayout.addView(urlLayout);
		
		// The text column is added after the image, so it is drawn on top of it.
		relLayout.addView(cardLayout);
		verLayout.addView(relLayout);
		
		// The outer layout is the view that UpdateView later expects as its v argument.
		return verLayout;
	}

}
