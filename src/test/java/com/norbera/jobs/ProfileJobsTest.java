/*
 * Runs the app under Robolectric against a local HTTP server on port 18888 and checks, end to end,
 * the app password gate, login, single sign-on, registration, logout and user switching,
 * messaging, comments and the profile photo. Each test gets a fresh server data folder seeded with
 * one user and a cleared static user profile, then drives screens through `App`. The helpers poll
 * the main looper until background work shows up in a web page, a toast or a server reply. Some
 * helpers use that server directly, the way a browser or another device would, to register users
 * or read what a sync returns.
 */
package com.norbera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.UserData;
import com.norbera.common.EPWebView;
import com.norbera.common.UserProfile;
import com.norbera.common.Util.EPLocal;
import com.norbera.sages16.App;
import com.norbera.server.NorbeRaServer;

/**
 * Jobs 3-6, 30, 31 of shared/JOBS.md: app password, EP Connect login / kickoff / single sign-on,
 * registration, logout and switch user, network / messaging / comments, my profile; against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
	/**
	 * Must match the port passed to `NorbeRaServer.Start` in `setUp`, since URLs built from it are
	 * compared with what the app loads.
	 */
	static final String SERVER = "http://127.0.0.1:18888/";
	/**
	 * Setting key under which `ApplicationData.GetUsername` returns the stored login name.
	 */
	static final String UP = "urn:norbera:udent:userprofile";
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Context context;

	@Before
	public void setUp() throws Exception {
		// Clears the static `userProfile` through reflection so that this test builds its own
		// profile and does not reuse the database and login of an earlier test.
		context = RuntimeEnvironment.getApplication();
		// a fresh process: the user profile of an earlier test (its database, its login) is gone
		java.lang.reflect.Field up = ApplicationData.class.getDeclaredField("userProfile");
		up.setAccessible(true);
		up.set(null, null);
		File data = tmp.newFolder("server");
		// Each users.tsv line is tab-separated: email, password, first name, last name, user id.
		// The tests expect the seeded user's id 1000 from `GetMyId`, and later accounts to get ids
		// from 1001 on.
		Files.write(new File(data, "users.tsv").toPath(), "ann@example.org\tsecret\tAnn\tLee\t1000\n".getBytes(StandardCharsets.UTF_8));
		NorbeRaServer.Start(18888, data);
	}

	@After
	public void tearDown() {
		// Stops the server so the next test's `Start` can bind the same port again.
		NorbeRaServer.Stop();
	}

	// ------------------------------------------------------------------ job 3: app password

	@Test
	public void appPasswordDialogRefusesAWrongPasswordAndLetsAServerUserIn() throws Exception {
		// Turns the app password gate on before `App.Start`, so the app reads the changed define
		// file when it launches.
		Defines("EP_APP_PW_SETTING", "Enabled");
		Activity main = App.Start();
		assertTrue(Until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertTrue(SplashShown(main));

		// A wrong password must bring a toast and a new showing dialog in place of the first one,
		// and must leave `app_auth` false.
		AlertDialog first = EnterPassword("ann@example.org", "wrong");
		assertTrue(Until(() -> EPLocal.GetString(201).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != first && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(ApplicationData.GetSettingBool("urn:norbera:udent:app_auth", context));

		// The correct server password sets `app_auth`, shows the other toast and lets the splash
		// go, so the tabs become visible.
		EnterPassword("ann@example.org", "secret");
		assertTrue(Until(() -> ApplicationData.GetSettingBool("urn:norbera:udent:app_auth", context)));
		assertEquals(EPLocal.GetString(200), ShadowToast.getTextOfLatestToast());
		assertTrue(Until(() -> !SplashShown(main)));
	}

	@Test
	public void appPasswordGateWithoutNetworkShutsTheAppDown() throws Exception {
		Defines("EP_APP_PW_SETTING", "Enabled");
		// With no active network the gate cannot check a password, so the main activity is
		// expected to finish on its own.
		Offline();
		Activity main = App.Start();
		assertTrue(Until(() -> main.isFinishing()));
		assertEquals(EPLocal.GetString(231), ShadowToast.getTextOfLatestToast());
	}

	// ------------------------------------------------------------------ job 4: EP Connect login, kickoff, single sign-on

	@Test
	public void loginPageLogsTheUserIntoEpConnect() throws Exception {
		Activity web = App.Follow(App.Start(), "urn:norbera:all:login::");
		assertTrue(Page(web).contains("Log in with your SAGES account."));

		// The username has a trailing space. The test expects login to succeed anyway and the
		// stored username to come back without the space.
		Send(web, "{urn:'urn:norbera:all:webview:action:ep_up_login', username:'ann@example.org ', password:'secret'}");
		assertTrue(Shows(web, "Logged in"));
		UserProfile up = ApplicationData.GetUserProfile(context);
		assertTrue(up.IsLoggedIn(context));
		assertEquals("1000", up.GetMyId());
		assertEquals("ann@example.org", ApplicationData.GetUsername(context, UP));

		// the next login page fills in the stored user and password, and shows none of its unused messages
		String again = Page(App.Follow(App.Start(), "urn:norbera:all:login::"));
		assertTrue(again, again.contains("value=\"ann@example.org\"") && again.contains("type=\"password\" value=\"secret\""));
		assertFalse(again, again.contains(EPLocal.GetString(55)) || again.contains("##"));
	}

	@Test
	public void loginShowsWhyItWasRefused() throws Exception {
		// Makes the refusal page carry the external reset link, which is checked against the
		// define's own value.
		Defines("EP_CONNECT_EXTERNAL_AUTH_ENABLED", "true");	// the password is reset on the account's own site
		Activity web = App.Follow(App.Start(), "urn:norbera:all:login::");
		// A wrong password and an unknown user trigger different scripts, so the two cases stay
		// distinguishable on the page.
		Send(web, "{urn:'urn:norbera:all:webview:action:ep_up_login', username:'ann@example.org', password:'wrong'}");
		assertTrue(Shows(web, "$('.error_invalid_pass').show();"));
		assertTrue(Page(web).contains("<a href=\"" + ApplicationData.GetDefine(web, "EP_EXTERNAL_PASSWORD_RESET_URL") + "\">"));	// the reset link
		Send(web, "{urn:'urn:norbera:all:webview:action:ep_up_login', username:'nobody@example.org', password:'secret'}");
		assertTrue(Shows(web, "$('.error_invalid_user').show();"));
		assertFalse(ApplicationData.GetUserProfile(context).IsLoggedIn(context));
	}

	@Test
	public void kickoffNoThanksStopsAsking() throws Exception {
		Activity main = App.Start();
		// Opening the network screen while logged out starts the kickoff screen as the next
		// activity.
		assertNotNull(App.Follow(main, "urn:norbera:all:network::"));	// a screen that offers the login
		Activity kickoff = App.Next();
		assertTrue(Page(kickoff).contains(EPLocal.GetString(402) + "</button>\n"));
		// "No thanks" stores `nothanks` under system/uplogin/kickoff. The page then swaps the
		// question for the tip, and a later visit to the network screen starts no kickoff
		// (`App.Next` returns null).
		Send(kickoff, "{urn:'urn:norbera:all:webview:action:ep_up_nothanks'}");
		assertEquals("nothanks", ApplicationData.GetUserProfile(context).GetItem("system", "uplogin", "kickoff").GetVal());
		assertTrue(Shows(kickoff, EPLocal.GetString(404)));	// the tip, in place of the question
		assertFalse(Page(kickoff).contains(EPLocal.GetString(402)));
		WebLink(kickoff, "urn:norbera:all:webview:action:cancel");
		assertTrue(kickoff.isFinishing());
		assertNotNull(App.Follow(main, "urn:norbera:all:network::"));
		assertNull(App.Next());
	}

	@Test
	public void kickoffLaterClosesTheQuestion() throws Exception {
		Activity main = App.Start();
		assertNotNull(App.Follow(main, "urn:norbera:all:network::"));
		Activity kickoff = App.Next();
		// "Later" stores `later` and closes the kickoff screen at once, unlike "no thanks".
		Send(kickoff, "{urn:'urn:norbera:all:webview:action:ep_up_later'}");
		assertTrue(kickoff.isFinishing());
		assertEquals("later", ApplicationData.GetUserProfile(context).GetItem("system", "uplogin", "kickoff").GetVal());
	}

	@Test
	public void singleSignOnLogsInWithTheTokenOfTheServicesPage() throws Exception {
		Activity web = App.Follow(App.Start(), "urn:norbera:all:login::");
		// The private action points the web view at the server's sign-on page rather than posting
		// credentials itself.
		Send(web, "{urn:'urn:norbera:all:webview:action:private'}");
		WebView w = WebView(web);
		assertEquals(SERVER + "sso/login.html", shadowOf(w).getLastLoadedUrl());

		// the service's own page in the browser: user and password, then it sends the browser to its token page
		HttpURLConnection c = Post(shadowOf(w).getLastLoadedUrl(), "username", "ann@example.org", "password", "secret");
		String tokenPage = c.getHeaderField("Location");
		assertTrue(tokenPage, tokenPage.startsWith(SERVER + "sso_private.php?token="));
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, tokenPage);

		assertTrue(Shows(web, "Logged in"));
		assertTrue(ApplicationData.GetUserProfile(context).IsLoggedIn(context));
		assertEquals("ann@example.org", ApplicationData.GetUsername(context, UP));	// pushed by the server, for later syncs
	}

	// ------------------------------------------------------------------ job 5: registration

	@Test
	public void registrationCreatesAnAccountThatCanLogIn() throws Exception {
		Activity main = App.Start();
		Activity web = App.Follow(main, "urn:norbera:all:login::");
		// Following the registration link swaps the login page for the form in the same web view.
		WebLink(web, "urn:norbera:all:webview:link:login_registration.html");
		assertTrue(Page(web).contains(EPLocal.GetString(439)) && Page(web).contains("<label>" + EPLocal.GetString(443) + "</label>"));

		Send(web, Registration("bob@example.org", "Bob", "Ray", "pw1", "pw1"));
		assertTrue(Shows(web, EPLocal.GetString(447)));
		assertTrue(Page(web).contains("bob@example.org"));
		// Logging in with the new credentials proves the account exists on the server.
		Login(main, "bob@example.org", "pw1");
	}

	@Test
	public void registrationRefusesATakenEmailAndUnequalPasswords() throws Exception {
		Activity web = App.Follow(App.Start(), "urn:norbera:all:login::");
		WebLink(web, "urn:norbera:all:webview:link:login_registration.html");
		// An email already in users.tsv is refused with code 5003. Unequal passwords are refused
		// with 5004, and the filled form is kept with no template markers left in it.
		Send(web, Registration("ann@example.org", "Ann", "Other", "pw1", "pw1"));
		assertTrue(Shows(web, EPLocal.GetString(425) + " (5003)"));
		Send(web, Registration("carl@example.org", "Carl", "Fox", "pw1", "pw2"));
		assertTrue(Shows(web, "<p class=\"error\">" + EPLocal.GetString(446) + " (5004)</p>"));	// shown, above the form as it was filled
		assertTrue(Page(web).contains("id=\"name_first\" value=\"Carl\""));
		assertFalse(Page(web), Page(web).contains("same_as") || Page(web).contains("true</p>"));
		// Only the seeded line remains, so neither refused attempt wrote an account.
		assertEquals(1, Files.readAllLines(new File(tmp.getRoot(), "server/users.tsv").toPath()).size());
	}

	// ------------------------------------------------------------------ job 6: logout and switch user

	@Test
	public void logoutSyncsFirstAndSwitchingUserDeletesTheFormerUsersData() throws Exception {
		Activity main = App.Start();
		Login(main, "ann@example.org", "secret");
		UserProfile up = ApplicationData.GetUserProfile(context);
		// Adds schedule item 2 so the test can later show that switching user deletes it.
		App.Follow(main, "urn:norbera:all:agenda:add_sched:2");
		assertTrue(up.ItemExists(context, "agenda", "schedule", "2"));

		Activity settings = App.Follow(main, "urn:norbera:all:settings::");
		// The settings page action opens the logout screen as the next activity.
		Send(settings, "{urn:'urn:norbera:all:webview:action:ep_up_settings'}");
		Activity logout = App.Next();
		// The sync is run before logout, and each step is confirmed by its own script on the page.
		Send(logout, "{urn:'urn:norbera:all:webview:action:ep_up_logout_sync'}");
		assertTrue(Shows(logout, "$('.display_sync_success').show();"));
		Send(logout, "{urn:'urn:norbera:all:webview:action:ep_up_logout'}");
		assertTrue(Shows(logout, "$('.display_loggedout').show();"));
		assertFalse(up.IsLoggedIn(context));

		// another user on this device: the former user's data goes, after a warning
		Register("Bob", "Ray", "bob@example.org", "pw1");
		String bob = "{urn:'urn:norbera:all:webview:action:ep_up_login', username:'bob@example.org', password:'pw1'}";
		// A different user on the same device first gets a warning instead of a login. Only after
		// the switch-user action deletes the local data does the same login go through, giving id
		// 1001.
		Send(logout, bob);
		assertTrue(Shows(logout, EPLocal.GetString(410)));
		Send(logout, "{urn:'urn:norbera:all:webview:action:ep_up_switchuser'}");
		assertTrue(Shows(logout, "$('.display_deleted').show();"));
		// `up` is the profile object fetched before logout; the test relies on it still reflecting
		// the device's data after the switch.
		assertFalse(up.ItemExists(context, "agenda", "schedule", "2"));
		Send(logout, bob);
		assertTrue(Shows(logout, "Logged in"));
		assertEquals("1001", up.GetMyId());
	}

	// ------------------------------------------------------------------ job 30: network, messaging, comments

	@Test
	public void networkListsAttendeesAndAMessageReachesTheOtherAttendee() throws Exception {
		// These three registrations get ids 1001 to 1003 after the seeded 1000, so messaging id
		// 1001 below is the first of them.
		Register("Bob", "Ray", "bob@example.org", "pw1");
		Register("Cleo", "Dunn", "cleo@example.org", "pw2");
		Register("Dan", "O'Hara", "dan@example.org", "pw3");
		Activity main = App.Start();
		Login(main, "cleo@example.org", "pw2");
		// The attendee list arrives with the discoverable queue, so the network screen is opened
		// only after this sync.
		SyncTimer();	// the discoverable queue: the attendees

		Activity network = App.Follow(main, "urn:norbera:all:network::");
		assertTrue(App.Texts(network).toString(), App.Texts(network).containsAll(java.util.Arrays.asList("Bob Ray", "Dan O'Hara")));

		Activity chat = App.Follow(main, "urn:norbera:all:messaging:id:1001");
		assertTrue(App.Texts(chat).toString().contains("Bob Ray"));
		((EditText) chat.getWindow().getDecorView().findViewWithTag("text")).setText("See you at the hernia session");
		// The tags `text` and `ok` are how the chat view's input and send button are found.
		chat.getWindow().getDecorView().findViewWithTag("ok").performClick();
		assertTrue(Until(() -> App.Texts(chat).contains("See you at the hernia session")));
		// Reads the recipient's `normal` queue from the server, showing that the message left the
		// device and reached that user.
		assertTrue(Until(() -> ServerSync("bob@example.org", "pw1", "normal").contains("See you at the hernia session")));
	}

	@Test
	public void messagingNeedsALogin() throws Exception {
		Activity main = App.Start();
		// Logged out, `App.Follow` returns no screen and a toast explains why.
		assertNull(App.Follow(main, "urn:norbera:all:messaging:id:1000"));
		assertEquals("You must login to access messaging", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCommentOnASessionIsSharedWithEveryone() throws Exception {
		Register("Bob", "Ray", "bob@example.org", "pw1");
		Activity main = App.Start();
		Login(main, "bob@example.org", "pw1");
		SyncTimer();

		// Opens comments on agenda item 2 for the logged-in user directly, not through a screen
		// link.
		com.norbera.common.NorbeRaLaunchFactory.LaunchEPCommentingActivity(main, ApplicationData.GetUserProfile(context).GetMyId(), "agenda", "2");
		Activity comments = App.Next();
		((EditText) comments.getWindow().getDecorView().findViewWithTag("text")).setText("Great talk");
		comments.getWindow().getDecorView().findViewWithTag("ok").performClick();
		assertTrue(Until(() -> App.Texts(comments).contains("Great talk")));
		// The comment is read from the seeded user's `disc` queue, so a different user sees it.
		assertTrue(Until(() -> ServerSync("ann@example.org", "secret", "disc").contains("Great talk")));

		// a comment stored again changes that comment only
		UserProfile up = ApplicationData.GetUserProfile(context);
		up.AddComment(context, up.GetMyId(), "agenda", "3", "100", "First");
		up.AddComment(context, up.GetMyId(), "agenda", "4", "101", "Second");
		// Same user, type, item and comment id 100 as the first call, so it replaces that comment.
		// Comment 101 on item 4 must be untouched.
		up.AddComment(context, up.GetMyId(), "agenda", "3", "100", "First, edited");
		java.util.ArrayList<java.util.Map<String, String>> shown = new java.util.ArrayList<java.util.Map<String, String>>();
		up.GetComments(context, "agenda", "3", shown);
		assertEquals("First, edited", shown.get(0).get("val"));
		assertTrue(up.CommentExists(context, up.GetMyId(), "agenda", "4", "101"));
	}

	// ------------------------------------------------------------------ job 31: my profile

	@Test
	public void myProfileTakesAPhotoUploadsItAndSharesIt() throws Exception {
		Register("Bob", "Ray", "bob@example.org", "pw1");
		// Enables the camera feature so the photo choice dialog offers the camera.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Activity main = App.Start();
		Login(main, "bob@example.org", "pw1");
		UserProfile up = ApplicationData.GetUserProfile(context);
		// Clears this user's photo before the discoverable sync brings the name, so the profile
		// starts with an empty image.
		assertTrue(up.AddUserPhoto(up.GetMyId(), ""));	// my photo removed before a sync brought my name
		SyncTimer();	// the discoverable queue: my name

		Activity profile = App.Follow(main, "urn:norbera:all:userprofile::");
		assertTrue(App.Texts(profile).contains("Bob Ray"));
		for(View v : All(profile.getWindow().getDecorView()))	// the photo (DefinesProfileView.ICON_IMG_VIEW)
			if(v.getId() == 101 && v instanceof android.widget.ImageView) v.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();	// Camera
		App.Idle();

		// the camera app takes the picture into the file it was given
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 300×200 JPEG at the path the app asked the camera to use, as a camera app
		// would.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		// meanwhile the profile screen was recreated from its saved state
		android.os.Bundle state = new android.os.Bundle();
		// Saves and rebuilds the profile activity before the result arrives. The new instance must
		// still know the output file from its saved state.
		new android.app.Instrumentation().callActivityOnSaveInstanceState(profile, state);
		Activity again = org.robolectric.Robolectric.buildActivity(profile.getClass(), profile.getIntent()).setup(state).get();
		shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);

		UserData me = new UserData();
		// Waits until the uploaded image URL is stored for id 1001. It must point under the
		// server's uploads path and answer 200.
		assertTrue(Until(() -> ApplicationData.GetUserProfile(context).GetUserDataFromId("1001", me) && me.GetImage().length() > 0));
		assertTrue(me.GetImage(), me.GetImage().startsWith(SERVER + "uploads/"));
		assertEquals(200, ((HttpURLConnection) new URL(me.GetImage()).openConnection()).getResponseCode());
		SyncTimer();	// the next sync shares it
		// The next sync puts the image URL in the discoverable queue, where another user reads it.
		assertTrue(Until(() -> ServerSync("ann@example.org", "secret", "disc").contains(me.GetImage())));
	}

	// ------------------------------------------------------------------ helpers

	// The shipped defines with some values changed, put where the app reads its content first
	void Defines(String... keyVals) throws Exception {
		// Starts from the shipped asset. For each key/value pair, replaces the first `<Value
		// s="KEY" val="..."/>` with the new value; a key not found leaves the text unchanged. Keys
		// are used as regex text and values as replacement text, so both must hold no regex or `$`
		// characters. The pairs must come in even count.
		String defines = new String(context.getAssets().open("data/defines_0.xml").readAllBytes(), StandardCharsets.UTF_8);
		for(int i = 0; i < keyVals.length; i += 2)
			defines = defines.replaceFirst("<Value s=\"" + keyVals[i] + "\" val=\"[^\"]*\"/>", "<Value s=\"" + keyVals[i] + "\" val=\"" + keyVals[i + 1] + "\"/>");
		// The manifest is copied too so that the files directory is complete.
		Files.write(new File(context.getFilesDir(), "manifest.xml").toPath(), context.getAssets().open("data/manifest.xml").readAllBytes());
		Files.write(new File(context.getFilesDir(), "defines_0.xml").toPath(), defines.getBytes(StandardCharsets.UTF_8));
	}

	// The splash (and after it the sponsor logo) still covers the tabs
	static boolean SplashShown(Activity main) {
		// Finds the `TabHost`, then looks among its parent's children for any visible `ImageView`.
		// One visible image means the splash or logo still covers the tabs.
		android.view.ViewGroup base = (android.view.ViewGroup) App.Find(main.getWindow().getDecorView(), TabHost.class).getParent();
		for(int i = 0; i < base.getChildCount(); i++)
			if(base.getChildAt(i) instanceof android.widget.ImageView && base.getChildAt(i).getVisibility() == View.VISIBLE) return true;
		return false;
	}

	void Offline() {
		// A null active network is how the app is made to see no connection.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	// Waits (up to 20 s, the clock running on) for what the app does in the background
	static boolean Until(Check done) throws Exception {
		// Checks at most 400 times, sleeping 50 ms of wall time and then running 100 ms of main
		// looper time per round: 20 s real, 40 s looper time. The condition is checked once more
		// after the loop, so a last-round success still counts.
		for(int i = 0; i < 400 && !done.Met(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		return done.Met();
	}

	interface Check { boolean Met() throws Exception; }

	static boolean Shows(Activity web, String text) throws Exception {
		// `Page` returns "" until the web view has loaded data, so polling covers the page not
		// being there yet.
		return Until(() -> Page(web).contains(text));
	}

	// The user profile's own timer runs its next sync (it alternates the normal and the discoverable queue)
	static void SyncTimer() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		UserProfile up = ApplicationData.GetUserProfile(c);
		// Joins both last timestamps, for example "500/0", so a change in either queue's timestamp
		// ends the wait.
		String before = up.GetLastTs(c) + "/" + up.GetLastTsDisc(c);
		// Advances the main looper clock 61 seconds so that a timer due within that span runs.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertTrue(Until(() -> !before.equals(up.GetLastTs(c) + "/" + up.GetLastTsDisc(c))));
	}

	// Types into the app password dialog and taps OK
	static AlertDialog EnterPassword(String user, String pass) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		View v = d.getWindow().getDecorView();
		EditText userEdit = null, passEdit = null;
		// Walks the dialog views in order. The first `EditText` becomes the user field and each
		// later one overwrites the password field, so with more than two the last one wins. With
		// fewer than two, `setText` throws.
		for(View e : All(v)) if(e instanceof EditText) { if(userEdit == null) userEdit = (EditText) e; else passEdit = (EditText) e; }
		userEdit.setText(user);
		passEdit.setText(pass);
		// The OK button is found by its `user:ok` tag.
		v.findViewWithTag("user:ok").performClick();
		App.Idle();
		return d;
	}

	static java.util.ArrayList<View> All(View v) {
		java.util.ArrayList<View> out = new java.util.ArrayList<View>();
		out.add(v);
		// Depth-first pre-order: each view comes before its children, and the root comes first.
		if(v instanceof android.view.ViewGroup) for(int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(All(((android.view.ViewGroup) v).getChildAt(i)));
		return out;
	}

	static Activity Login(Activity main, String user, String pass) throws Exception {
		Activity web = App.Follow(main, "urn:norbera:all:login::");
		// Credentials are put into the JSON unescaped, so they must not contain a quote.
		Send(web, "{urn:'urn:norbera:all:webview:action:ep_up_login', username:'" + user + "', password:'" + pass + "'}");
		assertTrue(Shows(web, "Logged in"));
		return web;
	}

	static String Registration(String email, String first, String last, String pass, String pass2) {
		// Builds the registration action with the email given twice and the two passwords as
		// passed, so unequal passwords can be tested.
		return "{urn:'urn:norbera:all:webview:action:ep_up_registration', username:'" + email + "', username_confirm:'" + email
				+ "', password:'" + pass + "', password_confirm:'" + pass2 + "', name_first:'" + first + "', name_last:'" + last + "'}";
	}

	static WebView WebView(Activity a) {
		// Returns the first `WebView` that `App.Find` locates in the window.
		return (WebView) App.Find(a.getWindow().getDecorView(), WebView.class);
	}

	// The page the web screen shows now
	static String Page(Activity a) {
		org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL d = shadowOf(WebView(a)).getLastLoadDataWithBaseURL();
		// Returns the data of the last `loadDataWithBaseURL` call, not of URL loads such as the
		// sign-on page.
		return d == null ? "" : d.data;
	}

	// What the page's script does on a button: JSListener.RetrieveData(json)
	static void Send(Activity a, String json) {
		((EPWebView.ExternalJSListener) shadowOf(WebView(a)).getJavascriptInterface("JSListener")).RetrieveData(json);
		// Calls the page's JavaScript interface directly with the JSON, skipping the page script,
		// then idles so the app's handling runs.
		App.Idle();
	}

	// A tapped link of the page
	static void WebLink(Activity a, String urn) {
		WebView w = WebView(a);
		// Hands the URN to the web view client, as a tapped link would, so the app's own link
		// handling runs.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, urn);
		App.Idle();
	}

	// An attendee who registered on another device
	static void Register(String first, String last, String email, String pass) throws Exception {
		// Uses the same registration endpoint another device would, with `password2` equal to the
		// password.
		Post(SERVER + "epconnect/register.php", "confid", "sages16", "firstname", first, "lastname", last, "username", email, "password", pass, "password2", pass);
	}

	// A form POST as a browser or another device sends it; redirects are not followed
	static HttpURLConnection Post(String url, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for(int i = 0; i < form.length; i += 2)
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Not following redirects keeps the 3xx response and its `Location` header available to
		// the caller.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		// Calling `getResponseCode` makes the connection send the request and read the status
		// before returning.
		c.getResponseCode();
		return c;
	}

	// What EP Connect hands another device of that user on a sync of a queue
	static String ServerSync(String user, String pass, String queue) throws Exception {
		// The boundary is used as `--` plus its text between parts and `--` after it at the end;
		// it must not occur in any value.
		String b = "----norbera";
		StringBuilder body = new StringBuilder();
		String[] kv = { "action", "sync", "confid", "sages16", "username", user, "password", pass };
		for(int i = 0; i < kv.length; i += 2)
			body.append("--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n");
		// The last part is a file named `userprofile` holding the sync request XML for the chosen
		// queue, with `lastTs` set to 0.
		body.append("--" + b + "\r\nContent-Disposition: form-data; name=\"userprofile\"; filename=\"file\"\r\n\r\n<UserProfile confid=\"sages16\" queue=\""
				+ queue + "\" lastTs=\"0\"/>\r\n--" + b + "--\r\n");
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "epconnect/userprofile.php?webapi=true").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		// Returns the whole reply body as text; callers only search it for expected strings.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
