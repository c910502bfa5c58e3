/*
 * Assigns an integer row type from a table name and, for media rows, from the type stored on the
 * media record found by tid. It covers the same ground as EPItemViews but with its own
 * hand-numbered constants and a different set of cases: amazon, book and video media are
 * recognised here, while members and search tables are not. Anything unrecognised gets
 * OTHER_VIEW_ROW.
 */
package com.norbera.common.View;

import android.content.Context;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.MediaTable;

public class EPViewHolders {
    /**
     * Values differ from the EPItemViews ordinals for the same kind, for example exhibitor is 2
     * here but EXHIBITOR's ordinal is 3, so the two numberings cannot be mixed.
     */
    public static final int TYPE_SPEAKER = 1;
    public static final int TYPE_EXHIBITOR = 2;
    public static final int TYPE_SESSION = 3;
    public static final int TYPE_MEDIAEXT = 4;
    public static final int TYPE_MEDIA_AD = 5;
    public static final int TYPE_MEDIA_YOUTUBE = 6;
    public static final int TYPE_MEDIA_ALERT = 7;
    public static final int TYPE_MEDIA_MESSAGE = 8;
    public static final int TYPE_MEDIA_AMAZON = 9;
    public static final int TYPE_MEDIA_BOOK = 10;
    public static final int TYPE_MEDIA_XPUB = 11;
    public static final int TYPE_MEDIA_VIDEO = 12;
    public static final int TYPE_MEDIA_PDF = 13;
    public static final int TYPE_MEDIA_HTML = 14;
    public static final int TYPE_MEDIA_CACHE_HTML = 15;
    public static final int TYPE_MEDIA_EXT_HTML = 16;
    public static final int TYPE_MEDIA_INT_HTML = 17;
    public static final int TYPE_SEARCH_MORE = 18;
    public static final int TYPE_AGENDA_CATEGORY = 19;

    /**
     * TYPES THAT ARE NOT VIEW HOLDERS (just for default markers)
     * - add these and more as necessary, but do NOT use the above numbers
     */
    public static final int OTHER_VIEW_ROW = 99;

    /**
     * Checks run in a fixed order and each match returns at once; table must be non-null since
     * equals is called on it.
     */
    public static int GetViewHolderType (Context context, String table, String tid) {
        if (table.equals ("speakers")) {
            return TYPE_SPEAKER;
        }
        if (table.equals ("exhibitors")) {
            return TYPE_EXHIBITOR;
        }
        if (table.equals ("agenda")) {
            return TYPE_SESSION;
        }
        if (table.equals ("mediaext")) {
            return TYPE_MEDIAEXT;
        }
        if (table.equals ("media")) {
            MediaData media_data = new MediaData ();
            MediaTable media_table = (MediaTable) ApplicationData.GetTable (context, "media");
            // Fills media_data from the stored media record with this tid; the type read from it
            // decides the result.
            media_table.GetTableData (tid, media_data);
            String media_type = media_data.GetType ();
            // A missing type becomes an empty string so the equals calls below cannot throw; it
            // matches nothing and falls through to OTHER_VIEW_ROW.
            if (media_type==null) {
                media_type = "";
            }
            if (media_type.equals ("ad")) {
                return TYPE_MEDIA_AD;
            }
            if (media_type.equals ("youtube")) {
                return TYPE_MEDIA_YOUTUBE;
            }
            if (media_type.equals ("alert")) {
                return TYPE_MEDIA_ALERT;
            }
            if (media_type.equals ("message")) {
                return TYPE_MEDIA_MESSAGE;
            }
            if (media_type.equals ("amazon")) {
                return TYPE_MEDIA_AMAZON;
            }
            if (media_type.equals ("book")) {
                return TYPE_MEDIA_BOOK;
            }
            if (media_type.equals ("xpub")) {
                return TYPE_MEDIA_XPUB;
            }
            if (media_type.equals ("video")) {
                return TYPE_MEDIA_VIDEO;
            }
            if (media_type.equals ("pdf")) {
                return TYPE_MEDIA_PDF;
            }
            if (media_type.equals ("html")) {
                return TYPE_MEDIA_HTML;
            }
            if (media_type.equals ("cache/html")) {
                return TYPE_MEDIA_CACHE_HTML;
            }
            if (media_type.equals ("ext/html")) {
                return TYPE_MEDIA_EXT_HTML;
            }
            if (media_type.equals ("int/html")) {
                return TYPE_MEDIA_INT_HTML;
            }
        }

        // Reached for any other table and for media records whose type is none of the thirteen
        // strings above.
        return OTHER_VIEW_ROW;
    }
}
