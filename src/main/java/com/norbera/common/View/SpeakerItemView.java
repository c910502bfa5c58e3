/*
 * Builds and fills a list row for a speaker or user: a square image on the left and three stacked
 * single-line texts (name, title, subtitle) beside it, with the base row supplying star, note,
 * message and blocked icons. getImageLayout and getTextLayout give their views the fixed IDs
 * declared here, and both fill paths find those views again by ID. The nested ViewHolder reuses a
 * row when the recycled view's tag is a holder of this class, caches the looked-up views, and
 * fills them from SpeakerData or UserData, reading notes, likes, blocks and messages from the
 * shared user profile.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Util.EPUtility;

public class SpeakerItemView extends EPBaseItemView
{
	/**
	 * Sizes are in dp and converted with EPUtility.DP where applied; the image is the row height
	 * minus padding on both sides, so 75 - 2*5 = 65 dp square.
	 */
	protected static int IMG_PADDING = 5;
	protected static int ROW_HEIGHT = 75;
	/**
	 * IDs set on the child views when the row is built and used to find them again in fill and in
	 * the ViewHolder constructor; they are static but not final, so any reassignment must happen
	 * before rows are built.
	 */
	public static int ICON_IV_ID = 11002;
	public static int NAME_TV_ID = 11003;;
	public static int TITLE_TV_ID = 11004;
	public static int SUBTITLE_TV_ID = 11005;
	private static String defaultSpeakerImgStr;

	public SpeakerItemView(Context context, EPListItemHandler handler, boolean bStar, boolean bNote, boolean bMessage, boolean bCarrot, boolean bBlocked) 
	{
		super(context, handler, bStar, bNote, false, false, bMessage, bBlocked, bCarrot);
	}

	@Override
	protected int getImageWidth() { return ROW_HEIGHT - (IMG_PADDING * 2); }
	@Override
	protected int getRowHeight() { return ROW_HEIGHT; }

	/**
	 * An exactly opaque white background gives "default_speaker", and any other colour gives
	 * "default_speaker_w"; the name is cached in the static field on first call, so later
	 * background changes do not alter it.
	 */
	protected static String getDefaultImage(Context context)
	{
		if (defaultSpeakerImgStr == null)
		{
			defaultSpeakerImgStr = "default_speaker_w";
			int iColor = Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR);
			if (iColor == Color.WHITE)
				defaultSpeakerImgStr = "default_speaker";
		}
		return defaultSpeakerImgStr;
	}
	@Override
	protected RelativeLayout getImageLayout(Context context)
	{
		// The outer RelativeLayout centres an inner LinearLayout of the same 65 dp size holding
		// the image; the placeholder is set here so the row shows it before fill loads a real
		// image.
		int imgW = EPUtility.DP(getImageWidth());
		RelativeLayout imageRv = new RelativeLayout(context);
		imageRv.setGravity(Gravity.CENTER);
		imageRv.setLayoutParams(new LinearLayout.LayoutParams(imgW, imgW));
		LinearLayout imageLayout = new LinearLayout(context);
		imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(imgW, imgW));
		imageLayout.setGravity(Gravity.CENTER);
		imageRv.addView(imageLayout);

		EPImageView iconIv = new EPImageView(context, this);
		iconIv.setId(ICON_IV_ID);
		iconIv.setLayoutParams(new LinearLayout.LayoutParams(imgW, imgW));
		iconIv.setImageResource(ApplicationData.GetDrawableResource(getDefaultImage(context), context));
		iconIv.setCustomScaleType(EPImageView.CustomScaleType.CENTER_CROP);
		imageLayout.addView(iconIv);
		
		return imageRv;
	}
	@Override
	public int getLeftIconPad() 
	{
		return EPUtility.DP(IMG_PADDING);
	}
	@Override
	protected LinearLayout getTextLayout(Context context)
	{
		// Each text view gets the image padding on its left so the text keeps a gap from the icon.
		int dpImgPad = EPUtility.DP(IMG_PADDING);

		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		{
			// The name is bold in the app foreground colour, while title and subtitle are smaller
			// and grey; all three stay on one line and end with an ellipsis when too long.
			TextView nameTv = new TextView(context);
			nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			nameTv.setTypeface(Typeface.DEFAULT_BOLD);
			nameTv.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
			nameTv.setId(NAME_TV_ID);
			nameTv.setBackgroundColor(Color.TRANSPARENT);
			nameTv.setSingleLine();
			nameTv.setEllipsize(TruncateAt.END);
			nameTv.setPadding(dpImgPad, 0, 0, 0);
			nameTv.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			verLayout.addView(nameTv);
			TextView titleTv = new TextView(context);
			titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			titleTv.setTextColor(Color.GRAY);
			titleTv.setId(TITLE_TV_ID);
			titleTv.setSingleLine();
			titleTv.setEllipsize(TruncateAt.END);
			titleTv.setPadding(dpImgPad, 0, 0, 0);
			titleTv.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			verLayout.addView(titleTv);

			TextView subtitleTv = new TextView(context);
			subtitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			subtitleTv.setTextColor(Color.GRAY);
			subtitleTv.setId(SUBTITLE_TV_ID);
			subtitleTv.setSingleLine();
			subtitleTv.setEllipsize(TruncateAt.END);
			subtitleTv.setPadding(dpImgPad, 0, 0, 0);
			subtitleTv.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			verLayout.addView(subtitleTv);
		}
		return verLayout;
	}
	@Override
	public void fill(Context context, Bundle attributes)
	{
		// Missing string keys yield null and missing boolean keys yield false, so an absent flag
		// hides its icon.
		String firstname = attributes.getString("firstname");
		String lastname = attributes.getString("lastname");
		String title = attributes.getString("title");
		String subtitle = attributes.getString("subtitle");
		String image = attributes.getString("image");
		boolean bLike = attributes.getBoolean("like");
		boolean bNote= attributes.getBoolean("note");
		boolean bNewMsg = attributes.getBoolean("newmsg");
		boolean bMsg = attributes.getBoolean("msg");
		boolean bBlocked = attributes.getBoolean("blocked");
		
		SetTextById(NAME_TV_ID, firstname + " " + lastname);
		SetTextById(TITLE_TV_ID, title);
		SetTextById(SUBTITLE_TV_ID, subtitle);
		
		// Star and note icons become invisible and keep their space, while message, new-message
		// and blocked icons are gone and free theirs.
		SetIconInvisibleById(STAR_IV_ID, !bLike);
		SetIconInvisibleById(NOTE_IV_ID, !bNote);
		SetIconGoneById(NEWMSG_IV_ID, !bNewMsg);
		SetIconGoneById(MSG_IV_ID, !bMsg);
		SetIconGoneById(BLOCKED_IV_ID, !bBlocked);
		
		EPImageView iconIv = (EPImageView) findViewById(ICON_IV_ID);
		if (iconIv != null)
		{
			iconIv.setVisibility(View.VISIBLE);
			// A null or empty image name falls back to the default placeholder drawable.
			if (image != null && image.equals("") == false)
				iconIv.loadImage(context, image);
			else
				iconIv.loadImage(context, getDefaultImage(context));
		}
	}
	public static class ViewHolder extends EPBaseItemView.ViewHolder
	{
		EPImageView iconIv;
		TextView nameTv;
		TextView titleTv;
		TextView subtitleTv;

		/**
		 * Reuses v only when its tag is a SpeakerItemView.ViewHolder; a null view, an untagged
		 * view or one tagged by another row type gets a fresh SpeakerItemView with no handler, and
		 * a new holder stored as its tag lets the next call reuse it.
		 */
		public static SpeakerItemView CreateView(Context context, View v)
		{
			if (v == null || v.getTag() == null || (v.getTag() instanceof SpeakerItemView.ViewHolder) == false)
			{
				v = new SpeakerItemView(context, null, true, true, false, true, true);
				SpeakerItemView.ViewHolder holder = new SpeakerItemView.ViewHolder(v);
				v.setTag(holder);
			}
			else
				v = (SpeakerItemView) v;
			return (SpeakerItemView) v;
		}
		public ViewHolder(View v)
		{
			this(v, EPItemViews.TYPE.SPEAKER);
		}
		/**
		 * Child views are looked up once here so fill does not search the tree each time; a view
		 * built without these IDs leaves the matching fields null.
		 */
		public ViewHolder(View v, EPItemViews.TYPE vhType)
		{
			super(v, vhType);
			iconIv = (EPImageView) v.findViewById(SpeakerItemView.ICON_IV_ID);
			nameTv = (TextView) v.findViewById(SpeakerItemView.NAME_TV_ID);
			titleTv = (TextView) v.findViewById(SpeakerItemView.TITLE_TV_ID);
			subtitleTv = (TextView) v.findViewById(SpeakerItemView.SUBTITLE_TV_ID);
		}
		public void fill(Context context, String table, SpeakerData speakerData)
		{
			nameTv.setText(speakerData.GetFirstName() + " " + speakerData.GetLastName());
			titleTv.setText(speakerData.GetTitle());
			subtitleTv.setText(speakerData.GetOrg());
			setIconImage(context, speakerData.GetImage());
			
			// The note icon shows only when a note item exists for this id in the given table and
			// its value is non-empty; a stored empty note counts as none.
			boolean bNote = false;
			UserProfileItem item = ApplicationData.GetUserProfile(context).GetItem(table, "note", speakerData.GetId());
			if (item != null)
			{
				bNote = (!item.GetVal().equals(""));
			}
			setNoteIcon(bNote);

			boolean bLike = ApplicationData.GetUserProfile(context).ItemExists(context, table, "like", speakerData.GetId());			
			setStarIcon(bLike);
		}
		public void fill(Context context, String table, UserData userData)
		{
			// No subtitle is set for users, so the subtitle view keeps whatever text it already
			// holds.
			nameTv.setText(userData.GetName());
			titleTv.setText(userData.GetTitle());
			setIconImage(context, userData.GetImage());
			
			UserProfile up = ApplicationData.GetUserProfile(context);
			UserProfileItem item = up.GetItem(table, "note", userData.GetId());
			boolean bNote = (item != null && !item.GetVal().equals(""));
			setNoteIcon(bNote);

			boolean bLike = up.ItemExists(context, table, "like", userData.GetId());			
			setStarIcon(bLike);
			boolean bBlocked = UserProfileHelper.GetUserBlocked(context, up, userData.GetId());
			setBlockIcon(bBlocked);
			
			boolean bMessage = false;
			boolean bNewMessage = false;
			// Message icons are considered only for other users with a "from" message item;
			// "nfrom" is checked before "ofrom", so at most one flag is true, and both stay false
			// for the user's own id.
			if (!up.IsMyId(userData.GetId()) && up.ItemExists(context, "message", "from", userData.GetId()))
			{
				if (up.ItemExistsWithPerm("nfrom", "message", "from", userData.GetId()))
				{
					bNewMessage = true;
				}
				else if (up.ItemExistsWithPerm("ofrom", "message", "from", userData.GetId()))
				{
					bMessage = true;
				}
			}
			setMessageIcons(bNewMessage, bMessage);
		}
		protected void setIconImage(Context context, String image)
		{
			if (iconIv != null)
			{
				iconIv.setVisibility(View.VISIBLE);
				if (image != null && image.equals("") == false)
					iconIv.loadImage(context, image);
				else
					iconIv.loadImage(context, getDefaultImage(context));
			}
		}
	}
}
