/*
 * Runs the launcher under Robolectric until its content is in place, stars one session and notes
 * another through SessionDetailActivity, then builds the agenda-by-day screen. It reads the
 * expandable list through its adapter rather than from what is drawn. FindList finds the list in
 * the window's view tree, and Titles reads the title of each child row of group 0. Both therefore
 * rely on the day being shown as a single group.
 */
package com.norbera.common.View;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norbera.common.AgendaTabActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.SessionDetailActivity;
import com.norbera.sages16.NorbeRaMain;

/**
 * The agenda by day (urn agenda:day) on the shipped content: the day's list (ExpListAdapter)
 * holds that day's sessions as SessionItemView rows, and each row shows its star and note
 * icons as the user's profile says.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaListTest {

	/**
	 * Depth-first and in child order: returns the first ExpandableListView met, or null when the
	 * tree holds none.
	 */
	static ExpandableListView FindList(View v) {
		if(v instanceof ExpandableListView) return (ExpandableListView) v;
		if(v instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ExpandableListView lv = FindList(((ViewGroup) v).getChildAt(i));
				if(lv != null) return lv;
			}
		return null;
	}

	static ArrayList<String> Titles(ExpandableListView lv) {
		ExpandableListAdapter adapter = lv.getExpandableListAdapter();
		ArrayList<String> titles = new ArrayList<String>();
		// Only group 0 is read, and a null convertView makes the adapter build a fresh row for
		// each child, whether or not it is on screen.
		for(int i = 0; i < adapter.getChildrenCount(0); i++) {
			View row = adapter.getChildView(0, i, false, null, lv);
			titles.add(((TextView) row.findViewById(SessionItemView.TITLE_TV_ID)).getText().toString());
		}
		return titles;
	}

	@Test
	public void eachDayListsItsSessionsWithTheirStarAndNoteIcons() throws Exception {
		// the launcher puts the shipped content in place
		NorbeRaMain main = Robolectric.buildActivity(NorbeRaMain.class).setup().get();
		// Each pass sleeps 50 ms so background work can run, then advances the main looper by one
		// second and runs the tasks due in that span.
		for(int i = 0; i < 20; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		// The profile is changed before the agenda is built, so its rows are created with these
		// star and note states.
		SessionDetailActivity.LikeAdd(main, "1");
		SessionDetailActivity.NoteAdd(main, "2");

		AgendaTabActivity agenda = Robolectric.buildActivity(AgendaTabActivity.class,
				NorbeRaLaunchFactory.CreateAgendaDayIntent(main, "urn:norbera:all:agenda:day:", new Bundle())).setup().get();
		ExpandableListView lv = FindList(agenda.getWindow().getDecorView());
		// The list holds only the selected day, as one group.
		assertEquals(1, lv.getExpandableListAdapter().getGroupCount());

		// first day, top level sessions by start time
		ArrayList<String> day1 = Titles(lv);
		assertEquals("[Opening Ceremony, Hernia Repair Update, Bariatric Outcomes]", day1.toString());

		ExpandableListAdapter adapter = lv.getExpandableListAdapter();
		// One pair per row, in title order: star visibility, then note visibility. The hidden
		// icons are expected as INVISIBLE, not GONE.
		int[][] expected = { {View.VISIBLE, View.INVISIBLE}, {View.INVISIBLE, View.VISIBLE}, {View.INVISIBLE, View.INVISIBLE} };
		for(int i = 0; i < 3; i++) {
			View row = adapter.getChildView(0, i, false, null, lv);
			assertEquals(day1.get(i) + " star", expected[i][0], row.findViewById(EPBaseItemView.STAR_IV_ID).getVisibility());
			assertEquals(day1.get(i) + " note", expected[i][1], row.findViewById(EPBaseItemView.NOTE_IV_ID).getVisibility());
		}

		// the second day's tab
		agenda.OnTabClick(1);
		// The tab click refills the same list view, so Titles can read the second day from the lv
		// already found.
		assertEquals("[Keynote Lecture, Sleeve or Bypass, Complex Abdominal Wall]", Titles(lv).toString());
	}
}
