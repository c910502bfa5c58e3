/*
 * Downloads a URL over HTTP with Apache HttpClient and writes the body either to a given path or
 * to an app file named after the last segment of the address, optionally AES-encrypting it, and
 * reports the outcome as an int code. Every ReadFileFromNetwork overload funnels into the
 * eight-argument one. That method escapes the address, chooses basic auth or a form-POST login,
 * maps the status code, then streams the body through copy with optional progress callbacks.
 * Credentials and the POST flag live in fields that SetAuthentication and a non-empty u argument
 * overwrite, so they persist across later calls on the same instance.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkFile {
	/**
	 * Codes returned by the read methods: zero and the negatives are local outcomes, while 401 and
	 * 403 equal the HTTP status they stand for, so callers can tell the two kinds apart by sign.
	 */
	public static final int SUCCESS = 0;
	public static final int ERROR = -1;
	public static final int IO_EXCEPTION = -2;
	public static final int DOES_NOT_EXIST = -3;
	public static final int MALFORMED_URL = -4;
	public static final int OUT_OF_MEMORY = -5;
	public static final int EXCEPTION = -6;
	public static final int FILE_INVALID = -7;
	public static final int NO_SPACE_LEFT_ON_DEVICE = -8;
    public static final int AUTHENTICATION_ERROR = 401;
    public static final int PERMISSION_ERROR = 403;
	
	/**
	 * Login shared by every later request on this instance; an empty user sends no credentials at
	 * all, and bPost selects a form POST of username and password instead of basic auth.
	 */
	private String user="";
	private String pass="";
	private boolean bPost=false;
	
	/**
	 * Content length of the last 200 response, passed to copy as the denominator for progress
	 * percentages.
	 */
	private long fileSize=0;
	
	/**
	 * Progress callback; receives the escaped address and the percentage computed in copy.
	 */
	public interface NetworkFileHandler {
	   public void NetworkFileProgressUpdate(String msg,int percent);
	}
	
	/**
	 * Also clears the POST flag, so later requests use basic auth whenever user is non-empty.
	 */
	public void SetAuthentication(String u,String p) {
		user=u;
		pass=p;
		bPost=false;
	}
	
	public void SetAuthentication(String u,String p, boolean bnPost) {
		user=u;
		pass=p;
		bPost=bnPost;
	}
	   
	/**
	 * Encodes s to bytes in enc and keeps only bytes 33 to 126 outside the excluded set, writing
	 * every other byte as % plus two uppercase hex digits. URL structure characters such as : / ?
	 * & = pass through, so "a b" becomes "a%20b" and "é" (UTF-8 bytes C3 A9) becomes "%C3%A9".
	 */
	public static String stringByAddingPercentEscapesUsingEncoding(String s, String enc)
			throws UnsupportedEncodingException {
		// percent escape every byte outside printable ASCII and the characters " % < > [ \ ] ^ ` { | }
		byte[] bytes = s.getBytes(enc);
		StringBuilder sbuf = new StringBuilder(bytes.length);

		for (int i = 0; i < bytes.length; ++i) {
			// Java bytes are signed, so adding 256 maps negative values into 128..255 before the
			// range tests; byte -61 becomes 195 and is written as %C3.
			int ch = (bytes[i] < 0) ? bytes[i]+256 : bytes[i];
			if ( (ch>32) && (ch<127) && (ch!=34) && (ch!=37) && (ch!=60) && (ch!=62) &&
					(ch!=32) && (ch!=91) && (ch!=92) && (ch!=93) && (ch!=94) && 
					(ch!=96) && (ch!=123) && (ch!=124) && (ch!=125) ){
				sbuf.append((char) ch);
			} else {
				sbuf.append(String.format("%%%02X", ch));
			}
		}
		return sbuf.toString();
	}	
	
	/**
	 * The checked exception cannot occur for a charset every Java platform must support, so it is
	 * rethrown unchecked instead of being declared.
	 */
	public static String stringByAddingPercentEscapesUsingEncoding(String s) {
		try {
			return stringByAddingPercentEscapesUsingEncoding(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		    throw new RuntimeException("Java platforms are required to support UTF-8");
		}
	}		 
	
	
    /**
     * 4 KiB, used for stream buffering and for the copy chunk, so progress updates arrive once per
     * read of up to 4096 bytes.
     */
    private static final int IO_BUFFER_SIZE = 4 * 1024;
    
    /**
     * Existence probe: with an empty path and null context, a 200 response has its body closed and
     * SUCCESS returned without writing anything; other statuses map to the usual codes. Any login
     * stored on the instance is still applied.
     */
    public int FileExistsOnNetwork(String address) {
    	return ReadFileFromNetwork(address,"",null,false);
    }
    
    
    public int ReadFileFromNetwork(String address, String filePath,Context context) {
    	return ReadFileFromNetwork(address, filePath,context,false);
    }	 
    
    /**
     * Passes an empty u, so the bPost field it forwards is ignored by the u-length check and the
     * stored credentials and POST flag apply unchanged.
     */
    public int ReadFileFromNetwork(String address, String filePath,Context context,boolean bEncrypt) {
    	return ReadFileFromNetwork(address, filePath,context,bEncrypt,"","",bPost);
    }

    public int ReadFileFromNetwork(String address, String filePath,Context context, boolean bEncrypt,NetworkFileHandler networkFileHandler) {
    	return ReadFileFromNetwork(address, filePath,context,bEncrypt,"","",bPost, networkFileHandler);
    }
    
    /**
     * A non-empty u replaces the stored login and forces basic auth by passing false for the POST
     * flag.
     */
    public int ReadFileFromNetwork(String address, String filePath,Context context,boolean bEncrypt,String u,String p) {
    	return ReadFileFromNetwork(address, filePath,context,bEncrypt,u,p,false);
    }
    
    public int ReadFileFromNetwork(String address, String filePath,Context context,String u,String p,boolean bnPost) {
    	return ReadFileFromNetwork(address, filePath,context,false,u,p,bnPost);
    }	    
    
    public int ReadFileFromNetwork(String address, String filePath,Context context,boolean bEncrypt,String u,String p,boolean bnPost) {
    	return ReadFileFromNetwork(address, filePath, context, bEncrypt,u,p,bnPost,null);
    }
    
    /**
     * Returns SUCCESS after writing the body, a code for 401, 403, 404 or any other status, or a
     * code derived from the caught exception. The destination is filePath when non-empty,
     * otherwise an app file named after the address when context is given; with neither, the body
     * is only opened and closed.
     */
    public int ReadFileFromNetwork(String address, String filePath,Context context,boolean bEncrypt,String u,String p,boolean bnPost, NetworkFileHandler networkFileHandler) {
    	InputStream is = null;
    	int iRet=0;
    	BufferedInputStream in=null;
    	BufferedOutputStream out=null;
    	FileOutputStream fos=null;
    	CipherOutputStream cos=null;
        HttpResponse response=null;  
        
        // Only a non-empty u replaces the login; an empty one keeps whatever SetAuthentication or
        // an earlier call stored, including bPost.
        if(u.length() > 0){
        	user = u;
        	pass = p;
        	bPost = bnPost;
        }

        
        // a context is only needed when storing to the default app file

        try{
        	HttpParams httpParameters = new BasicHttpParams();
        	// Set the timeout in milliseconds until a connection is established.
        	int timeoutConnection = 5000;  // 5 seconds
        	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
      
        	// Escaping turns an existing %20 into %2520 because % itself is escaped, and the
        	// replace restores it: "a%20b" becomes "a%2520b" and then "a%20b" again. Other
        	// existing escapes stay double-escaped.
        	address = stringByAddingPercentEscapesUsingEncoding(address).replace("%2520","%20");
        	HttpClient client = new DefaultHttpClient(httpParameters);
        	
        	HttpGet httpConn = new HttpGet(address);
                    	
        	if((user.length() > 0) && !bPost){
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
        	
        	else if((user.length() > 0) && bPost){
                // Form login: username and password are posted as UTF-8 form fields to the same
                // address, and the body of this POST's response is the one that gets saved.
                HttpPost httpost = new HttpPost(address);
                
	       	    List <NameValuePair> nvps = new ArrayList <NameValuePair>();
		       	nvps.add(new BasicNameValuePair("username", user));
		       	nvps.add(new BasicNameValuePair("password", pass));
		
		       	httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		
		       	response = client.execute(httpost);
            }
        	
        	// In POST mode the GET is never sent; response already holds the POST result.
        	if(!bPost) response = client.execute(httpConn);

        	    		
        	int iResponce = response.getStatusLine().getStatusCode();   		  
        	// Only 200 counts as success; any other 2xx status falls through to the generic ERROR
        	// branch.
        	if(iResponce == 200){
        		 fileSize = response.getEntity().getContentLength();
        		 
        		 is = response.getEntity().getContent();
        		 if(is != null){
        		
		             in = new BufferedInputStream(is, IO_BUFFER_SIZE);

		             fos=null;
		             cos=null;
		             // An explicit path is written only if its parent directory already exists; no
		             // directories are created here.
		             if(filePath!=null && !filePath.equals("")) {
		                 String path=filePath;
		                 if(ApplicationData.EP_DEBUG)
		                     Log.i("NetworkFile","Store to: "+path);
		                 File f = new File(path);
		                 if(f.getParentFile().isDirectory()) {
		                     fos = new FileOutputStream(new File(path));
		                 } else {
		                     if(ApplicationData.EP_DEBUG)
		                         Log.e("NetworkFile","Directory does not exist: "+path);
		                 }			                   		
		             } else {
		                 // With neither a path nor a context there is nowhere to write, so the
		                 // body is closed and SUCCESS returned; FileExistsOnNetwork relies on this
		                 // branch.
		                 if(context == null) {
		                     is.close();
		                     return iRet;
		                 }
		                 String str=new File(address).getName();
		                 if(ApplicationData.EP_DEBUG)
		                     Log.i("NetworkFile","Store to: "+str);

		                 fos = ApplicationData.OpenFileOutput(context,str);
		             }
		             // The stored file then holds AES ciphertext under the key from
		             // ApplicationData, using the provider's default mode and padding for "AES".
		             if(bEncrypt) {
		                 Cipher c = Cipher.getInstance("AES");
		                 c.init(Cipher.ENCRYPT_MODE,ApplicationData.EncryptionKey());

		                 cos = new CipherOutputStream(fos,c);
		             }
		
		             if(bEncrypt)
		                 out= new BufferedOutputStream(cos,IO_BUFFER_SIZE);
		             else 
		                 out= new BufferedOutputStream(fos,IO_BUFFER_SIZE);
		                   
		             // Now copy bytes from the response InputStream to
		             // the FileOutput stream
		                   
		             copy(in,out,address, fileSize, networkFileHandler);
		                   
		             //cleanup
		             out.flush();
		             // Closing the buffered stream closes the whole chain; for the cipher stream
		             // this writes the final padded block, so skipping the close would leave the
		             // encrypted file short.
		             out.close();
		                   
		             is.close();
        		}
        		else {
        			if(ApplicationData.EP_DEBUG)
                  		Log.e("NetworkFile","_url.openStream() failed for: " +address);
        			// A 200 response without a body stream yields ERROR.
        			iRet = -1;
        		}
        	}
        	else if(iResponce == 401){
            if(ApplicationData.EP_DEBUG)
             		Log.e("NetworkFile","FileExistsOnNetwork failed(" + iResponce + "): " + address);
            iRet = AUTHENTICATION_ERROR;
        }
        else if(iResponce == 403){
            if(ApplicationData.EP_DEBUG)
             		Log.e("NetworkFile","FileExistsOnNetwork failed(" + iResponce + "): " + address);
            iRet = PERMISSION_ERROR;
        }
        else if(iResponce == 404){
        			if(ApplicationData.EP_DEBUG)
            			Log.e("NetworkFile","FileExistsOnNetwork failed(" + iResponce + "): " + address);
            		iRet = DOES_NOT_EXIST;
        	}
        	else {
        			if(ApplicationData.EP_DEBUG)
            			Log.e("NetworkFile","FileExistsOnNetwork failed(" + iResponce + "): " + address);
            		iRet = ERROR;
        	}

        }
        catch(MalformedURLException e) {
        	if(ApplicationData.EP_DEBUG)
        		Log.e("NetworkFile","MalformedURLException: "+e.getLocalizedMessage() );
        	iRet = MALFORMED_URL;
        }
        catch(OutOfMemoryError e1) {
        	if(ApplicationData.EP_DEBUG)
        		Log.e("NetworkFile","OutOfMemoryError: "+e1.getLocalizedMessage());
            iRet = OUT_OF_MEMORY;
        }
        catch(IOException e2) {
        	if(ApplicationData.EP_DEBUG)
        		Log.e("NetworkFile","IOException: "+e2.getLocalizedMessage());
        	// A full disk is recognised only by the exception's message text, so this branch
        	// depends on the platform's wording.
        	if((e2.getLocalizedMessage() != null) && e2.getLocalizedMessage().contains("No space left on device")) {
        		iRet = NO_SPACE_LEFT_ON_DEVICE;
        	}
        	else {
        		iRet = IO_EXCEPTION;
        	}
        }
        catch(Exception e3) {
        	if(ApplicationData.EP_DEBUG)
        		Log.e("NetworkFile","Exception: "+e3.getLocalizedMessage());
        	iRet = EXCEPTION;
        }
        return iRet;
    }

    /**
     * Copies in chunks of up to 4096 bytes until end of stream, reporting each chunk before
     * writing it. With a handler the running total is scaled against fileSize: for a 10000-byte
     * file, reads of 4096, 4096 and 1808 bytes report 40, 81 and 100.
     */
    private static void copy(InputStream in, OutputStream out, String url, long fileSize, NetworkFileHandler networkFileHandler) throws IOException {
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        long total = 0;
        while ((read = in.read(b)) != -1) {
        	if(networkFileHandler != null){
	        	total += read;
	        	int percentProgress = (int) ((total * 100) / fileSize);
	        	networkFileHandler.NetworkFileProgressUpdate(url, percentProgress);
        	}
            out.write(b, 0, read);
        }
    }	
    
}
