/*
 * Runs the app's background work end to end under Robolectric against a local NorbeRaServer on
 * port 18888. It covers content updates polled from the server, alerts started by time or
 * location, profile sync that brings reminders and messages, and server time that unlocks
 * embargoed content. Every test gets a fresh temporary data folder holding one account, and
 * FreshProcess clears static app state so nothing carries over inside the same JVM. Tests act as
 * Android would, by firing ShadowAlarmManager alarms and sending broadcasts and PendingIntents.
 * They then poll with Until, while helpers such as ServeBuild2, ServeAlerts and OtherPhone first
 * put data on the server.
 */
package com.norbera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.norbera.common.AlertDbData;
import com.norbera.common.ApplicationData;
import com.norbera.common.EPWebActivity;
import com.norbera.common.IntHtmlViewActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.UserProfile;
import com.norbera.common.Data.UserData;
import com.norbera.common.Manager.AlertDataMgr;
import com.norbera.common.Manager.EPConnectDataMgr;
import com.norbera.common.Manager.EPNotificationManager;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.SecureTimeUtil;
import com.norbera.server.NorbeRaServer;
import com.norbera.sages16.App;
import com.norbera.sages16.NorbeRaMain;

// What the app does by itself while it runs: content updates, alerts, profile sync with reminders and
// messages, and server time; started from the launcher, driven by the alarms and broadcasts Android would send.
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	/**
	 * Gives each test its own server data directory, deleted after the test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private Application context;
	private File data;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		data = tmp.newFolder("server");
		Files.write(new File(data, "users.tsv").toPath(), "ann@example.org\tsecret\tAnn\tLee\t1000\n".getBytes(StandardCharsets.UTF_8));
		// Started before FreshProcess and before any test body, so requests the app makes while
		// App.Start runs reach it.
		NorbeRaServer.Start(18888, data);
		FreshProcess();
	}

	@After
	public void tearDown() {
		// Frees port 18888 so the next test's setUp can start the server again.
		NorbeRaServer.Stop();
	}

	// A test is a new process: drop what the app keeps for its whole life (user profile, managers, alert data)
	static void FreshProcess() throws Exception {
		// The fields are named as strings, so renaming one of them in ApplicationData makes
		// getDeclaredField throw NoSuchFieldException and fails setUp for every test. myid goes
		// back to the empty string, and the EPNotificationManager lists get new empty lists rather
		// than null.
		for(String f : new String[] {"userProfile", "alertDataMgr", "alertNotificationMgr", "agendaNotificationMgr", "epConnectDataMgr", "messageNotificationMgr"})
			Static(ApplicationData.class, f, null);
		Static(AlertDataMgr.class, "alertDbData", null);
		Static(UserProfile.class, "myid", "");
		AlertDbData.alertDatabase = null;
		for(String f : new String[] {"itemTitleList", "itemTextList", "itemIdList"})
			Static(EPNotificationManager.class, f, new ArrayList<String>());
	}

	/**
	 * Sets a static field by reflection, private ones included through setAccessible. The null
	 * receiver works only because the field is static.
	 */
	private static void Static(Class<?> c, String name, Object val) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, val);
	}

	// ---------------------------------------------------------------- job 40: content update in the background

	@Test
	public void newContentOnTheServerIsFetchedInTheBackgroundAndOffersARestart() throws Exception {
		NorbeRaMain main = App.Start();
		// Build 2 is published only after start, so the app launches on the shipped build 1 and
		// must find the update by its own polling.
		ServeBuild2(false);

		String restartOffer = EPLocal.GetString(EPLocal.LOC_ALERT_SCHEDULE_UPDATE);
		// Waits for the restart offer. By then the new manifest must already be stored locally,
		// hence the build="2" check.
		Until(() -> ShownDialog(restartOffer) != null);
		AlertDialog dialog = ShownDialog(restartOffer);
		assertNotNull("no restart offered", dialog);
		assertTrue(LocalManifest().contains("build=\"2\""));

		// Accepting finishes the launcher and leaves an alarm whose PendingIntent targets
		// NorbeRaMain; that alarm is how the restart is scheduled.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.Idle();
		assertTrue(main.isFinishing());
		ShadowAlarmManager.ScheduledAlarm restart = Alarms().peekNextScheduledAlarm();
		assertEquals("com.norbera.sages16.NorbeRaMain", shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());

		// the alarm relaunches the launcher in the same process, which reads the new build and its tabs
		NorbeRaMain again = Robolectric.buildActivity(NorbeRaMain.class).setup().get();
		// Building NorbeRaMain directly plays the part of that alarm firing. Afterwards
		// startupManifestVersion is 2, and the first tab carries the title Program that
		// ServeBuild2 wrote into layout_1.xml.
		App.Idle();
		assertEquals(2, ApplicationData.startupManifestVersion);
		assertEquals("Program", ApplicationData.GetLayoutXml(again).GetLayout().GetLayoutTitle(0));
	}

	@Test
	public void anUpdateWhosePackageCannotBeFetchedIsNotApplied() throws Exception {
		App.Start();
		ServeBuild2(true);
		// The broken manifest names defines_2.xml, which is never written, so no restart is
		// offered and the local manifest stays at build 1.
		for(int i = 0; i < 10; i++) App.Idle();	// the timer polls the server every 5 s
		assertNull(ShownDialog(EPLocal.GetString(EPLocal.LOC_ALERT_SCHEDULE_UPDATE)));
		assertTrue(LocalManifest().contains("build=\"1\""));
	}

	// Build 2 on the server: the shipped manifest, or one naming a file the server lacks
	private void ServeBuild2(boolean broken) throws Exception {
		// The regex [^/]*$ strips whatever follows the last slash of the define, so
		// x/y/manifest.xml becomes x/y/. That gives the folder under www where the app looks for
		// the manifest.
		String dir = ApplicationData.GetDefine(context, "MANIFEST_URL_LOCATION").replaceFirst("[^/]*$", "");
		File www = new File(data, "www/" + dir);
		www.mkdirs();
		// Starts from the shipped manifest asset, bumps build 1 to 2 and points the layout entry
		// at version 1 in layout_1.xml, so the only visible change is the renamed tab. The replace
		// calls need the asset's exact attribute text; on any other text they change nothing.
		String manifest = new String(context.getAssets().open("data/manifest.xml").readAllBytes(), StandardCharsets.UTF_8).replace("build=\"1\"", "build=\"2\"")
				.replace("vers=\"0\" type=\"xml\" url=\"./layout_0.xml\"", "vers=\"1\" type=\"xml\" url=\"./layout_1.xml\"");
		String layout = new String(context.getAssets().open("data/layout_0.xml").readAllBytes(), StandardCharsets.UTF_8);
		Files.write(new File(www, "layout_1.xml").toPath(), layout.replace("title=\"Agenda\"", "title=\"Program\"").getBytes(StandardCharsets.UTF_8));
		if(broken)
			manifest = manifest.replace("url=\"./defines_0.xml\"", "url=\"./defines_2.xml\"");
		Files.write(new File(www, "manifest.xml").toPath(), manifest.getBytes(StandardCharsets.UTF_8));
	}

	private String LocalManifest() throws Exception {
		// Reads the manifest the app keeps in its local data folder, which shows which build it
		// has stored.
		return new String(Files.readAllBytes(new File(ApplicationData.GetLocalPath(context, "", ""), "manifest.xml").toPath()), StandardCharsets.UTF_8);
	}

	private AlertDialog ShownDialog(String message) {
		// Returns the first showing AlertDialog whose message equals the text. String.valueOf
		// turns a null message into "null", so equals never throws.
		for(Dialog d : ShadowDialog.getShownDialogs())
			if(d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return (AlertDialog) d;
		return null;
	}

	// ---------------------------------------------------------------- job 41: alerts

	@Test
	public void alertsArriveAsNotificationsThatOpenTheAlert() throws Exception {
		long now = System.currentTimeMillis();
		// Alert times are event-time strings relative to now. Alert 3 starts in one hour (3600000
		// ms) and stops in one day (86400000 ms).
		ServeAlerts("'3','Keynote soon','" + EventTime(now + 3600000) + "','" + EventTime(now + 86400000) + "','Keynote in hall A','alert','','',''");
		App.Start();
		// Firing the AlertDataMgr alarm that carries action:run makes the app fetch and process
		// alerts. Until then waits for the notification of a shipped alert.
		Alarms().fireAlarm(Alarm(AlertDataMgr.class, "action", "action:run"));
		Until(() -> Notified("Exhibit Hall") != null);

		// the alerts now running are shown at once
		Notification n = Notified("Registration open");
		assertNotNull(n);
		assertNotNull(Notified("Exhibit Hall"));
		// The content intent carries the event NotificationPressed plus the alert's URN and id.
		// Opening it must start an EPWebActivity whose str extra holds the alert text.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("NotificationPressed", tap.getStringExtra("event"));
		assertEquals("urn:norbera:all:alert:id:1", tap.getStringExtra("urn"));
		assertEquals("1", tap.getStringExtra("alertId"));
		App.Open(tap);
		Activity alert = App.Next();
		assertTrue(alert instanceof EPWebActivity);
		assertTrue(alert.getIntent().getStringExtra("str").contains("Registration is open daily from 7am"));

		assertEquals(3, ApplicationData.GetAlertDataManager(context).GetAlertDbData().GetNumItems());	// the shipped two and the served one

		// one still to come waits for its start
		assertNull(Notified("Keynote soon"));
		// The future alert gets its own alarm, found by id 3, set at its start. Both sides are
		// formatted as event time, which drops the milliseconds before comparing.
		ShadowAlarmManager.ScheduledAlarm keynote = Alarm(AlertDataMgr.class, "id", "3");
		assertEquals(EventTime(now + 3600000), EventTime(keynote.getTriggerAtMs()));
		Alarms().fireAlarm(keynote);
		App.Idle();
		assertEquals("urn:norbera:all:alert:id:3", shadowOf(Notified("Keynote soon").contentIntent).getSavedIntent().getStringExtra("urn"));
	}

	@Test
	public void aLocationAlertIsNotifiedOnEnteringItsRegionNotOnLeaving() throws Exception {
		long now = System.currentTimeMillis();
		// All three alerts started an hour ago. Each URN gives a point and 200 after it, and the
		// last two add outside. Alerts 4 and 5 share a region around the device's fix. Alert 6's
		// point lies about 0.0125 degrees further north, so the device is outside that region.
		ServeAlerts("'4','Welcome to the venue','" + EventTime(now - 3600000) + "','" + EventTime(now + 86400000)
				+ "','Pick up your badge','alert','','','urn:norbera:all:location:gps:42.3478,-71.0865,200'",
				"'5','Leaving the hall','" + EventTime(now - 3600000) + "','" + EventTime(now + 86400000) + "','','alert','','','urn:norbera:all:location:gps:42.3478,-71.0865,200,outside'",
				"'6','Away from the park','" + EventTime(now - 3600000) + "','" + EventTime(now + 86400000) + "','','alert','','','urn:norbera:all:location:gps:42.3604,-71.0865,200,outside'");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(42.3479);
		here.setLongitude(-71.0866);
		here.setTime(now);
		// The last known fix is set before start, so the app sees the device inside the first
		// region from its first alert run.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		App.Start();
		Alarms().fireAlarm(Alarm(AlertDataMgr.class, "action", "action:run"));
		Until(() -> Notified("Exhibit Hall") != null);
		assertNull(Notified("Welcome to the venue"));
		assertNull(Notified("Leaving the hall"));	// an outside alert fires at once only out of its region
		assertNotNull(Notified("Away from the park"));

		// the proximity alert the app left with the LocationManager, as the LocationManager fires it
		PendingIntent region = PendingIntent.getBroadcast(context, "4".hashCode(), new Intent(context, AlertDataMgr.class), PendingIntent.FLAG_NO_CREATE);
		assertEquals("gps", shadowOf(region).getSavedIntent().getStringExtra("type"));
		region.send(context, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, false));
		App.Idle();
		assertNull(Notified("Welcome to the venue"));
		region.send(context, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
		App.Idle();
		assertEquals("urn:norbera:all:alert:id:4", shadowOf(Notified("Welcome to the venue").contentIntent).getSavedIntent().getStringExtra("urn"));
	}

	// Alerts served by the stand-in: the shipped alert.jet plus rows (id, name, start, stop, desc, type, url, img, icon)
	private void ServeAlerts(String... rows) throws Exception {
		// This path under www is where the app downloads alert.jet from. The shipped asset is
		// copied there and extra rows are inserted with SQLite.
		File jet = new File(data, "www/doc/clients/norbera/sages16/data/alert.jet");
		jet.getParentFile().mkdirs();
		Files.write(jet.toPath(), context.getAssets().open("data/alert.jet").readAllBytes());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(jet.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		for(String row : rows)
			db.execSQL("INSERT INTO alert VALUES ('sages16'," + row + ",9,'FFFFFF','320','80','','')");
		db.close();
	}

	// ---------------------------------------------------------------- job 42: profile sync, session reminders, messages

	@Test
	public void aSessionStarredOnAnotherPhoneGetsItsReminderAfterTheBackgroundSync() throws Exception {
		NorbeRaMain main = App.Start();
		LogIn(main, "ann@example.org", "secret");
		// The first ten characters of EventTime are the yyyy-MM-dd date. Session 2 is moved to
		// tomorrow in the local course database, so its reminder lies in the future.
		String tomorrow = EventTime(System.currentTimeMillis() + 86400000).substring(0, 10);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ApplicationData.GetLocalPath(context, "course_0.jet"), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE agenda SET date='" + tomorrow + "' WHERE sessionid='2'");
		db.close();
		// The other phone stores a schedule item for session 2 on the server, and this app learns
		// of it only through its own sync.
		OtherPhone("ann@example.org", "secret", "<Item user=\"\" perm=\"normal\" table=\"agenda\" type=\"schedule\" tid=\"2\" idx=\"0\" ts=\"1\" oper=\"store\" val=\"2\"/>");

		RunSync(() -> Alarm(EPConnectDataMgr.class, "id", "2") != null);
		ShadowAlarmManager.ScheduledAlarm reminder = Alarm(EPConnectDataMgr.class, "id", "2");
		assertEquals(tomorrow + " 08:45:00", EventTime(reminder.getTriggerAtMs()));	// 09:00 less EP_SCHEDULE_ITEM_ALERT_MINUTES_BEFORE
		Alarms().fireAlarm(reminder);
		App.Idle();
		// Firing the reminder posts a notification whose text is the session title. Its intent
		// opens SessionDetailActivity for agenda id 2.
		Intent tap = shadowOf(Notified("Hernia Repair Update").contentIntent).getSavedIntent();
		assertEquals("urn:norbera:all:agenda:id:2", tap.getStringExtra("urn"));
		App.Open(tap);
		Activity session = App.Next();
		assertTrue(session instanceof SessionDetailActivity);
		assertTrue(App.Texts(session).contains("Hernia Repair Update"));
	}

	@Test
	public void aMessageFromAnotherAttendeeArrivesAsANotification() throws Exception {
		NorbeRaMain main = App.Start();
		LogIn(main, "ann@example.org", "secret");
		// Registers a second account over HTTP. A null xml sends a body with only the closing
		// boundary.
		Post("epconnect/register.php", "username=bob@example.net&password=pw&password2=pw&firstname=Bob&lastname=Ray&confid=sages16", null);
		UserProfile up = ApplicationData.GetUserProfile(main);
		// Polls until the profile knows user 1001, the id the message below is sent from.
		RunSync(() -> up.GetUserDataFromId("1001", new UserData()));	// Ann's phone learns of Bob
		long sent = System.currentTimeMillis() / 1000;	// Bob's phone stores a message as EPMessagingActivity does
		// The message is addressed to user 1000 with tid 1001, and the send time in seconds serves
		// as both its index and its timestamp.
		OtherPhone("bob@example.net", "pw", "<Item user=\"1000\" perm=\"nfrom\" table=\"message\" type=\"from\" tid=\"1001\" idx=\"" + sent + "\" ts=\"" + sent + "\" oper=\"store\" val=\"See you at the keynote\"/>");

		// Notified matches EXTRA_TEXT, so the message notification's text must be the sender's
		// first and last name from the registration.
		RunSync(() -> Notified("Bob Ray") != null);
		Notification n = Notified("Bob Ray");
		assertNotNull(n);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("urn:norbera:all:messaging:id:1001", tap.getStringExtra("urn"));
		App.Open(tap);
		assertTrue(App.Texts(App.Next()).contains("See you at the keynote"));
	}

	// The state the EP Connect login leaves (job 4 tests the login itself)
	private void LogIn(Activity a, String user, String pw) {
		ApplicationData.SetUsername(a, "urn:norbera:udent:userprofile", user);
		ApplicationData.SetPassword(a, "urn:norbera:udent:userprofile", pw);
		// Marks the profile as logged in, as the EP Connect login would.
		ApplicationData.GetUserProfile(a).AddWithPerm(a, "priv", "system", "uplogin", "status", "0", "store", "loggedin");
	}

	// The background sync: the EPConnectDataMgr run alarm goes off
	private void RunSync(BooleanSupplier done) {
		// Fires the EPConnectDataMgr alarm whose intent carries action:run, then polls until done
		// holds.
		Alarms().fireAlarm(Alarm(EPConnectDataMgr.class, "action", "action:run"));
		Until(done);
	}

	// What another phone sends to EP Connect: a sync with these items
	private static void OtherPhone(String user, String pw, String items) throws Exception {
		// Sends a sync request as the given user, with a UserProfile document wrapping the items
		// as its uploaded file.
		Post("epconnect/userprofile.php", "action=sync&confid=sages16&username=" + user + "&password=" + pw,
				"<UserProfile confid=\"sages16\" queue=\"normal\" ts=\"0\" lastTs=\"0\" rate=\"20\">" + items + "</UserProfile>");
	}

	private static String Post(String path, String query, String xml) throws Exception {
		// Writes a hand-built multipart/form-data body with boundary XyZ: a single userprofile
		// file part, or only the closing boundary when xml is null. Reading the input stream sends
		// the request and returns the response body. An HTTP error status makes getInputStream
		// throw an IOException.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18888/" + path + "?" + query).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		String body = xml == null ? "--XyZ--\r\n" : "--XyZ\r\nContent-Disposition: form-data; name=\"userprofile\"; filename=\"userprofile.xml\"\r\n\r\n" + xml + "\r\n--XyZ--\r\n";
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- job 43: secure time

	@Test
	public void embargoedContentShowsOnceTheServerTimeIsKnown() throws Exception {
		// Built before App.Start, with its binder registered, so the app's binds reach this same
		// service instance.
		ServiceController<SecureTimeUtil> time = TimeService();
		NorbeRaMain main = App.Start();
		// the network comes up: the connectivity broadcast starts the service, which asks the server for the time
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		App.Idle();
		assertEquals(SecureTimeUtil.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
		// create and startCommand then run the service for real. It must sync with the server
		// within Until's rounds and report a time within two minutes (120000 ms) of the local
		// clock.
		time.create().startCommand(0, 1);
		Until(() -> time.get().isInSync());
		assertTrue(Math.abs(time.get().getTimeMs() - System.currentTimeMillis()) < 120000);

		// With the server time known, media 11 shows its content in a WebView instead of the
		// connection-required text.
		Activity page = OpenPage(main, "urn:norbera:all:media:id:11");
		assertFalse(App.Texts(page).toString().contains(ConnectionRequired()));
		WebView web = (WebView) App.Find(page.getWindow().getDecorView(), WebView.class);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Hernia Repair Update"));
	}

	@Test
	public void withoutAConnectionEmbargoedContentAsksForOne() throws Exception {
		ServiceController<SecureTimeUtil> time = TimeService();
		NorbeRaMain main = App.Start();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected active network, set before create, keeps the service from reaching the
		// server, so it stays out of sync.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		time.create();
		App.Idle();
		assertFalse(time.get().isInSync());

		Activity page = OpenPage(main, "urn:norbera:all:media:id:11");
		assertTrue(App.Texts(page).toString().contains(ConnectionRequired()));
		// Without the time, the page has no WebView at all, only the request for a connection.
		assertNull(App.Find(page.getWindow().getDecorView(), WebView.class));
	}

	// Android creates the service when it is first bound or started; Robolectric is told the binder it gives
	private ServiceController<SecureTimeUtil> TimeService() {
		// Binding returns the binder of this very service, so the app and the test talk to the
		// same SecureTimeUtil.
		ServiceController<SecureTimeUtil> time = Robolectric.buildService(SecureTimeUtil.class);
		shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, SecureTimeUtil.class), time.get().onBind(null));
		return time;
	}

	// Opens the page the URN leads to. Android connects an activity's ServiceConnection once; Robolectric would
	// connect it again on each of the page's bindService calls, each connection redrawing the page, endlessly.
	private Activity OpenPage(Activity from, String urn) {
		// LaunchURN only records the start, so the recorded intent is built into an
		// IntHtmlViewActivity by hand. SecureTimeUtil is declared unbindable after resume and
		// before visible, so the first bind has already connected and later binds fail.
		NorbeRaLaunchFactory.LaunchURN(from, urn);
		App.Idle();
		Intent intent = shadowOf(context).getNextStartedActivity();
		assertEquals(IntHtmlViewActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<IntHtmlViewActivity> page = Robolectric.buildActivity(IntHtmlViewActivity.class, intent).create().start().postCreate(null).resume();
		shadowOf(context).declareComponentUnbindable(new ComponentName(context, SecureTimeUtil.class));
		page.visible();
		App.Idle();
		return page.get();
	}

	private static String ConnectionRequired() {
		// Removes the ##DATE## and ##TIME## placeholders from the localized text before it is
		// compared.
		return EPLocal.GetString(EPLocal.LOC_INTERNET_CONNECTION_REQUIRED_FOR_CONTENT_AVAILABILITY).replace("##DATE##", "").replace("##TIME##", "");
	}

	// ---------------------------------------------------------------- shared

	private ShadowAlarmManager Alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	// The alarm set for that receiver whose intent carries key=val, or null
	private ShadowAlarmManager.ScheduledAlarm Alarm(Class<?> receiver, String key, String val) {
		// Matches on the receiver class of the saved intent and one string extra. The first match
		// in scheduled order wins, and alarms whose intent has no component are skipped.
		for(ShadowAlarmManager.ScheduledAlarm a : Alarms().getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if(i.getComponent() != null && i.getComponent().getClassName().equals(receiver.getName()) && val.equals(i.getStringExtra(key)))
				return a;
		}
		return null;
	}

	// Lets the app and the stand-in server work until done (at most some 20 s)
	private static void Until(BooleanSupplier done) {
		// At most 40 idle rounds. On reaching the limit it returns silently, and the caller's
		// assertions report what did not happen.
		for(int i = 0; i < 40 && !done.getAsBoolean(); i++)
			App.Idle();
	}

	// The notification showing that text, or null
	private Notification Notified(String text) {
		// String.valueOf turns a missing EXTRA_TEXT into "null", so only notifications with
		// exactly that text match.
		for(Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			if(text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))
				return n;
		return null;
	}

	// Event time (define TIMEZONE) of an instant
	private static String EventTime(long ms) {
		// Formats to the second in America/New_York, so two instants within the same second give
		// the same string.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		return f.format(new Date(ms));
	}
}
