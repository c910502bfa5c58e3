package com.norbera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.norbera.common.AgendaCategoriesActivity;
import com.norbera.common.AgendaDayTimeViewActivity;
import com.norbera.common.AgendaNearMeActivity;
import com.norbera.common.AgendaNowViewActivity;
import com.norbera.common.AgendaTabActivity;
import com.norbera.common.AgendaUpcomingViewActivity;
import com.norbera.common.ApplicationData;
import com.norbera.common.CreditActivity;
import com.norbera.common.DayScheduleActivity;
import com.norbera.common.MapEPWebActivity;
import com.norbera.common.NorbeRaActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.SelectionsActivity;
import com.norbera.common.SelectorActivity;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.Util.EPLocal;
import com.norbera.sages16.App;
import com.norbera.sages16.NorbeRaMain;

/**
 * The agenda jobs on the shipped content (8 sessions on 2016-03-16/17, America/New_York):
 * tracks, filters, session detail and my schedule, sessions now / upcoming / near me / in a time block,
 * the schedule grid and its e-mail, credit tracking, the filter selector and selections.
 * EPTime reads the clock through System.currentTimeMillis, which Robolectric hands to its settable
 * clock for the classes it instruments: the tests set it to 9:40 on the first day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.norbera.common.Util.EPTime")
public class AgendaJobsTest {

	static void Clock(String time) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		assertTrue(SystemClock.setCurrentTimeMillis(f.parse(time).getTime()));
	}

	NorbeRaMain main;

	@Before
	public void setUp() throws Exception {
		main = Start();
	}

	// The app started at 9:40 on the first day, by a new user (the profile of an earlier test stays open in ApplicationData)
	static NorbeRaMain Start() throws Exception {
		Clock("2016-03-16 09:40");
		java.lang.reflect.Field up = ApplicationData.class.getDeclaredField("userProfile");
		up.setAccessible(true);
		up.set(null, null);
		return App.Start();
	}

	static String Screen(Activity a) {
		App.Idle();
		return App.Texts(a).toString();
	}

	// Taps the text: the tap goes to the nearest clickable view under it
	static void Tap(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertFalse("no '" + text + "' on " + App.Texts(a), found.isEmpty());
		View v = found.get(0), c;
		while((c = Clickable(v)) == null) v = (View) v.getParent();
		c.performClick();
		App.Idle();
	}

	static View Clickable(View v) {
		if(v.hasOnClickListeners()) return v;
		if(v instanceof ViewGroup) for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View c = Clickable(((ViewGroup) v).getChildAt(i));
			if(c != null) return c;
		}
		return null;
	}

	static void TapRow(Activity a, int pos) {
		ListView lv = (ListView) App.Find(a.getWindow().getDecorView(), ListView.class);
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
		App.Idle();
	}

	static ImageButton Handout(Activity a, String drawable) {
		return Handout(a.getWindow().getDecorView(), ApplicationData.GetDrawableResource(drawable, a));
	}

	static ImageButton Handout(View v, int res) {
		if(v instanceof ImageButton && ((ImageButton) v).getDrawable() != null
				&& shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId() == res) return (ImageButton) v;
		if(v instanceof ViewGroup) for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			ImageButton b = Handout(((ViewGroup) v).getChildAt(i), res);
			if(b != null) return b;
		}
		return null;
	}

	static Activity Back(Activity a) {
		Instrumentation inst = new Instrumentation();
		inst.callActivityOnPause(a);
		inst.callActivityOnResume(a);
		App.Idle();
		return a;
	}

	static List<String> Alerts() {
		List<String> out = new ArrayList<String>();
		for(android.app.Dialog d : ShadowDialog.getShownDialogs())
			if(d instanceof AlertDialog) out.add(shadowOf((AlertDialog) d).getMessage().toString());
		return out;
	}

	static String LatestAlert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	// Job 9: the Agenda tab lists the tracks with their counts; a track lists its sessions day by day
	@Test
	public void agendaTabListsTracksAndATrackShowsOnlyItsSessions() {
		assertTrue(App.Follow(main, "urn:norbera:all:agenda:track:") instanceof AgendaCategoriesActivity);
		Activity tracks = App.Open(NorbeRaActivity.CreateIntent(main, 0));
		assertTrue(tracks instanceof AgendaCategoriesActivity);
		assertTrue(Screen(tracks), Screen(tracks).contains("Schedule at a Glance, 6, Plenary, 2, Hernia, 2, Bariatric, 2"));

		TapRow(tracks, 2);
		Activity hernia = App.Next();
		assertTrue(hernia instanceof AgendaTabActivity);
		String day1 = Screen(hernia);
		assertTrue(day1, day1.contains("Hernia Repair Update"));
		assertFalse(day1, day1.contains("Opening Ceremony") || day1.contains("Bariatric Outcomes"));
		Tap(hernia, "Thu");
		assertTrue(Screen(hernia).contains("Complex Abdominal Wall"));

		// the popover's Starred filter counts only the starred sessions
		SessionDetailActivity.LikeAdd(main, "8");
		tracks.getWindow().getDecorView().findViewWithTag("results:filter").performClick();
		Tap(tracks, EPLocal.GetString(EPLocal.LOC_STARRED));
		assertTrue(Screen(tracks), Screen(tracks).contains("Schedule at a Glance, 1, Plenary, 0, Hernia, 1, Bariatric, 0"));
	}

	// Job 9: the filter popover keeps only the starred sessions, and says so when nothing matches
	@Test
	public void starredFilterKeepsStarredSessionsAndNotesFilterSaysNoneMatch() {
		SessionDetailActivity.LikeAdd(main, "8");
		Activity agenda = App.Follow(main, "urn:norbera:all:agenda:day:");
		Tap(agenda, EPLocal.GetString(EPLocal.LOC_STARRED));
		String starred = Screen(agenda);
		assertTrue(starred, starred.contains("Complex Abdominal Wall"));
		assertFalse(starred, starred.contains("Opening Ceremony") || starred.contains("Keynote Lecture"));

		agenda.getWindow().getDecorView().findViewWithTag("results:filter").performClick();
		Tap(agenda, EPLocal.GetString(EPLocal.LOC_NOTES));
		assertEquals(EPLocal.GetString(EPLocal.LOC_NO_MATCHING_ITEMS_LONG), LatestAlert());
		assertFalse(ApplicationData.GetUserProfile(main).ItemExists(main, "agenda", "filter", "note"));
	}

	// Job 9: a filter URN shows only the sessions with that field value
	@Test
	public void filterUrnShowsOnlyThatTracksSessions() {
		Activity bariatric = App.Follow(main, "urn:norbera:all:agenda:filter:categoryid=Bariatric");
		String day1 = Screen(bariatric);
		assertTrue(day1, day1.contains("Bariatric Outcomes"));
		assertFalse(day1, day1.contains("Hernia Repair Update") || day1.contains("Opening Ceremony"));
		Tap(bariatric, "Thu");
		assertTrue(Screen(bariatric).contains("Sleeve or Bypass"));
	}

	// Jobs 9 and 10: add_sched / rem_sched URNs change my schedule, which agenda:schedule lists
	@Test
	public void scheduleUrnsAddAndRemoveSessionsAndTheEmptyScheduleIsSaid() {
		Activity empty = App.Follow(main, "urn:norbera:all:agenda:schedule:");
		assertTrue(ShadowToast.showedToast(EPLocal.GetString(EPLocal.LOC_SCHEDULE_EMPTY)));
		assertTrue(empty.isFinishing());

		NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:agenda:add_sched:3,7");
		NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:agenda:rem_sched:7");
		assertTrue(SessionDetailActivity.ScheduleSessionExists(main, "3"));
		assertFalse(SessionDetailActivity.ScheduleSessionExists(main, "7"));
		String mine = Screen(App.Follow(main, "urn:norbera:all:agenda:schedule:"));
		assertTrue(mine, mine.contains("Bariatric Outcomes"));
		assertFalse(mine, mine.contains("Thu") || mine.contains("Hernia Repair Update"));
	}

	// Job 10: the session detail, and its schedule button adds the session, then removes it
	@Test
	public void sessionDetailShowsTheSessionAndItsButtonAddsThenRemovesIt() {
		Activity detail = App.Follow(main, "urn:norbera:all:agenda:id:2");
		assertTrue(detail instanceof SessionDetailActivity);
		assertTrue(Screen(detail).contains("Hernia Repair Update, 9:00 AM-10:30 AM, Wednesday, Mar 16, Room 201, 102, Carl Diaz"));

		Handout(detail, "ep_addtoschedulexml").performClick();
		assertTrue(SessionDetailActivity.ScheduleSessionExists(main, "2"));
		Handout(detail, "ep_removefromschedulexml").performClick();
		assertFalse(SessionDetailActivity.ScheduleSessionExists(main, "2"));
		assertNotNull(Handout(detail, "ep_addtoschedulexml"));
		detail.getWindow().getDecorView().findViewWithTag("session_loc_tag".hashCode()).performClick();	// its room on the map
		App.Idle();
		Activity map = App.Next();
		assertTrue(map instanceof MapEPWebActivity);
		assertEquals("urn:norbera:all:mapview:agenda_location:Room 201", map.getIntent().getStringExtra("url"));

		assertTrue(App.Follow(main, "urn:norbera:all:agenda:id:99") instanceof SessionDetailActivity);	// an unknown session opens empty
	}

	// Job 11: at 9:40 on the event's clock, the sessions in progress, subsessions included
	@Test
	public void nowListsTheSessionsInProgress() {
		Activity now = App.Follow(main, "urn:norbera:all:agenda:now:");
		assertTrue(now instanceof AgendaNowViewActivity);
		ExpandableListView lv = (ExpandableListView) App.Find(now.getWindow().getDecorView(), ExpandableListView.class);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		String list = Screen(now);
		assertTrue(list, list.contains("Wednesday, Mar 16, 2016"));
		assertTrue(list, list.contains("Hernia Repair Update") && list.contains("Mesh Choices") && list.contains("Bariatric Outcomes"));
		assertFalse(list, list.contains("Opening Ceremony") || list.contains("Robotic Approaches"));
	}

	// Job 11: the sessions starting within 15 minutes; later in the day, a dialog says there are none
	@Test
	public void upcomingListsTheNextSessionOrSaysThereIsNone() throws Exception {
		Activity upcoming = App.Follow(main, "urn:norbera:all:agenda:upcoming:");
		assertTrue(upcoming instanceof AgendaUpcomingViewActivity);
		ExpandableListView lv = (ExpandableListView) App.Find(upcoming.getWindow().getDecorView(), ExpandableListView.class);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		String list = Screen(upcoming);
		assertTrue(list, list.contains("Robotic Approaches"));
		assertFalse(list, list.contains("Hernia Repair Update"));

		Clock("2016-03-16 11:30");
		App.Follow(main, "urn:norbera:all:agenda:upcoming:");
		assertTrue(Alerts().contains(EPLocal.GetString(EPLocal.LOC_NO_SESSSIONS_UPCOMING)));

		// the next morning, after the sessions now of the day before
		App.Follow(main, "urn:norbera:all:agenda:now:");
		Clock("2016-03-17 09:50");
		Activity next = App.Follow(main, "urn:norbera:all:agenda:upcoming:");
		lv = (ExpandableListView) App.Find(next.getWindow().getDecorView(), ExpandableListView.class);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertTrue(Screen(next).contains("Sleeve or Bypass"));
	}

	// Job 11: the detail's near-me button lists the sessions at the same time in the nearby rooms
	@Test
	public void nearMeListsConcurrentSessionsInNearbyRooms() {
		Activity detail = App.Follow(main, "urn:norbera:all:agenda:id:2");
		Handout(detail, "ep_nearmexml").performClick();
		App.Idle();
		Activity near = App.Next();
		assertTrue(near instanceof AgendaNearMeActivity);
		ExpandableListView lv = (ExpandableListView) App.Find(near.getWindow().getDecorView(), ExpandableListView.class);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		String list = Screen(near);
		assertTrue(list, list.contains("Bariatric Outcomes"));
		assertFalse(list, list.contains("Hernia Repair Update") || list.contains("Opening Ceremony"));
	}

	// Job 11: a time block of the schedule grid lists its tracks' sessions of that time
	@Test
	public void timeBlockOnMyScheduleListsItsSessions() {
		Activity schedule = App.Open(NorbeRaActivity.CreateIntent(main, 1));
		Tap(schedule, "Morning Sessions");
		Activity block = App.Next();
		assertTrue(block instanceof AgendaDayTimeViewActivity);
		String list = Screen(block);
		assertTrue(list, list.startsWith("[Morning Sessions"));
		assertTrue(list, list.contains("Hernia Repair Update") && list.contains("Bariatric Outcomes"));
		assertFalse(list, list.contains("Opening Ceremony"));
	}

	// Job 12: My Schedule shows each day's scheduled sessions on the grid; a block opens its session
	@Test
	public void myScheduleShowsTheScheduledSessionsOfEachDay() {
		SessionDetailActivity.ScheduleSessionAdd(main, "2");
		SessionDetailActivity.ScheduleSessionAdd(main, "7");
		Activity schedule = App.Open(NorbeRaActivity.CreateIntent(main, 1));
		assertTrue(schedule instanceof DayScheduleActivity);
		String day1 = Screen(schedule);
		assertTrue(day1, day1.contains("Hernia Repair Update, Room 201"));
		assertFalse(day1, day1.contains("Sleeve or Bypass"));

		Tap(schedule, "Thu");
		assertTrue(Screen(schedule).contains("Sleeve or Bypass, Room 202"));
		Tap(schedule, "Sleeve or Bypass");
		Activity session = App.Next();
		assertTrue(session instanceof SessionDetailActivity);
		assertTrue(Screen(session).contains("Sleeve or Bypass"));
	}

	// Job 12: "E-mail schedule" writes the schedule as an ICS file and offers to send it; with nothing scheduled it says so
	@Test
	public void emailScheduleSendsAnIcsFileOrSaysThereIsNothingToSend() throws Exception {
		Activity schedule = App.Open(NorbeRaActivity.CreateIntent(main, 1));
		Tap(schedule, EPLocal.GetString(EPLocal.LOC_EMAIL_SCHEDULE));
		assertEquals(EPLocal.GetString(EPLocal.LOC_SCHEDULE_EMPTY), LatestAlert());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);

		SessionDetailActivity.ScheduleSessionAdd(main, "2");
		schedule = App.Open(NorbeRaActivity.CreateIntent(main, 1));
		schedule.getWindow().getDecorView().findViewWithTag("results:add").performClick();
		Tap(schedule, EPLocal.GetString(EPLocal.LOC_EMAIL_SCHEDULE));
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/calendar", send.getType());
		File ics = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("schedule_sages16.ics", ics.getName());
		String text = new String(Files.readAllBytes(ics.toPath()), "UTF-8");
		assertTrue(text, text.contains("BEGIN:VCALENDAR") && text.contains("Hernia Repair Update"));
	}

	// Job 13: a logged in user claims a session's credit on its detail; My Credit lists it with its credits
	@Test
	public void claimedCreditIsListedWithItsCredits() {
		ApplicationData.GetUserProfile(main).AddWithPerm(main, "priv", "system", "uplogin", "status", "0", "store", "loggedin");
		Activity detail = App.Follow(main, "urn:norbera:all:agenda:id:2");
		Handout(detail, "ep_cmexml").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.Idle();
		Activity credit = App.Next();
		assertTrue(credit instanceof CreditActivity);
		String list = Screen(credit);
		assertTrue(list, list.contains("1.5") && list.contains("Hernia Repair Update"));
		assertTrue(SessionDetailActivity.CreditSessionExists(main, "2"));
	}

	// Job 13: no credit yet says so; a user not logged in is told to log in instead of claiming
	@Test
	public void creditNeedsALoginAndNoCreditIsSaid() {
		Activity credit = App.Follow(main, "urn:norbera:all:agenda:credit:");
		assertTrue(ShadowToast.showedToast("You have no credit"));
		assertTrue(credit.isFinishing());

		Activity detail = App.Follow(main, "urn:norbera:all:agenda:id:2");
		Handout(detail, "ep_cmexml").performClick();
		assertTrue(ShadowToast.showedToast("You must login to claim CME credits. See the Settings tab."));
		assertFalse(SessionDetailActivity.CreditSessionExists(main, "2"));
	}

	// Job 25: the popover's Track filter opens the selector; the picked track narrows the agenda and is kept
	@Test
	public void trackPickedInTheSelectorNarrowsTheAgenda() {
		Activity agenda = App.Follow(main, "urn:norbera:all:agenda:day:");
		Tap(agenda, "Track");
		Activity selector = App.Next();
		assertTrue(selector instanceof SelectorActivity);
		assertTrue(Screen(selector).contains("Bariatric, 2, Hernia, 2, Plenary, 2"));

		TapRow(selector, 2);
		Tap(selector, EPLocal.GetString(EPLocal.LOC_DONE));
		assertTrue(selector.isFinishing());
		String day1 = Screen(Back(agenda));
		assertTrue(day1, day1.contains("Hernia Repair Update"));
		assertFalse(day1, day1.contains("Opening Ceremony") || day1.contains("Bariatric Outcomes"));
		assertEquals("Hernia", ApplicationData.GetUserProfile(main).GetItem("agenda", "filter", "categoryid").GetVal());

		// the popover's Day filter counts the picked track's sessions only
		agenda.getWindow().getDecorView().findViewWithTag("results:filter").performClick();
		ArrayList<View> found = new ArrayList<View>();
		agenda.getWindow().getDecorView().findViewsWithText(found, "Day", View.FIND_VIEWS_WITH_TEXT);
		View day = found.get(found.size() - 1), c;	// the last: "Wednesday" holds "day" too
		while((c = Clickable(day)) == null) day = (View) day.getParent();
		c.performClick();
		assertTrue(Screen(App.Next()).contains("Morning, 2, Afternoon, 0, Wednesday, Mar 16, 1, Thursday, Mar 17, 1"));

		// the Agenda tab's track counts, and a track row opened and closed, leave the picked track in force
		TapRow(App.Open(NorbeRaActivity.CreateIntent(main, 0)), 1);
		Activity plenary = App.Next();
		plenary.finish();
		App.Idle();
		String again = Screen(App.Follow(main, "urn:norbera:all:agenda:day:"));
		assertTrue(again, again.contains("Hernia Repair Update"));
		assertFalse(again, again.contains("Opening Ceremony") || again.contains("Bariatric Outcomes"));
	}

	// Job 25: the selections screen shows each filter's value and leads to its selector
	@Test
	public void selectionsShowEachFilterAndLeadToItsSelector() {
		Activity selections = App.Follow(main, ApplicationData.GetDefine(main, "EP_SESSION_FILTER_URN"));
		assertTrue(selections instanceof SelectionsActivity);
		assertTrue(Screen(selections).contains("Day, " + EPLocal.GetString(EPLocal.LOC_NO_FILTERS) + ", Track, " + EPLocal.GetString(EPLocal.LOC_NO_FILTERS)));

		TapRow(selections, 3);
		Activity selector = App.Next();
		assertTrue(selector instanceof SelectorActivity);
		TapRow(selector, 1);
		Tap(selector, EPLocal.GetString(EPLocal.LOC_DONE));
		List<String> after = App.Texts(Back(selections));
		assertTrue(after.toString(), after.toString().contains("Track, Bariatric"));

		// the Day selector: the morning and afternoon, then each day, with the counts of the picked track
		TapRow(selections, 1);
		Activity days = App.Next();
		assertTrue(Screen(days), Screen(days).contains("Morning, 2, Afternoon, 0, Wednesday, Mar 16, 1, Thursday, Mar 17, 1"));
	}
}
