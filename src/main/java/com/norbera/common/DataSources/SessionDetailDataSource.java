/*
 * Builds the data behind an expandable session-detail list: the constructor loads one agenda row
 * by its id, the speakers, organisations and media it references, its sub-sessions (or its parent
 * session), and the latest user comment. After that, each group position is mapped to a Region by
 * getRegion, and getChildrenCount, getChildEnum, getTableName and getTableData all go through that
 * mapping to pick counts, view types and rows. The child lists and counters are filled once during
 * construction and then only read by the adapter-facing methods.
 */
package com.norbera.common.DataSources;

import android.app.Activity;
import android.util.Log;

import com.norbera.common.AgendaTable;
import com.norbera.common.ApplicationData;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.EPTable;
import com.norbera.common.ExhibitorTable;
import com.norbera.common.IcsManager;
import com.norbera.common.MediaTable;
import com.norbera.common.MessageInfo;
import com.norbera.common.RemoteScheduleManager;
import com.norbera.common.SelectorSet;
import com.norbera.common.SpeakerTable;
import com.norbera.common.UserProfile;
import com.norbera.common.View.EPItemViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Data source for SessionDetail.
 *
 */
public class SessionDetailDataSource extends EPDetailDataSource {

    /**
     * Log tag used only when ApplicationData.EP_DEBUG is set.
     */
    private final static String TAG = "SessionDetailDataSource";

    /**
     * Groups of the session detail view, in display order.
     */
    public enum Region {
        /**
         * Each constant's ordinal is the group position it answers to, before getRegion swaps the
         * media and sub-session groups.
         */
        AdRegion,
        BannerRegion,
        TitleRegion,
        TimeLocRegion,
        HandoutsRegion,
        SpeakerRegion,
        ExhibitorRegion,
        DescriptionRegion,
        MediaRegion,
        SubsessionRegion,
        CommentRegion
    }

    // Session data
    private AgendaData mAgendaData = new AgendaData();
    /**
     * Kept so LoadSubSessionData can query sub-sessions or the parent row after construction.
     */
    private AgendaTable mAgendaTable = null;
    private IcsManager.IcsManagerHandler mIcsManagerHandler;
    /**
     * Set at the end of the constructor and may be null, which is why RunICS checks it.
     */
    private RemoteScheduleManager icsManager;

    // Children data
    private ArrayList<TableData> mediaDataList = new ArrayList<TableData>();
    /**
     * Each list is pre-filled with empty rows of the right type before its table fills them, so
     * its size is the slot count the adapter reports as children.
     */
    private ArrayList<TableData> speakerDataList = new ArrayList<TableData>();
    private ArrayList<TableData> orgDataList = new ArrayList<TableData>();
    private ArrayList<TableData> subSessionDataList = new ArrayList<TableData>();

    // Child counts
    private int numTrackBanners = 0;
    /**
     * Return values of the table fetches; the adapter counts come from the list sizes instead.
     */
    private int numSpeakers = 0;
    private int numOrg = 0;
    private int numMedia = 0;
    private int numSubSession = 0;
    private int numComments = 0;

    // Most recent user comment for this session
    private Map<String, String> commentData = new HashMap<String, String>();

