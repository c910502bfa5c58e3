/*
 * Downloads a URL into a local folder on a background AsyncTask, or, with the handler-only
 * constructor, just checks that the URL exists. It reports the outcome to a UrlFileStoreHandler on
 * the UI thread. The constructors and setters fix the mode, target folder, naming scheme,
 * credentials, and POST and encryption flags, and loadData then starts a WorkerThread that reads
 * those outer fields. The worker picks a file name, hands the transfer to NetworkFile and stores
 * its code in the shared result field. onPostExecute then turns a result of 0 into UrlFileUpdate
 * and anything else into UrlFileUpdateFailed.
 */
package com.norbera.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norbera.common.Util.EPUtility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class UrlFileStore 
{
	/**
	 * Static, so every instance shares it: the worker passes NetworkFile the context from the most
	 * recently constructed UrlFileStore, not the one given to loadData.
	 */
	private static Context cntxt = null;
    private WorkerThread thread = null;
    /**
     * True for every constructor taking a Context; when false the worker only asks NetworkFile
     * whether the URL exists and downloads nothing.
     */
    private boolean store = false;
    /**
     * Written by the worker and read in onPostExecute; 0 means success, -1 is the starting value
     * of every run, and HTTP 401 is stored when the type probe is refused.
     */
    public int result = -1;
    protected boolean bEncrypt = false;
    protected boolean bPost = false;
    protected boolean bAuth = false;
    protected String user = "";
    protected String pass = "";
    protected UrlFileStoreHandler handler = null;
	protected NetworkFile.NetworkFileHandler networkFileHandler = null;
	protected String path = "";
	protected String name = "";
	protected String url = "";
	/**
	 * When true, the local name is the MD5 of the URL plus an extension, instead of the URL's last
	 * path segment.
	 */
	private boolean bMD5 = false;

    public interface UrlFileStoreHandler 
    {
       public void UrlFileUpdate( Context context, String URL, String Path, String Name );
       public void UrlFileUpdateFailed( Context context, String URL, int result );
    }
    
    public UrlFileStore( Context context, UrlFileStoreHandler handler )
    {
    	bPost = false;
    	this.handler = handler;
    	store = true;
    	cntxt = context;
    	// Unlike the other Context constructors, no trailing '/' is appended here, so the worker
    	// joins the file name directly to whatever GetLocalPath returns.
    	path = ApplicationData.GetLocalPath( context, "" );
    }

    public UrlFileStore( Context context )
    {
    	store = true;
    	cntxt = context;
    	path = ApplicationData.GetLocalPath( context, "" );
    }
    
	public UrlFileStore( Context context, UrlFileStoreHandler handler, boolean md5 )
    {
		bPost = false;
		bMD5 = md5;
		this.handler = handler;
    	store = true;
    	cntxt = context;
    	path = ApplicationData.GetLocalPath( context, "" );
    	path = path + "/";
    }
    
	public UrlFileStore( Context context, String Path, boolean md5 )
    {
		bPost = false;
		bMD5 = md5;
    	store = true;
		cntxt = context;
		path = Path;
    	// Normalizes the folder so that path+name forms a file path, e.g. "/data/files" becomes
    	// "/data/files/".
    	if( path.endsWith("/") == false )
    		path = path + "/";
    }
    
	public UrlFileStore( Context context, String Path )
    {
		bPost = false;
		bMD5 = true;        // File name is the MD5 of the URL
    	store = true;
		cntxt = context;
		path = Path;
    	if( path.endsWith("/") == false )
    		path = path + "/";
    }

    /**
     * Existence-check mode: with store false, the worker calls FileExistsOnNetwork, and path and
     * name stay empty.
     */
    public UrlFileStore( UrlFileStoreHandler handler )
    {
    	this.handler = handler;
    	store = false;
    }
    
	public void SetPost( boolean val )
	{
		bPost = val;
	}
	
	public void SetEncrypt( boolean val )
	{
		bEncrypt = val;
	}
	
	public void SetHandler( UrlFileStoreHandler handler )
	{
		this.handler = handler;
	}
	
	public void SetNetworkFileHandler( NetworkFile.NetworkFileHandler handler)
	{
		networkFileHandler = handler;
	}
	
	public void SetUsernamePassword( String username, String password )
	{
		user = username;
		pass = password;
	}
    
	public String GetURL()
	{
		return url;
	}

	public String GetPath()
	{
		return path;
	}
	
	public String GetName()
	{
		return name;
	}
	
	int GetResult()
	{
		return result;
	}
	
	/**
	 * cancel(true) allows the background thread to be interrupted; dropping the reference means a
	 * later loadData starts a fresh task.
	 */
	public void cancelLoad() 
	{
		if( thread != null )
		{
			thread.cancel(true);
			thread = null;
		}
	}
	
	/**
	 * Returns true once the task has been started, not when the download finishes; a null or empty
	 * URL, or an exception while starting, returns false and no handler callback is made.
	 */
	public boolean loadData( Context context, String URL, UrlFileStoreHandler handler ) 
	{
		url = URL;
		
        if( URL != null && URL.length() != 0 )
        {
            this.handler = handler;

            try
            {
            	// Replacing the reference does not cancel an earlier task that is still running;
            	// call cancelLoad first to stop it.
            	if( thread == null )
            		thread = new WorkerThread( context, URL, path );
            	else
            	{
					thread = null;
					thread = new WorkerThread( context, URL, path );
				}
			    // An AsyncTask can run only once, so each load needs a new WorkerThread;
			    // doInBackground runs on a background thread and onPostExecute on the UI thread.
			    thread.execute();
		        return true;
            }
            catch( Exception e )
            {
            	if( ApplicationData.EP_DEBUG )
            		Log.e( "UrlFileStore", "loadData:Exception" );
                e.printStackTrace();
            }
        	return false;
        }
        return false;
	}

	/**
	 * Same as the three-argument form, but saves into Path as given, with no trailing '/' added,
	 * and returns no start status.
	 */
	public void loadData( Context context, String URL, UrlFileStoreHandler handler, String Path ) 
	{
		url = URL;
		
        if( URL != null && URL.length() != 0 )
        {
            this.handler = handler;

            try
            {
            	if( thread == null )
            		thread = new WorkerThread( context, URL, Path );
            	else
            	{
					thread = null;
					thread = new WorkerThread( context, URL, Path );
				}
			    thread.execute();
            }
            catch( Exception e )
            {
            	if( ApplicationData.EP_DEBUG )
            		Log.e( "UrlFileStore", "loadData:Exception" );
                e.printStackTrace();
            }
        }
	}

	public void loadData( Context context, String URL, UrlFileStoreHandler handler, String Path, String Name ) 
	{
		url = URL;
		loadData( context, URL, handler, Path );
	}
	
    /**
     * Keeps its own url, path and name, which shadow the outer fields of the same names, so the
     * values passed to the handler belong to this task; result and the settings are still read
     * from the outer object.
     */
    private class WorkerThread extends AsyncTask<Void, Void, Void> 
    {
		String url = null;
		private String path = "";
		private String name = "";
		private Context context1 = null;
		
        @Override
        protected void onPreExecute() 
        {
       		if( ApplicationData.EP_DEBUG )
       			Log.d( "UrlFileStore:WorkerThread", "onPreExecute" );
        }

        public WorkerThread( Context context, String Url, String Path)
        {
     		if( ApplicationData.EP_DEBUG )
     			Log.d( "UrlFileStore", "Loading URL: " + Url );
     		url = Url;
     		path = Path;
     		context1 = context;
        }

        @Override
        protected Void doInBackground(Void... v) 
        {
       		if( ApplicationData.EP_DEBUG )
       			Log.d( "UrlFileStore:WorkerThread", "Running" );
       		
       		// Reset so that a leftover 0 from an earlier run cannot report success.
       		result = -1;
       		
       		if( store == true )
       		{
 	        	if( bMD5 == true )
	        	{
	        		String hash = EPUtility.MD5( url );
	        		String ext = "";
	        		
	        		// With no extension in the URL, a request is made first only to read the
	        		// Content-Type and choose one.
	        		if( EPUtility.GetURLExt( url ).equals( "" ) )
	        		{
		        		// Look for type
		        		try
		        		{
		        			DefaultHttpClient client = new DefaultHttpClient();
		        	        HttpGet httpConn = new HttpGet( url );
		        	        HttpResponse response = null;
		        	        
		        	        // For GET with a user, credentials are registered for the URL's host
		        	        // and port, defaulting to 443 for https and 80 otherwise, so the
		        	        // client can answer an authentication challenge.
		        	        if( user.length() > 0 && bPost == false )
		        	        {
		        				URL _url = new URL( url );
		        				HttpHost targetHost = null;
		        				if( url.startsWith("https") )
		        					targetHost = new HttpHost( _url.getAuthority(), 443, "https");
		        				else
		        					targetHost = new HttpHost( _url.getAuthority(), 80, "http");
		        				
		        				client.getCredentialsProvider().setCredentials(
		        					new AuthScope( _url.getHost(), _url.getPort() != -1 ? _url.getPort() : targetHost.getPort() ), 
		        					new UsernamePasswordCredentials( user, pass ) );
		        	        }
		        	        else if( user.length() > 0 && bPost == true )
		        	        {
		        	        	HttpPost httpost = new HttpPost( url );
		                        List<NameValuePair> nvps = new ArrayList <NameValuePair>();
		                        nvps.add(new BasicNameValuePair( "username", user ));
		                        nvps.add(new BasicNameValuePair( "password", pass ));
		                        httpost.setEntity( new UrlEncodedFormEntity( nvps, "UTF-8"));
		                        response = client.execute( httpost );
		        	        }

		        	        if( bPost == false )
		        	        	response = client.execute( httpConn );		// Get Header
		        	        
		                    int responseCode = response.getStatusLine().getStatusCode();
		                    String contentType = "";

		                    Header[] h = response.getHeaders( "Content-Type" );
		                    if( h.length > 0 )
		                    	contentType = h[0].getValue();

		                    if( responseCode == HttpURLConnection.HTTP_OK )
		            		{
			    				// Example: "image/jpeg" splits into ["image", "jpeg"], giving ext
			    				// "jpg". The final else binds to the inner chain, so it runs only
			    				// when the subtype matches none of the listed ones.
			    				String[] type = contentType.split( "/" );
			    				if( type.length > 1 )
			    					if( type[1].equals( "jpeg" ) || type[1].equals( "jpg" ) )
	        					    	ext = "jpg";
			    					else if( type[1].equals( "png" ) )
					    		    	ext = "png";
				    				else if( type[1].equals( "opf" ) )
						    			ext = "opf";
				    				else if( type[1].equals( "gif" ) )
				    					ext = "gif";
				    				else if( type[1].equals( "html" ) )
				    					ext = "html";
				    				else if( type[1].equals( "pdf" ))
				    					ext = "pdf";
				    				else if( type[1].equals( "xml" ))
				    					ext = "xml";
			    				else
			    				{
			    					//expected atom files to have Content-Type: application/atom+xml;charset=UTF-8
			    					String[] typeSections = type[1].split( ";" );
			    					// Example: "application/atom+xml;charset=UTF-8" gives type[1]
			    					// "atom+xml;charset=UTF-8", which splits into "atom+xml" and
			    					// "charset=UTF-8", so ext becomes "xml"; both parts are
			    					// trimmed and lower-cased before comparing.
			    					if( typeSections.length == 2)
									{
										if( typeSections[0].trim().toLowerCase(Locale.US).equals("atom+xml") 
												&&
												typeSections[1].trim().toLowerCase(Locale.US).equals("charset=utf-8"))
										{
											if( ApplicationData.EP_DEBUG )
												Log.i("UrlFileStore", "Detected atom+xml");
											ext = "xml";
										}
										else if( typeSections[0].trim().toLowerCase(Locale.US).equals("text/html") 
												&&
												typeSections[1].trim().toLowerCase(Locale.US).equals("charset=utf-8"))
										{
											if( ApplicationData.EP_DEBUG )
												Log.i("UrlFileStore", "Detected text/html");
											ext = "xml";
										}
										else if( typeSections[0].trim().toLowerCase(Locale.US).equals("html") 
												&&
												typeSections[1].trim().toLowerCase(Locale.US).equals("charset=utf-8"))
										{
											if( ApplicationData.EP_DEBUG )
												Log.i("UrlFileStore", "Detected html");
											ext = "xml";
										}
		
									}
			    				}
		            		}
		                    else if( responseCode == HttpURLConnection.HTTP_UNAUTHORIZED )
		            		{
				            	// Any other non-200 status leaves result at -1.
				            	result = HttpURLConnection.HTTP_UNAUTHORIZED;
		            		}
	
		        		}
	        			catch( IllegalStateException e )
	        			{
	                		// Failures of the probe are only logged, and ext then stays empty.
	                		if( ApplicationData.EP_DEBUG )
	                			Log.e( "UrlFileStore", "IllegalStateException: " + e.getLocalizedMessage() );
	        			}
		        		catch( IllegalArgumentException e )
		        		{
		            		if( ApplicationData.EP_DEBUG )
		            			Log.e( "UrlFileStore", "IllegalArgumentException: " + e.getLocalizedMessage() );
		        		}
		        		catch( MalformedURLException e )
		        		{
		            		if( ApplicationData.EP_DEBUG )
		            			Log.e( "UrlFileStore", "MalformedURLException: " + e.getLocalizedMessage() );
		        		}
		        		catch( IOException e )
		        		{
		            		if( ApplicationData.EP_DEBUG )
		            			Log.e( "UrlFileStore", "IOException: " + e.getLocalizedMessage() );
		        		}
		        		catch( Exception e )
		        		{
		            		if( ApplicationData.EP_DEBUG )
		            			Log.e( "UrlFileStore", "Exception: " + e.getLocalizedMessage() );
	
		        		}
	                    
	                    // If no extension was found, nothing is downloaded and result stays -1 or
	                    // 401, so the handler gets UrlFileUpdateFailed.
	                    if( ext.equals( "" ) == false )
	                    {
							name = hash + "." + ext;
	
							NetworkFile networkFile = new NetworkFile();
							
		                    // The longer overload is used only when a user name was set; it passes
		                    // the credentials and the POST flag on to NetworkFile.
		                    if( user.length() > 0 )
								result = networkFile.ReadFileFromNetwork( url, path+name, cntxt, bEncrypt, user, pass, bPost, networkFileHandler );
					        else
					        	result = networkFile.ReadFileFromNetwork( url, path+name, cntxt, bEncrypt, networkFileHandler );

		    				if( result == 0 && ApplicationData.EP_DEBUG )
		    	       			Log.i( "UrlFileStore", "Writing file to: " + path+name );
	                    }
	        		}
	        		else
        			{
        				// The name becomes the hash, a dot and whatever GetURLExt returned for the
        				// URL.
        				ext = EPUtility.GetURLExt( url );
						name = hash+"."+ext;

						NetworkFile networkFile = new NetworkFile();
						
						if( user.length() > 0 )
							result = networkFile.ReadFileFromNetwork( url, path+name, cntxt, bEncrypt, user, pass, bPost, networkFileHandler );
						else
				        	result = networkFile.ReadFileFromNetwork( url, path+name, cntxt, bEncrypt, networkFileHandler );

						if( result == 0 && ApplicationData.EP_DEBUG )
			       			Log.i( "UrlFileStore", "Writing file to: " + path+name );
        			}
	        	}
	        	else
	        	{
		        	String[] values = url.split( "/" );
		    		
		    		if( values.length > 1 )
		    			name = values[values.length-1]; 
		
					NetworkFile networkFile = new NetworkFile();
					
					if( user.length() > 0 )
						result = networkFile.ReadFileFromNetwork( url, path+name, cntxt, bEncrypt, user, pass, bPost, networkFileHandler );
					else
			        	result = networkFile.ReadFileFromNetwork( url, path+name, cntxt, bEncrypt, networkFileHandler );

					if( result == 0 && ApplicationData.EP_DEBUG )
		       			Log.i( "UrlFileStore", "Writing file to: " + path+name );
	        	}
       		}
       		else
       		{
				NetworkFile networkFile = new NetworkFile();
	        	// Per the note on this call, 0 means the URL exists, which onPostExecute reports
	        	// through UrlFileUpdate with this task's path and an empty name.
	        	result = networkFile.FileExistsOnNetwork( url );				// Returns 0 if exists
       		}

        	return null;
        }
		
        @Override
        protected void onPostExecute(Void v) 
        {
       		if( ApplicationData.EP_DEBUG )
       			Log.d( "UrlFileStore:WorkerThread", "onPostExecute" );
       		
       		if( ApplicationData.EP_DEBUG )
       			Log.d( "UrlFileStore:WorkerThread", "handler = " + handler );
       		
        	// handler is the outer field, so whichever handler was set last by loadData or
        	// SetHandler receives the result; with none set, the outcome is dropped.
        	if( handler != null )
        	{
            	if( result == 0 )
            	{
                	handler.UrlFileUpdate( context1, url, path, name );
            	}
                else
                {
                	handler.UrlFileUpdateFailed( context1, url, result );
                }
        	}
       		
            // Called after the callbacks, when the task has already finished its work.
            super.cancel(true);
        }
    }
}
