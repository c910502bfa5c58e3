package com.norbera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.norbera.common.ApplicationData;
import com.norbera.common.EventSelectionActivity;
import com.norbera.common.NorbeRaTabActivity;
import com.norbera.common.SpeakerViewActivity;
import com.norbera.common.URNActivity;
import com.norbera.server.NorbeRaServer;
import com.norbera.sages16.App;
import com.norbera.sages16.NorbeRaMain;
import com.norbera.unittest.UnitTestActivity;

/**
 * Jobs of the start screen: the More list and a segment's sub-tabs (1), URNs opened from a notification,
 * a layout tab and URNActivity (2), the prompt to rate the app (38) and the in-app unit tests (39).
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static Intent TabIntent(Activity a, String name) {
		TabHost tabs = (TabHost) App.Find(a.getWindow().getDecorView(), TabHost.class);
		// This is the Intent behind the tab spec with this tag; the tests open it themselves.
		return shadowOf(shadowOf(tabs).getSpecByTag(name)).getContentAsIntent();
	}

	static Activity More(NorbeRaMain main) {
		return App.Open(TabIntent(main, "more"));
	}

	// Taps the More list's entry with this title and opens what it starts
	static Activity Tap(Activity more, String title) {
		ListView list = (ListView) App.Find(more.getWindow().getDecorView(), ListView.class);
		// Items are compared by equals with the title, so the adapter must hold the titles as
		// Strings.
		for(int i = 0; i < list.getAdapter().getCount(); i++)
			if(title.equals(list.getAdapter().getItem(i))) {
				shadowOf(list).performItemClick(i);
				return App.Next();
			}
		// Failing here names the missing title instead of leaving a null activity for the caller.
		throw new AssertionError(title + " is not in the More list");
	}

	@Test
	public void theMoreListShowsTheOtherLayoutTabsAndInfoOpensItsSubTabs() {
		NorbeRaMain main = App.Start();
		Activity list = More(main);
		// The exact order is checked, so an added or moved tab fails this assertion.
		assertEquals(Arrays.asList("Attendees", "Exhibitors", "Maps", "Media", "Search", "Events", "Hotels", "Info"), App.Texts(list));

		Activity info = Tap(list, "Info");
		assertTrue(info instanceof NorbeRaTabActivity);
		assertEquals("urn:norbera:all:webview:link:about.html", TabIntent(info, "about").getStringExtra("url"));
		assertEquals("urn:norbera:all:webview:link:page_settings.html", TabIntent(info, "settings").getStringExtra("url"));
	}

	@Test
	public void aTappedNotificationOpensItsUrnAfterTheSplash() {
		StartFromNotification("urn:norbera:all:speakers:id:2");
		Activity speaker = App.Next();
		assertTrue(speaker instanceof SpeakerViewActivity && App.Texts(speaker).contains("Carl Diaz"));

		// an URN the app does not know leaves the tab screen
		StartFromNotification("urn:norbera:all:nosuch::");
		// The result is null because no activity starts for an unknown URN.
		assertNull(App.Next());
	}

	static NorbeRaMain StartFromNotification(String urn) {
		ApplicationData.Exit();
		Intent tap = new Intent(RuntimeEnvironment.getApplication(), NorbeRaMain.class);
		// These are the extras a tapped notification carries: the event, the URN and the alert id.
		tap.putExtra("event", "NotificationPressed");
		tap.putExtra("urn", urn);
		tap.putExtra("alertId", "1");
		NorbeRaMain main = Robolectric.buildActivity(NorbeRaMain.class, tap).setup().get();
		App.Idle();
		return main;
	}

	@Test
	public void aLaunchUrnTabAndAnActivityTabOpenTheirUrn() throws Exception {
		NorbeRaMain main = App.Start();
		assertTrue(Tap(More(main), "Events") instanceof EventSelectionActivity);

		// a tab of activity "Activity" hands its URN to URNActivity, which follows it
		Rewrite("layout_0.xml", "activity=\"LaunchURN\" url=\"urn:norbera:all:custom:id:2\"", "activity=\"Activity\" url=\"urn:norbera:all:agenda:add_sched:3\"");
		// A new start is made so the rewritten layout is read.
		Activity urn = Tap(More(App.Start()), "Hotels");
		assertTrue(urn instanceof URNActivity && urn.isFinishing());
		// URNActivity followed add_sched:3 and finished, so session 3 is now in the schedule.
		assertTrue(ApplicationData.GetUserProfile(urn).ItemExists(urn, "agenda", "schedule", "3"));
	}

	// Rewrites a file of the event's content on the phone
	static void Rewrite(String name, String from, String to) throws Exception {
		File file = new File(ApplicationData.GetLocalPath(RuntimeEnvironment.getApplication(), name));
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		Files.write(file.toPath(), xml.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void afterFiveStartsTheNowTabAsksOnceToRateTheApp() {
		NorbeRaMain main = App.Start();
		App.Open(TabIntent(main, "now"));
		assertNull(RateDialog());

		// Four more starts make five in all, and on the fifth the Now tab asks.
		for(int i = 0; i < 4; i++) main = App.Start();
		App.Open(TabIntent(main, "now"));
		AlertDialog rate = RateDialog();
		assertTrue(rate.isShowing());
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.Idle();
		Intent market, started = null;
		while((market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) started = market;
		assertEquals("market://details?id=com.norbera.sages16", started.getDataString());

		// This forgets the dialogs shown so far, so the check after the sixth start sees only new
		// ones.
		ShadowDialog.reset();
		App.Open(TabIntent(App.Start(), "now"));
		assertNull(RateDialog());
	}

	static AlertDialog RateDialog() {
		for(Dialog d : ShadowDialog.getShownDialogs())
			if(d instanceof AlertDialog && "Rate this app".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
		return null;
	}

	@Test
	public void testModeAddsATestEntryThatRunsTheInAppUnitTests() throws Exception {
		BackgroundJobsTest.FreshProcess();	// no user profile of an earlier test, with that test's files, runs its timer here
		File data = tmp.newFolder("server");
		Files.write(new File(data, "users.tsv").toPath(), "ann@example.org\tsecret\tAnn\tLee\t1000\n".getBytes(StandardCharsets.UTF_8));
		NorbeRaServer.Start(18888, data);
		ProfileJobsTest.Login(App.Start(), "ann@example.org", "secret");
		// Rewrite needs the exact quoted text, and the finally block puts back the same text.
		Rewrite("defines_0.xml", "\"EP_APP_TESTMODE\" val=\"false\"", "\"EP_APP_TESTMODE\" val=\"true\"");
		try {
			RunTests();
		} finally {	// as a new process would: the shipped defines
			Rewrite("defines_0.xml", "\"EP_APP_TESTMODE\" val=\"true\"", "\"EP_APP_TESTMODE\" val=\"false\"");
			ApplicationData.SetPackageName("");	// UnitTestActivity names another package
			NorbeRaServer.Stop();
		}
	}

	void RunTests() throws Exception {
		Activity tests = Tap(More(App.Start()), "Test");
		assertTrue(tests instanceof UnitTestActivity);
		List<String> names = Arrays.asList("Unit Tests", "UserProfile Test", "Schedule Blocks Test", "Background Data Test");
		assertTrue(App.Texts(tests).containsAll(names));
		assertEquals("sages16", ApplicationData.GetCurrentConfid(tests));	// the app's own event stays the current one

		// a tapped test runs and its row turns green on success; a finished test's row resets it, to run again
		ListView list = (ListView) App.Find(tests.getWindow().getDecorView(), ListView.class);
		// Rows 1 to 3 are tapped; row 0, Unit Tests, is not.
		for(int row = 1; row <= 3; row++) assertTrue(names.get(row), RunsGreen(list, row));
		// Rows 1 and 3 are run a second time after they have finished.
		for(int row : new int[] {1, 3}) {
			shadowOf(list).performItemClick(row);
			assertTrue(names.get(row), RunsGreen(list, row));
		}

		// the unittest URN opens the same list, each test once, and the More list has one Test entry
		Activity again = App.Follow(App.Start(), "urn:norbera:all:unittest::");
		// There is one row per name: the four names, none of them twice.
		assertEquals(names.size(), ((ListView) App.Find(again.getWindow().getDecorView(), ListView.class)).getAdapter().getCount());
		NorbeRaMain main = App.Start();
		assertEquals(1, Tests(More(main)));

		// left with Back and OK, the app starts again in the same process, as Android keeps it
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.Idle();
		assertTrue(main.isFinishing());
		NorbeRaMain relaunched = Robolectric.buildActivity(NorbeRaMain.class).setup().get();	// not App.Start, which is a new process
		App.Idle();
		assertEquals(1, Tests(More(relaunched)));
	}

	// The More list's Test entries, shown or scrolled off
	static int Tests(Activity more) {
		ListAdapter list = ((ListView) App.Find(more.getWindow().getDecorView(), ListView.class)).getAdapter();
		int n = 0;
		for(int i = 0; i < list.getCount(); i++) if("Test".equals(list.getItem(i))) n++;
		return n;
	}

	static boolean RunsGreen(ListView list, int row) throws Exception {
		shadowOf(list).performItemClick(row);
		// The row view is built fresh from the adapter. Its first child's background must be a
		// ColorDrawable, or the cast fails.
		return ProfileJobsTest.Until(() -> ((ColorDrawable) ((ViewGroup) list.getAdapter().getView(row, null, list)).getChildAt(0).getBackground()).getColor() == Color.GREEN);
	}
}
