/*
 * Shows a user's profile screen with a header, a photo view and a one-row list that holds a
 * visibility toggle, and lets the signed-in user add or remove their own photo. Picking a photo
 * goes from a dialog to a camera or file-picker activity and back through onActivityResult. There
 * the image gets a local path, is turned upright from its EXIF orientation and is handed to
 * ImgurAsyncTask, which shrinks it, encodes it and posts it in the background. The URL that comes
 * back is stored in the user profile and queued on the shared download library, whose
 * DownloadLibraryUpdate callback refreshes the photo view once the file arrives. The activity
 * listens to that library only between onResume and onPause. The camera output path in photoFile
 * survives recreation through the saved instance state.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norbera.common.Data.UserData;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesProfileView;
import com.norbera.common.Defines.DefinesProfileViewHandler;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class UserProfileActivity 
	extends NorbeRaListActivity
	implements DefinesProfileViewHandler, DownloadLibraryHandler
{
    /**
     * Source flags passed to GetImageForImgur to choose between the camera and the file picker;
     * they are separate from the request codes below.
     */
    private static final int IMAGE_FROM_CAMERA = 10;
    private static final int IMAGE_FROM_FILE = 20;
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult to tell where
     * the returned image came from.
     */
    private static final int INTENT_GET_FILEPATH = 0;
    private static final int INTENT_TAKE_PICTURE = 1;
    /**
     * Shared background for the list and its single row, so the row blends with the list behind
     * it.
     */
    private static int BACKGROUND_COLOR = Color.parseColor("#E6E7E8");
    
    /**
     * Path the camera app writes its picture to; saved in onSaveInstanceState, restored in
     * BeforeActivityCreated and deleted in onDestroy.
     */
    private File photoFile = null;
    private UserTable userTable = null;
	
	private final String TAG = "UserProfileActivity";
	private UserData userData = new UserData();
	private String userid = "";
	/**
	 * Compared against image strings in OnDefinesProfileViewUpdate; within this class it is only
	 * ever set to the empty string.
	 */
	private String url = "";
  private String table = "";
	private DefinesProfileView profileView = null;
	private ImgurAsyncTask imgurAsyncTask = null;
	/**
	 * Kept as a field so VisibleSwitchPressed can read its checked state; it is null until the
	 * list row has been built.
	 */
	ToggleButton visibleToggle = null;
	
	@Override
	protected boolean BeforeActivityCreated(Bundle icicle) {
		// get user id for detail
		try {
			// If the extras are missing, the exception is caught and userid and table keep their
			// empty defaults, so the table lookup below runs with empty keys.
			Bundle bundle = getIntent().getExtras();
			userid = bundle.getString("userid");
      		if (bundle.getString("table") != null)
        		table = bundle.getString("table");
		}
		catch(Exception ex) {
			if (ApplicationData.EP_DEBUG)
				Log.e(TAG, "BeforeActivityCreated: " + ex.getLocalizedMessage());
		}
		// the camera app may have been taking a picture while this activity was recreated
		if (icicle != null && icicle.getString("photoFile") != null)
			photoFile = new File(icicle.getString("photoFile"));
		
		// Loads the shown user's record into userData; the image, names and visibility state are
		// all read from it later.
		userTable = (UserTable)ApplicationData.GetTable(this, table);
		userTable.GetTableData(userid, userData);
		String img = userData.GetImage();
		String first = userData.GetFirst();
		String last = userData.GetLast();
		
		url = "";

		// set image - allow camera or x button for adding/removing image
		profileView = new DefinesProfileView(this, this);
		// Shows the trash-can and camera foreground icon only when the profile belongs to the
		// signed-in user; SetCameraButtonImage does nothing for other users.
		profileView.SetStoreImages(this, true);
		profileView.SetIconImage(img);
		
		// set camera or x icon depending on whether or not user has a photo set to be used
		SetCameraButtonImage(img);
		
		profileView.SetParameters(first, last, "", "" );

    // use custom caption if enabled
    title = EPLocal.GetString(465);
    // The custom caption replaces the default title only when captions are enabled with the exact
    // string "true" and the user caption define is not empty.
    if(ApplicationData.GetDefine(this, "EP_ENABLE_CAPTIONS").equals("true") && ApplicationData.GetDefine(this, "EP_CAPTION_USER").length() > 0)
    {
      title = ApplicationData.GetDefine(this, "EP_CAPTION_USER");
    }
		return true;
	}

	// set camera/x icon depending on whether or not user has a photo set to be used
	public void SetCameraButtonImage(String img)
	{
		if(profileView != null)
		{
			// if no photo show camera, else show x
			if(IsMyProfile())
			{
				if(img.equals(""))
				{
					if(bHighDensity)
						profileView.SetForegroundDrawable("button_camera@2x");
					else
						profileView.SetForegroundDrawable("button_camera");
				}
				else
				{
					if(bHighDensity)
						profileView.SetForegroundDrawable("button_x@2x");	
					else
						profileView.SetForegroundDrawable("button_x");
				}
			}
		}
	}
	
	@Override
	protected DefinesView SetHandler(DefinesView view)
	{
		// Stacks header, profile view and list vertically in that order; the list fills the rest
		// of the screen.
		DefinesLinearView verLayout = new DefinesLinearView(this, false);
		verLayout.SetBackgroundColor(Color.DKGRAY);
		verLayout.SetWidthWrap(false);
		verLayout.SetHeightWrap(false);
		
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetTitle(title);
		
		expListView = new DefinesExpListView(this);
		expListView.SetHandler(this);
		expListView.SetBackgroundColor(BACKGROUND_COLOR);
		
		verLayout.AddDefinesView(resultsHeaderView, this);
		verLayout.AddDefinesView(profileView, this);
		verLayout.AddDefinesView(expListView, this);
		
		return verLayout;
	}

  @Override
  public View CreateGroupView(int iGroupPosition, boolean isExpanded) {
    return NorbeRaViewFactory.CreateGroupView(this, isExpanded);
  }

  @Override
  public View FillGroupView(int iGroupPosition, View v, boolean isExpanded) 
  {
    return NorbeRaViewFactory.FillGroupView(this, v, GetSectionTitle(iGroupPosition), isExpanded);
  }
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Registration lets this activity receive DownloadLibraryUpdate when the uploaded photo
		// finishes downloading; onPause undoes it so no callbacks arrive while the activity is in
		// the background.
		DownloadLibrary imageLibrary = (DownloadLibrary)ApplicationData.Get(this).GetImageLibrary(this);
		imageLibrary.Register(this);

    // show the filter state when filtering is enabled for speakers or members
    if ((table.equals("speakers") && ApplicationData.Get(this).EP_ENABLE_SPEAKERS_FILTERING)
    || (table.equals("members") && ApplicationData.Get(this).EP_ENABLE_MEMBERS_FILTERING))
    {
      // If none of the filters have been selected
      if( userTable.GetSelectorValue("metaid1").equals("")
        && userTable.GetSelectorValue("metaid2").equals(""))
      {
        if( resultsHeaderView != null)
          resultsHeaderView.SetImg(this, "menuab_filter_inv_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
      }
      else
      {
        if( resultsHeaderView != null)
          resultsHeaderView.SetImg(this, "menuab_filter_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
      }
    }

		// Rebuilds the list row so the toggle reflects any visibility state changed while the
		// activity was away.
		GetExpListViewAdapter().notifyDataSetChanged();	
	}

	@Override
	public void onPause()
	{
		super.onPause();
		DownloadLibrary imageLibrary = (DownloadLibrary)ApplicationData.Get(this).GetImageLibrary(this);
		imageLibrary.UnRegister(this);
	}

  public boolean NoteAdd(String value)
  {
    // Stores the note under the current table with key "note", passing the value both as the item
    // and as its stored content.
    return ApplicationData.GetUserProfile(this).Add(this, table, "note", value, "0", "store", value);

  }

  @Override
  public void OnDefinesProfileViewUpdateFailed(String url) {
    
  }

  public boolean IsMyProfile()
  {
    // True only when the shown user id matches the signed-in user's id; this gates both the photo
    // icon and photo clicks.
    return userid.equals(ApplicationData.GetUserProfile(this).GetMyId());
  }

	// Alert to ask users camera or files to grab file for use as their profile icon on imgur
	public void ImgurUploadOptionDialog()
	{
  		// Without a camera the dialog is skipped and the file picker opens directly.
  		if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
  		{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		
    		//message for alert
            builder.setMessage(EPLocal.GetString(466));

    		//take new photo
            builder.setPositiveButton(EPLocal.GetString(467), new DialogInterface.OnClickListener() 
            {
				public void onClick(DialogInterface dialog, int id) 
				{
					GetImageForImgur(IMAGE_FROM_CAMERA);
				}
    		});
    		//upload photo from sd card
            builder.setNeutralButton(EPLocal.GetString(468), new DialogInterface.OnClickListener() 
            {
			    public void onClick(DialogInterface dialog, int id) 
			    {
			    	GetImageForImgur(IMAGE_FROM_FILE);
			    }
    		});
    		//cancel
            builder.setNegativeButton(EPLocal.GetString(13), null);
    		AlertDialog alertDialog = builder.create();
    		alertDialog.show();
  		}
  		else
  		{
    		GetImageForImgur(IMAGE_FROM_FILE);
  		}
	}
	
	public void GetImageForImgur(int sourceFlag)
	{
		if(sourceFlag == IMAGE_FROM_FILE)
		{
    		Intent getFileIntent = new Intent();           
    		getFileIntent.setType("image/*");
    		getFileIntent.setAction(Intent.ACTION_GET_CONTENT);
    		startActivityForResult(Intent.createChooser(getFileIntent, EPLocal.GetString(466)), INTENT_GET_FILEPATH);
		}
  		else if(sourceFlag == IMAGE_FROM_CAMERA)
  		{
    		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    		try
    		{
	      		// createTempFile reserves a unique name, and deleting the file leaves just that
	      		// path for the camera app to write the full-size picture to.
	      		photoFile = File.createTempFile("tempImg", ".jpg", Environment.getExternalStorageDirectory());
	      		photoFile.delete();
	      		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
	      		// If creating the file fails, nothing is launched and only a debug log line is
	      		// written.
	      		startActivityForResult(takePictureIntent, INTENT_TAKE_PICTURE);
    		}
    		catch (Exception e)
    		{
    			if(ApplicationData.EP_DEBUG)
      				Log.i(TAG, "Can't create file to take picture.");
    		}
  		}		
	}
	
	// ask if user wants to remove image
	public void RemoveImageDialog()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    
    //message for alert
    builder.setMessage(EPLocal.GetString(464));

    //cancel
    builder.setNegativeButton(EPLocal.GetString(13), null);
    
    //remove img
    builder.setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() 
    {
      public void onClick(DialogInterface dialog, int id) 
      {
        // Removes the stored photo entry and clears the cached photo for the signed-in user, then
        // resets the view so the camera icon comes back.
        UserProfile up = ApplicationData.GetUserProfile(UserProfileActivity.this);
        
        up.Remove(UserProfileActivity.this, "user", "profile", "photo", "0");
        up.AddUserPhoto(up.GetMyId(), "");
        
        profileView.SetIconImage("");
		    SetCameraButtonImage("");
		    profileView.Refresh();
      }
    });
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
	}

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) 
  {
	  super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
    
	  // Only RESULT_OK is handled, so a cancelled picker or camera leaves the profile view
	  // unchanged and shows no progress indicator.
	  switch(resultCode)
    {
       case Activity.RESULT_OK:

           profileView.SetProgressVisible(true);
           String filePath = "";
           // Picker results are copied into the cache by GetFullPathFromURI; camera results are
           // already in photoFile, which the camera app wrote without returning data.
           if(imageReturnedIntent != null && requestCode == INTENT_GET_FILEPATH)//retrieving image from sd
           {
               Uri selectedImage = imageReturnedIntent.getData();
               filePath = GetFullPathFromURI(selectedImage);
           }
           else if(requestCode == INTENT_TAKE_PICTURE)//taking photo
           {
               filePath = photoFile.getPath();
           }


          // rotate image according to exif
          int rotation = getImageRotation(filePath);
          String rotatedFilePath = rotateImageFile(filePath, - rotation);
          // A new task is created for every result because an AsyncTask can only be executed once.
          imgurAsyncTask = new ImgurAsyncTask(rotatedFilePath);
          imgurAsyncTask.execute();

           break;   
    } 
}



