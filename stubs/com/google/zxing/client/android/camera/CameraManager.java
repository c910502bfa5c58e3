// Stand-in for com.google.zxing.client.android.camera.CameraManager of ZXing's Android app (not served by any
// registry). There is no camera: the camera "sees" the picture file named by the system property
// norbera.camera.picture, which the run hands it. openDriver loads it (IOException when there is none, as for
// a camera that cannot be opened); while previewing, each requested preview frame is that picture as an NV21
// frame (luminance plane, then neutral chroma) sent to the handler as (message, width, height, data) one frame
// interval later, and each auto focus request reports success after the focus interval, as ZXing's callbacks do.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public final class CameraManager
{
	public static final String PICTURE_PROPERTY = "norbera.camera.picture";
	private static final long FRAME_INTERVAL_MS = 100L;
	private static final long AUTOFOCUS_INTERVAL_MS = 1500L;

	private static CameraManager cameraManager;

	private Bitmap picture;
	private byte[] frame;
	private SurfaceHolder surfaceHolder;
	private int orientation;
	private boolean previewing;

	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	private final Runnable frameDelivery = new Runnable()
	{
		public void run()
		{
			if (previewHandler != null)
			{
				previewHandler.obtainMessage(previewMessage, picture.getWidth(), picture.getHeight(), frame).sendToTarget();
				previewHandler = null;
			}
		}
	};

	private final Runnable focusDone = new Runnable()
	{
		public void run()
		{
			if (autoFocusHandler != null)
			{
				autoFocusHandler.obtainMessage(autoFocusMessage, Boolean.TRUE).sendToTarget();
				autoFocusHandler = null;
			}
		}
	};

	public static void init(Context context)
	{
		if (cameraManager == null)
			cameraManager = new CameraManager();
	}

	public static CameraManager get()
	{
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException
	{
		if (picture == null)
		{
			String path = System.getProperty(PICTURE_PROPERTY);
			if (path == null)
				throw new IOException("No camera: " + PICTURE_PROPERTY + " is not set");
			Bitmap bmp;
			try (FileInputStream in = new FileInputStream(path))
			{
				bmp = BitmapFactory.decodeStream(in);
			}
			if (bmp == null)
				throw new IOException("Camera picture is not an image: " + path);
			picture = bmp;
			frame = ToNV21(bmp);
		}
		surfaceHolder = holder;
	}

	public void closeDriver()
	{
		picture = null;
		frame = null;
		surfaceHolder = null;
	}

	public void setOrientation(int degrees)
	{
		orientation = degrees;
	}

	public void startPreview()
	{
		if (picture != null && !previewing)
		{
			previewing = true;
			DrawPreview();
		}
	}

	public void stopPreview()
	{
		if (previewing)
		{
			if (previewHandler != null)
				previewHandler.removeCallbacks(frameDelivery);
			if (autoFocusHandler != null)
				autoFocusHandler.removeCallbacks(focusDone);
			previewHandler = null;
			autoFocusHandler = null;
			previewing = false;
		}
	}

	// one preview frame is sent to handler as message `message`
	public void requestPreviewFrame(Handler handler, int message)
	{
		if (picture != null && previewing)
		{
			previewHandler = handler;
			previewMessage = message;
			handler.removeCallbacks(frameDelivery);
			handler.postDelayed(frameDelivery, FRAME_INTERVAL_MS);
		}
	}

	public void requestAutoFocus(Handler handler, int message)
	{
		if (picture != null && previewing)
		{
			autoFocusHandler = handler;
			autoFocusMessage = message;
			handler.removeCallbacks(focusDone);
			handler.postDelayed(focusDone, AUTOFOCUS_INTERVAL_MS);
		}
	}

	// the preview display shows the picture turned by the display orientation
	private void DrawPreview()
	{
		Canvas canvas = surfaceHolder == null ? null : surfaceHolder.lockCanvas();
		if (canvas == null)
			return;
		Matrix matrix = new Matrix();
		matrix.postRotate(orientation, picture.getWidth() / 2f, picture.getHeight() / 2f);
		canvas.drawBitmap(picture, matrix, null);
		surfaceHolder.unlockCanvasAndPost(canvas);
	}

	private static byte[] ToNV21(Bitmap bmp)
	{
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] yuv = new byte[width * height * 3 / 2];
		for (int i = 0; i < pixels.length; i++)
		{
			int r = (pixels[i] >> 16) & 0xff;
			int g = (pixels[i] >> 8) & 0xff;
			int b = pixels[i] & 0xff;
			yuv[i] = (byte)(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
		}
		Arrays.fill(yuv, width * height, yuv.length, (byte)128);
		return yuv;
	}
}
