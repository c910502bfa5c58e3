/*
 * Holds one contact's details (name, email, organization, phone, title, URL and note) and converts
 * them to and from a MECARD text string. Decode fills the fields from a string, and Encode writes
 * them back out, stopping early once a length limit is passed. Every field starts as an empty
 * string, so encoding a new card gives empty values rather than "null".
 */
package com.norbera.common;

import android.util.Log;

public class MECard
{
    /**
     * Limit Encode uses when the caller passes zero or a negative length.
     */
    static public final int MECARD_MAX_CHAR_LIMIT = 512;
    /**
     * Set on each Encode call to the limit in effect; nothing else reads it.
     */
    int max = 0;

    String firstName;
    String lastName;
    String email;
    String org;
    String phone;
    String title;
    String url;
    String note;

    public MECard()
    {
        firstName = "";
        lastName = "";
        email = "";
        org = "";
        phone = "";
        title = "";
        url = "";
        note = "";
    }

    public void SetFirstName(String value)
    {
        firstName = value;
    }

    public void SetLastName(String value)
    {
        lastName = value;
    }

    public void SetOrg(String value)
    {
        org = value;
    }

    public void SetTitle(String value)
    {
        title = value;
    }

    public void SetEmail(String value)
    {
        email = value;
    }

    public void SetPhone(String value)
    {
        phone = value;
    }

    public void SetURL(String value)
    {
        url = value;
    }

    public void SetNote(String value)
    {
        note = value;
    }

    public String GetFirstName()
    {
        return firstName;
    }
    public String GetLastName() { return lastName; }
    public String GetOrg()
    {
        return org;
    }
    public String GetTitle()
    {
        return title;
    }
    public String GetEmail()
    {
        return email;
    }
    public String GetPhone()
    {
        return phone;
    }
    public String GetURL() { return url; }
    public String GetNote() { return note; }

    /**
     * Returns false when the text does not start with MECARD or the name is not exactly two
     * comma-separated parts. Fields read before a bad name keep their new values.
     */
    public boolean Decode(String s)
    {
        boolean bRet = true;

        // Splits on the colon after MECARD, after MECARD:N and after any ";KEY" of one to five
        // capital letters, and on every semicolon. For "MECARD:N:Doe,John;EMAIL:a@b;;" this gives
        // MECARD, N, Doe,John, EMAIL, a@b, because split drops trailing empty strings.
        String[] fields = s.split("(?<=^MECARD|^MECARD:N|;[A-Z]{1,5}):|;");

        if (fields.length > 0)
        {
            if (fields[0].equals("MECARD"))
            {
                // Fields after the first come in key and value pairs. The bound keeps i + 1 inside
                // the array, so a key left without a value is skipped, and unknown keys are
                // ignored.
                for (int i = 1; i < fields.length - 1 && i + 1 < fields.length; i+=2)
                {
                    if (fields[i].equals("N"))
                    {
                        // The name is stored as "last,first", so "Doe,John" sets last name Doe and
                        // first name John.
                        String names[] = fields[i + 1].split(",");
                        if (names.length == 2)
                        {
                            lastName = names[0];
                            firstName = names[1];
                        }
                        else
                        {
                            if (ApplicationData.EP_DEBUG) Log.e("MECard", "Invalid name, requires two fields");
                            bRet = false;
                            break;
                        }
                    }
                    else if (fields[i].equals("ORG"))
                    {
                        org = fields[i + 1];
                    }
                    else if (fields[i].equals("TEL"))
                    {
                        phone = fields[i + 1];
                    }
                    else if (fields[i].equals("EMAIL"))
                    {
                        email = fields[i + 1];
                    }
                    else if (fields[i].equals("TITLE"))
                    {
                        title = fields[i + 1];
                    }
                    else if (fields[i].equals("URL"))
                    {
                        url = fields[i + 1];
                    }
                    else if (fields[i].equals("NOTE"))
                    {
                        note = fields[i + 1];
                    }
                }
            }
            else
            {
                if (ApplicationData.EP_DEBUG) Log.e("MECard", "Invalid format, MECARD missing");
                bRet = false;
            }
        }
		
		return bRet;
    }
    
    public String Encode(int nMaxLen)
    {
        String ret = "MECARD:";

        max = MECARD_MAX_CHAR_LIMIT;
        if (nMaxLen > 0)
            max = nMaxLen;

        ret += "N:";
        ret += lastName;
        ret += ",";
        ret += firstName;
        ret += ";";

        ret += "EMAIL:";
        ret += email;
        if (ret.length() > max)
            ret += ";;";
        else {

            ret += ";ORG:";
            ret += org;
            if (ret.length() > max)
                ret += ";;";
            else {

                ret += ";TEL:";
                ret += phone;
                if (ret.length() > max)
                    ret += ";;";
                else {

                    ret += ";TITLE:";
                    ret += title;
                    if (ret.length() > max)
                        ret += ";;";
                    else {

                        ret += ";URL:";
                        ret += url;
                        if (ret.length() > max)
                            ret += ";;";
                        else {

                            ret += ";NOTE:";
                            ret += note;
                            if (ret.length() > max)
                                ret += ";;";
                            else
                                ret += ";;";
                        }
                    }
                }
            }
        }

        return ret;
    }
}
