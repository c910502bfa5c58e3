/*
 * Drives the app's web-page screens under Robolectric: it reads the HTML each WebView last loaded
 * and plays a page tap by calling the JSListener interface's RetrieveData, as the page script
 * would. Two shadows apply to every test here. ConnectedOnce stops bindService from reconnecting a
 * connection that is already bound, and PostingWebView records the last postUrl in static fields
 * that a test reads afterwards. Tests that need the server start it with StartServer, and tearDown
 * stops it after each test. Dialogs are found through ShadowDialog's list of shown dialogs, and
 * their text fields by walking the view tree.
 */
package com.norbera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.norbera.common.ApplicationData;
import com.norbera.common.CustomIntHtmlViewActivity;
import com.norbera.common.EPWebView;
import com.norbera.common.HomeCustomIntHtmlViewActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Util.SecureTimeUtil;
import com.norbera.sages16.App;
import com.norbera.sages16.NorbeRaMain;
import com.norbera.server.NorbeRaServer;

/**
 * Jobs shown as web pages: settings and stored credentials (7), About and e-mailing the log (8),
 * custom and home pages (22), web links, posted pages and alert cards (36).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { WebJobsTest.ConnectedOnce.class, WebJobsTest.PostingWebView.class })
public class WebJobsTest {
	// The Robolectric application, used for system services and for reading the queue of started
	// activities through shadowOf(app).
	final Application app = RuntimeEnvironment.getApplication();

	// Android hands a ServiceConnection its bound service once (LoadedApk.ServiceDispatcher drops the repeats
	// of a later bindService); Robolectric would call onServiceConnected again on every bindService
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class ConnectedOnce extends ShadowContextImpl {
		/**
		 * Compares connections by identity, so two connections that are equal() still count as
		 * different ones; nothing in this class ever clears the set.
		 */
		static final Set<ServiceConnection> connected = Collections.newSetFromMap(new IdentityHashMap<ServiceConnection, Boolean>());

		/**
		 * On the first bind of a connection, add returns true, the negation is false, and
		 * Robolectric's bindService runs and gives the result; on any later bind of the same
		 * connection, the call returns true without reaching it, so onServiceConnected is not
		 * called again.
		 */
		@Implementation
		protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
			return !connected.add(conn) || super.bindService(intent, conn, flags);
		}
	}

	// Keeps what a page posts (Robolectric's WebView does not)
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Both stay null until a page posts, so a test can assert that nothing was posted yet.
		 */
		static String url, data;

		@Implementation
		protected void postUrl(String u, byte[] d) {
			url = u;
			// Decodes the body with the platform's default charset; the body is only recorded and
			// never loaded.
			data = new String(d);
		}
	}

	@After
	public void tearDown() {
		NorbeRaServer.Stop();
	}

	// Takes the first WebView in the window and returns the data of its last loadDataWithBaseURL,
	// or "" when nothing was loaded, so a contains check fails instead of throwing.
	static String Page(Activity a) {
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) App.Find(a.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL();
		return page == null ? "" : page.data;
	}

	// What the page's script does on a tap: JSListener.RetrieveData({urn})
	static void Tap(Activity a, String urn) {
		// The argument is a script object literal; for example, the URN ending in
		// ep_twitter_settings is passed as
		// {urn:'urn:norbera:all:webview:action:ep_twitter_settings'}, and App.Idle then lets
		// whatever the tap started run before the test looks.
		EPWebView web = (EPWebView) App.Find(a.getWindow().getDecorView(), EPWebView.class);
		((EPWebView.ExternalJSListener) shadowOf(web).getJavascriptInterface("JSListener")).RetrieveData("{urn:'" + urn + "'}");
		App.Idle();
	}

	static ArrayList<EditText> Fields(Dialog d) {
		ArrayList<EditText> out = new ArrayList<EditText>();
		Fields(d.getWindow().getDecorView(), out);
		return out;
	}

	// Walks depth first in child order, so index 0 is the first field in the layout; in the
	// Twitter dialog that is the user name and index 1 is the password.
	static void Fields(View v, ArrayList<EditText> out) {
		if(v instanceof EditText) out.add((EditText) v);
		if(v instanceof ViewGroup) for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) Fields(((ViewGroup) v).getChildAt(i), out);
	}

	// Keeps the last match in ShadowDialog's list, so the dialog opened most recently wins;
	// returns null when no dialog that is still showing has a text field.
	static Dialog LoginDialog() {
		Dialog last = null;
		for(Dialog d : ShadowDialog.getShownDialogs()) if(d.isShowing() && !Fields(d).isEmpty()) last = d;
		return last;
	}

	@Test
	public void settingsStoreTheTwitterAccountAndShowItAgain() {
		Activity settings = App.Follow(App.Start(), "urn:norbera:all:settings::");
		assertTrue(Page(settings).contains("$('#SLIDES').hide();$('#PDF').hide();"));	// secure slides and PDF are off

		Tap(settings, "urn:norbera:all:webview:action:ep_twitter_settings");
		Dialog twitter = LoginDialog();
		Fields(twitter).get(0).setText("ann");
		Fields(twitter).get(1).setText("tw-secret");
		// The OK button is found by its tag, and clicking it stores the values under the Twitter
		// URN key, where GetUsername and GetPassword read them.
		twitter.getWindow().getDecorView().findViewWithTag("user:ok").performClick();
		assertEquals("ann", ApplicationData.GetUsername(settings, "urn:norbera:udent:twitter"));
		assertEquals("tw-secret", ApplicationData.GetPassword(settings, "urn:norbera:udent:twitter"));

		// The dialog opened a second time is filled in from the stored account.
		Tap(settings, "urn:norbera:all:webview:action:ep_twitter_settings");
		assertEquals("ann", Fields(LoginDialog()).get(0).getText().toString());
	}

	@Test
	public void dataSyncOpensTheLoginOrTheNoInternetPage() {
		Activity settings = App.Follow(App.Start(), "urn:norbera:all:settings::");
		Tap(settings, "urn:norbera:all:webview:action:ep_up_settings");
		Activity login = App.Next();
		assertEquals("urn:norbera:all:webview:link:login_login.html", login.getIntent().getStringExtra("url"));
		assertEquals("display_register", login.getIntent().getStringExtra("error"));

		// With no active network, the same tap leads to the no-internet page instead of the login
		// page.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Tap(settings, "urn:norbera:all:webview:action:ep_up_settings");
		assertEquals("urn:norbera:all:webview:link:page_nointernet.html", App.Next().getIntent().getStringExtra("url"));
	}

	@Test
	public void aboutShowsTheBuildAndSevenTapsEmailTheLog() {
		Activity info = StartJobsTest.Tap(StartJobsTest.More(App.Start()), "Info");
		Activity about = App.Open(StartJobsTest.TabIntent(info, "about"));
		String page = Page(about);
		assertTrue(page.contains("<h2><a>About NorbeRa</a></h2>"));
		assertTrue(page.contains("sages16") && page.contains("<b>App Version:</b> 7.0.9") && page.contains("<b>Revision: </b>1"));

		// Six taps only show a toast counting down and start nothing; the seventh starts an intent
		// that carries the mail intent in EXTRA_INTENT, as a chooser does.
		for(int i = 0; i < 6; i++) Tap(about, "urn:norbera:all:webview:action:ep_email_log");
		assertEquals("Click 1 more time to send a log.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		Tap(about, "urn:norbera:all:webview:action:ep_email_log");
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("NorbeRa Log - sages16", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The attachment is a file URI whose path must exist on disk.
		assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
	}

	@Test
	public void theHotelsTabAndTheHomePageShowTheirCustomHtml() throws Exception {
		// The server is started before App.Start, and TimeService runs after it, so the custom
		// pages can load with the server's time.
		StartServer();
		NorbeRaMain main = App.Start();
		TimeService();
		Activity hotels = StartJobsTest.Tap(StartJobsTest.More(main), "Hotels");
		assertTrue(hotels instanceof CustomIntHtmlViewActivity);
		assertTrue(Page(hotels).contains("Sheraton Boston, 39 Dalton St."));

		Activity home = App.Follow(main, "urn:norbera:all:custom:home-id:1");
		assertTrue(home instanceof HomeCustomIntHtmlViewActivity);
		// The home page embeds alert id 1 as a card inside its ALERTS div.
		assertTrue(Page(home).contains("<div id=\"ALERTS\"><div class=\"alerts\"><div class=\"alert\" data-id=\"1\""));
		assertTrue(Page(home).contains("Registration open"));
	}

	static void StartServer() throws Exception {
		// A fresh, empty temporary folder serves as the server's data.
		File dir = Files.createTempDirectory("web").toFile();
		for(int i = 0; ; i++) {	// other builds may hold the port a moment
			// A BindException is retried every 100 ms; at i = 101 it is rethrown, so there are 102
			// tries and about 10 s of waiting, and any other exception propagates at once.
			try { NorbeRaServer.Start(18888, dir); return; }
			catch(java.net.BindException e) { if(i > 100) throw e; Thread.sleep(100); }
		}
	}

	// The secure time service, created as Android does on the first bind; it takes the server's clock
	void TimeService() {
		SecureTimeUtil service = Robolectric.buildService(SecureTimeUtil.class).create().get();
		// Each App.Idle advances the app's clock by 20 s; the loop stops once the service is in
		// sync, after at most 50 rounds.
		for(int i = 0; i < 50 && !service.isInSync(); i++) App.Idle();
		// Registers the service's binder, so any later bindService for SecureTimeUtil receives
		// this same instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SecureTimeUtil.class), service.onBind(null));
	}

	@Test
	public void linksOpenTheBrowserAnAlertCardOrAPostedPage() {
		NorbeRaMain main = App.Start();
		// An http URL is not a URN, so it goes to the browser as ACTION_VIEW with the same URL as
		// its data.
		NorbeRaLaunchFactory.LaunchURN(main, "http://127.0.0.1:18888/venue.html");
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:18888/venue.html", browser.getDataString());

		assertTrue(Page(App.Follow(main, "urn:norbera:all:alert:id:1")).contains("<h1>Registration open</h1>"));
		// An alert id that the content lacks starts nothing, so Follow returns null.
		assertNull(App.Follow(main, "urn:norbera:all:alert:id:99"));

		// a posted page asks for the EP Connect login first, then posts the user's values
		String post = "urn:norbera:all:html:post:url=127.0.0.1:18888/post.php,user=##USERNAME##,conf=##CONFID##";
		// Without a login, the app opens the login page with error_logintoaccess and posts
		// nothing.
		App.Follow(main, post);
		Activity login = App.Next();
		assertEquals("urn:norbera:all:webview:link:login_login.html", login.getIntent().getStringExtra("url"));
		assertEquals("error_logintoaccess", login.getIntent().getStringExtra("error"));
		assertNull(PostingWebView.url);

		ApplicationData.SetUsername(main, "urn:norbera:udent:userprofile", "ann@example.org");
		// Marks the user as logged in the way the app's own profile stores it, under
		// priv/system/uplogin with the value loggedin.
		ApplicationData.GetUserProfile(main).AddWithPerm(main, "priv", "system", "uplogin", "status", "0", "store", "loggedin");
		App.Follow(main, post);
		assertEquals("https://127.0.0.1:18888/post.php", PostingWebView.url);
		assertEquals("user=ann%40example.org&conf=sages16", PostingWebView.data);
	}
}
