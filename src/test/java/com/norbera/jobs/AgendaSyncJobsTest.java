/*
 * Checks that opening My Schedule syncs it with a local NorbeRaServer on port 18888. A second
 * ScheduleSyncManager uploads a scheduled session, and the local user data is then wiped. Opening
 * the screen with a wrong password must report the login problem. With the right password, it must
 * pull the session back onto the Thursday grid. The server is stopped in a finally block, so a
 * failed assertion does not leave the port bound for the next test.
 */
package com.norbera.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;

import com.norbera.common.ApplicationData;
import com.norbera.common.NorbeRaActivity;
import com.norbera.common.ScheduleSyncManager;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.UserProfile;
import com.norbera.common.Util.EPLocal;
import com.norbera.sages16.App;
import com.norbera.sages16.NorbeRaMain;
import com.norbera.server.NorbeRaServer;

/**
 * The agenda job that needs the stand-in server: My Schedule's sync (see AgendaJobsTest for the clock).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.norbera.common.Util.EPTime")
public class AgendaSyncJobsTest {

	NorbeRaMain main;

	@Before
	public void setUp() throws Exception {
		// Each test gets a freshly started launcher from AgendaJobsTest's shared helper.
		main = AgendaJobsTest.Start();
	}

	// Job 12: opening My Schedule syncs it with the server: a wrong password is said, then the session
	// scheduled on another device of the same user shows on the grid
	@Test
	public void myScheduleSyncBringsTheSessionScheduledOnAnotherDevice() throws Exception {
		File data = Files.createTempDirectory("server").toFile();
		// The server reads its accounts from users.tsv in its data directory, here one
		// tab-separated account row.
		Files.write(new File(data, "users.tsv").toPath(), "ann@example.org\tsecret\tAnn\tLee\t1000\n".getBytes("UTF-8"));
		NorbeRaServer.Start(18888, data);
		try {
			UserProfile up = ApplicationData.GetUserProfile(main);
			// Marks the profile as logged in, which the sync checks before it talks to the server.
			up.AddWithPerm(main, "priv", "system", "uplogin", "status", "0", "store", "loggedin");
			ApplicationData.SetUsername(main, "urn:norbera:udent:ics", "ann@example.org");
			ApplicationData.SetPassword(main, "urn:norbera:udent:ics", "secret");
			// the other device schedules session 7 and syncs
			SessionDetailActivity.ScheduleSessionAdd(main, "7");
			// A second manager on the same context plays the other device. Sync runs in the
			// background, so the loop idles up to 40 rounds until GetLastTs leaves "0", meaning
			// the server has answered.
			ScheduleSyncManager other = new ScheduleSyncManager(main, null);
			other.Sync();
			for(int i = 0; i < 40 && other.GetLastTs().equals("0"); i++) App.Idle();
			// Wiping user data and resetting the manager removes session 7 locally, so the server
			// alone still holds it. Its later return can then only come through sync.
			up.DeleteAllUserData();
			other.Reset();

			ApplicationData.SetPassword(main, "urn:norbera:udent:ics", "wrong");
			// Tab 1 is My Schedule. With the wrong password the sync must end in the
			// LOC_PLEASE_CHECK_USERNAME toast and must leave session 7 absent.
			App.Open(NorbeRaActivity.CreateIntent(main, 1));
			String refused = EPLocal.GetString(EPLocal.LOC_PLEASE_CHECK_USERNAME);
			for(int i = 0; i < 40 && !ShadowToast.showedToast(refused); i++) App.Idle();
			assertTrue(ShadowToast.showedToast(refused));
			assertFalse(SessionDetailActivity.ScheduleSessionExists(main, "7"));

			ApplicationData.SetPassword(main, "urn:norbera:udent:ics", "secret");
			// Reopening My Schedule with the right password syncs again. The loop waits for
			// session 7, then the Thu tab is tapped so that day's rows can be read from the
			// screen.
			Activity schedule = App.Open(NorbeRaActivity.CreateIntent(main, 1));
			for(int i = 0; i < 40 && !SessionDetailActivity.ScheduleSessionExists(main, "7"); i++) App.Idle();
			AgendaJobsTest.Tap(schedule, "Thu");
			assertTrue(AgendaJobsTest.Screen(schedule).contains("Sleeve or Bypass, Room 202"));
		} finally {
			// Always runs, so port 18888 is freed even when an assertion fails.
			NorbeRaServer.Stop();
		}
	}
}
