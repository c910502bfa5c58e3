/*
 * Builds an Android ImageView from an image string that may be an http URL, a file path, a
 * resource URN or a drawable name, and refreshes it when the shared download library finishes
 * fetching a remote image. Most setters only store values in fields, which BuildView2 or BuildView
 * read when they create the view and set its layout. For http images, BuildHttpImageView looks the
 * URL up in the library and shows either the cached file or the default image. It also registers a
 * handler, so that DownloadLibraryUpdate can later show the downloaded file when the reported URL
 * matches. The static helpers let other code apply the same loading, sizing and default-image
 * rules to views it owns.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norbera.common.ApplicationData;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryHandler;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.NorbeRaActivity;
import com.norbera.common.ImageReceivedCallback;
import com.norbera.common.ImageReceiver;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Util.EPUtility;

import java.io.File;

public class DefinesImageView extends DefinesView implements DownloadLibraryHandler {
	/**
	 * Requested size in pixels, where 0 means not set. BuildView2 picks layout params by which of
	 * the two are positive, and ScaleImage overwrites both with the resized bitmap's size.
	 */
	private int width = 0;
	private int height = 0;
	private int minHeight = 0;
	private int maxHeight = 0;
	private String img = "";
	private ImageView iv = null;
	private boolean bRound = false;
	private DownloadLibrary imageLibrary = null;
	/**
	 * Set only from an http image string. Both download callbacks compare incoming URLs against
	 * it, so a view with a non-http image keeps it empty.
	 */
	private String url = "";
	private int defaultImgRes = 0;
	/**
	 * Holds a SetHidden request made before the ImageView exists. BuildView applies it, but only
	 * in its drawable-name branch.
	 */
	private boolean hidden = false;

	/**
	 * Told through OnDefinesImageViewUpdate when this view's own URL is updated. Only the
	 * two-argument constructor sets it.
	 */
	private DefinesImageViewHandler imageViewHandler = null;
	
	private ImageView.ScaleType scaleType = null;
	/**
	 * Set by SetCustomScaling. With a positive height, it makes BuildView2 resize the bitmap after
	 * loading.
	 */
	private boolean bCustomScaling = false;
	
	/**
	 * Passes a null context up and leaves imageLibrary null until BuildView2 or BuildHttpImageView
	 * fetches it.
	 */
	public DefinesImageView() {
		super(null);
	}
	
	public DefinesImageView(Context context, DefinesImageViewHandler handler) {
		super(context);
		imageViewHandler = handler;
		imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);	
	}

	public DefinesImageView(NorbeRaElement ep, Context c) {
		super(ep, c);
		imageLibrary = ApplicationData.Get(c).GetImageLibrary(c);
	}
	
	public void SetDimensions(int w, int h) {
		width = w;
		height = h;
	}
	
	public void SetScaleType(ImageView.ScaleType st) {
		scaleType = st;
	}
	
	/**
	 * When the view is built, scales the image to fit the screen width and
	 * the given height. A height of 0 leaves the image unscaled.
	 * @param height
	 */
	public void SetCustomScaling(int height) {
		// Reuses the height field, so BuildView2 also uses this value as the layout height before
		// ScaleImage resizes the bitmap.
		bCustomScaling = true;
		this.height = height;
	}
	
	public void SetMinimumHeight(int height) {
		minHeight = height;
	}

	public void SetMaximumHeight(int height) {
		maxHeight = height;
	}

	/**
	 * A string starting with http also becomes the URL that download callbacks match; any other
	 * string leaves url unchanged.
	 */
	public void SetImage(String s) {
		img = s;
		if( s.startsWith("http") ) {
			url = s;
		}
	}

	public void SetDefaultImgRes(int r) {
		defaultImgRes = r;
	}

	public void SetRounded(boolean val) {
		bRound = val;
	}

	/**
	 * Applies to the live view at once when it exists; otherwise the flag is kept for BuildView.
	 * INVISIBLE keeps the view's space in the layout.
	 */
	public void SetHidden(boolean val) {
		if( iv != null ) {
			if( val ) {
				iv.setVisibility(View.INVISIBLE);	// does not affect layout
			}
			else {
				iv.setVisibility(View.VISIBLE);
			}
		}
		else {
			hidden = val;
		}
	}

	/**
	 * Handles four cases. A downloaded item whose file exists is decoded and shown. A downloaded
	 * item whose file is missing is reset in the library and the default is shown. An item not yet
	 * downloaded shows the default and starts its download. An unknown URL shows the default,
	 * registers dlhandler (or this view when it is null) and is added to the library. Returns true
	 * in every case.
	 */
	public boolean BuildHttpImageView(Context context, String imgPath, ImageView currentIV, int defaultImgRes, DownloadLibraryHandler dlhandler, boolean bRound)
	{
		imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
		DownloadLibraryItem dli = imageLibrary.GetItem(imgPath);
		if( dli != null ) {
			// have the item
			if( dli.GetLocal() ) {
				// local
				File file = new File(dli.GetFilePath());
				// TODO: as long as we are on file exist, we're going to set the image. If we are not sure about the image,
				// we really need a way to validate it. That way, we can do a reset and download it again.
				if (file.exists() && !file.isDirectory()) {
					if( bRound ) {
						Bitmap bm = BitmapFactory.decodeFile(dli.GetFilePath());
						bm = EPUtility.getRoundedCornerBitmap(bm);
						currentIV.setImageBitmap(bm);
					}
					else {
						try {
							Resources res = context.getResources();
							BitmapDrawable bitmapDrawable = new BitmapDrawable(res, BitmapFactory.decodeFile(dli.GetFilePath()));
							// The intrinsic size is read before the target density changes, so it
							// reflects the density from res.
							int iw = bitmapDrawable.getIntrinsicWidth();
							int ih = bitmapDrawable.getIntrinsicHeight();
							if( NorbeRaActivity.bHighDensity ) {
								bitmapDrawable.setTargetDensity(DisplayMetrics.DENSITY_HIGH);	// 240
							} else {
								bitmapDrawable.setTargetDensity(DisplayMetrics.DENSITY_DEFAULT);	// 160
							}
							// Images wider than 320 are sized to the screen through
							// AdjustImageView, unless this view's scale type is CENTER_INSIDE.
							if( scaleType != ImageView.ScaleType.CENTER_INSIDE ) {
								if( iw > 320 ) {
									AdjustImageView(currentIV, iw, ih);
								}
		    				}
							currentIV.setImageDrawable(bitmapDrawable);
						} catch(java.lang.OutOfMemoryError e) {
							if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "setImageDrawable out of memory: " + e.getLocalizedMessage());
						} catch(Exception e) {
							if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "setImageDrawable exception: " + e.getLocalizedMessage());
						}
					}
					
				}
				else {
					// missing or invalid file: reset the item in the library
					imageLibrary.ResetItem(dli.GetURL());
					SetImageDefaultResource(defaultImgRes, currentIV);
				}
			}
			else {
				SetImageDefaultResource(defaultImgRes, currentIV);
				// The default image stays shown while the download runs; a false result from
				// Download is not acted on.
				if( false == dli.Download(context) ) {
					// error
				}
			}
		} else {
			// get it added somehow
			SetImageDefaultResource(defaultImgRes, currentIV);
			// With no dlhandler, this view is registered, and its DownloadLibraryUpdate matches
			// the finished URL against url.
			if( dlhandler == null ) {
				// no handler given: this view handles the updates
				imageLibrary.Register(this);
			}
			else {
				// the handler passed in
				imageLibrary.Register(dlhandler);
			}
			if (false == imageLibrary.AddItem(imgPath)) {
				if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "BuildView2: failure to add item - " + imgPath);
			}
		}
		
		return true;
	}

	/**
	 * Sets the image using the ImageReceiver for http images, otherwise the default
	 * image or a drawable resource.
	 * @param context
	 * @param imgPath
	 * @param currentIV
	 * @param defaultImgRes
	 * @param receiver
	 * @return
	 */
	public static boolean BuildReceiverImageView(Context context, String imgPath, ImageView currentIV, int defaultImgRes, ImageReceivedCallback receiver)
	{
		// Never changes, so the method returns true or throws.
		boolean bSuccess = true;

		// The empty check comes first, then http; anything else is looked up as a drawable name.
		if( imgPath.equals("") )
		{
			DefinesImageView.SetImageDefaultResourceStatic(defaultImgRes, currentIV);
		}
		else if( imgPath.startsWith("http") )
		{
			DefinesImageView.SetImageDefaultResourceStatic(defaultImgRes, currentIV);			// Set the default image
			try {
				// the receiver handles updating the image
				new ImageReceiver(imgPath, receiver, currentIV);
			}
			catch(Exception e) {
				// Any exception from creating the ImageReceiver is rethrown unchecked, so callers
				// never see a false result from this branch.
				throw new RuntimeException(e);
			}
		} else {
			int resID = ApplicationData.GetDrawableResource(imgPath, context);
			currentIV.setImageResource(resID);
		}

		return bSuccess;

	}
	
	/**
	 * Sets the image from a URL, a local file, a resource URN or a drawable name.
	 * @param context
	 * @param imgPath
	 * @param currentIV
	 * @param storeImages
	 * @param defaultImgRes
	 * @param receiver
	 * @param dlhandler
	 * @param bRound
	 * @return
	 */
	public boolean BuildImageView(Context context, String imgPath, ImageView currentIV, boolean storeImages, int defaultImgRes,
			ImageReceivedCallback receiver, DownloadLibraryHandler dlhandler, boolean bRound)
	{
		// Only the file-path branch can return false; the http branch returns BuildHttpImageView's
		// result, which is true.
		boolean bSuccess = true;
		
		if( storeImages ) 
		{
			// The http test comes before the slash test, so URLs, which contain slashes, never
			// reach the file branch.
			if( imgPath.startsWith("http") ) {
				bSuccess = BuildHttpImageView(context, imgPath, currentIV, defaultImgRes, dlhandler, bRound);
			}
			else if( imgPath.contains("/") ) {
				try {
					// THIS should now be a local file
				    Bitmap bmp = BitmapFactory.decodeFile(imgPath);
				    // decodeFile returns null when the file cannot be read as an image; the view
				    // then keeps whatever it showed.
				    if( bmp == null ) {
				    	return false;
				    }
					currentIV.getTag();
				    // Sizing is applied only to views whose tag is a DefinesImageView, as
				    // BuildView2 and BuildView set it.
				    DefinesImageView definesImageView = (DefinesImageView) currentIV.getTag();
					if( definesImageView != null) AdjustImageView(currentIV, bmp.getWidth(), bmp.getHeight());
				    currentIV.setImageBitmap(bmp);
				    currentIV.invalidate();
				    return true;
				} catch(java.lang.OutOfMemoryError e) {
					if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "OutOfMemoryError: " + e.getLocalizedMessage());
					Toast.makeText(context, "Out of Memory Error!", Toast.LENGTH_SHORT).show();
				} catch(Exception e) {
					if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "Exception: " + e.getLocalizedMessage());
				}
				// Reached only after a caught error, since the success path returns early.
				bSuccess = false;
			}
			else if (imgPath.startsWith("urn:norbera:all:file:res:")) {
					// For example, urn:norbera:all:file:res:logo splits into six parts and leaves
					// logo; any other part count keeps the whole string as the name.
					String[] imageArray = imgPath.split(":");
					if( imageArray.length == 6 ) {
						// get last element
						imgPath = imageArray[5];
					}
				// A zero id means no drawable has that name, so the image is looked up under the
				// assets images folder instead.
				int resID = ApplicationData.GetDrawableResourceWithOptions(imgPath, context, true);
				if (resID != 0) {
					currentIV.setImageResource(resID);
				} else {	// let's see if it is in assets
					String imagePath = "images/" + imgPath;
				    Bitmap bmp = ApplicationData.GetBitmapFromAssetImages(imagePath, context);
				    // A missing bitmap is only logged; no default image is set here.
					currentIV.getTag();
				    DefinesImageView definesImageView = (DefinesImageView) currentIV.getTag();
					if( bmp != null ) {
						if( definesImageView != null) AdjustImageView(currentIV, bmp.getWidth(), bmp.getHeight());
						currentIV.setImageBitmap(bmp);
					}
				    else {
				    	if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "Unable to set bmp, invalid");
				    	
				    }
				}
			}
			else if( !imgPath.equals("") ) {
				// A plain drawable name. SetImageDefaultResource skips a zero id, so an unknown
				// name only writes a log line.
				int resID = ApplicationData.GetDrawableResource(imgPath, context);
				SetImageDefaultResource(resID, currentIV);
			}
			else {
				SetImageDefaultResource(defaultImgRes, currentIV);
			}
		} else {
			// Without storeImages, the image bypasses the download library and goes through an
			// ImageReceiver.
			bSuccess = BuildReceiverImageView(context, imgPath, currentIV, defaultImgRes, receiver);
		}

		return bSuccess;
	}
	
	/**
	 * Sets LinearLayout params from the image size and the screen. With a known size, the view
	 * usually takes the full screen width and keeps the aspect ratio: a 640 by 320 image on a
	 * 480-wide screen gets 480 by 240. Below high density, an integer width-to-height quotient of
	 * 4 (640 by 160, but also 650 by 160) gives a banner box instead. That box is 600 by 150 on
	 * screens at least 600 wide, or screen width by a quarter of it on narrower ones.
	 */
	public static void AdjustImageView(ImageView iv, int orgWidth, int orgHeight) {
		if( (orgWidth > 0) && (orgHeight > 0) ) {
			 if( NorbeRaActivity.bHighDensity ) {
				 float scaleHeight = (float) (NorbeRaActivity.screenWidth * orgHeight) / orgWidth;
				 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(NorbeRaActivity.screenWidth, (int)scaleHeight);
				 iv.setLayoutParams(lp);
			 } else if( NorbeRaActivity.screenWidth >= 600 ) {
				if( (orgWidth / orgHeight) != 4 ) {
					float scaleHeight = (float) (NorbeRaActivity.screenWidth * orgHeight) / orgWidth;
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(NorbeRaActivity.screenWidth, (int)scaleHeight);
					iv.setLayoutParams(lp);
				}
				else {
					iv.setLayoutParams(new LinearLayout.LayoutParams(600, 150));
				}
			} 
			else if( NorbeRaActivity.screenWidth < 600 ) {
				if( (orgWidth / orgHeight) != 4 ) {
					float scaleHeight = (float) (NorbeRaActivity.screenWidth * orgHeight) / orgWidth;
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(NorbeRaActivity.screenWidth, (int)scaleHeight);
					iv.setLayoutParams(lp);
				}
				else {
				 iv.setLayoutParams(new LinearLayout.LayoutParams(NorbeRaActivity.screenWidth, NorbeRaActivity.screenWidth / 4));
			 }
			}
		}
		else {
			 if( NorbeRaActivity.bHighDensity ) {
				if( NorbeRaActivity.screenWidth >= 480 ) {
					iv.setLayoutParams(new LinearLayout.LayoutParams(480, 120));
				} else if( NorbeRaActivity.screenWidth < 480 ) {
					iv.setLayoutParams(new LinearLayout.LayoutParams(NorbeRaActivity.screenWidth, NorbeRaActivity.screenWidth / 4));
				} 
			 }
			 else {
				if( NorbeRaActivity.screenWidth >= 480 ) {
					iv.setLayoutParams(new LinearLayout.LayoutParams(480, 120));
				} else if( NorbeRaActivity.screenWidth < 480 ) {
					iv.setLayoutParams(new LinearLayout.LayoutParams(NorbeRaActivity.screenWidth, NorbeRaActivity.screenWidth / 4));
				} 
			}
		}
	}
	
	/**
	 * Creates the ImageView once and reuses it on later calls, tagging it with this object so the
	 * static helpers will resize it. Both sizes set give a fixed box; one size set fills the
	 * parent on the other axis; neither gives wrap width and parent height. The image is then
	 * loaded with this object as both receiver and download handler, and custom scaling runs last.
	 */
	public View BuildView2(Context context) {
		if( iv == null ) {
			iv = new ImageView(context);
			iv.setTag(this);
			iv.setBackgroundColor(Color.TRANSPARENT);
		}
		
		if( (width > 0) && (height > 0) ) {
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(width, height);
			iv.setLayoutParams(p);
		}
		else if( width > 0 ) {
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(p);
		}
		else if( height > 0 ) {
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			iv.setLayoutParams(p);
		}
		else {
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(p);
		}
		if( minHeight > 0 ) {
			iv.setMinimumHeight(minHeight);
		}
		
		if( maxHeight > 0 ) {
			iv.setMaxHeight(maxHeight);
		}
		
		// Fetched here because the no-argument constructor leaves imageLibrary null, and the
		// download callbacks and ImageLocal read it.
		imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
		if( !BuildImageView(context, img, iv, storeImages, defaultImgRes, this, this, bRound) ) {
			if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "BuildView2:BuildImageView Failed " + img);
		}
		
		// Must follow BuildImageView, because ScaleImage works on the drawable already on the
		// view.
		if( bCustomScaling && (height > 0)) {
			ScaleImage(iv, NorbeRaActivity.screenWidth, height);
		}
		
		return iv;
	}

	/**
	 * Resizes the shown bitmap by a single factor, the smaller of the width and height ratios, so
	 * it fits the container without distortion. For a 720 by 300 container and a 1000 by 500
	 * bitmap, xScale is 0.72 and yScale is 0.6, giving 600 by 300. The new size is written to
	 * width, height and the view's layout params; if resizing fails, the original image stays.
	 */
	private void ScaleImage(ImageView iv, int containerWidth, int containerHeight) {
        // Resize our image
        Drawable drawable = iv.getDrawable();
		if( drawable == null ) {
			if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "ScaleImage: drawable null");
		}
		else {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if( bitmap != null ) {
				int currWidth = bitmap.getWidth();
				int currHeight = bitmap.getHeight();
	
			    // Determine how much to scale the image.
				float scale;
				float xScale = (float) containerWidth / (float) currWidth;
				float yScale = (float) containerHeight / (float) currHeight;
			    if( xScale <= yScale ) {
			        scale = xScale;
			    } else {
			        scale = yScale;
			    }
			    // Create matrix for transformation.
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				Bitmap resizedBitmap = null;
		        try {
				    // Create the bitmap.
		        	resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, currWidth, currHeight, matrix, true);

		        } catch(java.lang.OutOfMemoryError e) {
		        	// if this fails, resizedBitmap == null
		        	if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "ScaleImage:OutOfMemoryError: " + e.getLocalizedMessage());
					Toast.makeText(context, "Out of Memory Error!", Toast.LENGTH_SHORT).show();
		        } catch(Exception e) {
		        	if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "ScaleImage:Exception: " + e.getLocalizedMessage());
		        }

		        // if we have a bitmap, display it
		        if( resizedBitmap != null ) {
					// Create a Drawable and place it in a ImageView
					Drawable result = new BitmapDrawable(resizedBitmap);
					width = resizedBitmap.getWidth();
					height = resizedBitmap.getHeight();
					iv.setImageDrawable(result);
					iv.setLayoutParams(new ViewGroup.LayoutParams(resizedBitmap.getWidth(), resizedBitmap.getHeight()));
		        }
			}
		}
	}
	
	/**
	 * A simpler build path without layout, sizing or download handling. An http string is only
	 * recorded in url and no image is set. A string with a slash is read from assets. Any other
	 * non-empty string is a drawable name, and only that branch applies hidden.
	 */
	@Override
	public View BuildView(Context context) {
		if( iv == null ) {
			iv = new ImageView(context);
			iv.setTag(this);
		}

		if( img.startsWith("http") ) {
			url = img;
		}
		else {
			if( img.contains("/") ) {
			    Bitmap bmp = ApplicationData.GetBitmapFromAssetImages(img, context);
			    iv.setImageBitmap(bmp);
			}
			else {
				if( !img.equals("") ) {
					int resID = ApplicationData.GetDrawableResource(img, context);
					iv.setImageResource(resID);
					if( hidden ) {
						iv.setVisibility(View.INVISIBLE);	// leaves space for the view but does not display it
					}
					else {
						iv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "No name specified for image");
				}
			}
		}
		return iv;
	}
	
	/**
	 * Treats 0 as no default: when the id is 0 or the view is null, nothing is set and only a log
	 * line is written. Errors, including out of memory, are caught and logged.
	 */
	protected void SetImageDefaultResource(int defaultImgRes, ImageView iv)
	{
		try {
			if( defaultImgRes != 0 ) {
				if( iv != null )
					iv.setImageResource(defaultImgRes);
				else {
					if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "SetImageDefaultResource:: ImageView is null");
				}
			} else {
				if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "SetImageDefaultResource:: Invalid ImageView");
			}
		} catch( java.lang.OutOfMemoryError e) {
			if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "SetImageDefaultResource:: Out of memory: " + e.getLocalizedMessage());
		} catch( Exception e) {
			if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "SetImageDefaultResource:: Exception: " + e.getLocalizedMessage());			
		}
	}

	/**
	 * Static version of SetImageDefaultResource, used by BuildReceiverImageView
	 * @param defaultImgRes
	 * @param iv
	 */
	public static void SetImageDefaultResourceStatic(int defaultImgRes, ImageView iv)
	{
		try {
			if( defaultImgRes != 0 ) {
				if( iv != null )
					iv.setImageResource(defaultImgRes);
				else {
					if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "SetImageDefaultResource:: ImageView is null");
				}
			} else {
				if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "SetImageDefaultResource:: Invalid ImageView");
			}
		} catch( java.lang.OutOfMemoryError e) {
			if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "SetImageDefaultResource:: Out of memory: " + e.getLocalizedMessage());
		} catch( Exception e) {
			if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "SetImageDefaultResource:: Exception: " + e.getLocalizedMessage());			
		}
	}


	/**
	 * Called with each URL the library reports as updated. When the URL is this view's url and its
	 * file cannot be shown, the default image comes back. The handler is told about this view's
	 * url whether or not the image was set.
	 */
	@Override
	public void DownloadLibraryUpdate(Context context, String updatedUrl) {
		if( !DownloadLibraryUpdate(url, updatedUrl, iv, imageLibrary, this) && updatedUrl.equals(url) ) {
			SetImageDefaultResource(defaultImgRes, iv);
		}
		if( imageViewHandler != null ) {
			// only notify for this view's own URL
			if( updatedUrl.equals(url) ) {
				if( ApplicationData.EP_DEBUG ) Log.i("DefinesImageView", "OnDefinesImageViewUpdate(" + updatedUrl + ")");
				imageViewHandler.OnDefinesImageViewUpdate(url);
			}
		}
	}

	@Override
	public void DownloadLibraryUpdateFailed(String updatedUrl, boolean bNoSpace) {
		// Shows the default image only when the failed URL is this view's url.
		DownloadLibraryUpdateFailed(url, updatedUrl, iv, defaultImgRes, imageLibrary, this);
	}
	
	@Override
	public void DownloadLibraryUpdatePercent(String url, int val) {
	}

	/**
	 * Util method for updating the image. May be called from the method above or externally.
	 * @param localUrl
	 * @param remoteUrl
	 * @param iv
	 * @param imageLibrary
	 * @param handler
	 */
	public static boolean DownloadLibraryUpdate(String localUrl, String remoteUrl, ImageView iv, DownloadLibrary imageLibrary, DownloadLibraryHandler handler)
	{
		// Acts only when the reported URL is the one this view shows, so a view does not take
		// another view's image. Returns true only after a drawable built from the library item's
		// file has been set.
		if( localUrl.equals(remoteUrl) ) {
			if( imageLibrary == null || iv == null ) {
				if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "Invalid imageLibrary in DownloadLibraryUpdate");
			}
			else {
				DownloadLibraryItem dli = imageLibrary.GetItem(localUrl);
				if( dli != null ) {
					try {
						File file = new File(dli.GetFilePath());
						// This existence check only logs; loading is still attempted, and a null
						// drawable covers a missing file.
						if (file.exists()) {
							if( ApplicationData.EP_DEBUG ) Log.i("DefinesImageView", "createFromPath: iv=" + iv + " path=" + dli.GetFilePath());
						}
						else {
							if( ApplicationData.EP_DEBUG ) Log.i("DefinesImageView", "image path does not exist: " + dli.GetFilePath());
						}
						// A path ending in a slash names a directory rather than an image file, so
						// it is skipped.
						if( !dli.GetFilePath().endsWith("/") ) {
								Drawable drw = Drawable.createFromPath(dli.GetFilePath());
								if( drw != null ) {
									int iw = drw.getIntrinsicWidth();
									int ih = drw.getIntrinsicHeight();
									DefinesImageView definesImageView = (DefinesImageView) iv.getTag();
									if( definesImageView != null) AdjustImageView(iv, iw, ih);
									iv.setImageDrawable(drw);
									return true;
								}
								else {
									if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "Unable to create drawable from path: " + dli.GetFilePath());
								}
						}
						else {
							if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "Unable to create drawable from dir path: " + dli.GetFilePath());
						}
					} catch(java.lang.OutOfMemoryError e) {
						if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "OutOfMemoryError: " + e.getLocalizedMessage());
					}
				}
				else {
					if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "Unable to retrieve item from library");
				}
			}
		}	// check URL match
		return false;
	}
	
	public static void DownloadLibraryUpdateFailed(String localUrl, String remoteUrl, ImageView iv, int defaultImgRes, DownloadLibrary imageLibrary, DownloadLibraryHandler handler)
	{
		// Same URL filter as DownloadLibraryUpdate; on a match the default is set, and a zero
		// default leaves the view unchanged.
		if( localUrl.equals(remoteUrl) ) {
			if( ApplicationData.EP_DEBUG ) Log.e("DefinesImageView", "DownloadLibraryUpdateFailed: " + localUrl);
			SetImageDefaultResourceStatic(defaultImgRes, iv);
		}
	}
	
	@Override
	public void DownloadLibraryAuthenticationError(String url) {
	}

	/**
	 * Delegates to the library, so imageLibrary must already have been fetched by a context
	 * constructor, BuildView2 or BuildHttpImageView.
	 */
	public boolean ImageLocal()
	{
		return imageLibrary.Local();
	}

	@Override
	public void DownloadLibraryPermissionError(String remoteFileName) {
	}

}
