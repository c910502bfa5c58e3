package com.norbera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.norbera.common.ApplicationData;
import com.norbera.common.EventSelectionActivity;
import com.norbera.common.Manifest.LayoutXml;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaTabActivity;
import com.norbera.common.SpeakerViewActivity;
import com.norbera.common.URNActivity;
import com.norbera.sages16.App;
import com.norbera.sages16.NorbeRaMain;
import com.norbera.unittest.UnitTestActivity;

/**
 * Jobs of the start screen: the More list and a segment's sub-tabs (1), URNs opened from a notification,
 * a layout tab and URNActivity (2), the prompt to rate the app (38) and the in-app unit tests (39).
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	static Intent TabIntent(Activity a, String name) {
		TabHost tabs = (TabHost) App.Find(a.getWindow().getDecorView(), TabHost.class);
		return shadowOf(shadowOf(tabs).getSpecByTag(name)).getContentAsIntent();
	}

	static Activity More(NorbeRaMain main) {
		return App.Open(TabIntent(main, "more"));
	}

	// Taps the More list's entry with this title and opens what it starts
	static Activity Tap(Activity more, String title) {
		ListView list = (ListView) App.Find(more.getWindow().getDecorView(), ListView.class);
		for(int i = 0; i < list.getAdapter().getCount(); i++)
			if(title.equals(list.getAdapter().getItem(i))) {
				shadowOf(list).performItemClick(i);
				return App.Next();
			}
		throw new AssertionError(title + " is not in the More list");
	}

	@Test
	public void theMoreListShowsTheOtherLayoutTabsAndInfoOpensItsSubTabs() {
		NorbeRaMain main = App.Start();
		Activity list = More(main);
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
		assertNull(App.Next());
	}

	static NorbeRaMain StartFromNotification(String urn) {
		ApplicationData.Exit();
		Intent tap = new Intent(RuntimeEnvironment.getApplication(), NorbeRaMain.class);
		tap.putExtra("event", "NotificationPressed");
		tap.putExtra("urn", urn);
		tap.putExtra("alertId", "1");
		NorbeRaMain main = Robolectric.buildActivity(NorbeRaMain.class, tap).setup().get();
		App.Idle();
		return main;
	}

	@Test
	public void aLaunchUrnTabAndUrnActivityOpenTheirUrn() {
		NorbeRaMain main = App.Start();
		assertTrue(Tap(More(main), "Events") instanceof EventSelectionActivity);

		Activity urn = App.Open(NorbeRaLaunchFactory.CreateUrnActivityIntent(main, "urn:norbera:all:speakers:id:3"));
		assertTrue(urn instanceof URNActivity && urn.isFinishing());
		assertTrue(App.Texts(App.Next()).contains("Eve Fong"));
	}

	@Test
	public void afterFiveStartsTheNowTabAsksOnceToRateTheApp() {
		NorbeRaMain main = App.Start();
		App.Open(TabIntent(main, "now"));
		assertNull(RateDialog());

		for(int i = 0; i < 4; i++) main = App.Start();
		App.Open(TabIntent(main, "now"));
		AlertDialog rate = RateDialog();
		assertTrue(rate.isShowing());
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.Idle();
		Intent market, started = null;
		while((market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) started = market;
		assertEquals("market://details?id=com.norbera.sages16", started.getDataString());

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
		App.Start();
		File defines = new File(ApplicationData.GetLocalPath(RuntimeEnvironment.getApplication(), "defines_0.xml"));
		String xml = new String(Files.readAllBytes(defines.toPath()), StandardCharsets.UTF_8);
		Files.write(defines.toPath(), xml.replace("\"EP_APP_TESTMODE\" val=\"false\"", "\"EP_APP_TESTMODE\" val=\"true\"").getBytes(StandardCharsets.UTF_8));
		try {
			RunTests();
		} finally {	// as a new process would: the shipped defines and no layout read yet
			Files.write(defines.toPath(), xml.getBytes(StandardCharsets.UTF_8));
			Field layout = LayoutXml.class.getDeclaredField("definesLayout");
			layout.setAccessible(true);
			layout.set(null, null);
			ApplicationData.SetPackageName("");	// UnitTestActivity names another package
		}
	}

	void RunTests() {
		Activity tests = Tap(More(App.Start()), "Test");
		assertTrue(tests instanceof UnitTestActivity);
		List<String> names = Arrays.asList("Unit Tests", "UserProfile Test", "Schedule Blocks Test", "Background Data Test");
		assertTrue(App.Texts(tests).containsAll(names));

		// a tapped test runs and its row turns green on success
		ListView list = (ListView) App.Find(tests.getWindow().getDecorView(), ListView.class);
		shadowOf(list).performItemClick(2);
		App.Idle();
		View row = ((ViewGroup) list.getChildAt(2)).getChildAt(0);
		assertEquals(Color.GREEN, ((ColorDrawable) row.getBackground()).getColor());

		// the unittest URN opens the same list, each test once
		Activity again = App.Follow(App.Start(), "urn:norbera:all:unittest::");
		assertEquals(names.size(), ((ListView) App.Find(again.getWindow().getDecorView(), ListView.class)).getAdapter().getCount());
	}
}