/**
 * Helper method to get a real full path from the Uri that is
 * returned. This is because we are using the ACTION GET
 * CONTENT intent to get a resource that could come from a
 * number of Sources. So we have create a temporary file and
 * point to the path of that temporary file instead of the Uri.
 *
 * @param uri The uri that is returned from the File Select intent.
 *
 * @return The full path to the temporary file
 */
private String GetFullPathFromURI(Uri uri) 
{
    String file_path = null;
    
    // The cursor is used only to check that the Uri resolves to at least one row; the bytes are
    // then read through openInputStream.
    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
    if ( cursor.moveToFirst() )
    {

        File tempFile = null;
        InputStream is = null;
        OutputStream os = null;

      // copy selected file to a temporary file
      try
      {
          // The copy always gets a ".png" name whatever the real format, and ImgurAsyncTask later
          // picks PNG compression from that extension unless rotation rewrites the file as ".jpg".
          tempFile = File.createTempFile( "tmp", ".png", getCacheDir() );
          is = getContentResolver().openInputStream( uri );
          os = new FileOutputStream( tempFile );
          // Copies in 1 KB chunks until read returns -1 at end of stream.
          byte[] buffer = new byte[1024];
          int len;
          while( ( len = is.read( buffer ) ) != -1 )
          {
              os.write( buffer, 0, len );
          }
          os.flush();
      }
      catch ( FileNotFoundException fnfe )
      {
          if(ApplicationData.EP_DEBUG)
              Log.e(TAG, "File Not Found Exception:" + fnfe.getLocalizedMessage());
      }
      catch ( IOException ioe )
      {
          if(ApplicationData.EP_DEBUG)
              Log.e(TAG, "IOException: " + ioe.getLocalizedMessage());
      }
      finally
      {
          try
          {
              if (is != null)
                  is.close();
              if (os != null)
                  os.close();
          }
          catch ( IOException ioe )
          {
              if(ApplicationData.EP_DEBUG)
                  Log.e(TAG, "IOException " + ioe.getLocalizedMessage());
          }
      }
      // The path is returned even if copying failed part way, so the caller may get a partial or
      // empty file.
      file_path = tempFile.getAbsolutePath();
    }
    else
    {
        // When the query has no rows, file_path stays null and that is what is returned.
        if(ApplicationData.EP_DEBUG)
            Log.e(TAG, "Unable to move cursor");
    }
    
    return file_path;
}

	// store the uploaded photo url in the user profile and download it
	public void ImgurUploadSuccess(String newUrl)
	{
		// newUrl is null when the upload response had no "original" element, so nothing is stored.
		if(newUrl == null)
		{
			if(ApplicationData.EP_DEBUG)
				Log.e(TAG, "Unable to download user photo");
		}
		else
		{
			UserProfile up = ApplicationData.GetUserProfile(this);
			// Stores the new photo URL with permission in the profile, then updates the cached
			// photo for the signed-in user so later table reads return it.
			up.AddWithPerm(this, "disc", "user", "profile", "photo", "0", "store", newUrl);
			up.AddUserPhoto(ApplicationData.GetUserProfile(this).GetMyId(), newUrl);
			
			DownloadLibrary imgLib = ApplicationData.Get(this).GetImageLibrary(this);
			// Queues the image for download; when it finishes, DownloadLibraryUpdate matches the
			// path against the stored image and refreshes the view.
			if(imgLib != null && !imgLib.AddItem(newUrl))
			{
				if(ApplicationData.EP_DEBUG)
					Log.e(TAG, "Unable to download user photo: " + newUrl);
			}
			
			if(ApplicationData.EP_DEBUG)
				Log.i(TAG, "MyUserProfile image changed successfully.");
		}
	}

	public void ImgurUploadFailure()
	{
	}

