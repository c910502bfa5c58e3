/*
 * Checks that UserProfileXml round-trips: a document built with SetHeader and AddItem is turned
 * into a string, parsed back from its UTF-8 bytes by a second instance, and must yield the same
 * header fields and items in the same order. The second test parses a server answer with no items
 * and reads its err, log and user attributes. The writer and the reader share nothing but the
 * serialized text.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Manifest.UserProfileXml;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class UserProfileXmlTest {

	// The sync document as UserProfile.BuildOutputXml writes it, read back as ProcessUserProfileXmlResponse reads it
	@Test
	public void WrittenDocumentReadsBackHeaderAndItems() {
		UserProfileXml out = new UserProfileXml("userprofile.xml");
		assertTrue(out.Create());
		// The third argument is not asserted; the queue, last timestamp and rate read back from
		// the fourth, fifth and second arguments.
		out.SetHeader("sages16", "disc", "1457000000", "1456000000", "60");
		out.AddItem("", "privt", "agenda", "schedule", "2001", "0", "1456900000", "store", "2001");
		// The ampersand in the value checks that the writer escapes it and the reader restores it.
		out.AddItem("u42", "disc", "agenda", "note", "2002", "0", "1456900001", "remove", "Cuts & sutures");
		String xml = out.GetXmlAsString();

		UserProfileXml in = new UserProfileXml("userprofile.xml");
		assertTrue(in.parseXmlFileValid(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
		assertEquals("disc", in.GetQueue());
		assertEquals("1456000000", in.GetLastTS());
		assertEquals("60", in.GetRate());
		// Both AddItem calls show up as sub-items of the root.
		assertEquals(2, in.GetNumSubItems(0));

		UserProfileItem item = in.GetItem(1);
		// AddItem takes no confid, so the item's confid must come from the header.
		assertEquals("sages16", item.GetConfid());
		assertEquals("u42", item.GetUser());
		assertEquals("disc", item.GetPerm());
		assertEquals("agenda", item.GetTable());
		assertEquals("note", item.GetType());
		assertEquals("2002", item.GetTid());
		assertEquals("0", item.GetIdx());
		assertEquals("1456900001", item.GetTS());
		assertEquals("remove", item.GetOper());
		assertEquals("Cuts & sutures", item.GetVal());
		assertEquals("schedule", in.GetItem(0).GetType());
	}

	// The server's answer: err "false" means success, otherwise a code with its log
	@Test
	public void ServerAnswerCarriesErrLogAndUser() {
		String answer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<UserProfile confid=\"sages16\" queue=\"normal\" lastTs=\"1457000100\" rate=\"30\" err=\"1040\" log=\"bad password\" user=\"u42\">"
				+ "</UserProfile>";
		UserProfileXml in = new UserProfileXml("userprofile.xml");
		assertTrue(in.parseXmlFileValid(new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8))));
		assertEquals("1040", in.GetErr());
		assertEquals("bad password", in.GetLog());
		assertEquals("u42", in.GetUser());
		// A root with no children parses as valid with zero items.
		assertEquals(0, in.GetNumSubItems(0));
	}
}
