/*
 * Checks whether a local file looks like an issue or a journal XML document. It reads at most the
 * first four lines of the file and looks for the expected root tag text in them; no schema is
 * parsed. A file that is missing, unreadable or lacks the tag in those lines is reported as
 * invalid.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class XsdValidation {

    static boolean ValidateIssue(Activity act, String fullpath)
    {

        if (ApplicationData.EP_DEBUG)
            Log.i("XsdValidation", "Attempting to validate Issue" + fullpath);

        // The "<issue" prefix also matches tags that merely start with it, since only a substring
        // search is done.
        return SimpleValidate(act, fullpath, "<issue");


    }
    static boolean ValidateJournal(Activity act, String fullpath)
    {

        if (ApplicationData.EP_DEBUG)
            Log.i("XsdValidation", "Attempting to validate Journal" + fullpath);

        return SimpleValidate(act, fullpath, "<journal");


    }

    // Treats the file as valid when the expected root tag appears within its first four lines
    static boolean SimpleValidate(Activity act, String fullpath, String validString)
    {

        String sBuffer = "";
        try {
            InputStream in = OpenFileInputStream(act, fullpath);
            if(in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                int lines=0;
                String line;
                while (((line = reader.readLine()) != null) && (lines<4)) {
                    sBuffer = sBuffer + line + "\n";
                    lines++;
                }
            } else {
                if (ApplicationData.EP_DEBUG) Log.e("XsdValidation", "Unable to open file: " + fullpath);
            }
            // When the stream was null, sBuffer is still empty here, so indexOf returns -1 and the
            // method falls through to return false.
            int result = sBuffer.indexOf(validString);
            if (result >= 0)
            {
                if (ApplicationData.EP_DEBUG) Log.i("XsdValidation", "Xml is valid: " + fullpath);
                return true;
            }
        } catch (IOException e) {
            if (ApplicationData.EP_DEBUG) Log.e("XsdValidation", "Unable to get: " + fullpath);
        }

        if (ApplicationData.EP_DEBUG) Log.e("XsdValidation", "Xml is invalid: " + fullpath);
        return false;

    }

    /**
     * Returns null instead of throwing when the path is not a regular file or cannot be opened.
     * The caller must check for null and close the returned stream.
     */
    public static InputStream OpenFileInputStream (Context context, String fullPath) {
        final int IO_BUFFER_SIZE = 1024;

        File mFile = null;
        mFile = new File(fullPath);

        if(!mFile.isFile())
            return null;

        try {
            if (ApplicationData.EP_DEBUG) Log.i("ManifestItem", "OpenFileInputStream: " + fullPath);
            FileInputStream fis = new FileInputStream(fullPath);
            BufferedInputStream bis = new BufferedInputStream(fis, IO_BUFFER_SIZE);
            return bis;

        } catch (FileNotFoundException e) {
            if (ApplicationData.EP_DEBUG) Log.e("ManifestItem", "FileNotFoundException: " + e.getLocalizedMessage());

        } catch (IllegalArgumentException e) {
            if (ApplicationData.EP_DEBUG) Log.e("ManifestItem", "IllegalArgumentException: " + e.getLocalizedMessage());

        } catch (Exception ex) {
            if (ApplicationData.EP_DEBUG) Log.e("ManifestItem", "Exception: " + ex.getLocalizedMessage());

        }
        return null;
    }
}
