/*
 * Robolectric tests that start the app with App.Start, open screens by URN through App.Follow or
 * by tab index through NorbeRaActivity.CreateIntent, click views, run pending work with App.Idle
 * and check the texts App.Texts collects. Tests that need remote content call Server(), which
 * serves a fresh temporary folder on port 18888, and tearDown stops the server after each test.
 * The Now test sets Robolectric's clock through AgendaJobsTest.Clock and instruments EPTime so the
 * app reads that time. The private helpers find the search field, tagged views and time fields,
 * type a search, pick a time and fire the alarms the app has set.
 */
package com.norbera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norbera.common.ApplicationData;
import com.norbera.common.DateTimeActivity;
import com.norbera.common.EventDetailActivity;
import com.norbera.common.EventSelectionActivity;
import com.norbera.common.DayScheduleActivity;
import com.norbera.common.GlobalSearchActivity;
import com.norbera.common.IntHtmlViewActivity;
import com.norbera.common.IssueActivity;
import com.norbera.common.JournalActivity;
import com.norbera.common.NorbeRaActivity;
import com.norbera.common.NowActivity;
import com.norbera.common.RestartActivity;
import com.norbera.common.SearchOverlayActivity;
import com.norbera.common.SpeakerViewActivity;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesActionBarIconView;
import com.norbera.common.Util.EPLocal;
import com.norbera.sages16.App;
import com.norbera.sages16.NorbeRaMain;
import com.norbera.server.NorbeRaServer;

