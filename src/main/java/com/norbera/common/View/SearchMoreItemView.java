/*
 * Builds a fixed list row with a faded image on the left and one localized line of text in the
 * banner color, with no per-item data to bind. ViewHolder.CreateView either reuses a row already
 * tagged with this class's holder or builds a new row, tags it with a fresh SEARCH_MORE holder and
 * returns it. The download callbacks are empty, so download events leave the row unchanged.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.DownloadLibraryHandler;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

public class SearchMoreItemView extends EPBaseItemView implements DownloadLibraryHandler {
	/**
	 * Both sizes pass through EPUtility.DP before use. They are static and not final, so a change
	 * affects every row built afterwards.
	 */
	protected static int IMG_WIDTH = 55;
	protected static int ROW_HEIGHT = 55;
	@Override protected int getImageWidth ( ) { return IMG_WIDTH; }
	@Override protected int getRowHeight ( ) { return ROW_HEIGHT; }
	public SearchMoreItemView ( Context context, EPListItemHandler handler ) { super ( context, handler, false, false, false, false, false, false, false ); }

	@Override protected RelativeLayout getImageLayout ( Context context ) {
		// The image box is 5 wider than IMG_WIDTH: 55 + 5 gives EPUtility.DP(60) wide by
		// EPUtility.DP(55) high, and the ImageView fills that same box.
		int w = EPUtility.DP ( IMG_WIDTH + 5 );
		int h = EPUtility.DP ( ROW_HEIGHT  );

		RelativeLayout imageRv = new RelativeLayout ( context );
		imageRv.setGravity ( Gravity.CENTER );
		imageRv.setLayoutParams ( new LinearLayout.LayoutParams ( w, h ) );

		ImageView iv = new ImageView ( context );
		iv.setLayoutParams ( new RelativeLayout.LayoutParams ( w, h ) );
		iv.setImageBitmap ( ApplicationData.GetBitmapFromAssetImages ( "images/tab_findprogram_sta_b@2x", context ) );
		// ImageView.setAlpha(int) takes 0 to 255, so 80 draws the icon at roughly a third of full
		// opacity.
		iv.setAlpha ( 80 );
		imageRv.addView ( iv );
		return ( imageRv );
	}

	@Override protected LinearLayout getTextLayout ( Context context ) {
		LinearLayout horLayout = new LinearLayout ( context );
		horLayout.setPadding ( EPUtility.DP ( 30 ), 0, EPUtility.DP ( 10 ), 0 );
		horLayout.setGravity ( Gravity.CENTER_VERTICAL | Gravity.LEFT );

		TextView	tv = new TextView ( context );
		tv.setBackgroundColor ( Color.TRANSPARENT );
		tv.setTextSize ( TypedValue.COMPLEX_UNIT_DIP, 20 );
		// The text is looked up by index in the localized strings, and the color is read from
		// application data each time a row is built.
		tv.setText ( EPLocal.GetString ( 319 ) );
		tv.setTextColor ( ApplicationData.Get ( context ).GetBannerColor ( ) );
		tv.setPadding ( EPUtility.DP ( 5 ), 0, 0, 0 );
		horLayout.addView ( tv );

		return ( horLayout );
	}
	
	@Override public void		DownloadLibraryUpdate ( Context c, String path ) { }
	@Override public void		DownloadLibraryUpdateFailed ( String path, boolean bNotEnoughSpace ) { }
	@Override public void		DownloadLibraryUpdatePercent ( String ignored, int iPercent ) { }
	@Override public void		DownloadLibraryAuthenticationError ( String path ) { }
	@Override public void		DownloadLibraryPermissionError ( String path ) { }	
	@Override public int getLeftIconPad ( ) { return ( EPUtility.DP ( 10 ) ); }
	@Override protected int getTopBottomIconPad ( ) { return ( EPUtility.DP ( 10 ) ); }

	 public static class ViewHolder extends EPBaseItemView.ViewHolder {

		static public SearchMoreItemView CreateView ( Context context, View v ) {
			SearchMoreItemView view;

			// A view is reused only when it carries this class's ViewHolder tag. A null view or
			// any other view gets a new row with a null item handler. The cast relies on this
			// holder being set only on SearchMoreItemView instances.
			if ( v != null && v.getTag ( ) != null && ( v.getTag() instanceof SearchMoreItemView.ViewHolder ) ) {
				view = ( SearchMoreItemView ) v;
			} else {
     			View newView = new SearchMoreItemView ( context, null );
    			SearchMoreItemView.ViewHolder vh = new SearchMoreItemView.ViewHolder ( newView );
    			newView.setTag ( vh );
    			view = ( SearchMoreItemView ) newView;
			}
			return ( view );
		}

		public ViewHolder ( View v ) { super ( v, EPItemViews.TYPE.SEARCH_MORE ); }
	 }
}
