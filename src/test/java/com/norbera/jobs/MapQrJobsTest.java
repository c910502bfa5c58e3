package com.norbera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norbera.common.ApplicationData;
import com.norbera.common.ContactActivity;
import com.norbera.common.ContactListActivity;
import com.norbera.common.EPWebView;
import com.norbera.common.MapActivity;
import com.norbera.common.MapEPWebActivity;
import com.norbera.common.MapsActivity;
import com.norbera.common.QRActivity;
import com.norbera.common.QRHistoryActivity;
import com.norbera.common.QRSendActivity;
import com.norbera.common.ShareContactActivity;
import com.norbera.common.SpeakerViewActivity;
import com.norbera.sages16.App;
import com.norbera.server.NorbeRaServer;
import com.sonyericsson.zoom.BasicZoomControl;
import com.sonyericsson.zoom.ImageZoomView;

// Maps (web index and map view, MapActivity's zoomable map), contacts and QR codes: scan, send, history
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapQrJobsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// a fresh process: the user profile of an earlier test (its contacts, its scans) is gone
		Field up = ApplicationData.class.getDeclaredField("userProfile");
		up.setAccessible(true);
		up.set(null, null);
	}

	@After
	public void tearDown() {
		NorbeRaServer.Stop();
		System.clearProperty(CameraManager.PICTURE_PROPERTY);
		// the scan screen went away: Android pauses it and it lets the camera go
		if(CameraManager.get() != null) CameraManager.get().closeDriver();
	}

	static String Page(Activity a) {
		WebView web = (WebView) App.Find(a.getWindow().getDecorView(), WebView.class);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	// what the page's script hands the app: JSListener.RetrieveData(json)
	static WebView Send(Activity a, String json) {
		WebView web = (WebView) App.Find(a.getWindow().getDecorView(), WebView.class);
		((EPWebView.ExternalJSListener) shadowOf(web).getJavascriptInterface("JSListener")).RetrieveData(json);
		App.Idle();
		return web;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void theMapIndexOpensAMapWithTheRoomsPinned() throws Exception {
		NorbeRaServer.Start(18888, tmp.newFolder());	// the content host the map images come from
		Activity index = App.Follow(App.Start(), "urn:norbera:all:maps::");
		assertTrue(index instanceof MapEPWebActivity);
		String page = Page(index);
		assertTrue(page, page.contains("setmapimage('Exhibit Hall')") && page.contains("setmapimage('Level 2')"));

		// the user taps Level 2
		Send(index, "{\"urn\":\"urn:norbera:all:webview:link:ep_map_view.html\",\"map_image\":\"Level 2\"}");
		Activity map = App.Next();
		assertTrue(map instanceof MapEPWebActivity);
		page = Page(map);
		assertTrue(page, page.contains("<h3>Level 2</h3>") && page.contains("<img id=\"mapimg\" src=\"/") && !page.contains("##") && page.contains("urn:norbera:all:webview:action:map_resize"));
		// the map shows the starred sessions (a long press in a list stars one); a tap on a room tells what is there
		ApplicationData.GetUserProfile(map).Add(map, "agenda", "like", "2", "0", "store", "2");
		WebView web = Send(map, "{\"urn\":\"urn:norbera:all:webview:action:map_resize\",\"mapName\":\"Level 2\",\"pinLoc\":\"\","
				+ "\"region\":{\"minX\":0,\"minY\":0,\"xLen\":320,\"yLen\":240}}");
		String pins = shadowOf(web).getLastLoadedUrl();
		assertTrue(pins, pins.startsWith("javascript: SendData('{\"resize\"") && pins.contains("Hernia Repair Update") && pins.contains("\"x\":\"180\"") && !pins.contains("Opening"));
		pins = shadowOf(Send(map, "{\"urn\":\"urn:norbera:all:webview:action:map_click\",\"mapName\":\"Level 2\","
				+ "\"region\":{\"minX\":250,\"minY\":30,\"xLen\":20,\"yLen\":20}}")).getLastLoadedUrl();
		assertTrue(pins, pins.contains("{\"click\"") && pins.contains("Room 202"));
		// a session title with quotes still reaches the page as JSON
		java.lang.reflect.Field db = com.norbera.common.EPTable.class.getDeclaredField("epDatabase");
		db.setAccessible(true);
		((com.norbera.common.Manifest.NorbeRaDatabase) db.get(ApplicationData.GetTable(map, "agenda"))).Execute("UPDATE agenda SET title='Hernia \"Mesh\" Repair' WHERE sessionid='2'");
		pins = shadowOf(Send(map, "{\"urn\":\"urn:norbera:all:webview:action:map_resize\",\"mapName\":\"Level 2\",\"pinLoc\":\"\","
				+ "\"region\":{\"minX\":0,\"minY\":0,\"xLen\":320,\"yLen\":240}}")).getLastLoadedUrl();
		String json = pins.substring(pins.indexOf("SendData('") + 10, pins.lastIndexOf("')")).replaceAll("\\\\(.)", "$1");	// as the page's script reads it
		assertTrue(json, new org.json.JSONObject(json).getJSONObject("resize").toString().contains("Hernia \\\"Mesh\\\" Repair"));

		// an exhibitor's booth drops its pin on its map
		Activity booth = App.Follow(map, "urn:norbera:all:mapview:exh_location:Booth 102");
		page = Page(booth);
		assertTrue(page, page.contains("<h3>Exhibit Hall</h3>") && page.contains("pinLoc='Booth 102'"));
		pins = shadowOf(Send(booth, "{\"urn\":\"urn:norbera:all:webview:action:map_pindrop\",\"mapName\":\"Exhibit Hall\",\"pinLoc\":\"Booth 102\"}")).getLastLoadedUrl();
		assertTrue(pins, pins.contains("\"x\":\"120\"") && pins.contains("Bright Optics") && !pins.contains("Booth 101"));
	}

	// rows of the view's middle column where the map is drawn
	static int MapRows(View v) {
		Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(shot));
		int rows = 0;
		for(int y = 0; y < shot.getHeight(); y++)
			if((shot.getPixel(v.getWidth() / 2, y) >>> 24) != 0) rows++;
		return rows;
	}

	static void Touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void aLongPressAndDragUpZoomsTheMapAsTheControlComputed() throws Exception {
		App.Start();
		// the maps screen (no route from the app: started with its own intent) offers each map of the event
		Intent maps = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class);
		maps.putExtra("define", true);
		maps.putExtra("activityName", "Map");
		Activity mapsScreen = App.Open(maps);
		Spinner spinner = (Spinner) App.Find(mapsScreen.getWindow().getDecorView(), Spinner.class);
		assertEquals(2, spinner.getAdapter().getCount());
		spinner.setSelection(1);
		App.Idle();
		assertTrue(App.Texts(mapsScreen).contains("Level 2") && !mapsScreen.isFinishing());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Map");
		intent.putExtra("location", "Booth 101");
		Activity map = App.Open(intent);
		ImageZoomView view = (ImageZoomView) App.Find(map.getWindow().getDecorView(), ImageZoomView.class);
		Field f = MapActivity.class.getDeclaredField("mZoomControl");
		f.setAccessible(true);
		BasicZoomControl control = (BasicZoomControl) f.get(map);
		int w = view.getWidth(), h = view.getHeight();
		// the whole 32x24 map fits the width (within one map row drawn: the view draws whole rows of the map)
		assertEquals(w * 24 / 32f, MapRows(view), w / 32f + 2);

		// a drag pans (nothing to pan at zoom 1); a long press then a drag up zooms in around the pressed point
		Touch(view, MotionEvent.ACTION_DOWN, w / 2, h / 2);
		Touch(view, MotionEvent.ACTION_MOVE, w / 2, h / 2 - 40);
		Touch(view, MotionEvent.ACTION_UP, w / 2, h / 2 - 40);
		assertEquals(1f, control.getZoomState().getZoom(), 0f);
		Touch(view, MotionEvent.ACTION_DOWN, w / 2, h / 2);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Touch(view, MotionEvent.ACTION_MOVE, w / 2, h / 2 - h / 8);
		Touch(view, MotionEvent.ACTION_UP, w / 2, h / 2 - h / 8);
		App.Idle();
		float zoom = control.getZoomState().getZoom();
		assertEquals(Math.pow(20, 1 / 8.0), zoom, 0.01);
		assertEquals(w * 24 / 32f * zoom, MapRows(view), w / 32f * zoom + 2);
	}

	// a QR code picture of the text, as the camera sees it
	File Picture(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap bmp = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for(int y = 0; y < m.getHeight(); y++)
			for(int x = 0; x < m.getWidth(); x++)
				bmp.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
		File png = tmp.newFile();
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return png;
	}

	// the camera is pointed at the picture and the preview surface comes up
	static void Scan(Activity qr, File picture) {
		System.setProperty(CameraManager.PICTURE_PROPERTY, picture.getPath());
		SurfaceView sv = (SurfaceView) App.Find(qr.getWindow().getDecorView(), SurfaceView.class);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(sv)).getFakeSurfaceHolder();
		for(SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
			cb.surfaceCreated(holder);
		for(int i = 0; i < 10; i++)
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	static Activity ScanScreen() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Activity history = App.Follow(App.Start(), "urn:norbera:all:qr::");
		assertTrue(history instanceof QRHistoryActivity);
		Activity qr = App.Next();
		assertTrue(qr instanceof QRActivity);
		return qr;
	}

	@Test
	public void aScannedSpeakerCodeOpensTheSpeakerAndStaysInTheHistory() throws Exception {
		Activity qr = ScanScreen();
		Scan(qr, Picture("urn:norbera:all:speakers:id:2"));
		Activity speaker = App.Next();
		assertTrue(speaker instanceof SpeakerViewActivity);
		assertTrue(App.Texts(speaker).contains("Carl Diaz"));

		Activity history = App.Follow(qr, "urn:norbera:all:qr:history:");
		assertTrue(App.Texts(history).toString(), App.Texts(history).contains("Carl Diaz"));
	}

	@Test
	public void aCodeWithABadIdIsRefused() throws Exception {
		Activity qr = ScanScreen();
		Scan(qr, Picture("urn:norbera:all:speakers:id:x2"));
		assertEquals("Invalid URN.", ShadowToast.getTextOfLatestToast());
		assertNull(App.Next());
	}

	@Test
	public void aScannedContactCardIsKeptAsAContact() throws Exception {
		Activity qr = ScanScreen();
		Scan(qr, Picture("MECARD:N:Lowe,Ken;URL:http://lakeside.example.org;EMAIL:klowe@example.org;ORG:Lakeside Clinic;;"));
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ken Contact received", shadowOf(note).getTitle().toString());
		((EditText) note.findViewById(100)).setText("Met at booth 101");
		note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.Idle();
		assertTrue(qr.isFinishing());

		// its history row opens the saved contact, with the note
		Activity history = App.Follow(qr, "urn:norbera:all:qr:history:");
		MediaJobsTest.Tap(history, "Ken Lowe");
		Activity contact = App.Next();
		assertTrue(contact instanceof ContactActivity);
		assertTrue(App.Texts(contact).toString(), App.Texts(contact).contains("Met at booth 101"));

		ApplicationData.GetUserProfile(qr).AddMyContactInfo(qr, "MECARD:N:Doe,Jane;EMAIL:jdoe@example.org;;");
		Activity contacts = App.Follow(qr, "urn:norbera:all:contacts::");
		assertTrue(contacts instanceof ContactListActivity);
		assertTrue(App.Texts(contacts).toString(), App.Texts(contacts).containsAll(java.util.Arrays.asList("Ken Lowe", "klowe@example.org")));

		// scanned again, it is not added twice
		Scan(ScanScreen(), Picture("MECARD:N:Lowe,Ken;EMAIL:klowe@example.org;;"));
		assertEquals("Ken's contact is already in your contacts.", ShadowToast.getTextOfLatestToast());
	}

	// the QR code in the picture, as another phone's camera reads it
	static String Read(ImageView v) throws Exception {
		Bitmap bmp = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText();
	}

	@Test
	public void myContactCardIsAskedForFirstThenSharedAsAQRCode() throws Exception {
		Activity contacts = App.Follow(App.Start(), "urn:norbera:all:contacts::");
		assertTrue(contacts instanceof ContactListActivity);
		Activity card = App.Next();
		assertTrue(card instanceof ContactActivity);
		View root = card.getWindow().getDecorView();
		((EditText) root.findViewWithTag("first")).setText("Jane");
		((EditText) root.findViewWithTag("last")).setText("Doe");
		((EditText) root.findViewWithTag("email")).setText("jdoe@example.org");
		((Button) root.findViewWithTag("ok")).performClick();
		assertTrue(card.isFinishing());

		Activity share = App.Follow(contacts, "urn:norbera:all:sharecontact::");
		assertTrue(share instanceof ShareContactActivity);
		assertTrue(App.Texts(share).containsAll(java.util.Arrays.asList("Jane Doe", "jdoe@example.org")));
		// no camera on this device: the QR button shows my code to be scanned
		share.getWindow().getDecorView().findViewWithTag("qr").performClick();
		App.Idle();
		Activity qr = App.Next();
		assertTrue(qr instanceof QRActivity);
		Activity send = App.Next();
		assertTrue(send instanceof QRSendActivity);
		assertTrue(Read((ImageView) FindQR(send.getWindow().getDecorView())).startsWith("MECARD:N:Doe,Jane;EMAIL:jdoe@example.org;"));
	}

	static View FindQR(View v) {	// the code: a big square picture (the banner above it is wide)
		android.graphics.drawable.Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
		if(d instanceof BitmapDrawable && d.getIntrinsicWidth() > 200 && d.getIntrinsicWidth() == d.getIntrinsicHeight()) return v;
		if(v instanceof android.view.ViewGroup) for(int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			View found = FindQR(((android.view.ViewGroup) v).getChildAt(i));
			if(found != null) return found;
		}
		return null;
	}
}
