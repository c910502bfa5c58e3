/*
 * Scans QR codes from the camera preview and acts on what they contain, and can also turn a string
 * into a QR code bitmap. The activity builds the preview surface and sets the camera orientation,
 * then hands frames to QRActivityHandler, which calls onDecode for each code it reads. onDecode
 * sorts a result into a contact card, a URN, a URL embedded with a URN, or a plain http link,
 * stores what it should in the user profile, and launches the matching screen on the UI thread. A
 * delayed runnable restarts decoding four seconds after each result, and onPause stops the
 * preview, closes the camera and cancels that runnable.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesBasicViewHandler;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.BitMatrix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public class QRActivity extends NorbeRaActivity implements 
	DefinesBasicViewHandler, 
	View.OnClickListener, 
	SurfaceHolder.Callback
	
{
	/**
	 * Set in SetHandler from the view passed in; this activity registers itself as that view's
	 * item handler.
	 */
	DefinesBasicView				definesBasicView = null;
	/**
	 * Holder of the preview surface, assigned when the item view is built; onResume dereferences
	 * it, so DefinesBasicViewItemView must have run first.
	 */
	private SurfaceHolder			holder = null;
	/**
	 * True between surfaceCreated and surfaceDestroyed; decoding is only started while it is true,
	 * since frames need a live surface.
	 */
	private boolean 				hasSurface = false;
	/**
	 * Created in DefinesBasicViewItemView, so getHandler returns null until the view has been
	 * built.
	 */
	private QRActivityHandler		handler = null;
	private ImageView				qrImageView = null;
	/**
	 * Text that mRunInUI acts on; onDecode sets it before posting the runnable, so the two share
	 * this field rather than passing a value.
	 */
	private String					url="";
	
    public final int 				AUTO_FOCUS = 10; //auto-focus
    public final int 				RESTART = 11; //restart preview
    public final int 				SUCCESS = 12; //barcode found
    public final int 				FAILURE = 13; //barcode cannot be found
    public final int 				RESULT = 14;
    public final int 				DECODE = 15; //'0xf'
    public final int 				QUIT = 16; //'0x10'

    /**
     * Set from the system camera feature in BeforeActivityCreated.
     */
    private boolean 				bCameraAvailable = true;
    /**
     * True only when the launching URN has a single "type" value of "receive"; it hides the whole
     * button bar.
     */
    private boolean 				bReceiveOnly = false;
    /**
     * Stays true when no "url" extra is given, which shows the send button and, without a camera,
     * forwards straight to the send screen.
     */
    private boolean 				bSendOnly = true;
    
    /**
     * Runs on the UI thread with whatever onDecode last put in url, and either logs the scan to
     * the user profile and launches it or shows a toast.
     */
    final Runnable mRunInUI = new Runnable() {
        @Override
        public void run() {
        	if(EPUtility.IsURN(url))
    		{
        		if(EPUtility.IsUrnIdValid(QRActivity.this,url)) 
        		{	        			
        			String[] title=new String[1];
        			String[] activityStr = new String[1];
        			String[] type = new String[1];
        			ArrayList <String> valueList = new ArrayList<String>();
        			
        			// Fills the one-element arrays and the list through their references, which is
        			// why single-slot arrays are used as out parameters.
        			EPUtility.ParseURNForTypeAndActivity(url, activityStr, type, valueList);
        			
        			// The scan is recorded in history only when a title can be found for the URN;
        			// launching below happens either way.
        			if(EPUtility.GeTitleFromURN(QRActivity.this, url, title) == true) {
        				// An "id" URN with exactly one value uses that value as the history key;
        				// any other shape is stored with an empty key.
        				if(type[0].equals("id") && valueList.size()==1) {
    						String tid = valueList.get(0);
    						ApplicationData.GetUserProfile(QRActivity.this).AddWithPrivate(QRActivity.this,activityStr[0], "scanned", tid, url);
    					} else {
    						ApplicationData.GetUserProfile(QRActivity.this).AddWithPrivate(QRActivity.this,activityStr[0], "scanned", "", url);
    					}
	    			}
        			
	        		if(ApplicationData.EP_DEBUG) Log.i("QRActivity", "Launching URN: " + url);
        			NorbeRaLaunchFactory.LaunchURN(QRActivity.this, url);
        		} 
        		else 
        		{
        			if(ApplicationData.EP_DEBUG) Log.i("QRActivity", "QR Code is invalid urn: " + url);
        			Toast.makeText(QRActivity.this, "Invalid URN.", Toast.LENGTH_SHORT).show();
        		}
    		}
        	else if(EPUtility.IsHTTP(url)){
        		
        		url = url.replace("HTTP", "http");

        		// Fill in the ##CONFID## / ##USERNAME## style placeholders of the url
        		boolean bContainsHashCode=false;
        		if(url.contains("##CONFID##") || url.contains("++CONFID++") 
        				|| url.contains("##USERNAME##") || url.contains("++USERNAME++"))
        		{
        			bContainsHashCode=true;
        			// Substitutes the placeholders for this user; the false argument is passed
        			// through as given.
        			url = EPUtility.ModifyURLWithHashCodes(QRActivity.this,url,false);
        		}
        		
        		// Only links without placeholders are stored, so a stored link never holds values
        		// substituted for this user.
        		if (!bContainsHashCode){
        			// Also add the url to the user profile if it doesn't contain the hash codes
        			UserProfile up = ApplicationData.GetUserProfile(QRActivity.this);
        			// The current UTC time in seconds is the history key, giving each scanned link
        			// its own entry.
        			String ts = String.valueOf(EPTime.GetTimeSec(QRActivity.this, EPTime.LOC_UTC));
        			up.AddWithPrivate(QRActivity.this, "web", "scanned", ts, url);
        		}

        		NorbeRaLaunchFactory.LaunchWebActivity(QRActivity.this, QRActivity.this, url);
        	}
        }
	};
    
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		
		try {
			
			// A missing extras bundle or "url" key makes this line throw, which the catch below
			// logs, so the default send-only mode stays.
			String urn = getIntent().getExtras().getString("url");	//Tells whether the qr view is used for send or receive
			if(urn != null){

				bSendOnly=false;

				// parse using the generic ParseURN method
				String dummy = "qr";
				ArrayList <String> dummyArray = new ArrayList<String>();
				// ParseURN reads the "type" values of a "qr" URN into dummyArray; a true result
				// with the single value "receive" switches on receive-only mode.
				if (EPUtility.ParseURN(urn,dummy,"type",dummyArray)){
					if (dummyArray.size()==1 && dummyArray.get(0).equals("receive")) bReceiveOnly = true;
				} 

			}		
		} catch(Exception e) {
			if(ApplicationData.EP_DEBUG) Log.e("QRActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
		}
		
		// Check to see if there is a camera available.
		bCameraAvailable = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
		
		// send only if there is no camera available
		if (!bCameraAvailable){
			Toast.makeText(this, EPLocal.GetString(296), Toast.LENGTH_SHORT).show();
			// Without a camera nothing can be scanned, so a send-only launch is sent on to the
			// send screen and this activity finishes either way.
			if (bSendOnly) NorbeRaLaunchFactory.LaunchQRSendActivity(this,this);
			finish();	
		} else Toast.makeText(this, EPLocal.GetString(297), Toast.LENGTH_LONG).show();
		
		// A fresh card is ready before any decode; onDecode replaces it for each scan.
		meCard = new MECard();
		
		return true;
	}
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Encodes contents as a UTF-8 QR code of about the requested size and copies each module of
	 * the resulting matrix into one ARGB pixel; encoding errors surface as WriterException to the
	 * caller.
	 */
	static Bitmap CreateQRCodeBitmapFromString( String contents, int desiredWidth, int desiredHeight )
			throws WriterException {
		
		Hashtable<EncodeHintType,Object> hints = new Hashtable<EncodeHintType,Object>(2);
		hints.put(EncodeHintType.CHARACTER_SET,"UTF-8");
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix result = writer.encode(contents, BarcodeFormat.QR_CODE, desiredWidth, desiredHeight, hints);

		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				// Pixels are stored row by row, so with a width of 200 the module at x 3, y 2
				// lands at index 2*200+3 = 403; set modules get one fixed color and clear modules
				// get -1.
				pixels[offset + x] = result.get(x, y) ? -16777216 : -1;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	@Override
	public View DefinesBasicViewItemView() {
		
		LinearLayout linLayout = new LinearLayout(this);
		// Builds the scanner screen: a preview surface with a targeting image over it, and below
		// it a button bar unless the activity is receive-only.
		linLayout.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.FILL_PARENT));
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setGravity(Gravity.CENTER);
		
		RelativeLayout relLayout = new RelativeLayout(this);
	    // Weight 1 lets the preview area take all height the button bar, at weight 0, leaves over.
	    LinearLayout.LayoutParams relParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1);
	    relLayout.setLayoutParams(relParam);
		
	    SurfaceView view = new SurfaceView(this);
		holder = view.getHolder();
		
		// Must come before CameraManager.get() is used here and in the later camera calls.
		CameraManager.init(getApplication());
		
		Display display = getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		
		// Map the display rotation to the camera orientation
		int camRotation = 0;
		// Maps display rotation to the camera's preview rotation, e.g. a display at ROTATION_0
		// gives 90 degrees and ROTATION_180 gives 270.
		if (rotation==Surface.ROTATION_0) camRotation = 90; 
		else if (rotation==Surface.ROTATION_90) camRotation = 0; 
		else if (rotation==Surface.ROTATION_180) camRotation = 270; 
		else if (rotation==Surface.ROTATION_270) camRotation = 180;
		CameraManager.get().setOrientation(camRotation);
		
		// Built after the camera manager is set up, because its messages drive that manager.
		handler = new QRActivityHandler(this);
		relLayout.addView(view);
		
		linLayout.addView(relLayout); 
	
		//Symbol the scanner uses to scan the qr code in the back
		LinearLayout ivLayout = new LinearLayout(this);
		ivLayout.setBackgroundColor(Color.TRANSPARENT);
		ivLayout.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.FILL_PARENT));
		ivLayout.setGravity(Gravity.CENTER);
		qrImageView = new ImageView(this);
		qrImageView.setBackgroundColor(Color.TRANSPARENT);
		qrImageView.setImageBitmap( ApplicationData.GetBitmapFromAssetImages("images/qr_rect", this) );
		ivLayout.addView(qrImageView);
		
		//add linear layout to relative layout
		relLayout.addView(ivLayout);
		
		// In receive-only mode no button bar is added at all; otherwise the bar holds the send
		// button only in send-only mode.
		if (!bReceiveOnly){
			LinearLayout btnLayout = new LinearLayout(this);
			btnLayout.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 0));
			btnLayout.setGravity(Gravity.BOTTOM);
			
			if (bSendOnly){
			    Button btn = new Button(this);
			    btn.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			    btn.setText(EPLocal.GetString(104));
			    // The tag is what onClick dispatches on.
			    btn.setTag("send");
			    btn.setOnClickListener(this);
				btnLayout.addView(btn);
			}
			
			linLayout.addView(btnLayout);
		
			
		}
		
		return linLayout;
	}
	@Override
	public void CallDidYouKnow(Context context, int view) {
	
	}
	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}
	
	@Override
	protected boolean HasHandler() {
		return true;
	}
	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		
		// Stacks a title header above the scanner view, keeping a typed reference to that view so
		// this activity can act as its handler.
		DefinesLinearView verLayout = new DefinesLinearView(this, false); //vertical 
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, true);
		resultsHeaderView.SetTitle(EPLocal.GetString(258));
		verLayout.AddDefinesView( resultsHeaderView, this );
		
		definesBasicView = (DefinesBasicView)definesView;
		definesBasicView.SetHandler( this );
		verLayout.AddDefinesView( definesBasicView, this );
		
		return verLayout;
	}
	
    /**
     * Opens the camera on the given surface; failures are only logged, so the activity stays open
     * without a working preview.
     */
    public void InitCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
        } catch (IOException ioe) {
        	if(ApplicationData.EP_DEBUG) Log.w("QRActivity", "IOException" + ioe.getLocalizedMessage());
        } catch (RuntimeException e) {
            if(ApplicationData.EP_DEBUG) Log.w("QRActivity", "Unexpected error initializating camera", e);
        }
    }
    /**
     * Requests autofocus and starts the preview, but begins decoding only when a surface exists;
     * otherwise surfaceCreated calls this again later.
     */
    public void StartReceiveViewer(){     
		     
		    CameraManager.get().requestAutoFocus(handler, 1000);        	
		    CameraManager.get().startPreview();
		    
		    if(ApplicationData.EP_DEBUG) Log.i("QRActivity", "receive");
            if ( hasSurface ) {
            	handler.StartDecoding();
            }
    }
	@Override
	public void onClick(View v) {
		if(ApplicationData.EP_DEBUG) Log.i("QRActivity", "onClick");
		
		// Dispatches on the view's tag, so every view routed here must carry one; an unknown tag
		// does nothing.
		if(v.getTag().equals("QRHistory")){
			this.finish();
		}else if(v.getTag().equals("receive")){
			StartReceiveViewer();
		}else if(v.getTag().equals("send")){
		    NorbeRaLaunchFactory.LaunchQRSendActivity(this, v.getContext());
		}else if(v.getTag().equals("HomeButton")){
			super.onClick(v);
		}
		
	}
    /**
     * Asks the user for a note on a newly scanned contact; both buttons finish the activity, and
     * only the positive one stores the card.
     */
    public void CreateReceiveNoteDialog(String name, final String last_first1, final String idx){
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(name + EPLocal.GetString(221));
		final String last_first = last_first1;
		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		input.setId(100);
		alert.setView(input);
		input.setHint(EPLocal.GetString(206));

		alert.setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// Stores the card again under "mecard" with the same name key and index used for the
			// raw "scanned" entry, now with the note encoded in.
			meCard.SetNote(input.getText().toString());
			
			if(ApplicationData.GetUserProfile(QRActivity.this).AddWithPrivate(QRActivity.this,"contact", "mecard",last_first, idx, meCard.Encode(-1)) == false){
				Toast.makeText(QRActivity.this, EPLocal.GetString(222), Toast.LENGTH_SHORT).show();
			}
			
			QRActivity.this.finish();
		  }
		});

		alert.setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface dialog, int whichButton) {
			  Toast.makeText(QRActivity.this, EPLocal.GetString(298), Toast.LENGTH_SHORT).show();
			  QRActivity.this.finish();
		  }
		}); 
			 
		alert.show();
	        
	}
	/**
	 * Called by the handler with each decoded result, and tries the formats in order: contact card
	 * first, then a URL with an embedded URN, then a bare URN, then any text starting with "http"
	 * in any case.
	 */
	public void onDecode(com.google.zxing.Result rawResult, Bitmap barcode) {
		if(ApplicationData.EP_DEBUG) Log.i("QRActivity", "handleDecode - ***************************************");

		final String qr_string = rawResult.getText();
        
		meCard = new MECard();  
		if(meCard.Decode(qr_string)){
			// A card missing either name is rejected with a toast, since the stored key needs
			// both.
			if(meCard.GetLastName().equals("") || meCard.GetFirstName().equals("")){
				Toast.makeText(QRActivity.this, EPLocal.GetString(86), Toast.LENGTH_SHORT).show();
			}else{
				
				// The key is "last:first", e.g. "Doe:Jane", and is also used for the duplicate
				// check below.
				String last_first = meCard.GetLastName();
				last_first += ":";
				last_first += meCard.GetFirstName();
				EPUtility.truncateWhenUTF8(last_first, 20);
				UserProfile up = ApplicationData.GetUserProfile(QRActivity.this);
				if (up.ItemExists(QRActivity.this, "contact", "mecard", last_first)){
					Toast.makeText(QRActivity.this, meCard.GetFirstName()+ "'s " + EPLocal.GetString(15), Toast.LENGTH_SHORT).show();
				} else {
				
					// The current time is the index shared by the "scanned" entry and the later
					// "mecard" entry, linking the two.
					final String idx = UserProfile.GetTime(QRActivity.this);
					if (up.AddWithPrivate(QRActivity.this, "contact", "scanned", last_first, idx, qr_string)){
						
						String first = meCard.GetFirstName();
						CreateReceiveNoteDialog(first,last_first,idx);
					}
				}
			}
		}else if(EPUtility.IsURNEmbbeddedURL(qr_string)){
			Uri uri = Uri.parse(qr_string);
			// Only the "urn" query parameter is kept, so mRunInUI sees the same value as a bare
			// URN scan.
			url = uri.getQueryParameter("urn");
			if(ApplicationData.EP_DEBUG) Log.i("QRActivity","URN Found: " + qr_string);
			QRActivity.this.runOnUiThread(mRunInUI);
		}else if(EPUtility.IsURN(qr_string)){
			url =qr_string;
			if(ApplicationData.EP_DEBUG) Log.i("QRActivity","URN Found: " + qr_string);
            QRActivity.this.runOnUiThread(mRunInUI);
		}else if(qr_string.toLowerCase().startsWith("http")){
			url =qr_string;
            QRActivity.this.runOnUiThread(mRunInUI);
		}
		else{
			Toast.makeText(QRActivity.this, EPLocal.GetString(129), Toast.LENGTH_SHORT).show();
		}
		
		// Posted after every result, whatever its branch, so scanning resumes four seconds later
		// unless onPause cancels it.
		mHandler.postDelayed(restartDecoderRunnable, 4000);
        if(ApplicationData.EP_DEBUG) Log.i("QRActivity", "Message received: " + qr_string);
	}
    @Override
    public void onPause() {
        super.onPause();
	    // Stops the preview before releasing the camera, and removes the pending restart so it
	    // cannot run on a closed camera.
	    CameraManager.get().stopPreview();
        CameraManager.get().closeDriver();
        mHandler.removeCallbacks(restartDecoderRunnable);
    }    
    @Override
    public void onResume() {
        super.onResume();
        // If the surface survived the pause, surfaceCreated will not fire again, so the camera is
        // reopened here; otherwise this activity waits for that callback.
        if ( hasSurface ) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
        	InitCamera(holder);
        	CameraManager.get().startPreview();
        } else {
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        StartReceiveViewer();
    } 
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		  if ( !hasSurface ) {
	            hasSurface = true;
	            InitCamera(holder);
	        }
		  // Runs on every surface creation, while the camera is opened only on the first
		  // transition of hasSurface.
		  StartReceiveViewer();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing this stops StartReceiveViewer and the restart runnable from starting decoding
		// with no surface.
		hasSurface = false;  
	}
	/**
	 * Created on the main thread and used only for the delayed decoder restart.
	 */
	private final Handler mHandler = new Handler();
	
	  /**
	   * Restarts decoding after a scan; posted with a 4 second delay
	   */
	  private final Runnable restartDecoderRunnable = new Runnable() {
	    @Override
	    public void run() {
	      // A result that arrives after the surface was destroyed does not restart decoding.
	      if (hasSurface) {
	    	  	handler.StartDecoding();
	      }
	    }
	  };
	  /**
	   * Holds the last card decoded; the note dialog reads and writes it after onDecode returns.
	   */
	  private MECard  meCard;
	
}