    /**
     * The order of steps matters: mAgendaData must be loaded before the child lists are built,
     * because every count and id list is read from it.
     */
    public SessionDetailDataSource(Activity activity, String tid, IcsManager.IcsManagerHandler handler, String urn) {
        super(activity.getBaseContext(), "agenda", tid, urn);
        mIcsManagerHandler = handler;

        mAgendaTable = (AgendaTable)ApplicationData.GetTable(mContext, "agenda");
        SpeakerTable speakerTable = (SpeakerTable)ApplicationData.GetTable(mContext, "speakers");
        MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(mContext, "media");
        ExhibitorTable orgTable = (ExhibitorTable)ApplicationData.GetTable(mContext, "exhibitors");

        // Get session data
        if (!mAgendaTable.GetTableData(mTid, mAgendaData, true)) {
            if (ApplicationData.EP_DEBUG) Log.e(TAG, "Unable to get agenda data");
        }

        // Init and fetch speakers
        numSpeakers = mAgendaData.GetNumSpeaker();
        for (int i=0; i<numSpeakers; i++)
            speakerDataList.add(new SpeakerData());
        // The returned count replaces numSpeakers, but the list keeps the number of slots added
        // above.
        numSpeakers = speakerTable.GetListFromOrderedIds(mAgendaData.GetSpeaker(), speakerDataList, true);

        // Init and fetch organizations
        numOrg = mAgendaData.GetNumOrg();
        for (int i=0; i<numOrg; i++)
            orgDataList.add(new ExhibitorData());
        numOrg = orgTable.GetListFromOrderedIds(mAgendaData.GetOrg(), orgDataList, true);

        // Fetch subsessions
        LoadSubSessionData();

        // Init and fetch media
        numMedia = mAgendaData.GetNumMedia();
        // Adds one extra empty slot when media exist, e.g. 3 media ids give 4 MediaData entries
        // and 4 children in the media group; the fetch's return value is not kept.
        if (numMedia > 0)
            numMedia++;
        for (int i=0; i<numMedia; i++) mediaDataList.add(new MediaData());
        mediaTable.GetListFromOrderedIds(mAgendaData.GetMedia(), mediaDataList, false);

        // User comments
        numComments = FetchComments();

        // Remote ICS Support
        icsManager = ApplicationData.GetRemoteScheduleManager(activity, mIcsManagerHandler, true);
    }

    /**
     * Fills subSessionDataList and sets numTrackBanners, which getChildrenCount and getChildEnum
     * rely on for the banner and sub-session groups.
     */
    protected void LoadSubSessionData() {
        // Only load if the list is still empty

        if (subSessionDataList.size() == 0) {
            // First see whether this is a subsession (agendaData.parentid is not empty)
            if ((mAgendaData.GetParentId() != null) && (!mAgendaData.GetParentId().equals(""))) {
                // Display parent session if this is a subsession
                subSessionDataList.clear();
                // Two banners: child 0 is the sub-session banner pointing at the parent, child 1
                // the track banner.
                numTrackBanners = 2;
                numSubSession = 1;
                // The list holds exactly one row, the parent session, loaded by its parent id.
                subSessionDataList.add(new AgendaData());
                mAgendaTable.GetTableData(mAgendaData.GetParentId(), (AgendaData)subSessionDataList.get(0));
            }
            else {
                // Display subsessions for normal sessions
                SelectorSet[] selectorSet = new SelectorSet[1];

                subSessionDataList.clear();
                // Without a parent, only the track banner is shown.
                numTrackBanners = 1;

                numSubSession = mAgendaData.GetNumSubSession();

                for (int i=0; i<numSubSession; i++)
                    subSessionDataList.add(new AgendaData());
                String secondaryOrdering;
                // The define picks the secondary sort: "Title" sorts sub-sessions by title, any
                // other value by session number.
                if (ApplicationData.GetDefine(mContext, "EP_SUBSESSION_ORDERING").equals("Title"))
                    secondaryOrdering = "title";
                else
                    secondaryOrdering = "sessnum";
                // The override array holds a null entry and is removed right after the fetch, so
                // other callers of the shared agenda table keep their own selector set.
                mAgendaTable.SetOverrideSelectorSet(selectorSet);
                numSubSession = mAgendaTable.GetSubSessionList(mAgendaData.GetId(), secondaryOrdering, subSessionDataList); // fetch
                mAgendaTable.ClearOverrideSelectorSet();

                // Adds one to the returned count when non-zero, e.g. 5 found gives 5 plus 1; the
                // adapter still reports the list size.
                if (numSubSession > 0)
                    numSubSession++;

            }
        }
    }

    /**
     * Returns the number of stored comments for this row and keeps only the last one in
     * commentData; returns 0 and leaves commentData unchanged when commenting is disabled or none
     * exist.
     */
    public int FetchComments() {

        // Populate commentData from userprofile
        if (ApplicationData.GetDefine(mContext, "EP_USERPROFILE_ENABLE_COMMENTING").equals("true")) {
            ArrayList<Map<String, String>> mapDataList = new ArrayList<Map<String, String>>();
            UserProfile up = ApplicationData.GetUserProfile(mContext);
            up.GetComments(mContext, mTable, mTid, mapDataList);
            if (mapDataList.size() > 0) {
                // Keep the last one
                commentData = mapDataList.get(mapDataList.size()-1);
                return mapDataList.size();
            }
        }
        return 0;
    }

