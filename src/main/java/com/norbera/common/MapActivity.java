/*
 * Shows a map bitmap in a pinch-and-drag zoom view and drops an animated pin, with a shadow, onto
 * the place named by the launching intent's "location" extra. LoadMap resolves which map to show
 * and gets its bitmap from one of three sources: a bundled asset PNG, an already downloaded file,
 * or a background download that first shows a "Map Loading" placeholder and swaps in the real
 * image in DownloadLibraryUpdate. The map must load before the view tree is built, because that
 * tree embeds the zoom view LoadMap creates. The pin's map coordinates are turned into screen
 * pixels from the zoom state's zoom and pan and stored in finalPosX/finalPosY. SetPinPosition,
 * SetShadowPosition and the zoom buttons all read those fields. The single bmp field holds the
 * shown bitmap, and CleanupBmp recycles it before every replacement.
 */
package com.norbera.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norbera.common.Data.MapFilesData;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesBasicViewHandler;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.MapsXml;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;
import com.sonyericsson.zoom.BasicZoomControl;
import com.sonyericsson.zoom.ImageZoomView;
import com.sonyericsson.zoom.ImageZoomViewHandler;
import com.sonyericsson.zoom.LongPressZoomListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MapActivity extends NorbeRaActivity
								 implements DefinesBasicViewHandler, android.view.View.OnClickListener, DownloadLibraryHandler, ImageZoomViewHandler
{
	/**
	 * Lets the first onResume skip reloading, because BeforeActivityCreated has just loaded the
	 * map.
	 */
	private boolean		firstStartup = true;
	
    DefinesTitleButtonHeaderView 	resultsHeaderView;
	private DefinesBasicView 		definesBasicView = null;
	
	/**
	 * Resolved map path or URL; empty until LoadMap resolves it, and a value starting with "http"
	 * selects the download branch.
	 */
	protected String mapName = "";
	protected String mapNameLookup = "";
    /**
     * Key taken from the intent's "location" extra; used both to find the map in the maps XML and
     * to find the pin coordinates in the maps table.
     */
    private String location = "";
       
    /**
     * The only bitmap handed to the zoom view; every code path calls CleanupBmp before assigning a
     * new one here.
     */
    private Bitmap bmp = null;
    private Animation pinAnim = null;
    private Animation shadowAnim = null;
    /**
     * Gate for zoom buttons and for repositioning the pin on zoom changes; it becomes true when
     * the pin drop animation ends, or at once when there is no location.
     */
    private boolean animationFinished = false;
    /**
     * When true, adds on-screen markers: tinted pin and shadow backgrounds, a blue 10x10 box at
     * the computed pin point, and a 20x20 grid of red dots spaced 50 px apart.
     */
    private boolean enableMarkers = false;
    
    private LinearLayout pinLayout = null;
    private LinearLayout shadowLayout = null;
    
    /**
     * Single-element holders for the pin's coordinates in bitmap pixels, filled from the maps
     * table in Animate.
     */
    Integer[] pinX = new Integer[1];
    Integer[] pinY = new Integer[1];
    int newPinWidth = 0, newPinHeight = 0;
    int newShadowWidth = 0, newShadowHeight = 0;
    /**
     * Given in dp here; DefinesBasicViewItemView multiplies them by the display density and
     * overwrites them with pixel values, so a second pass would scale them again.
     */
    Integer pinWidth    = 45;
    Integer pinHeight   = 93;
    Integer shadowWidth = 123;
    Integer shadowHeight = 24;
    
    float scaleFactorX = 1.0f, scaleFactorY = 1.0f;
    /**
     * Zoom factors last read from the zoom state by the screen-position methods.
     */
    float mzX = 0.0f, mzY = 0.0f;
    float absPosPinX = 1.0f, absPosPinY = 1.0f;
    
    Integer pinStartPosX = -100, pinStartPosY = -100;
    Integer shadowStartPosX = -100, shadowStartPosY = -100;
    
    /**
     * Top-left of the pin in layout pixels, chosen so that the pin's bottom centre sits on the map
     * point; also the focus point for button zooms.
     */
    Integer finalPosX = 150, finalPosY = 150;
    /**
     * Offsets in dp, scaled to pixels with the pin sizes; the negative pin-tip Y offset is
     * subtracted, so it moves the drawn pin down.
     */
    Integer shadowOffsetX = 12, shadowOffsetY = -14;
    Integer pinTipOffsetX = 0, pinTipOffsetY = -12;
    
    /**
     * Pan as a fraction of the image; resetZoomState sets both to 0.5, which centres the view.
     */
    float mapPanX = 0.0f, mapPanY = 0.0f;
    /**
     * Bitmap size captured in Animate and reused by Update, so repositioning on zoom does not need
     * bmp.
     */
    float mBmpWidth = 0.0f; 
    float mBmpHeight = 0.0f;
    
    private ImageButton button1 = null;
	private ImageButton button2 = null;
	private ImageButton pin = null;
	private ImageView shadow = null;
    
	/**
	 * Root of the content view; once its measured width is nonzero, it replaces the display size
	 * in every position calculation.
	 */
	EPRelativeLayout relLayout = null;
	
	MapsData mapsData;
	
	private ImageZoomView mZoomView;
	private BasicZoomControl mZoomControl;
	private LongPressZoomListener mZoomListener;
	
	private DownloadLibrary imageLibrary = null;
	
	ImageView finalLocationImg;
	
    /**
     * Maps pinX from bitmap pixels to a view x coordinate. It finds the left edge of the visible
     * part of the bitmap and scales the distance from that edge by view pixels per bitmap pixel.
     * It also refreshes mzX, mzY, mapPanX and mapPanY, and it needs mZoomControl, which LoadMap
     * creates. Example: bitmap 1000 wide, view 500 wide, mzX 1, pan 0.5: the scale is 0.5, the
     * left edge is 500 - 500/1 = 0, and pinX 600 lands at 300.
     */
    private int GetPinScreenPosX(float bmp_width, float bmp_height)
    {
    	float w = bmp_width;
    	float h = bmp_height;
    	
    	Display display = getWindowManager().getDefaultDisplay(); 
    	
    	if (ApplicationData.EP_DEBUG)
    		Log.i("MapActivity", "ScreenPos: " + display.getWidth() + " " + display.getHeight());
    	    	    	
    	float w1 = display.getWidth(); 
    	float h1 = display.getHeight();
    	
    	// The display size includes space outside this layout, so the measured layout size is used
    	// once it is known.
    	if (relLayout != null && relLayout.width != 0)
    	{
    		w1 = relLayout.width;
    		h1 = relLayout.height;
    	}
    	
    	// Ratio of the image's aspect to the view's aspect; the zoom state uses it to split one
    	// zoom value into per-axis factors.
    	float aspectQuotient = (w/h) / (w1/h1);
    	mzX = mZoomControl.getZoomState().getZoomX(aspectQuotient);
    	mzY = mZoomControl.getZoomState().getZoomY(aspectQuotient);
    	
    	// View pixels per bitmap pixel on each axis at the current zoom.
    	float zX = (w1 * mzX / w);
    	float zY = (h1 * mzY / h);
    	
    	mapPanX = (float)mZoomControl.getZoomState().getPanX();
		mapPanY = (float)mZoomControl.getZoomState().getPanY();
		
		// These extents and the right and bottom edges below are computed only for the debug log.
		int mw = (int)(w1 * mzX);
		int mh = (int)(h1 * mzY);
		// The visible window is w1/zX bitmap pixels wide and centred at w*panX, so its left edge
		// lies half that width to the left of the centre.
		int x = (int)((w * mapPanX) - ((w1 / (2*zX))));
		int y = (int)((h * mapPanY) - ((h1 / (2*zY))));
		int x1 = x + (int)(w1 / zX);
		int y1 = y + (int)(h1 / zY);
    	
		if (ApplicationData.EP_DEBUG)
			Log.i("MapActivity", "Map Width/Height = " + mw + "/" + mh);
    	if (ApplicationData.EP_DEBUG)
    		Log.i("MapActivity", "Map Pan X/Y = " + mapPanX + "/" + mapPanY);
    	if (ApplicationData.EP_DEBUG)
    		Log.i("MapActivity", "Map Pos X/Y = " + x + "/" + y);
    	if (ApplicationData.EP_DEBUG)
    		Log.i("MapActivity", "Map Pos X/Y = " + x1 + "/" + y1);
    	if (ApplicationData.EP_DEBUG)
    		Log.i("MapActivity", "Map Dif X/Y = " + (x1 - x) + "/" + (y1 - y));
    	
    	// Algebraically equal to zX (mzX*w1/w), so the offset from the left edge is converted into
    	// view pixels.
    	float r = mzX / (w/w1);
    	int val = (int)((pinX[0] - x) * r);
   	
    	return val;
    }
    
    /**
     * Vertical counterpart of GetPinScreenPosX: it finds the top edge of the visible window and
     * scales the pin's offset from it by view pixels per bitmap pixel.
     */
    private int GetPinScreenPosY(float bmp_width, float bmp_height)
    {
    	float w = bmp_width;
    	float h = bmp_height;
    	
    	Display display = getWindowManager().getDefaultDisplay(); 
	    float w1 = display.getWidth(); 
    	float h1 = display.getHeight();
    	
    	if (relLayout != null && relLayout.width != 0)
    	{
    		w1 = relLayout.width;
    		h1 = relLayout.height;
    	}
    	
    	float aspectQuotient = (w/h) / (w1/h1);
    	mzX = mZoomControl.getZoomState().getZoomX(aspectQuotient);
    	mzY = mZoomControl.getZoomState().getZoomY(aspectQuotient);
    	
    	float zY = (h1 * mzY / h);
    	
    	mapPanX = (float)mZoomControl.getZoomState().getPanX();
		mapPanY = (float)mZoomControl.getZoomState().getPanY();
		
		int y = (int)((h * mapPanY) - ((h1 / (2*zY))));
    	
    	float r = mzY / (h/h1);
    	
    	int val = (int)((pinY[0] - y) * r);
    	
    	return val;
    }
   
    /**
     * Turns the pin's map point into screen pixels, then sets finalPosX/Y so the pin image's
     * horizontal centre and bottom edge meet that point. Example at density 2 (pin 90x186 px):
     * screen point (300, 200) gives finalPos (255, 14).
     */
    void CalculatePinFinalPos(float bmp_width, float bmp_height)
    {
    	if (ApplicationData.EP_DEBUG)
    		Log.i("MapActivity", "bmp : " + bmp_width + " " + bmp_height);
    	
    	int screenX = GetPinScreenPosX(bmp_width, bmp_height);
    	int screenY = GetPinScreenPosY(bmp_width, bmp_height);
    	
    	// Debug marker: a 10x10 box placed exactly at the computed screen point, for comparing
    	// with the drawn pin tip.
    	if (enableMarkers)
    	{
    		RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
    	  		    10,
    	  		    10);
    		
    		relLayoutParams.leftMargin = screenX;
    		relLayoutParams.topMargin = screenY;
    	  		
    		finalLocationImg.setLayoutParams(relLayoutParams);
    	}
    	    	
    	pinStartPosX = screenX - (pinWidth / 2);
    	pinStartPosY = -100;
    	finalPosX = screenX - (pinWidth / 2);
    	finalPosY = screenY - pinHeight;
    	
    	shadowStartPosX = 500;
    	shadowStartPosY = screenY - pinHeight;
    	
    	if (ApplicationData.EP_DEBUG)
    		Log.i("MapActivity", "   calcPosX: " + screenX);
    	if (ApplicationData.EP_DEBUG)
    		Log.i("MapActivity", "   calcPosY: " + screenY);
    	if (ApplicationData.EP_DEBUG)
    		Log.i("MapActivity", "   pinWidth: " + pinWidth);
    	if (ApplicationData.EP_DEBUG)
    		Log.i("MapActivity", "   pinHeight: " + pinHeight);
    	if (ApplicationData.EP_DEBUG)
    		Log.i("MapActivity", "   shadowOffX: " + shadowOffsetX);
    	if (ApplicationData.EP_DEBUG)
    		Log.i("MapActivity", "   shadowOffY: " + shadowOffsetY);
    	if (ApplicationData.EP_DEBUG)
    		Log.i("MapActivity", "   pinOffX: " + pinTipOffsetX);
    	if (ApplicationData.EP_DEBUG)
    		Log.i("MapActivity", "   pinOffY: " + pinTipOffsetY);
    	if (ApplicationData.EP_DEBUG)
    		Log.i("MapActivity", "   finalPosX: " + finalPosX);
    	if (ApplicationData.EP_DEBUG)
    		Log.i("MapActivity", "   finalPosY: " + finalPosY);
    }
    
    
    /**
     * Pin left margin; the X tip offset is 0 dp, so this equals finalPosX unless that offset
     * changes.
     */
    int GetPinXPosition()
    {
    	return finalPosX - pinTipOffsetX;
    }
    /**
     * Example at density 2: the tip offset is -24 px, so finalPosY 14 gives a top margin of 38.
     */
    int GetPinYPosition()
    {
    	return finalPosY - pinTipOffsetY;
    }
    int GetShadowXPosition()
    {
    	return (GetPinXPosition() + shadowOffsetX);
    }
    /**
     * Puts the shadow's bottom edge level with the pin's bottom edge, then applies the Y offset.
     * Example at density 2: 38 + (186 - 48) - 28 = 148.
     */
    int GetShadowYPosition()
    {
    	return (GetPinYPosition() + (pinHeight - shadowHeight) + shadowOffsetY);
    }
    
    /**
     * Fixes the pin at its final spot with fresh margin-based params; it runs when the drop
     * animation ends and on each zoom or pan update.
     */
    void SetPinPosition()
    {
		RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
		  		    RelativeLayout.LayoutParams.WRAP_CONTENT,
		  		    RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		relLayoutParams.leftMargin = GetPinXPosition();
		relLayoutParams.topMargin = GetPinYPosition();
		
		if (ApplicationData.EP_DEBUG)
		{
			Log.i("MapActivity", "Pin position: " + relLayoutParams.leftMargin + " " + relLayoutParams.topMargin);
		}
		
		pinLayout.setLayoutParams(relLayoutParams);
	}
    
    /**
     * Shadow counterpart of SetPinPosition, using the shadow getters.
     */
    void SetShadowPosition()
    {
    	RelativeLayout.LayoutParams relLayoutParams2 = new RelativeLayout.LayoutParams(
		  		    RelativeLayout.LayoutParams.WRAP_CONTENT,
		  		    RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		relLayoutParams2.leftMargin = GetShadowXPosition();
		relLayoutParams2.topMargin = GetShadowYPosition();
		
		shadowLayout.setLayoutParams(relLayoutParams2);
    }

    /**
     * Builds a white placeholder the same size as the real map, with a "Map Loading ..." caption.
     * Because of the matching size, the zoom state and pin maths behave as they will for the real
     * image. The old bitmap is recycled first, so if the allocation fails the method returns null
     * and shows an out-of-memory toast.
     */
    Bitmap CreateLoadingBitmap(int width, int height)
    {
    	try
    	{
    		CleanupBmp();
    		
    		// RGB_565 takes 2 bytes per pixel, half of ARGB_8888; an opaque placeholder needs no
    		// alpha.
    		bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    		Canvas canvas = new Canvas();
    		canvas.setBitmap(bmp);
    		Paint paint = new Paint();
	    	paint.setColor(Color.WHITE);
	    	// On a fresh canvas backed by this bitmap, the clip bounds cover the whole bitmap, so
	    	// the rectangle fills it white.
	    	Rect rect = canvas.getClipBounds();
	    	canvas.drawRect(rect, paint);
	    
	    	paint.setColor(Color.BLACK);
	    	paint.setTextSize(EPUtility.DP(40));
	    	canvas.drawText("Map Loading ...", 20, 80, paint);
    	}
    	catch(java.lang.OutOfMemoryError e) 
    	{ 
    		if (ApplicationData.EP_DEBUG)
    			Log.e("MapActivity", "OutOfMemoryError: "+e.getLocalizedMessage());
    		Toast.makeText(this, "Out of Memory Error!", Toast.LENGTH_SHORT).show();
    	}
    	catch(Exception e) 
    	{ 
    		if (ApplicationData.EP_DEBUG)
    			Log.e("MapActivity", "Exception: "+e.getLocalizedMessage());
    	}
    	
    	return bmp;
    }
    
    /**
     * Resolves the map, then obtains its bitmap. An explicit non-URL name is looked up in the maps
     * XML; failing that, the map for the location is used; if both are empty, the activity
     * finishes with result code 12. It then loads an asset, a cached download or a placeholder,
     * creates the zoom view once, and hands it the bitmap. It returns false, and finishes with
     * result 12, whenever no bitmap could be set.
     */
    public boolean LoadMap(String name)
    {
		Context context = getBaseContext();
		
		boolean result = true;
		
		MapFilesData mapFilesData = new MapFilesData();
    	// Fills mapFilesData for this name; its width and height later size the placeholder when a
    	// cached file has vanished.
    	MapFilesTable mapFilesTable = (MapFilesTable)ApplicationData.GetTable(this, "mapfiles");
		mapFilesTable.GetTableData(name, mapFilesData);
		
		if (!name.equals("") && !name.startsWith("http"))
		{
			if (ApplicationData.IsProof(this))
			{
				MapsXml mapsXml = ApplicationData.GetMapsXml(context);
				mapName = mapsXml.GetMapPath(name);
				mapNameLookup = name;
			}
			else
			{
				MapsXml mapsXml = ApplicationData.GetMapsXml(context);
				mapName = mapsXml.GetMapPath(name);
				mapNameLookup = name;
			}
		}
		
		// Fallback when no explicit map name resolved: pick the map that contains the requested
		// location.
		if (mapName.equals(""))
		{
			MapsXml mapsXml = ApplicationData.GetMapsXml(context);
			if (mapsXml != null)
			{
				mapName = mapsXml.FindMapNameForLocation(location);
			}
		}
		
		if (mapName.equals(""))
		{
			setResult(12);
			finish();
		}
		else if (mapName.startsWith("http"))
        {
        	imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
    		DownloadLibraryItem item = imageLibrary.GetItem(mapName);
    		// Nothing cached yet: show a placeholder sized from the XML, register for callbacks,
    		// and queue and start the download. If the XML gives no size, no bitmap is created
    		// here.
    		if (item == null || item.GetFilePath().equals(""))
    		{
    			Integer[] mapWidth = new Integer[1];
	    		Integer[] mapHeight = new Integer[1];
	    		MapsXml mapsXml = ApplicationData.GetMapsXml(context);
	    		boolean bFound = false;
	    		if (mapsXml != null)
	    		{
	    			// Size comes from the location's entry when there is a location, otherwise
	    			// from the map name's entry.
	    			if (location != null)
					{
	    				bFound = mapsXml.GetMapSizeFromLocation(location, mapWidth, mapHeight);
	    			}
	    			else
	    			{
	    				bFound = mapsXml.GetMapSizeFromMapName(mapName, mapWidth, mapHeight);
	    			}
	    		}
	    		if (bFound)
	    		{
	    			bmp = CreateLoadingBitmap(mapWidth[0].intValue(), mapHeight[0].intValue());
	    			imageLibrary.Register(this);
	    			imageLibrary.AddItem(mapName);
	    			imageLibrary.Download(context);
	    		}
	    	}
    		else
    		{
    			File file = new File(item.GetFilePath());
	    		// A cached file is on disk: decode it at full resolution (sample size 1) in place
	    		// of the current bitmap.
	    		if (file.exists() && file.isDirectory() == false)
	    		{
	    			try
	    			{
	    				Integer[] mapWidth = new Integer[1];
	    	    		Integer[] mapHeight = new Integer[1];
	    	    		MapsXml mapsXml = ApplicationData.GetMapsXml(context);
	    	    		boolean bFound = false;
	    	    		if (mapsXml != null)
	    	    		{
	    	    			if (location != null)
	    					{
	    	    				bFound = mapsXml.GetMapSizeFromLocation(location, mapWidth, mapHeight);
	    	    			}
	    	    			else
	    	    			{
	    	    				bFound = mapsXml.GetMapSizeFromMapName(mapName, mapWidth, mapHeight);
	    	    			}
	    	    		}
	    	    		if (bFound)
	    	    		{
	    	    			BitmapFactory.Options resample = new BitmapFactory.Options();
	    	    			resample.outWidth = (mapWidth[0]).intValue();
	    	    			resample.outHeight = (mapHeight[0]).intValue();
	    	    			resample.inDither = false;
	    	    			// Purgeable, input-shareable decoding lets the system drop the pixel
	    	    			// memory and re-decode on demand; the 32 KB array is the decoder's
	    	    			// scratch buffer.
	    	    			resample.inPurgeable = true;
	    	    			resample.inInputShareable = true;
	    	    			resample.inTempStorage = new byte[32 * 1024];
	    	    			resample.inSampleSize = 1;
	    	    			CleanupBmp();
	   						bmp = BitmapFactory.decodeFile(item.GetFilePath(), resample);
	   		    		}
	    			}
	    			catch(java.lang.OutOfMemoryError e) 
   		    		{ 
	    		    	if (ApplicationData.EP_DEBUG)
	    		    		Log.e("MapActivity", "OutOfMemoryError: "+e.getLocalizedMessage());
	    		    	Toast.makeText(this, "Out of Memory Error!", Toast.LENGTH_SHORT).show();
   		    		}
	   		    	catch(Exception e) 
   		    		{ 
	   		    		if (ApplicationData.EP_DEBUG)
	    		    		Log.e("MapActivity", "Exception: "+e.getLocalizedMessage());
   		    		}
	    		}
	    		else
	    		{
	    			imageLibrary.Register(this);
	    			imageLibrary.ResetItem(mapName);
	    			imageLibrary.GetItem(mapName);
	    			
	    			if (mapFilesTable.GetTableData(name, mapFilesData))
	    			{
	    				bmp = CreateLoadingBitmap(mapFilesData.GetWidth(), mapFilesData.GetHeight());
	    			}
	    			if (ApplicationData.EP_DEBUG)
	    				Log.i("MapActivity", "LoadMap: file does not exists - " + item.GetFilePath());
	    		}
    		}
        }
		else
		{
	    	// Asset map: the extension is stripped and a PNG with the same base name is loaded
	    	// from the event_images asset folder, so "park.jpg" loads "event_images/park.png".
	    	int idx = mapName.lastIndexOf('.');
	    	String baseName = mapName.substring(0, idx);
	    	
	    	if (!baseName.equals(""))
	    	{
	    		CleanupBmp();
	    		AssetManager asset = context.getAssets();
	    		try 
	    		{
	    			InputStream is = asset.open("event_images/"+baseName+".png");
	    			BitmapFactory.Options ops = new BitmapFactory.Options();
	    			ops.inDither = false;
	    			ops.inPurgeable = true;
	    			ops.inInputShareable = true;
	    			ops.inTempStorage = new byte[32 * 1024];
	    			bmp = BitmapFactory.decodeStream(is, null, ops);
	    			is.close();
	    			if (bmp == null && ApplicationData.EP_DEBUG)
						Log.e("EPUtility", "CreateBitampFromAssets: Unable to create bitmap");
	    		} 
	    		catch(java.lang.OutOfMemoryError e) 
	    		{ 
	    			if (ApplicationData.EP_DEBUG)
	    				Log.e("MapActivity", "OutOfMemoryError: "+e.getLocalizedMessage());
	    		} 
	    		catch(IOException e) 
	    		{ 
	    			if (ApplicationData.EP_DEBUG)
	    				Log.e("MapActivity", "IOException" + e.getLocalizedMessage());
	    		} 
	    		
	    		if (bmp == null && ApplicationData.EP_DEBUG)
					Log.i("DefinesImageView", "Unable to load map name: " + baseName);
	    	}
		}
		
		// The zoom view, its control and its touch listener are created only once per activity
		// instance; reloads from onResume reuse them and only swap the image.
		if (mZoomControl == null)
		{
	    	mZoomControl = new BasicZoomControl();
	    	mZoomView = new ImageZoomView(context, null);
	    	mZoomListener = new LongPressZoomListener(this);
	    	mZoomListener.setZoomControl(mZoomControl);
	    	mZoomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	    	mZoomView.setZoomState(mZoomControl.getZoomState());
	    	// Registers this activity so the zoom view calls Update whenever zoom or pan changes.
	    	mZoomView.SetImageZoomViewHandler(this);
	    	mZoomView.setOnTouchListener(mZoomListener);
	    	mZoomControl.setAspectQuotient(mZoomView.getAspectQuotient());
	    	// Starts each new zoom view centred and unzoomed.
	    	resetZoomState();
		}
		
		if (bmp != null)
		{
	    	mZoomView.setImage(bmp);
		}
		else
		{
			if (ApplicationData.EP_DEBUG)
				Log.e("MapActivity", "Unable to create map view from image: " + mapName);
			setResult(12);
			finish();
			result = false;
		}
		
		return result;
    }
	
	/**
	 * Every time the window gains focus, the pin drop replays, with the position recomputed from
	 * the current zoom state.
	 */
	@Override public void onWindowFocusChanged(boolean hasFocus) 
	{
	    super.onWindowFocusChanged(hasFocus);
	    Context context = getBaseContext();
	    if (hasFocus)
	    {
	    	Animate(context);
	    }
	}
	
	/**
	 * Stops download callbacks and cancels the transfer while paused, and frees the bitmap;
	 * onResume reloads the map.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (imageLibrary != null)
		{
			imageLibrary.UnRegister(this);
			imageLibrary.cancel();
		}
		CleanupBmp();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The first resume follows BeforeActivityCreated, which has already loaded the map, so
		// only later resumes reload it.
		if (firstStartup)
			firstStartup = false;
		else
		{
			if (!mapName.equals(""))
				LoadMap(mapName);
		}
		// Resumes download callbacks that onPause removed.
		if (imageLibrary != null)
		{
			imageLibrary.Register(this);
		}
	}
    
    /**
     * Computes the pin's final position and animates it over 2 seconds. The pin falls from 300 px
     * above its spot while the shadow slides in from 300 px to its right. It does nothing unless a
     * bitmap is shown and the location has coordinates in the maps table.
     */
    public void Animate(Context context)
    {
    	// Look up the pin coordinates for this location in the maps table
    	MapsTable mapsTable = (MapsTable)ApplicationData.GetTable(this, "maps");
    	boolean foundMapLocation = mapsTable.GetTableData(location, mapsData);
    	if (bmp != null && foundMapLocation)
    	{
    		pinX[0] = mapsData.GetMapX();
    		pinY[0] = mapsData.GetMapY();
    		    	    		
	    	// Calculate new pin position relative to map position
	    	mBmpWidth = bmp.getWidth();
	    	mBmpHeight = bmp.getHeight();
	    	CalculatePinFinalPos(mBmpWidth, mBmpHeight);
	    	
	    	int d = 2000;
	    	
	    	// Type 0 is an absolute pixel delta; the start and end X are equal, so the pin only
	    	// moves vertically, ending at its final top-left position.
	    	pinAnim = new TranslateAnimation(0, GetPinXPosition(), 0, GetPinXPosition(), 0, GetPinYPosition()-300, 0, GetPinYPosition());
	    	pinAnim.setDuration(d);
	    	
	    	Animation.AnimationListener listener = null;
	    	pinAnim.setInterpolator(new AccelerateDecelerateInterpolator());
	    		    	
	    	if (pinAnim != null)
	    	{
	    		listener = new Animation.AnimationListener()
		    	{
		    		public void onAnimationStart(Animation animation) 
		    		{
		    			
		    		}
		    		
		    		public void onAnimationRepeat(Animation animation)
		    		{
		    			
		    		}
		    		
		    		public void onAnimationEnd(Animation animation)
		    		{
		    			SetPinPosition();
		    			
		    			// Only the pin's animation opens the gate, so zoom clicks and Update
		    			// repositioning wait for the drop to finish.
		    			animationFinished = true;
		    		}
		    	};
		    	pinAnim.setAnimationListener(listener);
	    		pinLayout.startAnimation(pinAnim);
	    	}
	    	// Start and end Y are equal, so the shadow only slides horizontally, from 300 px right
	    	// of its target.
	    	shadowAnim = new TranslateAnimation(0, GetShadowXPosition() + 300, 0, GetShadowXPosition(), 0, GetShadowYPosition(), 0, GetShadowYPosition());
	    	shadowAnim.setDuration(d);
	    	shadowAnim.setInterpolator(new AccelerateDecelerateInterpolator());
	    	
	    	if (shadowAnim != null)
	    	{
	    		listener = new Animation.AnimationListener()
		    	{
		    		public void onAnimationStart(Animation animation) 
		    		{
		    			
		    		}
		    		
		    		public void onAnimationRepeat(Animation animation)
		    		{
		    			
		    		}
		    		
		    		public void onAnimationEnd(Animation animation)
		    		{
		    			SetShadowPosition();
		    		}
		    	};
		    	shadowAnim.setAnimationListener(listener);
	    		shadowLayout.startAnimation(shadowAnim);
	    	}
    	}
    }
    
	/**
	 * Reads the location extra, then loads the map. mapName is still empty here, so the map is
	 * resolved from the location, and a false return reports that no map could be shown.
	 */
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			location = (String)extras.getString("location");
			if (ApplicationData.EP_DEBUG)
				Log.i("MapActivity", "MapActivity: " + location);
		}
		
		mapsData = new MapsData();
		return LoadMap(mapName);
	}
	
	/**
	 * Pan 0.5/0.5 centres the image and zoom 1 fits it; notifyObservers pushes the new state to
	 * the observing zoom view.
	 */
	private void resetZoomState() 
	{
        mZoomControl.getZoomState().setPanX(0.5f);
        mZoomControl.getZoomState().setPanY(0.5f);
        mZoomControl.getZoomState().setZoom(1f);
        mZoomControl.getZoomState().notifyObservers();
    }
    
	/**
	 * Detaches the touch listener and zoom-state observers, so the zoom state no longer refers to
	 * the destroyed view.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		CleanupBmp();
		mZoomView.setOnTouchListener(null);
		mZoomControl.getZoomState().deleteObservers();
		mZoomView = null;
	}
	
	/**
	 * Builds the content: the zoom view, a bottom-right bar with minus and plus buttons, and, when
	 * there is a location, the pin and shadow layers. It scales the pin sizes and offsets from dp
	 * to pixels using the display density. It needs mZoomView, so it must run after LoadMap.
	 */
	public View DefinesBasicViewItemView()
	{		
		Context context = (Context)getBaseContext();

        relLayout = new EPRelativeLayout(context);
        relLayout.setBackgroundColor(Color.WHITE);
		
        LinearLayout horLayout = new LinearLayout(context);
        horLayout.setOrientation(LinearLayout.HORIZONTAL);
        horLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        horLayout.setGravity(Gravity.RIGHT);
        
        // +
	    button1 = new ImageButton(context);
        button1.setBackgroundColor(Color.TRANSPARENT);
        button1.setPadding(0, 0, 10, 0);
        // Drawables are looked up by resource name at runtime.
        int resId = ApplicationData.GetDrawableResource("btn_zoom_up", context);
        button1.setImageResource(resId);
        button1.setOnClickListener(this);
        
        // -
        button2 = new ImageButton(context);
        button2.setBackgroundColor(Color.TRANSPARENT);
        button2.setPadding(0, 0, 0, 0);
        resId = ApplicationData.GetDrawableResource("btn_zoom_down", context);
        button2.setImageResource(resId);
        button2.setOnClickListener(this);
        
        // With right gravity, adding minus first places it to the left of plus.
        horLayout.addView(button2);
        horLayout.addView(button1);
        
        if (location != null)
	    {
        	pinLayout = new LinearLayout(context);
        	pinLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        	
	        pin = new ImageButton(context);
	        if (enableMarkers)
	        	pin.setBackgroundColor(Color.parseColor("#55FF0000"));
	        else
	        	pin.setBackgroundColor(Color.TRANSPARENT);
	        
	        Display display = getWindowManager().getDefaultDisplay();  
	        DisplayMetrics outMetrics = new DisplayMetrics ();
	        display.getMetrics(outMetrics);
	     
	        if (ApplicationData.EP_DEBUG)
			{
				Log.i("MapActivity", "   Density: " + outMetrics.density);
			}
	        
	        // Example: 45 x 93 dp at density 2.0 becomes a 90 x 186 px pin.
	        newPinWidth = (int)(outMetrics.density * (int)pinWidth);
	        newPinHeight = (int)(outMetrics.density * (int)pinHeight);
	        pin.setLayoutParams(new ViewGroup.LayoutParams(newPinWidth, newPinHeight));
	        pinWidth = newPinWidth;
	        pinHeight = newPinHeight;
	        shadowOffsetX = (int)(outMetrics.density * (int)shadowOffsetX);
	        shadowOffsetY = (int)(outMetrics.density * (int)shadowOffsetY);
	        pinTipOffsetX = (int)(outMetrics.density * (int)pinTipOffsetX);
	        pinTipOffsetY = (int)(outMetrics.density * (int)pinTipOffsetY);
	        pin.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        
	        resId = ApplicationData.GetDrawableResource("ep_map_pin", context);
	        pin.setImageResource(resId);
	        pin.setOnClickListener(this);
	        
	        pinLayout.addView(pin);
	        
	        shadowLayout = new LinearLayout(context);
	        shadowLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        
	        shadow = new ImageView(context);
	        if (enableMarkers)
	        	shadow.setBackgroundColor(Color.parseColor("#5500FF00"));
	        else
	        	shadow.setBackgroundColor(Color.TRANSPARENT);
	        
	        newShadowWidth = (int)(outMetrics.density * (int)shadowWidth);
	        newShadowHeight = (int)(outMetrics.density * (int)shadowHeight);
	        shadowWidth = newShadowWidth;
	        shadowHeight = newShadowHeight;
	        shadow.setLayoutParams(new ViewGroup.LayoutParams(newShadowWidth, newShadowHeight));
	        shadow.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        
	        resId = ApplicationData.GetDrawableResource("ep_map_pin_shadow", context);
	        shadow.setImageResource(resId);
	        shadowLayout.addView(shadow);
        }
        
        LinearLayout verLayout = new LinearLayout(context);
        verLayout.setOrientation(LinearLayout.VERTICAL);
        verLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        verLayout.setGravity(Gravity.BOTTOM);
        verLayout.addView(horLayout);
	    
	    // Add the button bar after the zoom view so it is drawn on top of the map
        relLayout.addView(mZoomView);
        relLayout.addView(verLayout);
        if (location != null)
	    {
        	// Added after the zoom view and button bar, so the pin and shadow draw above both.
        	relLayout.addView(pinLayout);
            relLayout.addView(shadowLayout);
	    }
        else
        {
        	// Without a location there is no pin to animate, so the zoom buttons work at once.
        	animationFinished = true;
        }
        
        if (enableMarkers)
        {
        	finalLocationImg = new ImageView(context);
        	finalLocationImg.setBackgroundColor(Color.BLUE);
            relLayout.addView(finalLocationImg);
        }
        
    	if (enableMarkers)
    	{
    		// Debug grid of 10 px dots every 50 px, for checking screen coordinates against the
    		// computed pin point.
    		for (int x = 0; x < 20; x++)
    		{
    			for (int y = 0; y < 20; y++)
    			{
    				ImageView iv = new ImageView(context);
                	iv.setBackgroundColor(Color.RED);
                	
                	RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
                	  		    10,
                	  		    10);
                	
                	relLayoutParams.leftMargin = x*50;
                	relLayoutParams.topMargin = y*50;
                	
                	iv.setLayoutParams(relLayoutParams);
                    relLayout.addView(iv);
    			}
    		}
    	}
	    
		return relLayout; 
	}
	
	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}
	
	/**
	 * The id argument is not used; the hint always uses key "mapDidYouKnow" and local string 203.
	 */
	public void CallDidYouKnow(Context context, int didYouKnowId)
	{
		DidYouKnow(context, "mapDidYouKnow", EPLocal.GetString(203));
	}
	
 	protected boolean HasHandler()
	{
		return true;
	}

	/**
	 * With a non-empty location, wraps the given view in a vertical container headed by a title
	 * bar showing the location's map name; otherwise the view is returned unchanged. The cast
	 * requires the given view to be a DefinesBasicView.
	 */
	protected DefinesView SetHandler(DefinesView definesView)
	{
		DefinesView retView = definesView;
		
		Context context = (Context)this.getBaseContext();
		
		if (location.length() > 0)
		{
			DefinesLinearView containerView = new DefinesLinearView(context, false);
			retView = containerView;
			containerView.SetWidthWrap(false);
			
			MapsXml mapsXml = ApplicationData.GetMapsXml(context);
			String mapTitle = "";
			if (mapsXml != null)
			{
				mapTitle = mapsXml.GetMapNameFromLocation(location);
			}
			
			resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
			resultsHeaderView.SetTitle(mapTitle);
			containerView.AddDefinesView(resultsHeaderView, context);
			definesBasicView = (DefinesBasicView)definesView;
			definesBasicView.SetHandler(this);
			containerView.AddDefinesView(definesBasicView, context);
		}
		
		return retView;
	}
		
	/**
	 * A view tagged "HomeButton" is handled by the base activity. Other clicks work only after the
	 * pin animation: the buttons zoom in by 1.2 or out by 0.8 about the pin's top-left point,
	 * given as a fraction of the layout size. Example: finalPosX 255 in a 500 px layout gives
	 * 0.51. Tapping the pin does nothing.
	 */
	public void onClick(View v)
	{		
		if (v.getTag() != null && v.getTag().equals("HomeButton"))
		{
			super.onClick(v);
		}
		else
		{
			if (animationFinished)
			{
				Display display = getWindowManager().getDefaultDisplay(); 
		        float w1 = display.getWidth(); 
		    	float h1 = display.getHeight();
		    	
		    	if (relLayout != null && relLayout.width != 0)
		    	{
		    		w1 = relLayout.width;
		    		h1 = relLayout.height;
		    	}
		    	
		        if (v == button1)
		        {
	        		mZoomControl.zoom(1.2f, (float)finalPosX/(float)w1, (float)finalPosY/(float)h1);
	            }
		        else if (v == button2)
		        {
	        		mZoomControl.zoom(0.8f, (float)finalPosX/(float)w1, (float)finalPosY/(float)h1);
	            }
		        else if (v == pin)
		        {
		        }
		        
		        if (ApplicationData.EP_DEBUG)
		    		Log.i("MapActivity", "finalPosX = " + finalPosX + " finalPosY = " + finalPosY);
			}
		}
	}
    
    /**
     * Detaches drawables and gives the zoom view a 1x1 bitmap before recycling, so the view never
     * holds the recycled bitmap; the gc call is only a hint to the runtime.
     */
    private void CleanupBmp()
  	{
  		if (bmp != null)
  		{
  			EPUtility.UnbindDrawables(mZoomView);
  			mZoomView.setImage(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
  			bmp.recycle();
  			bmp = null;
  			System.gc();
  		}
  	}

	/**
	 * Download callbacks can arrive for any URL, so only the current map's URL is handled.
	 * Listening stops after the first match. The file is decoded at full size, replaces the
	 * placeholder, and the view is invalidated to redraw.
	 */
	public void DownloadLibraryUpdate(Context context, String url)
	{
		if (mapName.equals(url))
		{
			if (ApplicationData.EP_DEBUG)
				Log.e("DefinesImageView", "DownloadLibraryUpdate: " + url);
			imageLibrary.UnRegister(this);
			DownloadLibraryItem item = imageLibrary.GetItem(mapName);
			if (item != null)
			{
	    		try
	    		{
	    			Integer[] mapWidth = new Integer[1];
		    		Integer[] mapHeight = new Integer[1];
		    		MapsXml mapsXml = ApplicationData.GetMapsXml(this);
		    		boolean bFound = false;
		    		if (mapsXml != null)
		    		{
		    			if (location != null)
	    				{
		    				bFound = mapsXml.GetMapSizeFromLocation(location, mapWidth, mapHeight);
		    			}
		    			else
		    			{
		    				bFound = mapsXml.GetMapSizeFromMapName(mapName, mapWidth, mapHeight);
		    			}
		    		}
		    		if (bFound)
		    		{
		    			BitmapFactory.Options resample = new BitmapFactory.Options();
		    			resample.outWidth = (int) (mapWidth[0]).intValue();
		    			resample.outHeight = (int) (mapHeight[0]).intValue();                                    
		    			resample.inDither = false;
		    			resample.inPurgeable = true;
		    			resample.inInputShareable = true;
		    			resample.inTempStorage = new byte[32 * 1024];
		    			resample.inSampleSize = 1;
						if (ApplicationData.EP_DEBUG)
							Log.e("MapActivity", "pre-decode");
						CleanupBmp();
						bmp = BitmapFactory.decodeFile(item.GetFilePath(), resample);
						if (ApplicationData.EP_DEBUG)
							Log.e("MapActivity", "post-decode");
		    		}
	    		}
	    		catch(java.lang.OutOfMemoryError e) 
    	    	{ 
	    	    	if (ApplicationData.EP_DEBUG)
	    	    		Log.e("MapActivity", "OutOfMemoryError: "+e.getLocalizedMessage());
	    	    	Toast.makeText(this, "Out of Memory Error!", Toast.LENGTH_SHORT).show();
    	    	}
	    		if (bmp != null)
	    		{
	    			mZoomView.setImage(bmp);
	    			mZoomView.invalidate();
	    			
	    		}
	    		else
	    		{
	    			if (ApplicationData.EP_DEBUG)
	    				Log.e("MapActivity", "Unable to create map bitmap");
	    		}
			}
		}
	}

	/**
	 * Same URL filter as the success callback; stops listening and shows a toast naming the cause,
	 * either no space on the device or a connection failure.
	 */
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace)
	{
		if (mapName.equals(url))
		{
			if (ApplicationData.EP_DEBUG)
				Log.e("DefinesImageView", "DownloadLibraryUpdateFailed: " + mapName);
			
			imageLibrary.UnRegister(this);
			if (bNoSpace == true)
			{
				Toast.makeText(this, "Failed to download map, insufficient space on device!", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this, "Failed to download map, check your connection!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Download progress is not shown.
	 */
	public void DownloadLibraryUpdatePercent(String url, int percent)
	{
	}
	
	// ImageZoomViewHandler
    public void Update(float zoomX, float zoomY, float panX, float panY)
    {
    	if (animationFinished && location != null)
    	{
	    	CalculatePinFinalPos(mBmpWidth, mBmpHeight);
	    	SetPinPosition();
	    	SetShadowPosition();
    	}
    }
    
    /**
     * Permission and authentication errors from the download library are ignored, and no message
     * is shown for them.
     */
    public void DownloadLibraryPermissionError(String url)
	{
		
	}
    
    public void DownloadLibraryAuthenticationError(String url) {}
}
