/*
 * Robolectric tests for the media library: each follows a media URN from the start screen, then
 * checks the screen or intent that starts, its extras, toasts, or the likes and notes the app
 * stores. Helpers write files under the temporary folder for the local NorbeRaServer, bind the
 * secure time service, override one defines value by copying the shipped assets into the app's
 * files folder, and find views by their text or by their handout button name to tap them. Started
 * intents are read with getNextStartedActivity, which removes each intent it returns, so every
 * test reads them in the order the app started them.
 */
package com.norbera.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norbera.common.EPWebActivity;
import com.norbera.common.IntHtmlViewActivity;
import com.norbera.common.IntPdfActivity;
import com.norbera.common.MediaListActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NotesViewActivity;
import com.norbera.common.PdfActivity;
import com.norbera.common.ShareActivity;
import com.norbera.common.SlidesActivity;
import com.norbera.common.WebActivity;
import com.norbera.common.Defines.DefinesHandoutButton;
import com.norbera.common.Util.SecureTimeUtil;
import com.norbera.server.NorbeRaServer;
import com.norbera.sages16.App;
import com.radaee.reader.PDFReader;

// Jobs 18-21, 26, 27 and 37: the media library and its viewers, slides, PDF, internal HTML with embargo,
// history and favourites, notes and e-mailed notes, sharing a media item
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebJobsTest.ConnectedOnce.class)	// a bound service connects once, as on Android
public class MediaJobsTest {
	/**
	 * Holds the server root and, through Serve, the files it hands out; each test gets a fresh
	 * one.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The same image bytes are served for every slide file, PNG and JPG names alike.
	 */
	static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
	/**
	 * A minimal PDF whose bytes are compared one for one with the file handed to the viewer.
	 */
	static final byte[] PDF = "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
	Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		NorbeRaServer.Stop();
	}

	void StartServer() throws Exception {
		// Serve writes under server/www in this root, so a file at www/media/program.pdf is
		// fetched from port 18888 at the path media/program.pdf.
		NorbeRaServer.Start(18888, new File(tmp.getRoot(), "server"));
	}

	// A file the stand-in server hands over at http://127.0.0.1:18888/<path>
	void Serve(String path, byte[] data) throws Exception {
		File f = new File(tmp.getRoot(), "server/www/" + path);
		// Creates the folders of nested paths first, or the write would fail.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}

	// The xpub of media 7 (http://127.0.0.1:18888/media/opening): its OPF and two slides
	void ServeOpeningSlides() throws Exception {
		// The manifest lists PNG and JPG images, but the spine holds only the two PNG slides, so
		// the screen counts 2 slides.
		Serve("media/opening/OEBPS/default.opf", ("<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" version=\"2.0\">"
				+ "<metadata><dc:title>Opening Slides</dc:title></metadata><manifest>"
				+ "<item id=\"p1\" href=\"images/slide1.png\" media-type=\"image/png\"/><item id=\"p2\" href=\"images/slide2.png\" media-type=\"image/png\"/>"
				+ "<item id=\"j1\" href=\"images/slide1.jpg\" media-type=\"image/jpg\"/><item id=\"j2\" href=\"images/slide2.jpg\" media-type=\"image/jpg\"/>"
				+ "</manifest><spine><itemref idref=\"p1\"/><itemref idref=\"p2\"/></spine></package>").getBytes(StandardCharsets.UTF_8));
		for(String n : new String[] { "slide1.png", "slide2.png", "slide1.jpg", "slide2.jpg" }) Serve("media/opening/OEBPS/images/" + n, PNG);
	}

	// Android binds the secure time service for the screens that ask; here the test hands over its binder
	static void SecureTimeService() {
		Application app = RuntimeEnvironment.getApplication();
		// Builds and creates the service, then registers its binder so the next bindService call
		// for this component connects to it.
		SecureTimeUtil service = Robolectric.buildService(SecureTimeUtil.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SecureTimeUtil.class), service.onBind(null));
		// Runs the posted connection callback, so the screen has the service before the test goes
		// on.
		App.Idle();
	}

	// the shipped defines with some values changed, put where the app reads its content first
	void Defines(String key, String val) throws Exception {
		// Example: key EP_INT_PDF_VIEWER_ANDROID and val true rewrite the first Value element of
		// that key to val="true"; a key that does not occur leaves the text as it was.
		String defines = new String(app.getAssets().open("data/defines_0.xml").readAllBytes(), StandardCharsets.UTF_8);
		defines = defines.replaceFirst("<Value s=\"" + key + "\" val=\"[^\"]*\"/>", "<Value s=\"" + key + "\" val=\"" + val + "\"/>");
		// The manifest is copied too, so both files are in the files folder together.
		Files.write(new File(app.getFilesDir(), "manifest.xml").toPath(), app.getAssets().open("data/manifest.xml").readAllBytes());
		Files.write(new File(app.getFilesDir(), "defines_0.xml").toPath(), defines.getBytes(StandardCharsets.UTF_8));
	}

	Intent NextIntent() {
		// Returns and removes the oldest intent started since the last call, or null when there is
		// none.
		return shadowOf(app).getNextStartedActivity();
	}

	// The intent a chooser offers (the e-mail or share intent)
	static Intent Chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the intent it offers in EXTRA_INTENT.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	// Taps the view showing this text: a list row (preferred) or a button
	static void Tap(Activity a, String text) {
		List<View> found = new ArrayList<View>();
		// Collects every TextView, buttons included, whose text is exactly this string.
		Find(a.getWindow().getDecorView(), text, found);
		assertFalse(text + " not on screen: " + App.Texts(a), found.isEmpty());
		for(View v : found) {
			// Climbs from each match until the parent is no longer a View; a node whose parent is
			// an AdapterView is that list's row.
			for(View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
				if(row.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) row.getParent();
					int pos = list.getPositionForView(row);
					// Clicks the row through the list with its position and id, so the item click
					// listener runs as a real tap would.
					list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
					App.Idle();
					return;
				}
			}
		}
		// No match sits in a list, so the first match is clicked as a button.
		found.get(0).performClick();
		App.Idle();
	}

	static void Find(View v, String text, List<View> found) {
		if(v instanceof TextView && ((TextView) v).getText().toString().equals(text)) found.add(v);
		if(v instanceof ViewGroup) for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) Find(((ViewGroup) v).getChildAt(i), text, found);
	}

	// Presses the handout or toolbar button of this name (like, notes, share; star, note, next ...)
	static void Press(Activity a, String name) {
		ImageButton b = Button(a.getWindow().getDecorView(), name);
		assertNotNull("no button " + name, b);
		b.performClick();
		App.Idle();
	}

	static ImageButton Button(View v, String name) {
		// Matches only an ImageButton whose click listener is a DefinesHandoutButton with this
		// name; the search is depth first and the first match wins.
		if(v instanceof ImageButton && shadowOf(v).getOnClickListener() instanceof DefinesHandoutButton
				&& ((DefinesHandoutButton) shadowOf(v).getOnClickListener()).GetName().equals(name)) return (ImageButton) v;
		if(v instanceof ViewGroup) for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			ImageButton f = Button(((ViewGroup) v).getChildAt(i), name);
			if(f != null) return f;
		}
		return null;
	}

	static String Page(Activity a) {
		WebView web = (WebView) App.Find(a.getWindow().getDecorView(), WebView.class);
		// Fails with the screen's texts when no WebView is shown, before the shadow is read.
		assertNotNull("no page on screen: " + App.Texts(a), web);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	// ---------------------------------------------------------------- 18 media library

	@Test
	public void theMediaLibraryListsTheItemsAndATapOpensTheItemsViewer() {
		Activity list = App.Follow(App.Start(), "urn:norbera:all:media::");
		assertTrue(list instanceof MediaListActivity);
		// The list shows item titles and descriptions.
		assertTrue(App.Texts(list).toString(), App.Texts(list).containsAll(List.of("Hernia Abstract", "Keynote Video", "Keynote recording.")));

		Tap(list, "Hernia Abstract");
		Intent page = NextIntent();
		assertEquals(IntHtmlViewActivity.class.getName(), page.getComponent().getClassName());
		// Tapping a row starts the internal HTML viewer with the item's id in the uid extra.
		assertEquals("11", page.getStringExtra("uid"));
	}

	@Test
	public void eachMediaTypeOpensInItsOwnViewerAndAnUnknownItemInNone() {
		Activity main = App.Start();
		// Columns: media id, expected screen class or, for implicit intents, action, and a text
		// the intent must carry.
		String[][] viewers = {	// media id, type: screen or action, what it is handed
				{ "1", Intent.ACTION_VIEW, "http://127.0.0.1:18888/media/ad.html" },				// ad
				{ "2", Intent.ACTION_VIEW, "http://www.youtube.com/watch?v=sages2016" },			// youtube
				{ "3", PdfActivity.class.getName(), "http://127.0.0.1:18888/media/program.pdf" },	// pdf
				{ "4", EPWebActivity.class.getName(), "Welcome Alert" },							// alert
				{ "5", EPWebActivity.class.getName(), "Message from the President" },				// message
				{ "6", WebActivity.class.getName(), "9780000000002" },								// book
				{ "7", SlidesActivity.class.getName(), "http://127.0.0.1:18888/media/opening" },	// xpub
				{ "8", Intent.ACTION_VIEW, "http://127.0.0.1:18888/media/lab.mp4" },				// video
				{ "9", EPWebActivity.class.getName(), "http://127.0.0.1:18888/media/venue.html" },	// html
				{ "10", Intent.ACTION_VIEW, "http://127.0.0.1:18888/exhibitors/acme.html" },		// ext/html
				{ "11", IntHtmlViewActivity.class.getName(), "media" },								// int/html
				{ "12", IntHtmlViewActivity.class.getName(), "media" },								// cache/html
				{ "13", IntHtmlViewActivity.class.getName(), "media" },								// int/xpub
				{ "14", IntHtmlViewActivity.class.getName(), "mediaext" } };						// int/pdf
		for(String[] v : viewers) {
			NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:media:id:" + v[0]);
			Intent i = NextIntent();
			// An explicit intent is checked by its class, an implicit one by its action.
			assertEquals("media " + v[0], v[1], i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
			// An implicit intent hands over its data URI; otherwise the first non-null of the url,
			// str and table extras is taken.
			String handed = i.getComponent() == null ? i.getDataString() : i.getStringExtra("url") != null ? i.getStringExtra("url")
					: i.getStringExtra("str") != null ? i.getStringExtra("str") : i.getStringExtra("table");
			assertTrue("media " + v[0] + ": " + handed, handed.contains(v[2]));
			if(v[0].equals("8")) assertEquals("video/mp4", i.getType());
		}

		NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:media:id:99");
		// An id with no item starts nothing.
		assertNull(NextIntent());
	}

	// ---------------------------------------------------------------- 19 slides

	@Test
	public void theSlidesAreDownloadedAndShownWithTheirStarAndNotePerSlide() throws Exception {
		StartServer();
		ServeOpeningSlides();
		Activity slides = App.Follow(App.Start(), "urn:norbera:all:media:id:7");
		assertTrue(slides instanceof SlidesActivity);
		// The counter reads 1/2 once the slides are downloaded.
		assertTrue(App.Texts(slides).toString(), App.Texts(slides).contains("1/2"));

		Press(slides, "next");
		// Stars the second slide: its like is stored under index 1, so indexes start at 0.
		Press(slides, "star");
		assertTrue(App.Texts(slides).contains("2/2"));
		assertTrue(SlidesActivity.LikeExists(app, "7", "1"));
		assertFalse(SlidesActivity.LikeExists(app, "7", "0"));
		// Back to the first slide; its star stores index 0, apart from the star of slide 2.
		Press(slides, "back");	// the star of the slide shown, whatever the slide before had
		Press(slides, "star");
		assertTrue(SlidesActivity.LikeExists(app, "7", "0"));
		Press(slides, "next");

		Press(slides, "note");
		Intent n = NextIntent();
		Activity notes = App.Open(n);
		((EditText) App.Find(notes.getWindow().getDecorView(), EditText.class)).setText("Mesh fixation data");
		Tap(notes, "Done");
		// Hands the notes screen's result back to the slides screen for the intent it started, so
		// it reloads and shows the note of the slide it shows.
		shadowOf(slides).receiveResult(n, 12, null);
		assertTrue(App.Texts(slides).toString(), App.Texts(slides).contains("Mesh fixation data"));
		// The note belongs to slide index 1, the second slide.
		assertEquals("Mesh fixation data", NotesViewActivity.GetNote(app, "media", "note", "7", "1"));
	}

	@Test
	public void slidesTheServerDoesNotHaveAreReportedAndTheScreenCloses() throws Exception {
		StartServer();
		Activity slides = App.Follow(App.Start(), "urn:norbera:all:media:id:7");
		// With nothing served the download fails, a toast says so and the screen closes.
		assertEquals("Unable to download the slides.", ShadowToast.getTextOfLatestToast());
		assertTrue(slides.isFinishing());
	}

	// ---------------------------------------------------------------- 20 PDF

	@Test
	public void aPdfIsDownloadedAndHandedToThePdfViewer() throws Exception {
		StartServer();
		Serve("media/program.pdf", PDF);
		Activity pdf = App.Follow(App.Start(), "urn:norbera:all:media:id:3");
		assertTrue(pdf instanceof PdfActivity);
		Intent view = NextIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The viewer gets a local file holding the served bytes unchanged, and the PDF screen then
		// closes.
		assertArrayEquals(PDF, Files.readAllBytes(new File(view.getData().getPath()).toPath()));
		assertTrue(pdf.isFinishing());

		// the pdf URN of the same item
		Activity byUrn = App.Follow(App.Start(), "urn:norbera:all:pdf:id:3");
		assertTrue(byUrn instanceof PdfActivity);
		view = NextIntent();
		assertEquals("application/pdf", view.getType());
		assertArrayEquals(PDF, Files.readAllBytes(new File(view.getData().getPath()).toPath()));
	}

	@Test
	public void withTheInternalViewerThePdfOpensInTheApp() throws Exception {
		StartServer();
		Serve("media/program.pdf", PDF);
		// Written before App.Start, so the app reads the changed value when it loads its defines.
		Defines("EP_INT_PDF_VIEWER_ANDROID", "true");
		Activity pdf = App.Follow(App.Start(), "urn:norbera:all:media:id:3");
		assertTrue(pdf instanceof IntPdfActivity);
		assertNotNull(App.Find(pdf.getWindow().getDecorView(), PDFReader.class));
	}

	@Test
	public void aPdfLinkToAMissingFileSaysSoAndCloses() throws Exception {
		StartServer();
		// A direct link to a file the server lacks ends in the toast and a closing screen.
		Activity pdf = App.Follow(App.Start(), "http://127.0.0.1:18888/media/missing.pdf");
		assertTrue(pdf instanceof PdfActivity);
		assertEquals("Invalid link", ShadowToast.getTextOfLatestToast());
		assertTrue(pdf.isFinishing());
	}

	// ---------------------------------------------------------------- 21 internal HTML with embargo

	@Test
	public void anInternalPageIsShownWithinItsAvailability() throws Exception {
		StartServer();
		Activity main = App.Start();
		// Bound after the server starts, so the service can get the server's time.
		SecureTimeService();
		Activity page = App.Follow(main, "urn:norbera:all:media:id:11");
		assertTrue(page instanceof IntHtmlViewActivity);
		assertTrue(Page(page).contains("<h3>Hernia Repair Update</h3>"));

		// an int/pdf handout: its page offers the full article, which goes to the PDF screen when a reader is installed
		Intent reader = new Intent(Intent.ACTION_VIEW).setType("application/pdf");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.adobe.reader";
		info.activityInfo.name = "com.adobe.reader.AdobeReader";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(reader, info);
		Tap(App.Follow(main, "urn:norbera:all:media:id:14"), "Read the full article");
		Intent pdf = NextIntent();
		assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
		// The full article goes to the PDF screen with the handout's address in the url extra.
		assertEquals("http://127.0.0.1:18888/media/handout.pdf", pdf.getStringExtra("url"));
	}

	@Test
	public void outsideItsAvailabilityOrWithoutServerTimeAnInternalPageSaysWhy() throws Exception {
		Activity main = App.Start();
		// The server is not running yet, so no trusted time can be read and the page says a
		// connection is needed.
		SecureTimeService();	// no time server
		Activity page = App.Follow(main, "urn:norbera:all:media:id:11");
		assertTrue(App.Texts(page).contains("An internet connection is required to check when this content is available."));

		StartServer();
		// Bound again once the server runs, so the time can be read for the next pages.
		SecureTimeService();
		// Items 16 and 17 lie before and after their availability windows.
		String[] texts = { App.Texts(App.Follow(main, "urn:norbera:all:media:id:16")).toString(), App.Texts(App.Follow(main, "urn:norbera:all:media:id:17")).toString() };
		assertTrue(texts[0], texts[0].contains("This content will be available on 3/16/99 at 8:00 AM."));
		assertTrue(texts[1], texts[1].contains("This content is no longer available since 3/17/16 at 6:00 PM."));
	}

	// ---------------------------------------------------------------- 37 share

	@Test
	public void sharingAMediaItemOffersEmailTwitterAndOtherApps() {
		Activity share = App.Follow(App.Start(), "urn:norbera:all:share:media:3");
		assertTrue(share instanceof ShareActivity);
		// The share screen offers the e-mail, Twitter and general share options.
		assertTrue(App.Texts(share).toString(), App.Texts(share).containsAll(List.of("Email", "Twitter", "Share")));

		Tap(share, "Email");
		Intent mail = Chosen(NextIntent());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The e-mail subject is the title of media item 3.
		assertEquals("Program Book", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	// ---------------------------------------------------------------- 26 history and favourites

	@Test
	public void aViewedItemIsInTheHistoryAndAStarredOneInTheFavourites() throws Exception {
		StartServer();
		Activity main = App.Start();
		App.Follow(main, "urn:norbera:all:favorites::");
		// With no stars or notes stored, the favourites URN only shows a toast.
		assertEquals("No stars or notes yet.", ShadowToast.getTextOfLatestToast());

		SecureTimeService();
		// Viewing item 11 puts it in the history; its like button stars it for the favourites.
		Press(App.Follow(main, "urn:norbera:all:media:id:11"), "like");
		Activity history = App.Follow(main, "urn:norbera:all:history::");
		assertTrue(App.Texts(history).toString(), App.Texts(history).contains("Hernia Abstract"));
		Activity favourites = App.Follow(main, "urn:norbera:all:favorites::");
		assertTrue(App.Texts(favourites).toString(), App.Texts(favourites).contains("Hernia Abstract"));
		// Item 3 was never starred, so it is absent from the favourites.
		assertFalse(App.Texts(favourites).contains("Program Book"));

		Tap(favourites, "Hernia Abstract");
		Intent open = NextIntent();
		assertEquals(IntHtmlViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("11", open.getStringExtra("uid"));
	}

	// ---------------------------------------------------------------- 27 notes and e-mailed notes

	@Test
	public void aNoteTakenOnAnItemIsStoredAndEmailedWithTheNotes() throws Exception {
		StartServer();
		Activity main = App.Start();
		SecureTimeService();
		// The notes button on the page opens the notes screen for this item.
		Press(App.Follow(main, "urn:norbera:all:media:id:11"), "notes");
		Activity notes = App.Next();
		assertTrue(notes instanceof NotesViewActivity);
		((EditText) App.Find(notes.getWindow().getDecorView(), EditText.class)).setText("Ask about mesh <types>");
		Tap(notes, "Done");
		assertTrue(notes.isFinishing());
		// The note is stored under media, note, item 11 and index 0, angle brackets kept as typed.
		assertEquals("Ask about mesh <types>", NotesViewActivity.GetNote(app, "media", "note", "11", "0"));

		App.Follow(main, "urn:norbera:all:emailnotes::");
		Intent mail = Chosen(NextIntent());
		assertEquals("SAGES 2016 Notes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The notes mail body holds the item title and the note text unescaped.
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("Hernia Abstract") && body.contains("Ask about mesh <types>"));
	}
}