    /**
     * Builds the comment preview from commentData; with an empty map every text field stays "" and
     * the timestamp 0.
     */
    public MessageInfo GetMessageInfo() {
        MessageInfo messageInfo = new MessageInfo();
        String msg, name, first, last, icon;
        int index;
        boolean bInvert;

        msg = "";
        name = "";
        first = "";
        last = "";
        icon = "";
        index = -1;
        bInvert = false;

        String msgText = (String)commentData.get("val");
        if (msgText != null) {
            // Truncate long comments
            if (msgText.length() > 80) {
                msg = msgText.substring(0, 80);
                msg += " ...";
            }
            else {
                msg = msgText;
            }
        }

        UserData userData = new UserData();
        UserProfile up = ApplicationData.GetUserProfile(mContext);
        String userid = (String)commentData.get("userid");
        if (userid != null) {
            // Name and icon stay empty when the user id is not found in the profile.
            if (up.GetUserDataFromId(userid, userData)) {
                name = userData.GetName();
                first = userData.GetFirst();
                last = userData.GetLast();
                icon = userData.GetImage();
            }
        }

        // Comment timestamp
        String tsText = (String)commentData.get("ts");
        int nts = 0;
        if (tsText != null) {
            // A timestamp that is not a whole number makes Integer.valueOf throw
            // NumberFormatException.
            nts = Integer.valueOf(tsText);
        }

        messageInfo.Init(msg, name, first, last, icon, nts, index, false, bInvert, false, false);
        return (messageInfo);
    }

    /**
     * getRegion
     *
     * Helper to fetching the region type for the specified groupPosition, while
     * also allowing for the table property 'MEDIA_ABOVE_SUBSESSIONS'.
     *
     * @param   groupPosition int
     * @return  Region target enumeration
     */
    public Region getRegion(int groupPosition)
    {
        // Deal with switching MediaRegion and SubSessionRegion
        //  - default = MediaRegion before SubSessionRegion
        if (ApplicationData.GetDefine(mContext, "MEDIA_ABOVE_SUBSESSIONS").equals("false"))
        {
            // With the define set to "false", position 8 maps to SubsessionRegion and 9 to
            // MediaRegion; any other value keeps the enum order.
            if (groupPosition == Region.MediaRegion.ordinal())
                groupPosition = Region.SubsessionRegion.ordinal();
            else if (groupPosition == Region.SubsessionRegion.ordinal())
                groupPosition = Region.MediaRegion.ordinal();
        }

        // A position outside 0 to 10 throws ArrayIndexOutOfBoundsException.
        return (Region.values()[groupPosition]);
    }

    /**
     * getChildEnum
     *
     * Determines expanded view type of childPosition based off of region type
     * for groupPosition.
     *
     * @param   groupPosition int
     * @param   childPosition int
     * @return  EPItemViews.TYPE     View type of expanded element
     */
    public EPItemViews.TYPE getChildEnum(int groupPosition, int childPosition) {
        // OTHER is returned when a case sets nothing, such as an empty description or an empty
        // media list.
        EPItemViews.TYPE    type = EPItemViews.TYPE.OTHER;

        switch (getRegion(groupPosition))
        {
            case AdRegion:
                type = EPItemViews.TYPE.DETAIL_AD;
                break;

            case BannerRegion:
                // Only the first child of a two-banner group is the sub-session banner; every
                // other banner child is a track banner.
                if ((childPosition == 0) && (numTrackBanners > 1))
                    type = EPItemViews.TYPE.SESSION_BANNER_SUBSESSION;
                else
                    type = EPItemViews.TYPE.SESSION_BANNER_TRACK;
                break;

            case TitleRegion:
                type = EPItemViews.TYPE.SESSION_DETAIL_TITLE;
                break;

            case TimeLocRegion:
                type = EPItemViews.TYPE.SESSION_DETAIL_TIME_LOC;
                break;

            case HandoutsRegion:
                type = EPItemViews.TYPE.SESSION_DETAIL_HANDOUT;
                break;

            case SpeakerRegion:
                type = EPItemViews.TYPE.SPEAKER;
                break;

            case ExhibitorRegion:
                type = EPItemViews.TYPE.EXHIBITOR;
                break;

            case DescriptionRegion:
                if (mAgendaData.GetDesc().trim().length() > 0)
                    type = EPItemViews.TYPE.SESSION_DETAIL_DESCRIPTION;
                break;

            case MediaRegion:
					if (mediaDataList.size() > 0)
					{
						// Each media child takes its view type from its own media row, looked up
						// by that row's id.
						String mediaTid = ((MediaData)mediaDataList.get(childPosition)).GetId();
                        type = EPItemViews.getViewEnum(mContext, "media", mediaTid);
                    }
                break;

            case SubsessionRegion:
                type = EPItemViews.TYPE.SESSION;
                break;

            case CommentRegion:
                type = EPItemViews.TYPE.DETAIL_COMMENT;
                break;
        }

        return (type);
    }

