package com.norbera.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesBasicViewHandler;
import com.norbera.common.Defines.DefinesContactCardView;
import com.norbera.common.Defines.DefinesView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * Shows the user's own contact as a MECARD QR code above its contact card.
 */
public class QRSendActivity extends NorbeRaActivity implements  DefinesBasicViewHandler {

	/** Handler for the view that will be displayed on the screen by DefinesBasicView */
	DefinesBasicView definesBasicView = null;	
	private ImageView qrImageView = null;
	
	  	
	/**
	 * Called by NorbeRaActivity's onCreate before the views are built.
	 * 
	 * <P>
	 * Locks the screen to portrait.
	 *
	 * @pre none
	 * @post none
	 * @return true
	 */
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState){
		// Portrait is set before the views are built; the QR bitmap is sized once from the screen
		// width.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		return true;
	}
	    
	/**
	 * ZXing may return a matrix of a different size than requested, so the pixel buffer uses the
	 * result's own width and height. The UTF-8 hint lets non-ASCII names encode. Throws
	 * WriterException when the content cannot be encoded.
	 */
	static Bitmap CreateQRCodeBitmapFromString(String str, int width, int height) throws WriterException
	{
	    Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>(2);
	    
	    hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
	    
		final MultiFormatWriter writer = new MultiFormatWriter();
	    final BitMatrix result =
	    		
	        writer.encode(str, BarcodeFormat.QR_CODE, width, height, hints);

	    // Create buffer for pixel data    
	    final int w = result.getWidth();
	    final int h = result.getHeight();
	    // One int per module pixel. For a 1080 wide screen that is 1,166,400 ints, about 4.7 MB,
	    // with the bitmap needing as much again.
	    final int[] pixels = new int[w * h];
	    
	    // Fill buffer
	    int offset = 0;
	    for (int y = 0; y < h; y++)
	    {
	        // Row-major index y*w+x, matching the stride w passed to setPixels.
	        offset = y * w;
	        for (int x = 0; x < w; x++)
	        {            	
	            pixels[offset + x] = 
	            result.get(x, y) ? Color.BLACK : Color.WHITE;
	        }
	    }
	    
	    // Create bitmap using created pixel buffer as pixel source
	    final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	    
	    // Return bitmap
	    return bitmap;
	}
		
	public View DefinesBasicViewItemView() {
		Context context = getBaseContext();

		final LinearLayout linLayout = new LinearLayout(this);
		linLayout.setBackgroundColor(Color.WHITE);
		linLayout.setLayoutParams(new LinearLayout.LayoutParams(
	               LinearLayout.LayoutParams.FILL_PARENT,
	               LinearLayout.LayoutParams.FILL_PARENT));
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setGravity(Gravity.LEFT);

		LinearLayout bannerLayout = new LinearLayout(context);
		LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.FILL_PARENT,
               LinearLayout.LayoutParams.WRAP_CONTENT);
		bannerLayout.setLayoutParams(bannerLayoutParams);
		bannerLayout.setGravity(Gravity.LEFT);

		ImageView bannerImgView = new ImageView(context);

		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		AdjustAndSetBannerImage(context, metrics, bannerImgView, bannerLayout);

		bannerLayout.addView(bannerImgView);

		linLayout.addView(bannerLayout);

		RelativeLayout relLayout = new RelativeLayout(context);
		// Weight 1 lets the QR area take the height left after the banner and card.
		relLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));	
		qrImageView = new ImageView (context);    
		qrImageView.setBackgroundColor(Color.TRANSPARENT);

		{	
			if (ApplicationData.EP_DEBUG) Log.i("QRActivity","send");


			//populate information of myself
			MECard m = new MECard();				
			Bitmap bmp = null;
			// Passed as both width and height, so the code is square.
			int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();

			// Encode MECARD string 
			{
				final ArrayList<Map <String, String>> mapDataList = new ArrayList <Map <String, String>>();
				UserProfile up = ApplicationData.GetUserProfile(this);
				int rc = up.GetMyContactInfo(this, mapDataList);
				// rc 1 means stored contact info exists. The QR is only built when that value
				// decodes as a MECARD; otherwise bmp stays null and the image view stays empty.
				if(rc == 1) {

					if(m.Decode(mapDataList.get(0).get("val"))){
						try {
							if (ApplicationData.EP_DEBUG) Log.i("QRActivity","Sending: " + mapDataList.get(0).get("val"));
							// Encodes the stored string as is, not a re-encoding of m.
							bmp = CreateQRCodeBitmapFromString(mapDataList.get(0).get("val"), screenWidth, screenWidth);
						}
						catch(WriterException e){
							if (ApplicationData.EP_DEBUG) Log.e("QRActivity","WriterException: "+e.getLocalizedMessage());
						}
						catch(Exception e){
							if (ApplicationData.EP_DEBUG) Log.e("QRActivity","Exception: "+e.getLocalizedMessage());
						}
					}
				}

				if (bmp!=null){
					qrImageView.setVisibility(View.VISIBLE);
					qrImageView.setImageBitmap(bmp);
				}
			}

			// Add image to view
			relLayout.addView(qrImageView);
			linLayout.addView(relLayout);
			
			// Built from m even when decoding failed, in which case m holds no parsed fields.
			DefinesContactCardView defCardView = new DefinesContactCardView(this, m, 0, false, this);
			
			View cardView = defCardView.BuildView(context);
			linLayout.addView(cardView);
		}

		return linLayout;
	}
      
	/** 
	 * onClick 
	 *   
	 * Description:<br>
	 * <P>This function is called to notify the activity that the view passed to the activity via the onclick event was clicked by the user.</P>
	 *  
	 * @param v - The DefinesView that was clicked.
	 * @return None.
     * @pre the view provided the onclick event passed the view when it was clicked
     * @post If the view was recognized by this class it should have called the appropriate activity or activity method
	 */
	public void onClick(View v){

	}
	
	protected boolean BuildActivityAfterViewsCreated(){
		return true;
	}
	
	/*
     * CallDidYouKnow
     *  
     * (non-Javadoc)
     * @see com.norbera.common.NorbeRaActivity#CallDidYouKnow(android.content.Context, int)
     */
    public void CallDidYouKnow(Context context, final int layoutId){
	   	NorbeRaBaseMain2.DidYouKnow(context, "mapDidYouKnow", "Did you know?  You can zoom out/in by long-presing then moving up or down.");
    }
	
    /** 
     * HasHandler
     * 
     * Description:<br>
     * <P>This function returns true indicating the handler set using SetHandler builds the content view
     * @pre Called by NorbeRaActivity
     * @post None.
     * @return true
	*/
    protected boolean HasHandler(){
    	return true;
    }
    
    /** 
     * SetHandler
     * 
     * Description:<br>
     * <P>This function used to include the definesLayoutView and optionally an extend immersive view inside the provided
     * defineview parameter so that it can be added to the body by NorbeRaActivity.  The function then needs to return the
     * provided view or if it wants to change the view hierarchy when the view is added to the body return null.</P>
     * 
	 * @param definesView - The DefinesView that was built from the XML file.  Include it into the view you are adding to the
	 * content body. If you want to add it to the body yourself that is ok, your responsibility to return the view from the SetHandler() 
     * @pre none
     * @post none
     * @return The view you wish to add to the body or the provided definesView after you include it in your view.
	*/
    @Override
    protected DefinesView SetHandler(final DefinesView definesView){
		// Assumes the view built from XML is a DefinesBasicView. Setting the handler is what makes
		// it call DefinesBasicViewItemView.
		definesBasicView = (DefinesBasicView)definesView;
		definesBasicView.SetHandler(this);

    	
		return definesView; //returning it after you set the basic view builders handler
    }

};
