/*
 * Opens an HTTP GET with Apache HttpClient, optionally with basic auth, and hands the open
 * response body back to the caller through the first slot of an InputStream array instead of
 * saving it. Status codes map to the same int codes as NetworkFile, and the login kept in fields
 * persists across calls until a non-empty user replaces it. The address is sent as given, with no
 * percent escaping.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkStream {
	public static final int SUCCESS = 0;
	public static final int ERROR = -1;
	public static final int IO_EXCEPTION = -2;
	public static final int DOES_NOT_EXIST = -3;
	public static final int MALFORMED_URL = -4;
	public static final int OUT_OF_MEMORY = -5;
	public static final int EXCEPTION = -6;
	public static final int FILE_INVALID = -7;
	public static final int AUTHENTICATION_ERROR = 401;
    public static final int PERMISSION_ERROR = 403;
	
	/**
	 * Login shared by later requests on this instance; an empty user sends no credentials.
	 */
	private String user="";
	private String pass="";

	public void SetAuthentication(String u,String p) {
		user=u;
		pass=p;
	}
	
    private static final int IO_BUFFER_SIZE = 4 * 1024;
    
    /**
     * Existence probe: runs the request with a one-slot array, then closes any stream it received
     * so the response body is not left open, and returns the request's code.
     */
    public int FileExistsOnNetwork(String address) {
    	InputStream[] is = new InputStream[1];
    	int iRet = ReadStreamFromNetwork(address, is, null);
    	if(is[0] != null){
    		try { is[0].close(); } catch(IOException e) { }
    	}
    	return iRet;
    }
    
    /**
     * Passes an empty u and p, so whatever login is stored on the instance is used.
     */
    public int ReadStreamFromNetwork(String address, InputStream[] is,Context context) {
    	return ReadStreamFromNetwork(address, context, is, "","");
    }	  
    
    /**
     * On 200 the caller owns is[0] and must close it; on any other status is[0] is left untouched.
     * Only a non-empty u replaces the stored login.
     */
    public int ReadStreamFromNetwork(String address,Context context, InputStream[] is, String u, String p) {
    	int iRet=0;
    	
        if(u.length() > 0){
        	user = u;
        	pass = p;
        }

        // With both context and is null there is no slot to return a stream in, so 0 is returned
        // without sending a request.
        if(context == null && is == null) return iRet;
    	
        try{
        	HttpParams httpParameters = new BasicHttpParams();
        	// Set the timeout in milliseconds until a connection is established.
        	int timeoutConnection = 5000;  // 5 seconds
        	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
      
        	HttpClient client = new DefaultHttpClient(httpParameters);
            HttpGet httpConn = new HttpGet(address);

                        	
            // Credentials are scoped to the host and its explicit port, or to 443 for an https
            // address and 80 otherwise.
            if(user.length() > 0){
                 URL url = new URL(address);
                            		
                 HttpHost targetHost;
                 if(address.startsWith("https"))
                	 targetHost = new HttpHost(url.getAuthority(), 443, "https");
                 else
                	 targetHost = new HttpHost(url.getAuthority(), 80, "http");
                 ((AbstractHttpClient) client).getCredentialsProvider().setCredentials(
                         new AuthScope(url.getHost(), url.getPort() != -1 ? url.getPort() : targetHost.getPort()),
                         new UsernamePasswordCredentials(user, pass));
        	}
        	HttpResponse response = client.execute(httpConn);
        	int iResponce = response.getStatusLine().getStatusCode();
        	// Only 200 succeeds; the body is opened here but not read.
        	if(iResponce == 200){
	        	is[0] = response.getEntity().getContent();
	        	
	        	// A 200 response without a body returns -1, the ERROR value.
	        	if(is[0] == null){
		                iRet = -1;
		        }
        	}
        	else if(iResponce == 401){
        		if(ApplicationData.EP_DEBUG){
         		Log.e("NetworkStream","FileExistsOnNetwork failed(" + iResponce + "): " + address);
        		}
        		iRet = AUTHENTICATION_ERROR;
        	}
        	else if(iResponce == 403){
        		if(ApplicationData.EP_DEBUG){
         		Log.e("NetworkStream","FileExistsOnNetwork failed(" + iResponce + "): " + address);
        		}
        		iRet = PERMISSION_ERROR;
        	}
        	else if(iResponce == 404){
        		if(ApplicationData.EP_DEBUG){
            		Log.e("NetworkStream","FileExistsOnNetwork failed(" + iResponce + "): " + address);
            		}
        		iRet = DOES_NOT_EXIST;
        	}
        	else {
        		if(ApplicationData.EP_DEBUG){
            		Log.e("NetworkStream","FileExistsOnNetwork failed(" + iResponce + "): " + address);
            		}
        		iRet = ERROR;
        	}

        }
        catch(MalformedURLException e) {
        	if(ApplicationData.EP_DEBUG)
        		Log.e("NetworkStream","MalformedURLException: "+e.getLocalizedMessage() );
        	iRet = MALFORMED_URL;
        }
        catch(OutOfMemoryError e1) {
        	if(ApplicationData.EP_DEBUG)
        		Log.e("NetworkStream","OutOfMemoryError: "+e1.getLocalizedMessage());
            iRet = OUT_OF_MEMORY;
        }
        catch(IOException e2) {
        	if(ApplicationData.EP_DEBUG)
        		Log.e("NetworkStream","IOException: "+e2.getLocalizedMessage());
        	iRet = IO_EXCEPTION;
        }
        catch(Exception e3) {
        	if(ApplicationData.EP_DEBUG)
        		Log.e("NetworkStream","Exception: "+e3.getLocalizedMessage() + " " + address);
        	iRet = EXCEPTION;
        }
                
        return iRet;
    }

    /**
     * Copies until end of stream in chunks of up to 4096 bytes; closing both streams is left to
     * the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

}