/**
 * Runs the upload off the UI thread; newUrl and success are written in doInBackground and read in
 * onPostExecute on the UI thread.
 */
private class ImgurAsyncTask extends AsyncTask<Void, Void, Void>
{
  protected String newUrl;
  protected boolean success = false;
  protected String filePath;

  public ImgurAsyncTask(String filePath) {
      this.filePath = filePath;
  }

  @Override
  protected Void doInBackground(Void... params) {
    String xmlResponse = null;
    try
    {

      Bitmap bmp = BitmapFactory.decodeFile(filePath);

      if (bmp != null)
      {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        //compress our bitmap and store it in a ByteArrayOutputStream
        Bitmap.CompressFormat format;
        // The format comes from the file extension only. Any extension other than png, jpg or jpeg
        // ends the task with success false, so ImgurUploadFailure runs.
        if (filePath.toLowerCase().endsWith(".png"))
          format = Bitmap.CompressFormat.PNG;
        else if (filePath.toLowerCase().endsWith(".jpg")
        || filePath.toLowerCase().endsWith(".jpeg"))
          format = Bitmap.CompressFormat.JPEG;
        else
        {
          return null;
        }
        int MIN_HEIGHT = 150;
        int height = bmp.getHeight();
        int width = bmp.getWidth();
        int newHeight = MIN_HEIGHT;
        // Keeps the aspect ratio with integer math. For example, 3000 wide by 4000 high gives
        // newWidth = 150 * 3000 / 4000 = 112, so the result is 112 by 150.
        int newWidth = newHeight * width / height;
        // shrink photo to 150px in height
        Bitmap bmpScaled = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
        // Quality 20 makes the JPEG small; for PNG the quality value is ignored because the format
        // is lossless.
        if (bmpScaled.compress(format, 20, baos))
        {
          //create a byte array from our ByteArrayOutputStream
          byte[] byteArray = baos.toByteArray();

          //encode our byte as base64
          String data = Base64.encodeToString(byteArray, Base64.DEFAULT);

          //create a list and add the relevant information
          List<NameValuePair> nameValuePairs = new ArrayList<>(3);
          nameValuePairs.add(new BasicNameValuePair("image", data));
          nameValuePairs.add(new BasicNameValuePair("type", "base64"));
          nameValuePairs.add(new BasicNameValuePair("key","YOUR_IMGUR_API_KEY"));

          //set up an httpclient to use Apache's library
          DefaultHttpClient client = new DefaultHttpClient();

          //create a httppost and pass it the upload url
          String uploadUrl = ApplicationData.GetDefine(UserProfileActivity.this, "EP_IMGUR_UPLOAD_URL");
          // The upload endpoint comes from the EP_IMGUR_UPLOAD_URL define, with a built-in default
          // when that define is empty.
          HttpPost post = new HttpPost(uploadUrl.length() > 0 ? uploadUrl : "http://api.imgur.com/2/upload");

          //UrlEncodeFormEntity to pass in the information we collected earlier
          try
          {
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
          }
          catch (UnsupportedEncodingException e)
          {
            Log.e(TAG, "MalformedURLException: " + e.toString());
          }

          //fire off the post to imgur and store the result
          HttpResponse r = null;
          try
          {
            r = client.execute(post);
          }
          catch (ClientProtocolException e)
          {
            if (ApplicationData.EP_DEBUG)
              Log.e(TAG, "Client Protocol Exception: " + e.toString());
          }
          catch (IOException e)
          {
            if (ApplicationData.EP_DEBUG)
              Log.e(TAG, "IOException: " + e.toString());
          }

          //grab the values we're interested in from what imgur sends back
          try
          {
            xmlResponse = EntityUtils.toString(r.getEntity());
          }
          catch (ParseException e)
          {
            if (ApplicationData.EP_DEBUG)
              Log.e(TAG, "Parse Exception: " + e.toString());
          }
          catch (IOException e)
          {
            if (ApplicationData.EP_DEBUG)
              Log.e(TAG, "IOException: " + e.toString());
          }
          // success becomes true whenever a response body was read, even if it lacks the
          // "original" element; in that case newUrl is null and ImgurUploadSuccess only logs.
          if (xmlResponse != null)
          {
            newUrl = xmlElementValue(xmlResponse, "original");
            success = true;
          }
        }
        else
        {
          if (ApplicationData.EP_DEBUG)
            Log.e(TAG, "Unable to compress bitmap to ByteArrayOutputStream.");
          // unable to compress bitmap
        }

      }
      else
      {
        if (ApplicationData.EP_DEBUG)
          Log.e(TAG, "Unable to decode file to bitmap. Pathname was: '" + filePath + "'.");
      }

    }
    catch (OutOfMemoryError e) {
      if(ApplicationData.EP_DEBUG)
        Log.e(TAG, "OutOfMemoryError: " + e.getLocalizedMessage());
      runOnUiThread(new Runnable() {
        public void run() {
          Toast.makeText(UserProfileActivity.this, "Out of Memory Error!", Toast.LENGTH_SHORT).show();
        }
      });
    }
    catch ( Exception e )
    {
      if(ApplicationData.EP_DEBUG)
        Log.e(TAG, "Exception: " + e.getLocalizedMessage());
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {

    if (success)
      ImgurUploadSuccess(newUrl);
    else
      ImgurUploadFailure();
  }

}


/**
 * Reads one byte at a time through a buffer until end of stream, then decodes all bytes with the
 * platform default charset.
 */
public static String readInputStreamAsString(InputStream in)
    throws IOException {

    BufferedInputStream bi = new BufferedInputStream(in);
    ByteArrayOutputStream baf = new ByteArrayOutputStream();
    int current = 0;
    while ((current = bi.read()) != -1)
    {
        baf.write((byte) current);
    }
    return baf.toString();
}

	//grab value for the node we're interested in from xml
	private String xmlElementValue(String xml, String node )
	{		
		String result = null;
		if(xml.indexOf(node) >= 0)
		{			
			// Takes the first match of node as the start and the last match as the end. For
			// "<original>abc</original>", indexOf gives 1, so begin = 1 + 8 + 1 = 10; lastIndexOf
			// gives 15, so end = 13, and substring(10, 13) is "abc".
			int beginStr = xml.indexOf(node) + node.length() + 1;//+ 1 to skip the closing '>' of the opening tag
			int endStr = xml.lastIndexOf(node) - 2;//back 2 to skip '</'
			result = xml.substring(beginStr,endStr);
		}
	
		// Returns null when node does not occur anywhere in xml.
		return result;
	}

@Override
protected void onSaveInstanceState(Bundle outState)
{
    super.onSaveInstanceState(outState);
    // Saves the camera output path, because the activity may be destroyed and recreated while the
    // camera app is in front.
    if(photoFile != null)
        outState.putString("photoFile", photoFile.getPath());
}

//delete temp photo file once activity destroyed, but not when it is only recreated
@Override
public void onDestroy()
{
    super.onDestroy();
    // isChangingConfigurations is true during a rotation-style recreation, so the file survives
    // and the restored path still points to it.
    if(photoFile != null && !isChangingConfigurations())
        photoFile.delete();
}

	public void DownloadLibraryUpdate(Context ctx, String imgPath) 
	{
		// Reloads the user's record so a photo URL stored by ImgurUploadSuccess is seen; downloads
		// of other images do not match and are ignored.
		ApplicationData.GetTable(this, table).GetTableData(userid, userData);
		String img = userData.GetImage();
		
		// user profile
		if(imgPath.equals(img))
		{
	      // Showing the finished photo also hides the progress indicator that onActivityResult
	      // turned on.
	      profileView.SetScaleType(ImageView.ScaleType.CENTER_CROP);
	      profileView.SetProgressVisible(false);
	      profileView.SetIconImage(imgPath);
	      SetCameraButtonImage(imgPath);
	      profileView.Refresh();
		}
	}
	
	public void DownloadLibraryUpdatePercent(String strImage, int percent){}
	
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace){}
	
