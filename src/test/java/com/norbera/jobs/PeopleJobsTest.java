/*
 * Drives the people screens of the app under Robolectric. Each test opens a screen by following a
 * URN from the started app, reads its visible texts with App.Texts, taps list rows with TapChild
 * and takes the activity that the tap started with App.Next. The tests cover speaker, attendee and
 * exhibitor lists, their detail screens, filter and id URNs, and the exhibitor map tab. One test
 * switches on a define through Defines before the app starts, which makes the attendee list ask
 * for a login first.
 */
package com.norbera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.norbera.common.AttendeeDetailActivity;
import com.norbera.common.AttendeeListActivity;
import com.norbera.common.EPWebActivity;
import com.norbera.common.ExhibitorListViewActivity;
import com.norbera.common.ExhibitorViewActivity;
import com.norbera.common.ExhibitorsViewActivity;
import com.norbera.common.SpeakerListActivity;
import com.norbera.common.SpeakerViewActivity;
import com.norbera.common.TabBar;
import com.norbera.common.Util.EPLocal;
import com.norbera.sages16.App;

// People jobs: speakers, members (attendees), exhibitors and expo
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

	// taps entry (group, child) of the first expandable list on screen
	static void TapChild(Activity a, int group, int child) {
		// App.Find returns a view of the given class from the window's tree, and the cast assumes
		// that view is an expandable list.
		ExpandableListView list = (ExpandableListView) App.Find(a.getWindow().getDecorView(), ExpandableListView.class);
		// The group has to be expanded, and the looper idled, before its child rows exist as views
		// that can be clicked.
		list.expandGroup(group);
		App.Idle();
		// The flat position counts group headers and the children of every expanded group before
		// it. For example, with only group 0 expanded, child 1 of group 0 is flat position 2:
		// header 0, child 0 at 1, child 1 at 2.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// getChildAt indexes only the rows that are laid out, so the first visible position is
		// subtracted. A row scrolled out of view gives null here.
		View row = list.getChildAt(flat - list.getFirstVisiblePosition());
		// performItemClick calls the list's click listeners with the adapter's child id, the way a
		// real tap does.
		list.performItemClick(row, flat, list.getExpandableListAdapter().getChildId(group, child));
		App.Idle();
	}

	// the shipped defines with some values changed, put where the app reads its content first
	static void Defines(String... keyVals) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The shipped asset is read again on each call, so changes from an earlier call never add
		// up.
		String defines = new String(context.getAssets().open("data/defines_0.xml").readAllBytes(), StandardCharsets.UTF_8);
		// keyVals alternates key and value. An odd count throws on the last key. Both parts go
		// into a regex pattern and its replacement, so regex characters in a key, or $ and \ in a
		// value, change what happens. A key that is absent leaves the text as it was.
		for(int i = 0; i < keyVals.length; i += 2)
			defines = defines.replaceFirst("<Value s=\"" + keyVals[i] + "\" val=\"[^\"]*\"/>", "<Value s=\"" + keyVals[i] + "\" val=\"" + keyVals[i + 1] + "\"/>");
		// The manifest is copied unchanged into the files dir, next to the changed defines.
		Files.write(new File(context.getFilesDir(), "manifest.xml").toPath(), context.getAssets().open("data/manifest.xml").readAllBytes());
		Files.write(new File(context.getFilesDir(), "defines_0.xml").toPath(), defines.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void theSpeakersListOpensASpeakerWithHisSessions() {
		// App.Follow returns the activity that the URN opened from the started app.
		Activity list = App.Follow(App.Start(), "urn:norbera:all:speakers::");
		assertTrue(list instanceof SpeakerListActivity);
		ArrayList<String> texts = App.Texts(list);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Anna Berg", "Carl Diaz", "Eve Fong", "Hernia Surgeon")));

		// Taps child 1 of group 0. The next assertions expect this to be the speaker whose page
		// lists the repair session.
		TapChild(list, 0, 1);
		Activity speaker = App.Next();
		assertTrue(speaker instanceof SpeakerViewActivity);
		texts = App.Texts(speaker);
		assertTrue(texts.toString(), texts.contains("Carl Diaz") && texts.contains("Writes on abdominal wall repair.") && texts.contains("Hernia Repair Update"));

		// a filter URN lists only the speakers it matches
		texts = App.Texts(App.Follow(speaker, "urn:norbera:all:speakers:filter:metaid1=NoSuchTrack"));
		// Only the absence of a name from the full list is checked, not which speakers remain.
		assertFalse(texts.toString(), texts.contains("Anna Berg"));
	}

	@Test
	public void theMembersListOpensAnAttendee() {
		Activity list = App.Follow(App.Start(), "urn:norbera:all:members::");
		assertTrue(list instanceof AttendeeListActivity);
		ArrayList<String> texts = App.Texts(list);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Gil Hart", "Ida Jonas", "Ken Lowe")));

		// Taps the first attendee of the first group.
		TapChild(list, 0, 0);
		Activity member = App.Next();
		assertTrue(member instanceof AttendeeDetailActivity);
		texts = App.Texts(member);
		assertTrue(texts.toString(), texts.contains("Gil Hart") && texts.contains("Resident"));

		// An id URN opens one attendee's detail directly, without going through the list.
		assertTrue(App.Texts(App.Follow(member, "urn:norbera:all:members:id:3")).contains("Ken Lowe"));
	}

	@Test
	public void blockedAttendeesAskForTheLoginFirst() throws Exception {
		// This must run before App.Start so that the starting app reads the changed define.
		Defines("EP_BLOCK_ATTENDEES", "true");
		Activity list = App.Follow(App.Start(), "urn:norbera:all:members::");
		// Following the list URN also starts the login web screen on top of the list.
		Activity login = App.Next();
		assertTrue(login instanceof EPWebActivity);
		assertEquals("urn:norbera:all:webview:link:login_login.html", login.getIntent().getStringExtra("url"));
		// The list itself shows the localized text with id 513 in place of the attendees.
		assertTrue(App.Texts(list).toString().contains(EPLocal.GetString(513)));
	}

	@Test
	public void theExhibitorsByTypeOpenAnExhibitorWithHisBoothMediaAndSessions() {
		Activity expo = App.Follow(App.Start(), "urn:norbera:all:expo::");
		assertTrue(expo instanceof ExhibitorsViewActivity);
		ArrayList<String> texts = App.Texts(expo);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Devices", "Acme Surgical", "Booth 101", "Publishers", "Care Press")));

		// the Map tab shows the exhibitors' map
		App.Find(expo.getWindow().getDecorView(), TabBar.class).findViewWithTag(1).performClick();
		// Tab tags select the pages: 1 is the map tab here, and 0 goes back to the list.
		App.Idle();
		WebView map = (WebView) App.Find(expo.getWindow().getDecorView(), WebView.class);
		// The shadow records the last loadDataWithBaseURL call, so the map's HTML can be checked
		// without rendering it.
		assertTrue(shadowOf(map).getLastLoadDataWithBaseURL().data.contains("<h3>Exhibit Hall</h3>"));
		// The test returns to the list tab before TapChild, because TapChild uses the expandable
		// list it finds in the window.
		App.Find(expo.getWindow().getDecorView(), TabBar.class).findViewWithTag(0).performClick();
		App.Idle();

		// Taps child 0 of the second group.
		TapChild(expo, 1, 0);
		Activity exhibitor = App.Next();
		assertTrue(exhibitor instanceof ExhibitorViewActivity);
		texts = App.Texts(exhibitor);
		assertTrue(texts.toString(), texts.contains("Bright Optics") && texts.contains("Endoscopy cameras."));

		// An id URN opens exhibitor 1 directly. Its page lists the booth, the website link and its
		// session.
		texts = App.Texts(App.Follow(exhibitor, "urn:norbera:all:expo:id:1"));
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Acme Surgical", "Booth 101", "Acme Website", "Hernia Repair Update")));
	}

	@Test
	public void theOldExhibitorsListShowsTheExhibitorsOfEachCategory() {
		Activity old = App.Follow(App.Start(), "urn:norbera:all:old_exhibitors::");
		assertTrue(old instanceof ExhibitorListViewActivity);
		// Taps child 0 of the third group. The list activity stays, so its text can still be read
		// before the started exhibitor is taken.
		TapChild(old, 2, 0);
		assertTrue(App.Texts(old).contains("Care Press"));
		Activity exhibitor = App.Next();
		assertTrue(exhibitor instanceof ExhibitorViewActivity);
		assertTrue(App.Texts(exhibitor).contains("Surgical books and journals."));
	}
}
