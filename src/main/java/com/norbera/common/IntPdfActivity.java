/*
 * Shows a downloaded PDF in the Radaee reader inside this activity, and decrypts it first when the
 * file does not begin with the PDF header. With bEncrypt set before creation, a finished download
 * whose URL matches the activity's url leads to OpenPDFViewer. That method initialises Global,
 * builds the reader and calls OpenPDFDoc to load the document into it. pdfDoc, pdfViewer and
 * bInitialized are shared by opening, the failure path and onDestroy; each of these closes the
 * reader, then the document, then removes temporary files. A document that fails to open resets
 * its download entry and starts the download again.
 */
package com.norbera.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.norbera.common.Util.EPLocal;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFReader;
import com.radaee.view.PDFVPage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;

public class IntPdfActivity extends PdfActivity implements PDFReader.PDFReaderListener {
	  private Document pdfDoc                = null;
	  private PDFReader pdfViewer            = null;
	  /**
	   * True once Global.Init has returned. It guards Global.RemoveTmp so temporary files are
	   * removed only after initialisation, and at most once per initialisation.
	   */
	  private boolean   bInitialized         = false;
	  
	  @Override
	  protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		  // Set before delegating, so bEncrypt is already true while the superclass's
		  // BeforeActivityCreated runs. OpenPDFDoc later reads it to decide whether to inspect the
		  // file header.
		  bEncrypt = true;
		  super.BeforeActivityCreated(savedInstanceState);
		  return true;
	  }
	  	  
	  @Override
	  public void DownloadLibraryUpdate(Context context, String url) {
		  // Download notifications can arrive for any URL; only the one this activity was started
		  // for dismisses the progress dialog and opens the viewer.
		  if( this.url.equals(url) ) {
			  progressBar.dismiss();
			    
			  OpenPDFViewer(url); 
		  }
	  }
	  
	public void OpenPDFViewer(final String url) {    
	    DownloadLibraryItem libraryItem = downloadLibrary.GetItem(url);
	    if( null != libraryItem ) {
	      // Nothing happens when the library has no item for the URL or the item does not report
	      // Local().
	      if( libraryItem.Local() ) {    
	        if( ApplicationData.EP_DEBUG ) Log.i("PdfActivity","Launching PDF Viewer: " + url);
	         File file = new File(libraryItem.GetFilePath());
	    	 Uri path = Uri.fromFile(file);

	    	// internal reader
	    	 try {
	    		 // An UnsatisfiedLinkError from these calls is caught below and reported with a
	    		 // toast. bInitialized is set only after Global.Init returns, so cleanup skips
	    		 // RemoveTmp when Init failed.
	    		 Global.Init(this);
				 bInitialized = true;
				 pdfViewer = new PDFReader(this,null);
				 if( ApplicationData.EP_DEBUG ) Log.i("IntPdfActivity","Launching internal pdf viewer: " + path);
				 // The reader is shown only when the document opened; on failure OpenPDFDoc has
				 // already torn everything down and restarted the download.
				 if( OpenPDFDoc(path.toString())) {
					pdfViewer.PDFOpen(pdfDoc, true, this);
				    setContentView(pdfViewer);
				 }
	    	 } catch( UnsatisfiedLinkError e) {
	    		 if( ApplicationData.EP_DEBUG ) Log.e("IntPdfActivity","Failed to load linked library " + e.getLocalizedMessage());
	    		 Toast.makeText(this, EPLocal.GetString(204), Toast.LENGTH_SHORT).show();
	    	 }
	          
	      }
	    }
	  }
	
	 /**
	  * Loads path into a new pdfDoc and returns true only when the reader reports 0. With bEncrypt
	  * set, the first five bytes are compared with the PDF header: a match opens the file from
	  * disk. Otherwise the whole file is read, decrypted with ApplicationData.EncryptionKey() and
	  * opened from memory. Any other result logs the code, resets the download entry, closes the
	  * reader and document, and calls InitiateDownload.
	  */
	 private boolean OpenPDFDoc(String path)  
	  { 
		// A document left from an earlier call is released from the viewer before the document
		// itself is closed.
		if (null != pdfDoc) {
			pdfViewer.PDFClose();
			pdfDoc.Close();
			pdfDoc = null;
		}
		pdfDoc = new Document();

		String file = path.replace("file://", "");
		byte[] data=null;
		int ret = 0;
		// Starts true, so when bEncrypt is off, or the header read throws before the comparison,
		// the file is opened from disk.
		boolean unencryptedPdf = true;
		if (bEncrypt) {
			try {
				RandomAccessFile fp = new RandomAccessFile(file, "r");
				// A file shorter than five bytes leaves zero bytes at the end of buffer; these
				// never match the header, so such a file takes the decrypt path.
				byte[] buffer = new byte[5];
				fp.read(buffer);
				fp.close();
				byte[] bytePDF = "%PDF-".getBytes();
				for (int i=0; i<5; i++) {
					if (buffer[i] != bytePDF[i]) {
						unencryptedPdf = false;
						break;
					}
				}

				if (unencryptedPdf) {
					if (ApplicationData.EP_DEBUG) Log.i("IntPdfActivity","PDF is not encrypted. Opening normally.");
				} else {
					RandomAccessFile aFile = new RandomAccessFile(file, "r");
					// The whole file is held in memory at once, so its length must fit in an int.
					int  lenFile = (int)aFile.length();
					byte[] inBuffer       = new byte[lenFile];
					aFile.readFully(inBuffer);
					aFile.close();
					ByteArrayInputStream bis = new ByteArrayInputStream(inBuffer);
					
					// decrypt
					Cipher cipher = Cipher.getInstance("AES");
					cipher.init(Cipher.DECRYPT_MODE, ApplicationData.EncryptionKey());
						    
				    // Decryption happens while the stream is drained in 8192-byte chunks into bos,
				    // which is presized to the encrypted length.
				    CipherInputStream cis = new CipherInputStream(bis, cipher);
					DataInputStream dis = new DataInputStream(cis);
					
					ByteArrayOutputStream bos = new ByteArrayOutputStream(lenFile);
					byte[] chunk = new byte[8192];
					int n;
					while ((n = dis.read(chunk)) != -1) {
						bos.write(chunk, 0, n);
					}
					// data now holds the decrypted bytes that OpenMem receives below.
					data=bos.toByteArray();
					cis.close();
					dis.close();
					bis.close();
				}
			} catch (FileNotFoundException e) {
				if (ApplicationData.EP_DEBUG ) Log.e("IntPdfActivity","Unable to find file:" + file);
			} catch (IOException e) {
				if (ApplicationData.EP_DEBUG ) Log.e("IntPdfActivity","Unable to read file:" + file);
			} catch (NoSuchAlgorithmException e) {
				if (ApplicationData.EP_DEBUG ) Log.e("IntPdfActivity","No such algorithm");
			} catch (NoSuchPaddingException e) {
				if (ApplicationData.EP_DEBUG ) Log.e("IntPdfActivity","No such padding");
			} catch (InvalidKeyException e) {
				if (ApplicationData.EP_DEBUG ) Log.e("IntPdfActivity","Invalid key");
			}
		}
		// The flag set by the header check selects between opening from disk and opening the
		// decrypted bytes.
		if (unencryptedPdf) {
			ret = pdfDoc.Open(file, null);
		} else {
			ret = pdfDoc.OpenMem(data, null);
		}
		// Each reader return code is mapped to a log message; only 0 counts as success.
		switch( ret )
		{
		case 0:
			if( ApplicationData.EP_DEBUG ) Log.i("IntPdfActivity","Openning PDF" + ":" + file);
			return true;
		case -1:
			Log.e("IntPdfActivity","Need input password." + " Cannot open PDF:" + file);
			break;
		case -2:
			Log.e("IntPdfActivity","Unknown encryption." + " Cannot open PDF:" + file);
			break;
		case -3:
			Log.e("IntPdfActivity","Damaged or invalid format." + " Cannot open PDF:" + file);
			break;
		case -10:
			Log.e("IntPdfActivity","Access denied or invalid file path." + " Cannot open PDF:" + file);
			break;
		default:
			Log.e("IntPdfActivity","Unknown error." + " Cannot open PDF:" + file);
			break;
		}
	
		// Every nonzero result is handled as a damaged download: reset, tear down, notify, then
		// fetch again.
		if( 0 != ret ) {
			// failed to open PDF - reset download info to re-download
		    downloadLibrary.ResetItem(url);
		      
		    // close pdf viewer
		    if (null != pdfViewer) { pdfViewer.PDFClose();  pdfViewer = null; }
		    if (null != pdfDoc   ) { pdfDoc.Close(); pdfDoc = null; }

		    // remove temp files
		    if( true == bInitialized ) {
		    	// Same cleanup order as onDestroy: viewer, document, then temporary files.
		    	Global.RemoveTmp();
		    	bInitialized = false;
		    }
			 
			String msg = EPLocal.GetString(275) + " " + EPLocal.GetString(468) + " ";
			msg += EPLocal.GetString(204);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			
			// re-try download
			if( ApplicationData.EP_DEBUG) Log.i("IntPdfActivity","Re-downloading corrupt or damaged file:" + url);
			// A later DownloadLibraryUpdate for this url then opens the viewer again.
			InitiateDownload();
		} // 0 != ret 
		
		return false;
	} 
	  
	  @Override
	  public void onDestroy() {
	  	// After the superclass finishes, the reader, document and temporary files are released in
	  	// the failure path's order. Each is nulled or flagged so nothing is released twice.
	  	super.onDestroy();
	  	
	    if (null != pdfViewer) { pdfViewer.PDFClose();  pdfViewer = null; }
	    if (null != pdfDoc   ) { pdfDoc.Close(); pdfDoc = null; }
	    if( true == bInitialized ) {
	    	Global.RemoveTmp();
	    	bInitialized = false;
	    }
	  }

	/**
	 * These reader callbacks do nothing; annotation clicks are the only events handled here.
	 */
	@Override
	public void OnPageModified(int pageno) {}
	@Override
	public void OnPageChanged(int pageno) {}
	@Override
	public void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot) {
		// Only annotations carrying a URI are acted on; the link is handed to an ACTION_VIEW
		// intent.
		if (annot==null) return;
		String link = annot.GetURI();
		if (link != null) {
			Intent uriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)); 
			startActivity(uriIntent);
		}
	}
		
	@Override
	public void OnSelectEnd(String text) {}

	@Override
	public void OnOpenURI(String uri) {}

	@Override
	public void OnOpenMovie(String path) {}

	@Override
	public void OnOpenSound(final int[] paras, final String path) {}

	@Override
	public void OnOpenAttachment(String path) {}

	@Override
	public void OnOpen3D(String path) {}
}
