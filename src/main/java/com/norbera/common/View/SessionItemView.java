/*
 * Builds and binds a list row for one agenda session. The left banner area holds an optional
 * rotated subsession label and a category image. The text area holds a two-line title above a row
 * with time and date on the left and location or speakers on the right. The layout builders give
 * each child a fixed id, and ViewHolder's constructor finds those children by the same ids, so the
 * two must stay in step. Callers get a row from CreateView, then call fill with an AgendaData.
 * fill sets the texts, toggles the profile icons, widens the banner for child sessions and loads
 * the category image.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.EPRotatedTextView;
import com.norbera.common.Manifest.CategoriesXml;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.SpeakerTable;
import com.norbera.common.Util.EPUtility;

public class SessionItemView extends EPBaseItemView {
	private static final String TAG = "SessionItemView";
	protected static int IMG_WIDTH = 23;
	protected static int ROW_HEIGHT = 70;
	protected static int BANNER_WIDTH = 15;
	/**
	 * These ids are set in the layout builders and looked up again in ViewHolder. They must stay
	 * distinct from each other and from the inherited ids such as IMAGE_LAYOUT_ID and NOTE_IV_ID,
	 * since each lookup expects one child per id.
	 */
	public static int ICON_IV_ID = 11002;
	public static int SUBSESSION_IV_ID = 11003;
	public static int TITLE_TV_ID = 11004;
	public static int TIME_DATE_TV_ID = 11005;
	public static int LOCATION_TV_ID = 11006;
	@Override protected int getImageWidth ( ) { return IMG_WIDTH; }
	@Override protected int getRowHeight ( ) { return ROW_HEIGHT; }
	public SessionItemView ( Context context, EPListItemHandler handler, boolean bCarrot ) { super ( context, handler, true, true, true, true, false, false, bCarrot ); }

	@Override protected RelativeLayout getImageLayout ( Context context ) {

		RelativeLayout relLayout = new RelativeLayout(context);

		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setGravity(Gravity.LEFT);
		linLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		relLayout.addView(linLayout);

		EPRotatedTextView rotatedTextView = new EPRotatedTextView(context);
		rotatedTextView.setTag("subsession");
		rotatedTextView.setId ( SUBSESSION_IV_ID );
		rotatedTextView.setTextSize(10);
		rotatedTextView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		rotatedTextView.setTextColor ( Color.WHITE );
		rotatedTextView.setBackgroundColor(Color.parseColor("#1D2321"));
		// The label shows the configured subsession title in upper case and is removed from layout
		// with GONE when that title is empty. fill resets its visibility for each session.
		String subSessionText = ApplicationData.Get(context).EP_SUBSESSION_TITLE.toUpperCase();
		rotatedTextView.setText(subSessionText);
		if(!subSessionText.equals("")) {
			rotatedTextView.setVisibility(View.VISIBLE);
		} else {
			rotatedTextView.setVisibility(View.GONE);
		}
		linLayout.addView(rotatedTextView);

		ImageView iv = new ImageView ( context );

		int h = EPUtility.DP ( ROW_HEIGHT );
		int w = EPUtility.DP ( BANNER_WIDTH );
		
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(w, h, 1);

		iv.setLayoutParams ( lparams );
		iv.setId ( ICON_IV_ID );
		iv.setScaleType( ImageView.ScaleType.CENTER_CROP );

		linLayout.addView ( iv );


		return ( relLayout );
	}

	@Override protected LinearLayout getTextLayout ( Context context ) {
		int dp50 = EPUtility.DP ( 50 );

		LinearLayout	verLayout = new LinearLayout ( context );
		verLayout.setLayoutParams ( new LinearLayout.LayoutParams ( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ) );

		verLayout.setOrientation ( LinearLayout.VERTICAL );

		TextView titleTv = new TextView ( context );
		titleTv.setTextSize ( TypedValue.COMPLEX_UNIT_DIP, 14 );
		titleTv.setTypeface ( Typeface.DEFAULT_BOLD );
		titleTv.setTextColor ( Color.BLACK );
		titleTv.setId ( TITLE_TV_ID );
		titleTv.setLines ( 2 );
		titleTv.setEllipsize ( TextUtils.TruncateAt.END );
		titleTv.setGravity ( Gravity.CENTER_VERTICAL | Gravity.LEFT );
		titleTv.setPadding ( 0, 0, dp50, 0 );
		// MATCH_PARENT height with weight 1 lets the title take the vertical space left above the
		// time and location row. Two lines with an end ellipsis cap long titles, and the right
		// padding of EPUtility.DP(50) narrows the text area.
		titleTv.setLayoutParams ( new LinearLayout.LayoutParams ( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1 ) );

		verLayout.addView ( titleTv );

		LinearLayout	linLayout = new LinearLayout ( context );
		linLayout.setOrientation ( LinearLayout.HORIZONTAL );
		linLayout.setLayoutParams ( new LinearLayout.LayoutParams ( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
		verLayout.addView ( linLayout );

		TextView timeDateTv = new TextView ( context );
		timeDateTv.setId ( TIME_DATE_TV_ID );
		timeDateTv.setTextColor ( Color.GRAY);
		timeDateTv.setGravity ( Gravity.LEFT );
		timeDateTv.setPadding ( 0, 0, EPUtility.DP ( 10 ), 0 );
		timeDateTv.setSingleLine ( );
		timeDateTv.setTextSize ( TypedValue.COMPLEX_UNIT_DIP, 12 );
		// Time and location each have weight 1, so they split the row's width. Location is
		// right-aligned and ellipsized, while the single-line time text has no ellipsis.
		timeDateTv.setLayoutParams ( new LinearLayout.LayoutParams ( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1 ) );
		linLayout.addView ( timeDateTv );

		TextView locTv = new TextView ( context );
		locTv.setId ( LOCATION_TV_ID );
		locTv.setTextColor ( Color.GRAY );
		locTv.setGravity ( Gravity.RIGHT );
		locTv.setSingleLine ( );
		locTv.setEllipsize ( TextUtils.TruncateAt.END );
		locTv.setTextSize ( TypedValue.COMPLEX_UNIT_DIP, 12 );
		locTv.setLayoutParams ( new LinearLayout.LayoutParams ( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1 ) );
		linLayout.addView ( locTv );

		return ( verLayout );
	}

	@Override protected int getLeftIconPad ( ) { return ( 0 ); }
	@Override protected int getTopBottomIconPad ( ) { return ( 0 ); }
	
	private static void setTrackImage(final Context context, final ImageView imageView, final AgendaData agendaData) {
		String img = "event_images/";
		String imgPath = "";

		String type = agendaData.GetCategory();
		CategoriesXml catXml = ApplicationData.GetCategoriesXml ( context );
		if ( catXml != null ) {
			int num = catXml.GetNumSubItems ( 0 );
			for ( int idx = 0; idx < num; idx++ ) {
				NorbeRaElement elem = catXml.GetElement ( idx );

				if ( type != null && type.equals ( elem.GetAttribute ( "s" ) ) == true ) {
					img += "cat_bg_" + elem.GetAttribute ( "id" ) + "@2x.png";
					imgPath = ApplicationData.Get ( context ).GetEventImagePath ( context, img );
				}
			}
		}

		int h = EPUtility.DP(70);
		int w = EPUtility.DP(23);
		
		// These fixed params replace the weighted ones set in getImageLayout each time the row is
		// filled.
		imageView.setLayoutParams ( new LinearLayout.LayoutParams ( w, h ) );
		imageView.setScaleType ( ImageView.ScaleType.CENTER_CROP );

		if ( imgPath != null && imgPath.equals ( "" ) == false ) {
			BitmapDrawable drawable = new BitmapDrawable ( imgPath );
			imageView.setImageDrawable ( drawable );
		} else {

			BitmapDrawable drawable = new BitmapDrawable ( context.getResources ( ), EPUtility.CreateBitampFromAssets ( context, img ) );
			imageView.setImageDrawable ( drawable );
		}
	}

	/**
	 * Caches the row's children so fill can bind data without repeated lookups. The constructor
	 * expects the root view to be a RelativeLayout that contains every id it looks up.
	 */
	public static class ViewHolder extends EPBaseItemView.ViewHolder {
		RelativeLayout	backLv;
		RelativeLayout	imagesLv;
		ImageView       iconIv;
		EPRotatedTextView subTv;
		TextView        titleTv;
		TextView		timeTv;
		TextView		locTv;
		ImageView		noteIv;
		ImageView		starIv;
		ImageView		creditIv;
		ImageView		schedIv;

		static public SessionItemView CreateView ( Context context, View v ) {
			SessionItemView view;

			// Reuses v only when its tag is this class's ViewHolder. Otherwise it builds a new row
			// with a null handler and bCarrot true, then tags it with a fresh holder so a later
			// call can reuse it.
			if ( v != null && v.getTag ( ) != null && ( v.getTag() instanceof SessionItemView.ViewHolder ) ) {
				view = ( SessionItemView ) v;
			} else {
     			View newView = new SessionItemView ( context, null, true );
    			SessionItemView.ViewHolder vh = new SessionItemView.ViewHolder ( newView );
    			newView.setTag ( vh );
    			view = ( SessionItemView ) newView;
			}
			return ( view );
		}

		public ViewHolder ( View v ) {
			super ( v, EPItemViews.TYPE.SESSION );
			backLv = (RelativeLayout)v;
			imagesLv = ( RelativeLayout ) v.findViewById ( IMAGE_LAYOUT_ID );
			iconIv =   ( ImageView )  v.findViewById ( ICON_IV_ID );
			subTv =   ( EPRotatedTextView )  v.findViewById ( SUBSESSION_IV_ID );
			titleTv =  ( TextView )	   v.findViewById ( TITLE_TV_ID );
			timeTv =   ( TextView )	   v.findViewById (  TIME_DATE_TV_ID );
			locTv =    ( TextView )	   v.findViewById ( LOCATION_TV_ID );
			noteIv =   (ImageView)     v.findViewById(NOTE_IV_ID);
			starIv =   ( ImageView )   v.findViewById ( STAR_IV_ID );
			creditIv = ( ImageView )   v.findViewById ( CREDIT_IV_ID );
			schedIv = ( ImageView )   v.findViewById ( SCHEDULE_IV_ID );
		}

		/**
		 * Binds with the plain white background.
		 */
		public void fill(Context context, AgendaData agendaData) {
			fill(context, agendaData, false);
		}

		public void fill(Context context, AgendaData agendaData, boolean bDarkBg) {
			titleTv.setText(agendaData.GetTitle());

			final String timeStart = EPUtility.GetLocalizedTime2(context, agendaData.GetStart());
			final String timeEnd = EPUtility.GetLocalizedTime2(context, agendaData.GetStop());
			final String date = EPUtility.GetLocalizedShortDate2(context, agendaData.GetDate());

			// Joins start and stop with a dash and puts the short date after two spaces. For
			// example, 9:00 and 10:30 give "9:00-10:30  " followed by the date.
			timeTv.setText(timeStart + "-" + timeEnd + "  " + date);

			String location = "";
			// When the SESSION_CELL_SPEAKER define is "true", the right-hand text lists the
			// session's speakers instead of its location. If the speakers table is absent, the
			// text stays empty.
			if (ApplicationData.GetDefine(context, "SESSION_CELL_SPEAKER").equals("true") == true) {
				SpeakerTable speakerTable = (SpeakerTable) ApplicationData.GetTable(context, "speakers");
				if (speakerTable != null) {
					location = speakerTable.GetSpeakersStringForSession(agendaData);
				}
			} else {
				location = agendaData.GetLocation();
			}

			locTv.setText(location);
			// The note icon shows only when a note item exists for this session id with a
			// non-empty value. INVISIBLE rather than GONE keeps each hidden icon's space in the
			// layout.
			boolean bNote = false;
			UserProfileItem item;	        
			item = ApplicationData.GetUserProfile ( context ).GetItem ( "agenda", "note", agendaData.GetId ( ) );
			if(item != null) {
				if(!item.GetVal().equals("")) {
					bNote = true;
				} else {
					bNote = false;
				}
			}
			if ( bNote ) {
				noteIv.setVisibility ( View.VISIBLE );
			} else {
				noteIv.setVisibility ( View.INVISIBLE );
			}

			// The like, credit and schedule icons each show when a profile item of that kind
			// exists for the session id.
			boolean bLike =  ApplicationData.GetUserProfile ( context ).ItemExists ( context, "agenda", "like", agendaData.GetId ( ) );
			if ( bLike ) {
				starIv.setVisibility ( View.VISIBLE );
			} else {
				starIv.setVisibility ( View.INVISIBLE );
			}
			
			boolean bCredit =  ApplicationData.GetUserProfile ( context ).ItemExists ( context, "agenda", "credit", agendaData.GetId ( ) );
			if ( bCredit ) {
				creditIv.setVisibility ( View.VISIBLE );
			} else {
				creditIv.setVisibility ( View.INVISIBLE );
			}
			
			boolean bSchedule =  ApplicationData.GetUserProfile ( context ).ItemExists ( context, "agenda", "schedule", agendaData.GetId ( ) );
			if ( bSchedule ) {
				schedIv.setVisibility ( View.VISIBLE );
			} else {
				schedIv.setVisibility ( View.INVISIBLE );
			}


			// A top-level session gets 15 + 10 = 25. A non-empty parent id gives 2 × 15 + 10 = 40
			// and shows the subsession label at 15 by 70 beside the image. Otherwise the label is
			// hidden with GONE, even when a subsession title is configured.
			int bannerWidth = BANNER_WIDTH+10;
			if (agendaData.GetParentId() != null && !agendaData.GetParentId().equals("")) {
				bannerWidth = (2*BANNER_WIDTH)+10;
				subTv.setVisibility(View.VISIBLE);
				subTv.setLayoutParams(new LinearLayout.LayoutParams(EPUtility.DP(BANNER_WIDTH), EPUtility.DP(ROW_HEIGHT)));
			} else {
				subTv.setVisibility(View.GONE);
			}

			imagesLv.setLayoutParams( new RelativeLayout.LayoutParams ( EPUtility.DP ( bannerWidth ), EPUtility.DP ( ROW_HEIGHT ) ) );

			setTrackImage(context, iconIv, agendaData);

			// Near-white 248,248,248 is used when bDarkBg is true and plain white otherwise. Both
			// branches set the color because reused rows keep whatever background they last had.
			if(bDarkBg) {
				backLv.setBackgroundColor(Color.argb(255,248,248,248));
			} else {
				backLv.setBackgroundColor(Color.WHITE);
			}
		}

		/**
		 * Writes to the inherited mAgeTv when it exists, and rows without that view ignore the
		 * call.
		 */
		public void setTimeTv ( String timeAgo ) {
			if ( mAgeTv != null ) {
				mAgeTv.setText ( timeAgo );
			}
		}
	}
}
