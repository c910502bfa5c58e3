/*
 * Builds an ImageButton for a described element from an image name given through SetImage, which
 * must be called before either build method. A name starting with "http" is fetched through the
 * shared download library: a cached file is shown at once, otherwise the button registers as a
 * listener and DownloadLibraryUpdate sets the drawable when the file arrives. Other names load
 * from asset images or drawable resources. The hidden flag waits until a view exists.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norbera.common.ApplicationData;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryHandler;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Manifest.NorbeRaElement;

import java.io.File;

public class DefinesImageButton extends DefinesView implements DownloadLibraryHandler
{
	/**
	 * Starting with "http" means remote, containing "/" means an asset path, any other non-empty
	 * value is a drawable resource name.
	 */
	String img = "";
	ImageButton iv = null;
	DownloadLibrary imageLibrary = null;
	/**
	 * Stays empty until a download is requested; the callbacks compare against it so notifications
	 * for other URLs are ignored.
	 */
	String url = "";
	boolean hidden = false;
	
	public DefinesImageButton(Context context) {
		super(context);
	}

	public DefinesImageButton(NorbeRaElement elem, Context context) {
		super(elem, context);
	}

	public void SetImage( String image ) {
		img = image;
	}
	
	/**
	 * Before a view exists the flag is stored for BuildView to apply; afterwards visibility
	 * changes directly and the stored flag is left as is.
	 */
	public void SetHidden( boolean hide ) {
		if( iv != null ) {if( hide ) iv.setVisibility( View.INVISIBLE ); else iv.setVisibility( View.VISIBLE );}
		else hidden = hide;
	}
	
	public View BuildView2( Context context )
	{
		iv = new ImageButton( context );
		iv.setMaxHeight( 80 ); 
		iv.setAdjustViewBounds( true );
		iv.setScaleType( ImageView.ScaleType.FIT_CENTER);
		
		if( img.startsWith( "http" ) ) {
			imageLibrary = ApplicationData.Get( context ).GetImageLibrary( context );
			DownloadLibraryItem item = imageLibrary.GetItem( img );
			// An item whose file path is empty counts as not cached.
			if( item == null || item.GetFilePath().equals( "" ) ) {
				// Not cached yet: request the download and wait for the update callback
				url = img;
				imageLibrary.Register( this );
				imageLibrary.AddItem( img );
			}
			else {
				File file = new File( item.GetFilePath() );
				if( file.exists() && !file.isDirectory() )
				{
					try {
						// OutOfMemoryError is caught separately because it is an Error, not an
						// Exception; either way the button stays without an image.
						iv.setImageDrawable( Drawable.createFromPath( item.GetFilePath() ) );
					} catch( OutOfMemoryError err ) {
						if( ApplicationData.EP_DEBUG ) {Log.e("DefinesImageView", "setImageDrawable out of memory: " + err.getLocalizedMessage());}
					}
					catch ( Exception err ) {
                        if( ApplicationData.EP_DEBUG ) {Log.e("DefinesImageView", "setImageDrawable exception: " + err.getLocalizedMessage());}
					}
				}
				else {
					if( ApplicationData.EP_DEBUG ) {Log.i("DefinesImageView", "BuildView2: file does not exists - " + item.GetFilePath());}
				}
			}
		}
		else {
			int resID = ApplicationData.GetDrawableResource(img, context );
			iv.setImageResource( resID );
		}
		return( iv );
	}

	@Override
	public View BuildView(Context context) {
		iv = new ImageButton( context );
		iv.setBackgroundColor( Color.TRANSPARENT );
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		iv.setLayoutParams( params );
		if( !img.startsWith("http") ) {
			// For example "icons/a.png" loads from asset images, while "logo" resolves as a
			// drawable resource.
			if( img.contains( "/" ) ) {
				iv.setImageBitmap( ApplicationData.GetBitmapFromAssetImages( img, context ) );
				if( hidden )
					iv.setVisibility( View.INVISIBLE );
			}
			else if( !img.equals("") ) {
				int resID = ApplicationData.GetDrawableResource( img, context );
				iv.setImageResource( resID );
				if( hidden )
					iv.setVisibility( View.INVISIBLE );
				else
					iv.setVisibility( View.VISIBLE );
			}
			else {if (ApplicationData.EP_DEBUG) Log.e("DefinesImageView", "No name specified for image");}
		}
		return iv;
	}
	
	@Override
	public void DownloadLibraryUpdate(Context context, String url) {
		if (this.url.equals(url)) {
			if (ApplicationData.EP_DEBUG)
				Log.e("DefinesImageView", "DownloadLibraryUpdate: " + url);
			// Unregistering first means this button handles only one completion notice per
			// request.
			imageLibrary.UnRegister( this );
			DownloadLibraryItem item = imageLibrary.GetItem(this.url);
			// A null item leaves the button without an image.
			if (item != null)
				iv.setImageDrawable(Drawable.createFromPath(item.GetFilePath()));
		}
	}

	@Override
	public void DownloadLibraryUpdateFailed( String url, boolean bNoSpace )
	{
		if( this.url.equals( url ) ) {
			if( ApplicationData.EP_DEBUG ) {Log.e( "DefinesImageView", "DownloadLibraryUpdateFailed: " + this.url );}
		}
	}

	@Override
	public void DownloadLibraryAuthenticationError(String url) {
	}

    @Override
    public void DownloadLibraryPermissionError(String url) {
    }
    
	@Override
	public void DownloadLibraryUpdatePercent(String url, int percent) {
	}

}