	// handlers for download library
    @Override
    public void DownloadLibraryAuthenticationError(String url) {
        
    }
    
    @Override
    public void DownloadLibraryPermissionError(String url) {
        
    }
    
    @Override
	protected int GetNumberOfSections()
	{
		// One section with one row; the row holds the visibility toggle.
		return 1;
	}
	
	@Override
	protected String GetSectionTitle(int groupPosition) 
    {
        // Only section 0 has a title, matching GetNumberOfSections returning 1.
        if(groupPosition == 0)
            return EPLocal.GetString(108);
        else
            return "";
	}	
	
	@Override
	protected int GetNumberOfRows(int section)
	{
		if(section == 0)
            return 1;
		else
            return 0;
	}
  
	/**
	 * Builds a fresh layout for group 0, child 0 on every call rather than reusing view; for any
	 * other position the passed view is returned as it is.
	 */
	public View DefinesExpListViewItemView(View view, int groupPosition, int childPosition, boolean isLastChild)
	{
		View v = view;
		
		boolean bCreate = false;
		
		if(bCreate == false)
		{
			if(groupPosition == 0)
			{
				if(childPosition == 0)
				{
					bCreate = true;
				}
			}
		}
	  
      	if(bCreate)
      	{
	      	int margin = EPUtility.DP(10);

  			LinearLayout layout = new LinearLayout(this);
  			v        = layout;
  			// Row layout: a heading text above a white horizontal bar that holds a label on the
  			// left and the toggle aligned right.
  			AbsListView.LayoutParams rParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
  			layout.setLayoutParams(rParams);
  			layout.setOrientation(LinearLayout.VERTICAL);
        	
  			layout.setBackgroundColor(BACKGROUND_COLOR);
      	
        	TextView textView = new TextView(this);
        	textView.setText(EPLocal.GetString(459));
        	textView.setTextColor(Color.DKGRAY);
        	textView.setTextSize(20.0f);
            textView.setBackgroundColor(BACKGROUND_COLOR);
            textView.setPadding(margin, margin, margin, margin);
            layout.addView(textView);
      	
            LinearLayout horLayout = new LinearLayout(this);
            rParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            horLayout.setLayoutParams(rParams);
            horLayout.setGravity(Gravity.CENTER_VERTICAL);
            horLayout.setBackgroundColor(Color.WHITE);
            layout.addView(horLayout);
      	
            TextView subText = new TextView(this);
            subText.setText(EPLocal.GetString(460));
            subText.setTextColor(Color.BLACK);
            subText.setTextSize(20.0f);
            subText.setPadding(margin, margin, margin, margin);
            subText.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            horLayout.addView(subText);
            
            LinearLayout switchLayout = new LinearLayout(this);
            rParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            switchLayout.setLayoutParams(rParams);
            switchLayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
            switchLayout.setPadding(margin, margin, margin, margin);
      	
            horLayout.addView(switchLayout);
      	
            visibleToggle = new ToggleButton(this);
            userTable = (UserTable)ApplicationData.GetTable(this, table);
            userTable.GetTableData(userid, userData);
            // The toggle is checked for any state except "hide", so an empty or unknown state
            // counts as visible.
            boolean state = (userData.GetState().equals("hide")) ? false : true;
            visibleToggle.setChecked(state);
      	
            visibleToggle.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) 
                {
            	    VisibleSwitchPressed();
                }
            });
      	
            switchLayout.addView(visibleToggle);
      	} 		
		
		return v;
	}
	
	/**
	 * Checked stores "avail", unchecked stores "hide", both in the cached user state and with
	 * permission in the profile; a null toggle is treated as unchecked.
	 */
	void VisibleSwitchPressed()
    {      	
      	UserProfile profile = ApplicationData.GetUserProfile(this);
      	if (visibleToggle != null && visibleToggle.isChecked()) 
      	{
      		profile.AddUserState(this, profile.GetMyId(), "avail");
      		profile.AddWithPerm(this, "disc", "user", "profile", "state", "0", "store", "avail");
      	} 
      	else 
      	{
      		profile.AddUserState(this, profile.GetMyId(), "hide");
      		profile.AddWithPerm(this, "disc", "user", "profile", "state", "0", "store", "hide");
      	}
    }

	
	@Override
	public void OnDefinesProfileViewUpdate(String strImg) 
	{
		// Reacts only when the updated image string equals url, which holds the empty string.
		if(this.url.equals(strImg))
		{		
			SetCameraButtonImage(strImg);
			profileView.Refresh();
		}
	}
	
	// CLICK PROFILE IMAGE
	public void OnDefinesProfileImageClick()
	{
		// Other users' profiles ignore clicks. On their own profile, users with no image (empty
		// after trimming) get the upload options and users with an image get the remove prompt.
		if(IsMyProfile())
		{
			// check if user has an image
			userTable = (UserTable)ApplicationData.GetTable(this, table);
			userTable.GetTableData(userid, userData);
			String image = userData.GetImage();
      
			// if none then allow for camera to upload image, else delete image
			if(image.trim().equals(""))
			{
				ImgurUploadOptionDialog();
			}
			else
			{
				RemoveImageDialog();
			}
		}
	}

	/*
    * Checks the orientation of the image. This is useful because some phone cameras record the jpeg with the orientation data in the EXIF header.
    * @param filePath String File Path on disk of the file to be checked
    * @return int Degrees of rotation, clockwise from the 0 point
    */
   public int getImageRotation(String filePath)
   {

      // Returns clockwise degrees for the four plain EXIF orientations; mirrored or transposed
      // values and unreadable files all give 0.
      ExifInterface exif = null;
      int exifRotation = 0;

      try
      {
         exif = new ExifInterface( filePath );
      }
      catch ( IOException e )
      {
         // file can't be read or isn't an image, so report no rotation
         LogUtil.e(TAG, "Error: Unable to get EXIF information");
         // An unreadable file or one with no EXIF data is treated as upright, so the rotation step
         // is skipped.
         return exifRotation;
      }

      // get actual rotation in degrees
      int exifOrientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );

      switch ( exifOrientation )
      {

         case ExifInterface.ORIENTATION_NORMAL:
            // leave rotation at 0
            LogUtil.i(TAG, "Image rotation: 0");
            exifRotation = 0;
            break;

         case ExifInterface.ORIENTATION_ROTATE_90:
            // rotate by 90 degrees
            LogUtil.i(TAG, "Image rotation: 90");
            exifRotation = 90;
            break;

         case ExifInterface.ORIENTATION_ROTATE_180:
            // rotate by 180 degrees
            LogUtil.i(TAG, "Image rotation: 180");
            exifRotation = 180;
            break;

         case ExifInterface.ORIENTATION_ROTATE_270:
            // rotate by 270 degrees
            LogUtil.i(TAG, "Image rotation: 270");
            exifRotation = 270;
            break;

         default:
            LogUtil.i(TAG, "Image rotation: 0");
            exifRotation = 0;
            break;
      }
      return exifRotation;
   }
   

   /**
    * Returns photopath unchanged when no rotation is needed or when writing fails; otherwise it
    * returns a new cache file holding the turned bitmap.
    */
   public String rotateImageFile(String photopath, int rotateByDegrees)
   {

      LogUtil.i(TAG, "Rotate image by degrees: " + rotateByDegrees);
      String resultFile = "";
      if (rotateByDegrees != 0)
      {
         BitmapFactory.Options options = new BitmapFactory.Options();
         // Turning off inScaled decodes at the file's own pixel size, with no screen density
         // scaling.
         options.inScaled = false;
         Matrix m = new Matrix();
         Bitmap bmp = BitmapFactory.decodeFile(photopath, options);
         // The argument is negated here, so the caller passes the negative of the wanted clockwise
         // turn; -90 becomes a 90-degree clockwise turn.
         m.postRotate(-rotateByDegrees);
         Bitmap rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);

         // write the rotated bitmap to a new temp file in the cache dir
         File tempfile = new File(getCacheDir(), "temp_"+String.valueOf(System.currentTimeMillis())+".jpg");

         try
         {
            FileOutputStream fOut = new FileOutputStream( tempfile );
            // Writes at quality 100 to keep full detail; the upload task compresses the image
            // again later.
            rotatedBmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            LogUtil.i(TAG, "Rotation successful");
            resultFile = tempfile.getAbsolutePath();
         }
         catch (FileNotFoundException fnfe)
         {
            resultFile = photopath;
            LogUtil.e(TAG, "FileNotFoundException: Could not access temp file");
         }
         catch (IOException ioe)
         {
            resultFile = photopath;
            LogUtil.e(TAG, "IOException: Could not access temp file");
         }

      }
      else
      {
         resultFile = photopath;
      }
      return resultFile;
   }
}
