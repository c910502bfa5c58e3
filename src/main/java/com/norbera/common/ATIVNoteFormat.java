package com.norbera.common;

import android.util.Log;

public class ATIVNoteFormat {
    /**
     * Returns 0 when the first len characters match and -1 otherwise. Either string shorter than
     * len throws StringIndexOutOfBoundsException, so callers check length first.
     */
    public static int strncmp(String s1, String s2, int len) {
        if (s1.substring(0, len).equals(s2.substring(0, len)))
            return 0;

        return -1;
    }

    // Receives an arbitrary string that may or may not be in the ATIV format,
    // returns document contents
    public static String ReadNote(String note) {
        // The length test runs first so neither strncmp nor substring(36) can throw. A note of
        // exactly 36 characters gives empty content.
        if (note.length() >= 36
                && strncmp(note, "ATIV", 4) == 0) {
            // Header is "ATIV" followed by a 32 char ID. We are only
            // interested in content just now.
            return note.substring(36);
        } else {
            if (ApplicationData.EP_DEBUG)
                Log.e("ATIVNoteFormat",
                        "Invalid characters received, returning string");

            return note;
        }
    }

    // Receives an arbitrary string that may or may not be in the ATIV format,
    // returns a string in the ATIV document format
    public static String WriteNote(String data, String origNote) {
        StringBuilder newNote = new StringBuilder();

        // Header is "ATIV" followed by a 32 char ID. We are only
        // interested in content just now.
        if (origNote.length() >= 36
                && strncmp(origNote, "ATIV", 4) == 0) {
            // Keeps the existing 36-character header and replaces only the content.
            newNote.append(origNote.substring(0, 36));
            newNote.append(data);
        } else {
            if (ApplicationData.EP_DEBUG)
                Log.e("ATIVNoteFormat",
                        "Invalid characters received, returning corrected string");

            newNote.append("ATIV");
            // Placeholder 32-character ID, so the header is the 36 characters that ReadNote
            // strips.
            newNote.append("01234567890123456789012345678901");
            newNote.append(data);
        }

        return newNote.toString();
    }
}
