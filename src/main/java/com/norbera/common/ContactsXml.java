/*
 * Reads contact cards from an XML file whose root is Contacts. Each card's fields are read by card
 * index. Every getter reads one attribute of the Contact element at that index, and gives an empty
 * string when there is no element there, so callers never get null.
 */
package com.norbera.common;

import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.NorbeRaXml;

import java.util.Arrays;

// The old contacts.xml (one Contact element per card, the first being the user's own);
// UserProfile.ConvertContactsIfRequired turns each into an MECard.
public class ContactsXml extends NorbeRaXml
{
	/**
	 * A comma-separated list of element names, split into a one-item list for the base class.
	 */
	private static String elemNameArray = "Contact";

	public ContactsXml(String fileNamePath)
	{
		super(fileNamePath, "Contacts", Arrays.asList(elemNameArray.split(",")), false);
	}

	/**
	 * Asks the base class for entry index under name position 0, which is the only name passed in
	 * (Contact). A null element gives an empty string.
	 */
	private String GetContactAttribute(int index, String attr)
	{
		NorbeRaElement elem = GetElement(0, index);
		if (elem != null)
			return elem.GetAttribute(attr);
		return "";
	}

	public String GetFirstName(int index)	{ return GetContactAttribute(index, "firstname"); }
	public String GetLastName(int index)	{ return GetContactAttribute(index, "lastname"); }
	public String GetTitle(int index)		{ return GetContactAttribute(index, "title"); }
	public String GetOrg(int index)			{ return GetContactAttribute(index, "org"); }
	public String GetPhone(int index)		{ return GetContactAttribute(index, "phone"); }
	public String GetURL(int index)			{ return GetContactAttribute(index, "url"); }
	public String GetEmail(int index)		{ return GetContactAttribute(index, "email"); }
	public String GetNote(int index)		{ return GetContactAttribute(index, "note"); }
}
