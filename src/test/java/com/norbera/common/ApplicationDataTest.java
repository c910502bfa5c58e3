/*
 * Checks ApplicationData against a downloaded build that setUp writes into the app's files folder
 * before each test. The tests cover defines read from the event, the table object chosen for each
 * table name, settings and credentials kept across a dropped instance, and where the local files
 * of the current event and of other events live. Each test begins with no instance, so its first
 * call reads the files from setUp.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationDataTest {
	private Context context;
	private String files;

	@Before
	public void setUp() throws IOException {
		context = RuntimeEnvironment.getApplication();
		files = context.getFilesDir().getAbsolutePath();
		ApplicationData.Exit();	// drop what an earlier test read
		ApplicationData.Get(context);
		// Exit again, so the instance a test builds reads the files written below and not what
		// existed before them.
		ApplicationData.Exit();

		// a downloaded build of the primary event: manifest, defines and database in files/
		Write("manifest.xml", "<Manifest build=\"2\" major=\"7\" minor=\"0\" app_version=\"7.0.9\" rate=\"30\">"
				+ "<Item s=\"defines\" vers=\"2\" type=\"xml\" url=\"./defines_2.xml\"/>"
				+ "<Item s=\"course\" vers=\"2\" type=\"jet\" url=\"./course_2.jet\"/></Manifest>");
		// The defines set only three values, so the other flags and colours asserted below come
		// from their defaults.
		Write("defines_2.xml", "<Defines><Value s=\"ROOT_DOMAIN\" val=\"http://127.0.0.1:18888/\"/>"
				+ "<Value s=\"BANNER_COLOR\" val=\"336699\"/><Value s=\"EP_HIDE_NEAR_ME\" val=\"true\"/></Defines>");
		// An empty database is enough here; its file name is the one the manifest's course item
		// points to.
		SQLiteDatabase.openOrCreateDatabase(files + "/course_2.jet", null).close();
	}

	private void Write(String name, String text) throws IOException {
		FileWriter w = new FileWriter(new File(files, name));
		w.write(text);
		w.close();
	}

	@Test
	public void defineIsReadFromTheEventDefinesAndEmptyWhenAbsent() {
		assertEquals("http://127.0.0.1:18888/", ApplicationData.GetDefine(context, "ROOT_DOMAIN"));
		assertEquals("", ApplicationData.GetDefine(context, "EP_NO_SUCH_DEFINE"));

		ApplicationData appData = ApplicationData.Get(context);
		// The six hex digits, given without a hash, are read as the colour #336699.
		assertEquals(Color.parseColor("#336699"), appData.BANNER_COLOR);
		assertTrue(appData.EP_HIDE_NEAR_ME);
		// Absent from the defines: this boolean flag defaults to false and the background colour
		// to white.
		assertFalse(appData.EP_HIDE_SCHEDULE_BUTTON);
		assertEquals("#FFFFFF", appData.EP_BACKGROUND_COLOR);
	}

	@Test
	public void tableClassFollowsTableName() {
		assertTrue(ApplicationData.GetTable(context, "agenda") instanceof AgendaTable);
		assertTrue(ApplicationData.GetTable(context, "members") instanceof MemberTable);
		// Each table name maps to its own class: speakers is not a member table, and custom gets a
		// plain media table rather than the extended one.
		assertFalse(ApplicationData.GetTable(context, "speakers") instanceof MemberTable);
		assertTrue(ApplicationData.GetTable(context, "mediaext") instanceof MediaExtTable);
		assertFalse(ApplicationData.GetTable(context, "custom") instanceof MediaExtTable);
		assertTrue(ApplicationData.GetTable(context, "custom") instanceof MediaTable);
		assertTrue(ApplicationData.GetTable(context, "timeblock") instanceof TimeBlockTable);
		assertTrue(ApplicationData.GetTable(context, "blocks") instanceof BlocksTable);
		assertTrue(ApplicationData.GetTable(context, "mapfiles") instanceof MapFilesTable);
		// Two lookups of one name return the same object, and an unknown name gives null rather
		// than a default table.
		assertSame(ApplicationData.GetTable(context, "agenda"), ApplicationData.GetTable(context, "agenda"));
		assertNull(ApplicationData.GetTable(context, "nosuchtable"));
	}

	@Test
	public void settingAndCredentialOutliveTheInstance() {
		ApplicationData.SetSettingBool("urn:norbera:udent:app_auth", true, context);
		assertTrue(ApplicationData.SetSettingString("parentConfid", "sages16", context));
		ApplicationData.SetUsername(context, "urn:norbera:udent:ics", "ann");
		ApplicationData.SetPassword(context, "urn:norbera:udent:ics", "secret");

		// Dropping and rebuilding the instance shows that these values are stored outside it.
		ApplicationData.Exit();
		ApplicationData.Get(context);

		assertTrue(ApplicationData.GetSettingBool("urn:norbera:udent:app_auth", context));
		assertEquals("sages16", ApplicationData.GetSettingString("parentConfid", context));
		assertEquals("ann", ApplicationData.GetUsername(context, "urn:norbera:udent:ics"));
		assertEquals("secret", ApplicationData.GetPassword(context, "urn:norbera:udent:ics"));
		// Credentials are kept per URN, so a URN that was never set gives an empty username.
		assertEquals("", ApplicationData.GetUsername(context, "urn:norbera:udent:pdf"));

		// A removed setting reads as an empty string, not null.
		ApplicationData.RemoveSetting("parentConfid", context);
		assertEquals("", ApplicationData.GetSettingString("parentConfid", context));
	}

	@Test
	public void localPathIsTheCurrentEventsFolder() {
		String primary = ApplicationData.Get(context).GetPrimaryConfid(context);
		assertEquals(primary, ApplicationData.GetCurrentConfid(context));
		// The primary event's files sit at the root of the files folder; another event's files sit
		// in a folder named by its confid.
		assertEquals(files + "/manifest.xml", ApplicationData.GetLocalPath(context, "manifest.xml"));

		ApplicationData.SetSettingString("confid", "event2", context);
		assertEquals("event2", ApplicationData.GetCurrentConfid(context));
		assertEquals(files + "/event2/manifest.xml", ApplicationData.GetLocalPath(context, "manifest.xml"));
		// A confid passed in overrides the current one.
		assertEquals(files + "/manifest.xml", ApplicationData.GetLocalPath(context, "manifest.xml", primary));
		// The confid setting is removed so that the current event is the primary again.
		ApplicationData.RemoveSetting("confid", context);
	}
}
