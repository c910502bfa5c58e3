/*
 * Shows the user's own contact card in a one-item gallery and lets them open a QR screen for it,
 * or act on the card's phone, email, web and edit controls. BeforeActivityCreated creates the
 * adapter first, and onResume refreshes it, so the card is read again from the user profile each
 * time the screen returns. SetHandler takes the gallery view, makes this activity its handler, and
 * stacks a header, hint text, the gallery and a bottom QR button. Card controls come back through
 * onClick by their tag, and curIndex stores the id of the last control tapped, which the adapter's
 * image callback uses as its visible window.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesButtonView;
import com.norbera.common.Defines.DefinesContactCardView;
import com.norbera.common.Defines.DefinesGalleryView;
import com.norbera.common.Defines.DefinesGalleryViewHandler;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTextView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;
import java.util.Map;

public class ShareContactActivity extends NorbeRaActivity implements View.OnClickListener,
		DefinesGalleryViewHandler {
	/**
	 * Built once by GetGalleryViewAdapter and reused; the gallery and onResume both reach it
	 * through that getter.
	 */
	private AddImgAdp imageAdapter = null;
	private DefinesGalleryView definesGalleryView = null;
	/**
	 * Filled in SetHandler from the default display, in pixels.
	 */
	int screenWidth = 0;
	int screenHeight = 0;
	/**
	 * Id of the last card control tapped in onClick; the adapter posts only images whose view id
	 * is within one of it, so at the starting 0 only ids -1 to 1 pass.
	 */
	int curIndex = 0;
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		GetGalleryViewAdapter(); /* Create the adapter before the views are built */
		return true;
	}
	
    @Override
    public void onResume() {
        if (ApplicationData.EP_DEBUG)
    	    Log.i("ShareContactActivity", "OnResume");
        // Makes the gallery call getCount and getView again, so changes made in the contact editor
        // appear after returning.
        GetGalleryViewAdapter().notifyDataSetChanged();
        super.onResume();
    }
 
	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int index) {

	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		Context context = getBaseContext();

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		DefinesTitleButtonHeaderView definesHeaderView = new DefinesTitleButtonHeaderView(
				this, this, IsRoot());
		definesHeaderView.SetTitle(EPLocal.GetString(109));
		
		DefinesTextView definesTextView = new DefinesTextView(context);
		definesTextView.SetPadding(EPUtility.DP(20), EPUtility.DP(10), EPUtility.DP(20), EPUtility.DP(10));
		definesTextView.SetTextSize(12);
		definesTextView.SetText(EPLocal.GetString(213));


		// The incoming view must be a DefinesGalleryView or this cast throws ClassCastException;
		// it then asks this activity for its adapter and reports selections to it.
		definesGalleryView = (DefinesGalleryView) definesView;
		definesGalleryView.SetHandler(this);
		definesGalleryView.SetBackgroundColor(Color.WHITE);
		
		
		DefinesLinearView verLayout = new DefinesLinearView(context,
				false);
		verLayout.SetGravity(Gravity.TOP);
		verLayout.SetBackgroundColor(Color.WHITE);
		verLayout.SetWidthWrap(false);
		verLayout.SetHeightWrap(false);
		
		DefinesLinearView horLayout = new DefinesLinearView(context,
				true);
		horLayout.SetBackgroundColor(Color.WHITE);
		horLayout.SetGravity(Gravity.BOTTOM);
		horLayout.SetWidthWrap(false);
		horLayout.SetHeightWrap(false);
		// Its tag "qr" is the one onClick matches to open the QR screen.
		DefinesButtonView qrBtn = new DefinesButtonView(context, "QR", "qr", this);
		horLayout.AddDefinesView(qrBtn, context);
		
		// The order of these calls sets the vertical order: header, hint text, gallery, then the
		// bottom bar holding the QR button.
		verLayout.AddDefinesView(definesHeaderView, context);
		verLayout.AddDefinesView(definesTextView, context);
		verLayout.AddDefinesView(definesGalleryView, context);
		verLayout.AddDefinesView(horLayout, context);
		
		return verLayout;
	}

	@Override
	public BaseAdapter GetGalleryViewAdapter() {
		// Lazy creation keeps a single adapter across the calls from BeforeActivityCreated, the
		// gallery and onResume.
		if (imageAdapter == null)
			imageAdapter = new AddImgAdp(this, getBaseContext());

		return imageAdapter;
	}
	
	@Override
	public void OnItemSelected(int position) {

	}

	/**
	 * Shows a dialog whose title is the given name followed by a localized suffix, with a text
	 * field; the positive button closes this activity and the negative one only dismisses the
	 * dialog.
	 */
	public void CreateReceiveNoteDialog(String name)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(name + EPLocal.GetString(221));

		EditText input = new EditText(this);
		input.setId(100);
		
		alert.setView(input);
		input.setHint(EPLocal.GetString(206));

		alert.setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});

		alert.setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

	/**
	 * Gallery adapter for the user's own contact card, read from the profile store; it also
	 * receives image-download callbacks and filters them by curIndex.
	 */
	public class AddImgAdp extends BaseAdapter implements
			ImageReceivedCallback {
		private Activity activity = null;

		public AddImgAdp(Activity activity, Context c) {
			this.activity = activity;

		}

		@Override
		public int getCount() {
			// The count is 1 only when GetMyContactInfo returns exactly 1; any other return,
			// including several rows, leaves the gallery empty. The profile is queried on every
			// call.
			int count = 0;
			ArrayList<Map<String,String>> mapDataList = new ArrayList<Map<String,String>>();
			UserProfile up = ApplicationData.GetUserProfile(activity);
			if (up.GetMyContactInfo(ShareContactActivity.this, mapDataList) == 1) {
				count = 1;
			}
			
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context appc = parent.getContext();
			View v;
			
			// Get data from db
			MECard meCard = new MECard();
			ArrayList<Map<String,String>> mapDataList = new ArrayList<Map<String,String>>();
			UserProfile up = ApplicationData.GetUserProfile(activity);
			// When the profile does not return exactly one row, meCard stays as newly constructed
			// and the card is built from that empty card.
			if (up.GetMyContactInfo(appc, mapDataList) == 1) {
				// The encoded card text is taken from the "val" column of the first row.
				Map<String, String> dat = mapDataList.get(0);
				String val = dat.get("val");
				
				meCard.Decode(val);
			}
			
			// get contact card from db
			if (convertView == null) {
				// if no view, create one
				DefinesContactCardView contactCard = new DefinesContactCardView(ShareContactActivity.this, meCard, position, false, ShareContactActivity.this);
				// A new card view is built only when no recycled view is given; otherwise
				// UpdateView refills the recycled one with this card and position.
				v = contactCard.BuildView(appc);				
			}
			else {
				// update view
				v = DefinesContactCardView.UpdateView(appc, convertView, meCard, position);
			}
			
			// Return the contact card view
			return v;

		}

		@Override
		// Callback from Image Grabber
		public void onImageReceived(Activity activity,
				ImageDisplayer imageDisplayer) {
			if (activity == null)
				return;

			// Only process images that are currently in view, or one below or
			// one above
			int position = imageDisplayer.GetCurrentImageView().getId();
			// Example: with curIndex 3, images for views with ids 2, 3 and 4 are posted and all
			// others are dropped.
			if (position >= curIndex - 1 && position <= curIndex + 1) {
				if (ApplicationData.EP_DEBUG)
					Log.i("SlidesActivity", "Decoding ImageView");
				
				// runOnUiThread takes the displayer as a Runnable, so the image is applied to its
				// view on the UI thread and not on the callback's thread.
				activity.runOnUiThread(imageDisplayer);
			} else if (ApplicationData.EP_DEBUG)
				Log.i("SlidesActivity", "ImageView discarded");

		}
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view tag, so every view that uses this listener must carry a non-null
		// tag.
		if (v.getTag().equals("qr")) {
			UserProfile up = ApplicationData.GetUserProfile(this);
			
			ArrayList<Map<String,String>> mapDataList = new ArrayList<Map<String,String>>();
			// Any positive row count means a card exists, so the QR screen opens and this activity
			// closes; with none, a message asks for contact details and the contact editor opens
			// with id "0".
			int count = up.GetMyContactInfo(this, mapDataList);
			if (count > 0) {
				if (v.getTag().equals("qr"))
					{
					NorbeRaLaunchFactory.LaunchQRActivity(this, v.getContext());
					finish();
					}
			} else 
			{
				// Ask the user to enter contact info first
				Toast.makeText(this, EPLocal.GetString(215), Toast.LENGTH_SHORT).show();
				NorbeRaLaunchFactory.LaunchContactActivity(this, this, "0");
			}

		} else if (v.getTag().equals("HomeButton")) {
			super.onClick(v);
		} else if (v.getTag().equals("delete")) {
			// Only records the tapped id; for ids of 0 or below it shows a localized message.
			curIndex = v.getId();
			if (curIndex <= 0)
				Toast.makeText(this, EPLocal.GetString(162), Toast.LENGTH_SHORT).show();
		} else if (v.getTag().equals("edit")) {
			curIndex = v.getId();
			NorbeRaLaunchFactory.LaunchContactActivity(this, this, String.valueOf(curIndex));
		} else if (v.getTag().equals("phone")) {
			// Dialling depends on the curIndex stored by an earlier tap being positive; only then
			// is curIndex replaced by this view's id.
			if (curIndex > 0) {
				curIndex = v.getId();
				NorbeRaLaunchFactory.LaunchPhone(this, ((TextView) v).getText().toString());
			}
			
		} else if (v.getTag().equals("email")) {
			curIndex = v.getId();
			NorbeRaLaunchFactory.LaunchEmailActivity(this, this, ((TextView) v).getText().toString(), "", "");
		} else if (v.getTag().equals("url")) {
			curIndex = v.getId();
			NorbeRaLaunchFactory.LaunchWebActivity(this, this, "http://" + ((TextView)v).getText().toString());
		} 
	}
}
