/*
 * Runs the app's content download, login, schedule sync and registration classes directly against
 * NorbeRaServer on port 18888, without going through the app's screens. Before each test, setUp
 * writes a one-user users.tsv into a new temporary folder, starts the server on that folder, makes
 * ApplicationData load afresh and builds a bare Activity to use as context; tearDown stops the
 * server. Results of background work come back through handler callbacks that write into
 * one-element arrays. WaitFor polls those arrays while draining the main looper, while the content
 * download is waited on through its own get.
 */
package com.norbera.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.IcsManager;
import com.norbera.common.ManifestDownload;
import com.norbera.common.ScheduleSyncManager;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileRegister;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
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

// The online jobs of the app's own classes against the stand-in server (stubs/com/norbera/server)
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private Context context;
	private Activity activity;
	private File data;

	@Before
	public void setUp() throws Exception {
		data = tmp.newFolder("server");
		// The tab-separated columns are e-mail, password, first name, last name and user id; the
		// login test later expects 1000 as the stored id.
		Files.write(new File(data, "users.tsv").toPath(), "ann@example.org\tsecret\tAnn\tLee\t1000\n".getBytes(StandardCharsets.UTF_8));
		NorbeRaServer.Start(18888, data);
		context = RuntimeEnvironment.getApplication();
		// Exit followed by Get makes this test load the app data again instead of reusing what an
		// earlier test loaded.
		ApplicationData.Exit();
		ApplicationData.Get(context);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		NorbeRaServer.Stop();
	}

	/**
	 * Polls at most 300 times, 50 ms apart (about 15 s), running the main looper's pending tasks
	 * each round; the final check fails with a message if the condition never held.
	 */
	private void WaitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no answer from the server", done.getAsBoolean());
	}

	@Test
	public void newContentBuildOnTheServerIsDownloadedAndApplied() throws Exception {
		// build 2 on the server: the shipped manifest with a new defines item
		String dir = ApplicationData.GetDefine(context, "MANIFEST_URL_LOCATION").replaceFirst("[^/]*$", "");
		File www = new File(data, "www/" + dir);
		www.mkdirs();
		String manifest = new String(context.getAssets().open("data/manifest.xml").readAllBytes(), StandardCharsets.UTF_8);
		// Raises the build from 1 to 2 and replaces the defines entry of version 0 with a version
		// 2 entry that points to defines_2.xml.
		Files.write(new File(www, "manifest.xml").toPath(), manifest.replace("build=\"1\"", "build=\"2\"")
				.replace("vers=\"0\" type=\"xml\" url=\"./defines_0.xml\"", "vers=\"2\" type=\"xml\" url=\"./defines_2.xml\"").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(www, "defines_2.xml").toPath(), "<Defines><Value s=\"BUILD\" val=\"2\"/></Defines>".getBytes(StandardCharsets.UTF_8));

		ManifestDownload md = new ManifestDownload(context, new Handler(), null, true, "");
		md.SetURL(ApplicationData.Get(context).GetDomain(context) + ApplicationData.GetDefine(context, "MANIFEST_URL_LOCATION"));
		md.execute();
		// Blocks until the download finishes and throws if that takes more than 30 s.
		md.get(30, TimeUnit.SECONDS);

		String local = ApplicationData.GetLocalPath(context, "", "");
		// The local manifest now has build 2 and the new defines file has been fetched, which
		// shows the download was applied.
		assertTrue(new String(Files.readAllBytes(new File(local, "manifest.xml").toPath()), StandardCharsets.UTF_8).contains("build=\"2\""));
		assertTrue(new File(local, "defines_2.xml").isFile());
	}

	@Test
	public void loginWithWrongPasswordIsRefusedAndRightOneStoresTheProfile() throws Exception {
		UserProfile up = ApplicationData.GetUserProfile(activity);
		// 0 means no answer yet, 1 means success, and any other value is the failure code.
		final int[] result = {0};
		up.Register(new UserProfile.UserProfileHandler() {
			public void UserProfileUpdate(Context c, UserProfileItem item) { }
			public void UserProfileSyncSuccess(Context c) { result[0] = 1; }
			public void UserProfileSyncFailure(Context c, int code, String msg) { result[0] = code; }
		});
		ApplicationData.SetUsername(activity, "urn:norbera:udent:userprofile", "ann@example.org");
		ApplicationData.SetPassword(activity, "urn:norbera:udent:userprofile", "wrong");
		up.Login(activity);
		WaitFor(() -> result[0] != 0);
		// With the wrong password, the server's refusal arrives as failure code 1002.
		assertEquals(1002, result[0]);

		// Reset to 0 so that WaitFor waits for the second login's own callback.
		result[0] = 0;
		ApplicationData.SetPassword(activity, "urn:norbera:udent:userprofile", "secret");
		up.Login(activity);
		WaitFor(() -> result[0] != 0);
		assertEquals(1, result[0]);
		// On success, the user id from users.tsv is stored in the profile.
		assertEquals("1000", up.GetItem("user", "id", "").GetVal());
	}

	@Test
	public void syncCarriesAStarredSessionToTheServerAndToASecondDevice() throws Exception {
		UserProfile up = ApplicationData.GetUserProfile(activity);
		// Marks the user as logged in; the ICS credentials set next are the ones the sync sends.
		up.AddWithPerm(activity, "priv", "system", "uplogin", "status", "0", "store", "loggedin");
		ApplicationData.SetUsername(activity, "urn:norbera:udent:ics", "ann@example.org");
		ApplicationData.SetPassword(activity, "urn:norbera:udent:ics", "secret");
		final int[] synced = {0};
		// Counts every status callback, whatever its value, so the counts 1 and 2 mark the end of
		// the first and the second sync.
		IcsManager.IcsManagerHandler h = status -> synced[0]++;
		ScheduleSyncManager sync = new ScheduleSyncManager(activity, h);
		// Stars session 2 locally; the first Sync uploads it to the server.
		SessionDetailActivity.ScheduleSessionAdd(activity, "2");
		sync.Sync();
		WaitFor(() -> synced[0] == 1);

		// the second device: same user, nothing local
		up.DeleteAllUserData();
		sync.Reset();
		assertNull(up.GetItem("agenda", "schedule", "2"));
		sync.Sync();
		WaitFor(() -> synced[0] == 2);
		assertNotNull(up.GetItem("agenda", "schedule", "2"));
	}

	@Test
	public void registrationThenTheSameEmailAgainIsRefused() throws Exception {
		final int[] result = {0};
		UserProfileRegister.UserProfileRegisterHandler h = new UserProfileRegister.UserProfileRegisterHandler() {
			public void UserProfileRegisterSuccess() { result[0] = 1; }
			public void UserProfileRegisterFailure(int code, String message) { result[0] = code; }
		};
		new UserProfileRegister(activity).Register("bob@example.org", "pw", "pw", "Bob", "Ray", h);
		WaitFor(() -> result[0] != 0);
		assertEquals(1, result[0]);

		result[0] = 0;
		// This e-mail differs from the first one only in letter case and is still refused as
		// already registered.
		new UserProfileRegister(activity).Register("Bob@example.org", "pw2", "pw2", "Bob", "Ray", h);
		WaitFor(() -> result[0] != 0);
		assertEquals(UserProfileRegister.UP_REG_ERRCODE_EMAIL_ALREADY_REGISTERED, result[0]);
	}

	/**
	 * Ignores progress and messages and, once the download finishes, answers with a restart
	 * without an alert message.
	 */
	static class Handler implements ManifestDownload.ManifestDownloadHandler {
		public void ManifestDownloadMsg(Context c, String msg) { }
		public ManifestAlertActionCode ManifestDownloadFinished(Context c, boolean output) { return ManifestAlertActionCode.MANIFEST_RESTART_WITHOUT_ALERT_MSG; }
		public void ManifestDownloadUpdate(Context c, int perc) { }
		public void ManifestAuxillaryPerc(int perc) { }
		public void ManifestAuxillaryFilesDownloaded() { }
		public void ManifestAuxillaryFilesDownloadFailed() { }
	}
}
