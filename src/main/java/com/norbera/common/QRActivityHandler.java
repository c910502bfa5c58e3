/*
 * Runs the scan loop on messages from the camera manager: each preview frame arrives as a DECODE
 * message, is decoded as a QR code, and the result is sent back to this same handler, obtained
 * through the activity. A failed frame triggers START, which requests another frame, so decoding
 * continues until a code is found; SUCCESS then passes the result to QRActivity.onDecode and stops
 * requesting frames until the activity restarts decoding. The state field keeps autofocus requests
 * from stacking up.
 */
package com.norbera.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public final class QRActivityHandler extends Handler {
	
	private final QRActivity 				activity;
	private final QRCodeReader 				reader;
	/**
	 * Starts at SUCCESS so that the first restartPreviewAndDecode call requests autofocus.
	 */
	private State 							state;
	
	QRActivityHandler(QRActivity activity)
	{
		super();
		this.activity = activity;
		reader = new QRCodeReader();
		state = State.SUCCESS;
	}
	//start decoding
	public final int 						START = 9; 
    public final int 						AUTO_FOCUS = 10; //auto-focus
    public final int 						RESTART = 11; //restart preview
    public final int 						SUCCESS = 12; //barcode found
    public final int 						RESULT = 14;
    public final int 						DECODE = 15; //'0xf'
    public final int 						QUIT = 16; //'0x10'



	/**
	 * PREVIEW means an autofocus cycle is running; SUCCESS means a code was just read and the next
	 * restart may start one.
	 */
	private static enum State {
	    PREVIEW,
	    SUCCESS,
	    DONE
	  }
	/**
	 * Requests one preview frame, delivered back here as a DECODE message.
	 */
	public void StartDecoding(){
        CameraManager.get().requestPreviewFrame(this, DECODE);
        restartPreviewAndDecode();
	}
	@Override
	public void handleMessage(Message message) {
	    switch (message.what) {
	      case START:
	    	  if(ApplicationData.EP_DEBUG) Log.i("QRActivityHandler", "Start");
	    	  StartDecoding();
	    	  break;
	      case AUTO_FOCUS:
	    	  if(ApplicationData.EP_DEBUG) Log.i("QRActivityHandler", "AutoFocus");
	        // When one auto focus pass finishes, start another.
	        CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
	        break;
	      case RESTART:
	    	  if(ApplicationData.EP_DEBUG) Log.i("QRActivityHandler", "Restart");
	        restartPreviewAndDecode();
	        break;
	      
	      case SUCCESS:
	    	  if(ApplicationData.EP_DEBUG) Log.i("QRActivityHandler", "Success");
	    	  state = State.SUCCESS;
	        activity.onDecode((Result) message.obj, null);
	        break;
	      case DECODE:
	    	  if(ApplicationData.EP_DEBUG) Log.i("QRActivityHandler", "Decode");
	    	  CameraManager.get().requestAutoFocus(this, 1000);
	        QRDecode((byte[])message.obj, message.arg1, message.arg2);
	        break;
	    }
	  }
	/**
	 * Decodes the whole frame as luminance data, with no crop and no mirroring; a size of zero or
	 * less is treated like a failed read.
	 */
	private void QRDecode(byte[] data, int width, int height) 
	{
		if(ApplicationData.EP_DEBUG) Log.i("QRActivityHandler", "QRDecode(" + width + "," + height + ")");
	    long start = System.currentTimeMillis();
	    Result rawResult = null;

	    if (width > 0 && height > 0) {
	      PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
	          width, height, false);
	      
	      BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
	      try {
	        rawResult = reader.decode(bitmap);
	      } catch (ReaderException re) {
	        // continue
	        if(ApplicationData.EP_DEBUG) Log.i("QRActivityHandler", "ReaderException: " + re.getLocalizedMessage());
	      } finally {
	        // Clears the reader between frames so each decode starts without state from the last.
	        reader.reset();
	      }
	    }

	    if (rawResult != null) {
	      long stop = System.currentTimeMillis();
	      if(ApplicationData.EP_DEBUG) Log.d("QRActivityHandler", "QR Code (" + (stop - start) + "ms):\n" + rawResult.toString());
	      Message message = Message.obtain(activity.getHandler(), SUCCESS, rawResult);
	      message.sendToTarget();
	    } else {
	      // Asks this loop for another frame after a failure.
	      Message message = Message.obtain(activity.getHandler(), START);
	      message.sendToTarget();
	    }
	}
	/**
	 * Only starts autofocus when leaving SUCCESS, so repeated calls during a preview do not queue
	 * more focus requests.
	 */
	private void restartPreviewAndDecode() {
	    if (state == State.SUCCESS) {
	      state = State.PREVIEW;
	      CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
	      
	    }
	  }	
}