// Browsing jobs: the Now screen, search, several events, add a meeting, journal and issues
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
	/**
	 * JUnit gives each test its own empty folder and deletes it afterwards, so files written by
	 * one test never reach the next test's server.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		// Runs after every test, whether or not it called Server(), so a server started by one
		// test does not hold port 18888 into the next.
		NorbeRaServer.Stop();
	}

	private File Server() throws Exception {
		// Returns the new folder as the server root, so a test writes its content under it, such
		// as www/journal or the event's data path.
		File dir = tmp.newFolder();
		NorbeRaServer.Start(18888, dir);
		return dir;
	}

	// the app's scheduled alarms, fired as Android would
	private static void FireAlarms() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		// Loops over a copy of the scheduled list, so alarms that the fired ones add or cancel do
		// not disturb the loop.
		for(ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(alarms.getScheduledAlarms()))
			alarms.fireAlarm(alarm);
		// Runs the work the fired alarms posted before the caller reads the screen.
		App.Idle();
	}

	private static EditText Edit(Activity a) {
		// Takes whatever EditText App.Find returns for the window; Type and the overlay test rely
		// on that being the search field.
		return (EditText) App.Find(a.getWindow().getDecorView(), EditText.class);
	}

	private static View Tagged(Activity a, String tag) {
		return a.getWindow().getDecorView().findViewWithTag(tag);
	}

	// types into the screen's search bar and presses Enter
	private static void Type(Activity a, String term) {
		Edit(a).setText(term);
		// Only a key-down is sent; the assertions after Type rely on the screen searching on that
		// event.
		Edit(a).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		App.Idle();
	}

	private static EditText EditShowing(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches case-insensitively on part of the text, so the first EditText
		// among the matches is taken, and null is returned when none shows it.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for(View v : found) if(v instanceof EditText) return (EditText) v;
		return null;
	}

	// job 23
	@Test
	@Config(instrumentedPackages = "com.norbera.common.Util.EPTime")
	public void theNowTabShowsTheMoreIconsTheCurrentAlertNewMessagesAndTheUpcomingSessionsOrTheEmptySchedule() throws Exception {
		Server();
		// Set to 8:50 on the first day before the app starts; Hernia Repair Update starts at 9:00,
		// ten minutes later, so it should appear among the upcoming sessions.
		AgendaJobsTest.Clock("2016-03-16 08:50");
		NorbeRaMain main = App.Start();
		// Stored in the profile before the Now tab opens, so the screen can show it among the new
		// messages.
		ApplicationData.GetUserProfile(main).AddWithPerm(main, "nfrom", "message", "from", "7", "1450000000", "store", "See you at 10");
		Activity now = App.Open(NorbeRaActivity.CreateIntent(main, 3));
		assertTrue(now instanceof NowActivity);
		FireAlarms();	// the alert update the Now screen asks for
		ArrayList<String> texts = App.Texts(now);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Speakers", "Search", "Registration open",
				EPLocal.GetString(277), EPLocal.GetString(131), "Hernia Repair Update")));

		// after the event, nothing is upcoming and the empty schedule is said
		AgendaJobsTest.Clock("2016-03-18 09:00");
		// The clock now stands after the event's two days, so the Now screen opened again has
		// nothing upcoming.
		Activity later = App.Follow(main, "urn:norbera:all:now::");
		assertTrue(later instanceof NowActivity);
		assertTrue(App.Texts(later).toString(), App.Texts(later).contains(EPLocal.GetString(99)));
		MediaJobsTest.Tap(later, EPLocal.GetString(99));	// its row opens the schedule to build
		assertTrue(App.Next() instanceof DayScheduleActivity);
	}

	// job 24
	@Test
	public void searchFindsSpeakersSessionsAndMediaOrSaysNothingFoundAndTheSearchKeyOpensIt() throws Exception {
		NorbeRaMain main = App.Start();
		// Searches every feed: "hernia" matches a speaker, a session and a media item, and "zebra"
		// matches nothing and only raises a toast.
		Activity all = App.Follow(main, "urn:norbera:all:search::");
		Type(all, "hernia");
		ArrayList<String> texts = App.Texts(all);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Carl Diaz", "Hernia Repair Update", "Hernia Abstract")));
		Type(all, "zebra");
		assertEquals(EPLocal.GetString(78), ShadowToast.getTextOfLatestToast());

		// The agenda search URN limits the search to sessions, so the media abstract that the full
		// search found is left out.
		Activity sessions = App.Follow(main, "urn:norbera:all:search:agenda:");
		Type(sessions, "hernia");
		texts = App.Texts(sessions);
		assertTrue(texts.toString(), texts.contains("Hernia Repair Update") && !texts.contains("Hernia Abstract"));

		// The search key sent straight to the main activity opens the global search screen.
		main.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		App.Idle();
		assertTrue(App.Next() instanceof GlobalSearchActivity);
	}

	// job 24: the search screen lists the matches of each feed
	@Test
	public void theSearchScreenListsTheMatchingSessions() throws Exception {
		Activity search = App.Open(new android.content.Intent(App.Start(), com.norbera.common.SearchActivity.class).putExtra("define", true).putExtra("activityName", "Now"));
		Type(search, "hernia");
		// Checked through ProfileJobsTest.Until rather than once right after Type, as the other
		// search tests do.
		assertTrue(ProfileJobsTest.Until(() -> App.Texts(search).contains("Hernia Repair Update")));
	}

	// job 24: the search overlay of a list
	@Test
	public void theSpeakersQuickSearchListsMatchingNamesOpensOneAndOffersTheFullSearch() throws Exception {
		NorbeRaMain main = App.Start();
		Activity speakers = App.Follow(main, "urn:norbera:all:speakers::");
		// Clicking the speakers' search field opens a separate overlay activity rather than typing
		// in place.
		Edit(speakers).performClick();
		App.Idle();
		Activity overlay = App.Next();
		assertTrue(overlay instanceof SearchOverlayActivity);
		Edit(overlay).setText("an");
		App.Idle();
		assertTrue(App.Texts(overlay).toString(), App.Texts(overlay).containsAll(Arrays.asList("Anna Berg", EPLocal.GetString(380))));
		ListView list = (ListView) App.Find(overlay.getWindow().getDecorView(), ListView.class);
		// Choosing a match closes the overlay and opens that speaker.
		list.performItemClick(list.getChildAt(0), 0, 0);
		App.Idle();
		assertTrue(overlay.isFinishing());
		assertTrue(App.Next() instanceof SpeakerViewActivity);

		Edit(speakers).performClick();
		App.Idle();
		overlay = App.Next();
		Edit(overlay).setText("berg");
		// The overlay's action bar icon passes the typed "berg" on to the full search, which shows
		// it with its results.
		App.Find(overlay.getWindow().getDecorView(), DefinesActionBarIconView.class).performClick();
		App.Idle();
		Activity full = App.Next();
		assertTrue(full instanceof GlobalSearchActivity);
		assertTrue(App.Texts(full).toString(), App.Texts(full).containsAll(Arrays.asList(EPLocal.GetString(EPLocal.LOC_SEARCH), "berg", "Anna Berg")));
	}

	// job 34
	@Test
	public void anotherEventIsListedInstalledAndActivatedAndEventParentGoesBack() throws Exception {
		// The server folder mirrors the path the app fetches the sages16pg event's published data
		// from, filled with the data files built for the app.
		File event = new File(Server(), "www/doc/clients/norbera/sages16pg/data/data_published");
		event.mkdirs();
		for(File f : new File("target/assets/data").listFiles())
			Files.copy(f.toPath(), new File(event, f.getName()).toPath());
		File manifest = new File(event, "manifest.xml");	// its own build, newer than the one shipped with the app
		Files.write(manifest.toPath(), new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8).replace("build=\"1\"", "build=\"2\"").getBytes(StandardCharsets.UTF_8));
		NorbeRaMain main = App.Start();
		Activity list = App.Follow(main, "urn:norbera:all:event::");
		ArrayList<String> texts = App.Texts(list);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList(EPLocal.GetString(180), "SAGES 2016 Postgraduate Course")));
		assertFalse(texts.contains("SAGES 2016"));	// the running event is not offered
		((EventSelectionActivity) list).DefinesExpListViewOnItemClick(null, 1, 0);	// past events, the first
		App.Idle();
		Activity detail = App.Next();
		assertTrue(App.Texts(detail).toString(), App.Texts(detail).containsAll(Arrays.asList(EPLocal.GetString(191), "03/15/2016 - 03/15/2016", EPLocal.GetString(170))));

		Tagged(detail, "download").performClick();
		AlertDialog activate = null;
		// Up to twenty rounds of idling wait for the download to finish and the activation
		// question to be asked; if it never comes, activate stays null and the button click below
		// fails the test.
		for(int i = 0; i < 20 && activate == null; i++) {
			App.Idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if(d != null && EPLocal.GetString(176).equals(String.valueOf(shadowOf(d).getMessage()))) activate = d;
		}
		// The downloaded event's file under its own local path shows the install happened before
		// activation.
		assertTrue(new File(ApplicationData.GetLocalPath(main, "course_0.jet", "sages16pg")).exists());
		activate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.Idle();
		// Activation switches the running event to sages16pg and keeps sages16 as its parent,
		// which event:parent later returns to.
		assertEquals("sages16pg", ApplicationData.GetSettingString("confid", main));
		assertEquals("sages16", ApplicationData.GetSettingString("parentConfid", main));
		assertTrue(detail.isFinishing());

		Activity back = App.Follow(main, "urn:norbera:all:event:parent:");
		// Going back to the parent passes through RestartActivity, which is already finishing when
		// the test checks it.
		assertTrue(back instanceof RestartActivity && back.isFinishing());
		assertEquals("sages16", ApplicationData.GetSettingString("confid", main));
	}

	// job 34: find an event
	@Test
	public void findEventOpensTheEventOfTheGivenNameOrSaysNoneMatches() throws Exception {
		NorbeRaMain main = App.Start();
		Activity find = App.Follow(main, "urn:norbera:all:event:find:");
		Edit(find).setText("nobody");
		Tagged(find, "event:ok").performClick();
		// A name with no matching event shows a toast and opens no screen.
		assertEquals(EPLocal.GetString(249), ShadowToast.getTextOfLatestToast());
		assertNull(App.Next());

		Edit(find).setText("SAGES 2016 Postgraduate Course");
		Tagged(find, "event:ok").performClick();
		App.Idle();
		Activity detail = App.Next();
		assertTrue(detail instanceof EventDetailActivity);
		assertTrue(App.Texts(detail).contains("Postgraduate course, the day before the meeting."));
	}

	// job 35
	@Test
	public void addMeetingStoresTheMeetingInMyScheduleButNotOneEndingBeforeItStarts() throws Exception {
		NorbeRaMain main = App.Start();
		Activity meeting = App.Follow(main, "urn:norbera:all:add_meeting::");
		assertTrue(meeting instanceof DateTimeActivity);
		// The new meeting starts with the first event day, 8:00 AM to 9:00 AM.
		assertTrue(App.Texts(meeting).containsAll(Arrays.asList("03/16/2016", "08:00 AM", "09:00 AM")));
		Edit(meeting).setText("Meet Acme");

		SetTime(meeting, "09:00 AM", 7, 30);	// ends before it starts
		Tagged(meeting, "results:done").performClick();
		assertEquals(EPLocal.GetString(371), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertFalse(meeting.isFinishing());
		// Meetings are stored under pschedule, the date, the start time and the stop time, so
		// nothing under the 07:30 stop means the bad meeting was refused.
		assertNull(ApplicationData.GetUserProfile(main).GetItem("pschedule", "2016-03-16", "08:00:00", "07:30:00"));

		// The stop field now shows 07:30 AM from the refused try, so that is the text used to find
		// it.
		SetTime(meeting, "07:30 AM", 10, 0);
		Tagged(meeting, "results:done").performClick();
		assertTrue(meeting.isFinishing());
		// Stored under its start and new stop time, with the title in the value.
		UserProfileItem item = ApplicationData.GetUserProfile(main).GetItem("pschedule", "2016-03-16", "08:00:00", "10:00:00");
		assertTrue(item.GetVal().contains("Meet Acme"));

		// opened from My Schedule, a meeting whose stop time was changed is still the one deleted
		Activity schedule = App.Open(NorbeRaActivity.CreateIntent(main, 1));
		AgendaJobsTest.Tap(schedule, "Meet Acme");
		Activity edit = App.Next();
		SetTime(edit, "10:00 AM", 11, 0);
		Tagged(edit, "results:delete").performClick();
		// The item under the stored 10:00 stop, not the edited 11:00, carries the remove
		// operation.
		assertEquals("remove", ApplicationData.GetUserProfile(main).GetItem("pschedule", "2016-03-16", "08:00:00", "10:00:00").GetOper());
	}

	// taps the time field showing the text and picks a time in its dialog
	private static void SetTime(Activity a, String shown, int hour, int minute) {
		EditShowing(a, shown).performClick();
		// The click on the time field is expected to have shown a TimePickerDialog as the latest
		// dialog; the new time takes effect only through its positive button.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	// job 33
	@Test
	@Config(shadows = WebJobsTest.ConnectedOnce.class)
	public void theJournalListsItsIssuesAndAnIssueItsArticles() throws Exception {
		File journal = new File(Server(), "www/journal");	// EP_JOURNAL_URL http://127.0.0.1:18888/journal/journal.xml
		journal.mkdirs();
		// One volume with two issues, of which only the March issue's file is written below.
		Files.write(new File(journal, "journal.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<journal>\n"
				+ "\t<vol title=\"Volume 30\" year=\"2016\"><issue title=\"March 2016\" src=\"http://127.0.0.1:18888/journal/issue_30_3.xml\" img=\"\"/>"
				+ "<issue title=\"February 2016\" src=\"http://127.0.0.1:18888/journal/issue_30_2.xml\" img=\"\"/></vol>\n"	// not on the server
				+ "</journal>\n").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(journal, "issue_30_3.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<issue>\n"
				+ "\t<category name=\"Original Articles\">\n"
				+ "\t\t<item title=\"Mesh Outcomes\" type=\"ext/html\" src=\"http://127.0.0.1:18888/journal/mesh.html\">"
				+ "<author name=\"Carl Diaz\"/><tag name=\"hernia\"/><summary>Ten years of mesh.</summary></item>\n"
				+ "\t\t<item title=\"TAPP versus TEP\" type=\"int/html\" src=\"http://127.0.0.1:18888/journal/tapp.html\"><summary>Two approaches.</summary></item>\n"
				+ "\t</category>\n</issue>\n").getBytes(StandardCharsets.UTF_8));
		NorbeRaMain main = App.Start();
		Activity issues = App.Follow(main, "urn:norbera:all:journal::");
		assertTrue(issues instanceof JournalActivity);
		// Several rounds of idling give the journal fetch time to finish before its counts are
		// read.
		for(int i = 0; i < 10; i++) App.Idle();
		// March 2016 counts its two articles, and February 2016 counts 0 since its file is not on
		// the server.
		assertTrue(App.Texts(issues).toString(), App.Texts(issues).toString().contains("Volume 30, March 2016, 2, February 2016, 0"));

		// The 0,0 of volissue opens the first volume's first issue, March 2016.
		Activity issue = App.Follow(main, "urn:norbera:all:issue:volissue:0,0");
		assertTrue(issue instanceof IssueActivity);
		assertTrue(App.Texts(issue).toString(), App.Texts(issue).containsAll(Arrays.asList("March 2016", "Original Articles", "Mesh Outcomes")));

		// an internal article shows under its category's banner
		MediaJobsTest.SecureTimeService();
		// The int/html article opens in IntHtmlViewActivity, which shows its category name as the
		// banner.
		MediaJobsTest.Tap(issue, "TAPP versus TEP");
		Activity article = App.Next();
		assertTrue(article instanceof IntHtmlViewActivity);
		assertTrue(App.Texts(article).toString(), App.Texts(article).contains("Original Articles"));
	}
}
