/*
 * Runs the tweet page and the tweet form under Robolectric against the local NorbeRaServer on port
 * 18888, which reads tweets and accounts from tab-separated files in a temporary folder.
 * TwitterPage opens the page from its launch URN and waits for the HTML that the WebView is given.
 * Tweet stores credentials, appends text to the form and presses send. Each test starts the server
 * with its own tweet file, and tearDown stops it so the port is free for the next test.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.norbera.common.Util.EPLocal;
import com.norbera.server.NorbeRaServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Twitter page (urn twitter) against the stand-in server's search, and tweeting from TweetActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
	private static final String TWITTER = "urn:norbera:udent:twitter";
	private Context context;
	private File dir;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		ApplicationData.Exit();
		dir = Files.createTempDirectory("twitter").toFile();
		// One tab-separated account record, which Tweet signs in with.
		Files.write(new File(dir, "users.tsv").toPath(), "ann@example.org\tsecret\tAnn\tLee\t7\n".getBytes());
	}

	@After
	public void tearDown() {
		NorbeRaServer.Stop();
	}

	private void StartServer(String tweets) throws Exception {
		Files.write(new File(dir, "tweets.tsv").toPath(), tweets.getBytes());
		// Retries every 100 ms while the port is in use; the 102nd failed bind, about ten seconds
		// in, is rethrown.
		for(int i = 0; ; i++) {	// other builds may hold the port a moment
			try { NorbeRaServer.Start(18888, dir); return; }
			catch(java.net.BindException e) { if(i > 100) throw e; Thread.sleep(100); }
		}
	}

	private static void Idle(int times) throws InterruptedException {
		for(int i = 0; i < times; i++) {
			// The sleep gives background threads time to answer; the looper then runs main-thread
			// tasks due within the next second.
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
	}

	private static <T extends View> T Find(View v, Class<T> type, String text) {
		// Searches depth-first and returns the first match. A text filter casts the match to
		// Button, so pass text only with Button types.
		if(type.isInstance(v) && (text == null || ((Button) v).getText().toString().equals(text)))
			return type.cast(v);
		if(v instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = Find(((ViewGroup) v).getChildAt(i), type, text);
				if(t != null) return t;
			}
		return null;
	}

	// the page the twitter URN shows once the search has answered
	private String TwitterPage() throws Exception {
		Activity a = Robolectric.buildActivity(TwitterWebActivity.class,
				NorbeRaLaunchFactory.CreateIntent(context, "urn:norbera:all:twitter::", null)).setup().get();
		WebView web = Find(a.getWindow().getDecorView(), WebView.class, null);
		// Waits up to 100 rounds of Idle for the first loadDataWithBaseURL call.
		for(int i = 0; i < 100 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++)
			Idle(1);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private Activity Tweet(String user, String pass, String text) throws Exception {
		// Credentials are stored under the tweet URN before the activity is built, so that it
		// signs in with them.
		ApplicationData.SetUsername(context, TWITTER, user);
		ApplicationData.SetPassword(context, TWITTER, pass);
		Activity a = Robolectric.buildActivity(TweetActivity.class,
				new android.content.Intent(context, TweetActivity.class).putExtra("define", true)
				.putExtra("activityName", "TweetActivity")).setup().get();
		View root = a.getWindow().getDecorView();
		EditText edit = Find(root, EditText.class, null);
		// The form starts with the event's hashtag define, and the test's text is appended after
		// it.
		assertTrue(edit.getText().toString().startsWith(ApplicationData.GetDefine(context, "TWITTER_HASH_TAG")));
		edit.setText(edit.getText() + text);
		// Kept so that a new dialog can be told apart from one an earlier step left showing.
		android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// The send button is found by its localized label, string 104.
		Find(root, Button.class, EPLocal.GetString(104)).performClick();
		// sent: the activity finishes; refused: the sign-in dialog comes up
		for(int i = 0; i < 100 && !a.isFinishing(); i++) {
			android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A progress dialog is shown while sending, so only a new dialog of another kind
			// counts as the sign-in dialog.
			if(d != before && !(d instanceof android.app.ProgressDialog)) break;
			Idle(1);
		}
		return a;
	}

	@Test
	public void theTwitterUrnShowsTheTweetsOfTheHashTagOrTheNoItemsPage() throws Exception {
		String tag = ApplicationData.GetDefine(context, "TWITTER_HASH_TAG");
		// Tweet rows are id, time, author and text, tab-separated. Only the first row carries the
		// hashtag, and its URL must come out as a link.
		StartServer("1\t1450000000\tann\tKeynote at 9 " + tag + " http://example.org/k\n2\t1450000100\tbob\tlunch somewhere else\n");
		String page = TwitterPage();
		assertTrue(page, page.contains("Keynote at 9 " + tag));
		assertTrue(page, page.contains("<a href=\"http://example.org/k\">"));
		assertFalse(page, page.contains("lunch somewhere else"));

		NorbeRaServer.Stop();
		StartServer("2\t1450000100\tbob\tlunch somewhere else\n");
		// With no matching tweet, the page is exactly the no-tweets message in bare HTML.
		assertEquals("<html><body>" + EPLocal.GetString(EPLocal.LOC_NO_TWEETS_FOUND) + "</body></html>", TwitterPage());

		NorbeRaServer.Stop();	// no server: the page says the tweets could not be loaded
		assertTrue(TwitterPage().contains(EPLocal.GetString(EPLocal.LOC_TWITTER_NO_LOAD_TWEETS)));
	}

	@Test
	public void aTweetIsInTheNextFeedAndARefusedSignInPostsNothing() throws Exception {
		StartServer("");
		Activity refused = Tweet("ann@example.org", "wrong", "refused words");
		assertFalse(refused.isFinishing());
		// A refused sign-in leaves the form open and posts nothing; with its tags stripped, the
		// page is only the no-tweets message.
		assertEquals(EPLocal.GetString(EPLocal.LOC_NO_TWEETS_FOUND), TwitterPage().replaceAll("<[^>]*>", ""));

		Activity sent = Tweet("ann@example.org", "secret", "see you at 10:30");
		assertTrue(sent.isFinishing());
		String page = TwitterPage();
		// The sent tweet shows with an @ before its author's name.
		assertTrue(page, page.contains("@ann") && page.contains("see you at 10:30"));
		assertFalse(page, page.contains("refused words"));
	}
}
