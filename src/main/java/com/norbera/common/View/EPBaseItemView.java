/*
 * Builds a whole list row in its constructor, placing every child under a fixed id so that fill,
 * the Set...ById helpers and ViewHolder can find the same children again. The abstract size and
 * layout hooks are called while this base constructor runs, which is before any field initializers
 * of the subclass. Credit, schedule, star and note icons are hidden as INVISIBLE by fill and the
 * ViewHolder setters, so they keep their place. Message and blocked icons start GONE and collapse
 * when hidden. Image updates of an EPImageView reach the row through the Interface callback and go
 * on to the handler.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Util.EPUtility;

//
// EPBaseItemView
//
// Base of the list rows: image layout on the left, text layout beside it, the status icons
// (credit, schedule, star, note, messages, blocked) at the top right, the disclosure carrot
// at the right and an age text at the bottom right. The subclasses supply the image and
// text layouts and their sizes; the flags choose which icons the row has.
//
public abstract class EPBaseItemView extends RelativeLayout implements EPImageView.Interface
{
	/**
	 * Every row uses the same id values, so a lookup by these ids is meaningful only inside one
	 * row.
	 */
	public static int IMAGE_LAYOUT_ID = 10001;
	public static int TEXT_LAYOUT_ID = 10002;
	public static int ICONS_LAYOUT_ID = 10003;
	public static int CREDIT_IV_ID = 10004;
	public static int SCHEDULE_IV_ID = 10005;
	public static int STAR_IV_ID = 10006;
	public static int NOTE_IV_ID = 10007;
	public static int NEWMSG_IV_ID = 10008;
	public static int MSG_IV_ID = 10009;
	public static int BLOCKED_IV_ID = 10010;
	public static int CARROT_IV_ID = 10011;
	public static int AGE_TV_ID = 10012;

	/**
	 * May be null; onIconImageViewUpdate checks before use.
	 */
	protected EPListItemHandler handler;

	/**
	 * A negative value is taken unchanged as the LayoutParams width, so the left pad is not added.
	 */
	protected abstract int getImageWidth();
	protected abstract int getRowHeight();
	/**
	 * Returning null leaves the part out; the text layout then starts at the left edge.
	 */
	protected abstract RelativeLayout getImageLayout(Context context);
	protected abstract LinearLayout getTextLayout(Context context);

	protected int getLeftIconPad() { return EPUtility.DP(5); }
	protected int getTopBottomIconPad() { return EPUtility.DP(5); }

	public EPBaseItemView(Context context, EPListItemHandler handler, boolean bStar, boolean bNote, boolean bCredit, boolean bSchedule, boolean bMessage, boolean bBlocked, boolean bCarrot)
	{
		super(context);
		this.handler = handler;

		setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, EPUtility.DP(getRowHeight())));

		// The LEFT_OF rules for the text, icons and age views that name this id are added only
		// under the same flag, so they never point at an absent view.
		if (bCarrot)
		{
			NorbeRaViewFactory.AddCarrotIv(context, this).setId(CARROT_IV_ID);
		}

		RelativeLayout imageLayout = getImageLayout(context);
		if (imageLayout != null)
		{
			int leftPad = getLeftIconPad();
			int topBottomPad = getTopBottomIconPad();
			int w = getImageWidth() < 0 ? getImageWidth() : EPUtility.DP(getImageWidth()) + leftPad;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			imageLayout.setLayoutParams(lp);
			imageLayout.setPadding(leftPad, topBottomPad, 0, topBottomPad);
			imageLayout.setId(IMAGE_LAYOUT_ID);
			addView(imageLayout);
		}

		LinearLayout textLayout = getTextLayout(context);
		if (textLayout != null)
		{
			// The text spans between the image and the carrot when those exist; otherwise it runs
			// to the row edges.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			if (imageLayout != null)
				lp.addRule(RelativeLayout.RIGHT_OF, IMAGE_LAYOUT_ID);
			if (bCarrot)
				lp.addRule(RelativeLayout.LEFT_OF, CARROT_IV_ID);
			textLayout.setLayoutParams(lp);
			textLayout.setId(TEXT_LAYOUT_ID);
			addView(textLayout);
		}

		LinearLayout iconsLayout = new LinearLayout(context);
		iconsLayout.setOrientation(LinearLayout.HORIZONTAL);
		iconsLayout.setId(ICONS_LAYOUT_ID);
		RelativeLayout.LayoutParams iconsLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		iconsLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		if (bCarrot)
			iconsLp.addRule(RelativeLayout.LEFT_OF, CARROT_IV_ID);
		else
			iconsLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iconsLayout.setLayoutParams(iconsLp);
		// The order of the adds fixes the left-to-right order in the icon strip: credit, schedule,
		// star, note, new message, message, blocked.
		if (bCredit)
			NorbeRaViewFactory.AddMiniIcon(context, iconsLayout, "mini_credit@2x", "credit", false).setId(CREDIT_IV_ID);
		if (bSchedule)
			NorbeRaViewFactory.AddMiniIcon(context, iconsLayout, "mini_schedule@2x", "schedule", false).setId(SCHEDULE_IV_ID);
		if (bStar)
			NorbeRaViewFactory.AddMiniIcon(context, iconsLayout, "mini_star@2x", "like", false).setId(STAR_IV_ID);
		if (bNote)
			NorbeRaViewFactory.AddMiniIcon(context, iconsLayout, "mini_note@2x", "note", false).setId(NOTE_IV_ID);
		if (bMessage)
		{
			// These resource icons start GONE (see AddResourceIcon), so they take no space until
			// fill or the ViewHolder shows them.
			AddResourceIcon(context, iconsLayout, "ep_newmessagexml", NEWMSG_IV_ID);
			AddResourceIcon(context, iconsLayout, "ep_messagexml", MSG_IV_ID);
		}
		if (bBlocked)
			AddResourceIcon(context, iconsLayout, "mini_block", BLOCKED_IV_ID);
		addView(iconsLayout);

		// Nothing here gives it text; SetTextById with AGE_TV_ID can.
		TextView ageTv = new TextView(context);
		ageTv.setId(AGE_TV_ID);
		ageTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		ageTv.setTextColor(Color.GRAY);
		int p3 = EPUtility.DP(3);
		ageTv.setPadding(p3, p3, p3, p3);
		RelativeLayout.LayoutParams ageLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ageLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		if (bCarrot)
			ageLp.addRule(RelativeLayout.LEFT_OF, CARROT_IV_ID);
		else
			ageLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ageTv.setLayoutParams(ageLp);
		addView(ageTv);
	}

	/**
	 * Adds an 18-by-18 square icon whose drawable is looked up by name. It starts GONE.
	 */
	private static void AddResourceIcon(Context context, LinearLayout layout, String name, int id)
	{
		int p18 = EPUtility.DP(18);
		ImageView iv = new ImageView(context);
		iv.setId(id);
		iv.setLayoutParams(new LinearLayout.LayoutParams(p18, p18));
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setPadding(0, EPUtility.DP(3), EPUtility.DP(3), 0);
		iv.setImageResource(ApplicationData.GetDrawableResource(name, context));
		iv.setVisibility(View.GONE);
		layout.addView(iv);
	}

	// Sets the row from the attributes: the status icons; subclasses add their texts and image
	protected void fill(Context context, Bundle attributes)
	{
		// A key missing from the bundle reads as false and hides the icon, for example no "like"
		// gives an INVISIBLE star. Icons the flags did not create are not found and are skipped.
		SetIconInvisibleById(STAR_IV_ID, !attributes.getBoolean("like"));
		SetIconInvisibleById(NOTE_IV_ID, !attributes.getBoolean("note"));
		SetIconInvisibleById(CREDIT_IV_ID, !attributes.getBoolean("credit"));
		SetIconInvisibleById(SCHEDULE_IV_ID, !attributes.getBoolean("schedule"));
		// These three collapse with GONE, unlike the four above, which keep their space.
		SetIconGoneById(NEWMSG_IV_ID, !attributes.getBoolean("newmsg"));
		SetIconGoneById(MSG_IV_ID, !attributes.getBoolean("msg"));
		SetIconGoneById(BLOCKED_IV_ID, !attributes.getBoolean("blocked"));
	}

	/**
	 * A missing id or a view that is not a TextView is silently ignored.
	 */
	public void SetTextById(int id, String text)
	{
		View v = findViewById(id);
		if (v instanceof TextView)
			((TextView) v).setText(text);
	}

	public void SetIconGoneById(int id, boolean bGone)
	{
		View v = findViewById(id);
		if (v != null)
			v.setVisibility(bGone ? View.GONE : View.VISIBLE);
	}

	public void SetIconInvisibleById(int id, boolean bInvisible)
	{
		View v = findViewById(id);
		if (v != null)
			v.setVisibility(bInvisible ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Redraws the row, then passes the image name on to the handler, if any.
	 */
	@Override
	public void onIconImageViewUpdate(String iconImg)
	{
		invalidate();
		if (handler != null)
			handler.OnListItemImageUpdate(iconImg);
	}

	/**
	 * Caches the row's children once, so a reused row needs no further lookups. Icons the row was
	 * built without stay null, and SetVisible skips them.
	 */
	public static class ViewHolder
	{
		protected EPItemViews.TYPE mType;
		protected TextView mAgeTv;
		protected View mCarrotIcon;
		protected View mStarIcon;
		protected View mNoteIcon;
		protected View mCreditIcon;
		protected View mScheduleIcon;
		protected View mNewMsgIcon;
		protected View mMsgIcon;
		protected View mBlockedIcon;

		public ViewHolder(View v, EPItemViews.TYPE vhType)
		{
			mType = vhType;
			mAgeTv = (TextView) v.findViewById(AGE_TV_ID);
			mCarrotIcon = v.findViewById(CARROT_IV_ID);
			mStarIcon = v.findViewById(STAR_IV_ID);
			mNoteIcon = v.findViewById(NOTE_IV_ID);
			mCreditIcon = v.findViewById(CREDIT_IV_ID);
			mScheduleIcon = v.findViewById(SCHEDULE_IV_ID);
			mNewMsgIcon = v.findViewById(NEWMSG_IV_ID);
			mMsgIcon = v.findViewById(MSG_IV_ID);
			mBlockedIcon = v.findViewById(BLOCKED_IV_ID);
		}

		/**
		 * hiddenState picks GONE or INVISIBLE for the hidden case.
		 */
		private static void SetVisible(View v, boolean bVisible, int hiddenState)
		{
			if (v != null)
				v.setVisibility(bVisible ? View.VISIBLE : hiddenState);
		}

		public void hideCarrot()
		{
			SetVisible(mCarrotIcon, false, View.GONE);
		}

		/**
		 * Hides all icons with GONE, even star and note. A later setStarIcon(false) turns a star
		 * INVISIBLE again and gives its space back.
		 */
		public void hideIcons()
		{
			SetVisible(mStarIcon, false, View.GONE);
			SetVisible(mNoteIcon, false, View.GONE);
			SetVisible(mCreditIcon, false, View.GONE);
			SetVisible(mScheduleIcon, false, View.GONE);
			SetVisible(mNewMsgIcon, false, View.GONE);
			SetVisible(mMsgIcon, false, View.GONE);
			SetVisible(mBlockedIcon, false, View.GONE);
		}

		public void setStarIcon(boolean bStar)
		{
			SetVisible(mStarIcon, bStar, View.INVISIBLE);
		}

		public void setNoteIcon(boolean bNote)
		{
			SetVisible(mNoteIcon, bNote, View.INVISIBLE);
		}

		public void setBlockIcon(boolean bBlocked)
		{
			SetVisible(mBlockedIcon, bBlocked, View.GONE);
		}

		/**
		 * Each icon is set on its own, so both, one or neither may show.
		 */
		public void setMessageIcons(boolean bNewMessage, boolean bMessage)
		{
			SetVisible(mNewMsgIcon, bNewMessage, View.GONE);
			SetVisible(mMsgIcon, bMessage, View.GONE);
		}
	}
}