    public int getGroupCount() {
        return(Region.values().length);
    }

    public int getChildrenCount(int groupPosition) {
        int retval = 0;

        switch (getRegion(groupPosition))
        {
            case AdRegion:
                retval = (1);
                break;

                // numTrackBanners determined in LoadSubSessionData(), either 1 or 2
            case BannerRegion:
                // Comes from LoadSubSessionData, so it is 1 for a normal session and 2 for a
                // sub-session.
                retval = (numTrackBanners);
                break;

            case TitleRegion:
                retval = (1);
                break;

            case TimeLocRegion:
                retval = (1);
                break;

            case HandoutsRegion:
                retval = (1);
                break;

            case SpeakerRegion:
                retval = (speakerDataList.size());
                break;

            case ExhibitorRegion:
                retval = (orgDataList.size());
                break;

            case DescriptionRegion:
                // A description that is null or only whitespace hides the group by giving it no
                // children.
                if (mAgendaData.GetDesc() != null && mAgendaData.GetDesc().trim().length() > 0)
                    retval = (1);
                break;

            case MediaRegion:
                retval = (mediaDataList.size());
                break;

            case SubsessionRegion:
                retval = (subSessionDataList.size());
                break;

            case CommentRegion:
                // At most one child, showing the latest comment, however many comments exist.
                if (numComments > 0)
                    retval = (1);
                break;
        }

        return (retval);
    }

    public String getId(int groupPosition, int childPosition) {
        // Every child answers with the session's own id, including speaker, exhibitor and media
        // children.
        return mTid;
    }

    public String getTableName(int groupPosition) {
        // Sub-session and all single-row groups stay on "agenda"; only the three list regions
        // switch tables.
        String retval = "agenda";
        switch (getRegion(groupPosition))
        {
            case SpeakerRegion:
                retval = "speakers";
                break;

            case ExhibitorRegion:
                retval = "exhibitors";
                break;

            case MediaRegion:
                retval = "media";
                break;
        }

        return (retval);
    }

    public TableData getTableData(int groupPosition, int childPosition) {
        TableData retval = null;

        switch (getRegion(groupPosition))
        {
            case SpeakerRegion:
                retval = speakerDataList.get(childPosition);
                break;

            case ExhibitorRegion:
                retval = orgDataList.get(childPosition);
                break;

            case MediaRegion:
                retval = mediaDataList.get(childPosition);
                break;

            case SubsessionRegion:
                retval = subSessionDataList.get(childPosition);
                break;

            // Title, time, handouts, banner, ad and comment groups get a fresh read of this
            // session's row on each call rather than the copy loaded at construction.
            default:
                // Get session data
                AgendaData agendaData = new AgendaData();
                AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(mContext, "agenda");
                agendaTable.GetTableData(mTid, agendaData);
                retval = agendaData;
                break;
        }

        return (retval);
    }

    /**
     * Does nothing when no remote schedule manager was returned during construction.
     */
    public void RunICS() {
        if (icsManager != null)
            icsManager.Run();
    }

    /**
     * Resolves the table through getTableName, so it follows the same media/sub-session swap as
     * the other group lookups.
     */
    public EPTable getTable(int groupPosition) {
        String tableName = getTableName(groupPosition);
        return(ApplicationData.GetTable(mContext, tableName));
    }

}
