package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPTime;

import java.util.ArrayList;

public class EPCommentingActivity extends MessagingActivity {

    protected String mFirst = "";
    protected String mLast = "";

    ///////////////////////////////////////////////////////////////////////////////
    //
    //	BEFORE ACTIVITY CREATED
    //

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState)
    {
        super.BeforeActivityCreated(savedInstanceState);
        return true;
    }


    ///////////////////////////////////////////////////////////////////////////////
    //
    //	getActivityTitle()
    //

    @Override
    public String getActivityTitle() {
        // Fallback order: the current field, then the intent's "title" extra, then localized
        // string 325; null and empty are treated alike.
        if (mTitle == null || mTitle.equals("")) {	// look for title in the intent extras
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mTitle = extras.getString("title");
            }
        }
        if (mTitle == null || mTitle.equals("")) {
            mTitle = EPLocal.GetString(325);
        }
        return mTitle;
    }


    ///////////////////////////////////////////////////////////////////////////////
    //
    //	MESSAGES
    //

    // getMessageCount()
    //		- loads the comments into mapDataList and returns the message count
    //		- comments marked as spam get a prefix on their text

    public int getMessageCount() {
        UserProfile up = ApplicationData.GetUserProfile(this);
        int result = up.GetComments(this, mTable, mTid, mapDataList);

        ArrayList<String> spamTsList = new ArrayList<String>();
        // Each stored spam entry holds a comment's ts. Every comment with a matching ts gets the
        // prefix, and the count returned is still the one from GetComments.
        if (up.FindItemsByTableTypeAndId(mTable, "spam", mTid, "idx", spamTsList) > 0) {
            for (int idx = 0; idx < spamTsList.size(); idx++) {	//loop through spam list
                for (int idx2 = 0; idx2 < mapDataList.size(); idx2++) {
                    if (spamTsList.get(idx).equals(mapDataList.get(idx2).get("ts"))) {
                        String str = "MARKED AS SPAM\n";
                        str += (String)mapDataList.get(idx2).get("val");
                        mapDataList.get(idx2).put("val",str);
                    }
                }
            }
        }
        return result;
    }

    // MessageToDisplay()
    //		- returns the message text at the given index
    //		- valAdapterMap stores the keys to use
    //
    @Override
    public String MessageToDisplay(int idx) {
        return mapDataList.get(idx).get(valAdapterMap.get("msg"));
    }


    // ShowActionSheet()
    //
    @Override
    public boolean ShowActionSheet() {
        return true;
    }


    // DefinesMessageBarKeyboardShow()
    //		- called by the message list to notify that the soft keyboard has been displayed or removed
    //
    @Override
    public void  DefinesMessageBarKeyboardShow() {
    }


    // OnMessageBarButtonClick()
    //		- called when button is pressed
    //		- text is the data that was typed
    //
    @Override
    public void OnMessageBarButtonClick(String buttonName, String text) {
        // if there is a message then add it to the list
        if (text.length() > 0) {
            UserProfile up = ApplicationData.GetUserProfile(this);

            // if the name is blank or the profile is hidden then do not allow updates, and do an alert instead
            UserData userData = new UserData();
            // If the user data cannot be read, no name or visibility check is made and the comment
            // is posted.
            if (up.GetUserDataFromId(up.GetMyId(), userData)) { // get user data info: name and state
                String first = userData.GetName();
                String state = userData.GetState();

                boolean showMessage = false;
                String message = "";
                // A blank name is checked before the hidden state, so it takes precedence in the
                // alert.
                if (first.trim().equals("")) {
                    message =  EPLocal.GetString(479) + " " + EPLocal.GetString(283);
                    showMessage = true;
                }
                else if (state.equals("hide")) {
                    message =  EPLocal.GetString(479) + " " + EPLocal.GetString(459);
                    showMessage = true;
                }

                if (showMessage) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle(EPLocal.GetString(41));
                    alertDialog.setMessage(message);
                    alertDialog.setButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // nothing to do
                        }});
                    alertDialog.show();
                    return;
                }
            }

            // get the timestamp
            String ts = UserProfile.GetTime(this);

            // add the data to the table
            up.AddWithPermForUser(this, mMyId, "disc", mTable, "comment", mTid, ts, "store", text);
            // add the data to the local database
            up.AddComment(this, mMyId, mTable, mTid, ts, text);

            // reload the data and fill the listview from the database
            getMessageCount();
            UpdateList();

            // sync the data now
            up.Sync(this, "disc");
        }
    }


    // OnCellViewClick()
    //		- called when the cell view is clicked
    //		- to allow the message to navigate somewhere based on the data
    //
    @Override
    public void OnCellViewClick() {
        String url = "urn:norbera:all:";
        url += mTable;
        url += ":id:";
        url += mTid;
        // For example, table "sessions" and tid "42" give "urn:norbera:all:sessions:id:42"; the
        // tid is also passed as "userid".
        Intent intent = NorbeRaLaunchFactory.CreateIntent(this, url, null);
        intent.putExtra("url", url);
        intent.putExtra("userid", mTid);
        startActivityForResult(intent, 0);
    }


    // NameToDisplay()
    //		- return the first and last name of the message's user
    //

    @Override
    public String NameToDisplay(int idx) {
        String text = "";
        UserData userData = new UserData();
        UserProfile up = ApplicationData.GetUserProfile(this);
        if (up.GetUserDataFromId(mapDataList.get(idx).get("userid"), userData)) {
            // Side effect: FirstNameToDisplay and LastNameToDisplay return these fields regardless
            // of their index, so NameToDisplay must run first for the same row. If the lookup
            // fails, the previous row's names remain.
            mFirst = userData.GetFirst();
            mLast = userData.GetLast();
            text = userData.GetFirst() + " " + userData.GetLast();
        }
        return text;
    }


    // PhotoToDisplay()
    //		- returns the image of the message's user
    //		- if there is no photo returned, the cell/view displays blank

    @Override
    public String PhotoToDisplay(int idx) {
        String img = "";
        UserData userData = new UserData();
        UserProfile up = ApplicationData.GetUserProfile(this);
        if (up.GetUserDataFromId(mapDataList.get(idx).get("userid"), userData)) {
            img = userData.GetImage();
        }
        return img;
    }



    // PhotoPositionLeft()
    //		- return true to display the thumbnail on the left side and the text on the right  - overrideable

    @Override
    public boolean PhotoPositionLeft(int index) {
        return true;
    }


    // ItemIsMyMessage()
    //		- determines by each message if it is my message or a message from another user
    //		- test to see the user id matches mMyId
    //

    @Override
    public boolean ItemIsMyMessage(int idx) {
        String txt = mapDataList.get(idx).get(valAdapterMap.get("userid"));
        return mMyId.equals(txt);
    }


    // CanMarkAsSpam(), CanDeleteMsg()
    //		- allow to override this behavior
    //

    @Override
    public boolean CanMarkAsSpam() {
        return true;
    }


    @Override
    public boolean CanDeleteMsg() {
        return true;
    }


    // RemoveMessage(), MarkAsSpam()
    //		- to remove a message, we add msg upload type as remove/spam,
    //			then remove message and resync data
    //

    @Override
    public void RemoveMessage(int idx) {
        String userid = mapDataList.get(idx).get(valAdapterMap.get("userid"));
        String ts = mapDataList.get(idx).get(valAdapterMap.get("ts"));
        UserProfile up = ApplicationData.GetUserProfile(this);

        // add the data to the table
        up.AddWithPerm(this, "disc", mTable, "comment", mTid, ts, "remove", "");
        // remove the data from the local database
        up.RemoveComment(this, userid, mTable, mTid, ts);

        // reload the data and fill the listview from the database
        getMessageCount();
        UpdateList();

        // sync the data now
        up.Sync(this, "disc");
    }


    @Override
    public void MarkAsSpam(int idx) {
        String userid = mapDataList.get(idx).get(valAdapterMap.get("userid"));
        String ts = mapDataList.get(idx).get(valAdapterMap.get("ts"));
        UserProfile up = ApplicationData.GetUserProfile(this);

        // add the data to the table
        up.AddWithPerm(this, "privt", mTable, "spam", mTid, ts, "store", userid);

        // reload the data and fill the listview from the database
        getMessageCount();
        GetListViewAdapter().notifyDataSetChanged();
    }


    ///////////////////////////////////////////////////////////////////////////////
    //
    //	TimeStamp() - returns the message's time stamp, or "-1" for my recent messages newer than the last sync
    //
    @Override
    public String TimeStamp(Context ctx, int idx)
    {
        String ts = mapDataList.get(idx).get(valAdapterMap.get("ts"));

        UserProfile up = ApplicationData.GetUserProfile(ctx);
        int thirdPartySyncTime = Integer.valueOf(up.GetLastLocalTs(ctx));

        // determine if we MAY need to update the time stamp (condition 1: we may need to)
        boolean mayNeedToUpdateTime = Integer.valueOf(ts) > thirdPartySyncTime && thirdPartySyncTime > 0 && Math.abs(EPTime.GetTimeSec(this, EPTime.LOC_UTC) - thirdPartySyncTime) < 3600;

        // determine if we NEED to update the time stamp (condition 2: we need to)
        if (mayNeedToUpdateTime) {
            if (ItemIsMyMessage(idx)) {	// msg must belong to current user
                // Own messages in that window show "-1" instead of their timestamp; other users'
                // messages keep theirs.
                return "-1";
            }
        }
        return ts;
    }

    @Override
    public boolean MessageBarSingleLine() {
        return false;
    }

    // MessageMaxCharacters()
    //		- the maximum allowable characters in the message text box
    //
    @Override
    public int MessageMaxCharacters() {
        return 500;
    }

    //First name to display for the userProfileImage
    @Override
    public String FirstNameToDisplay(int idx){
        return mFirst;
    }
    //last name to display for the userProfileImage
    @Override
    public String LastNameToDisplay(int idx){
        return mLast;
    }

    //////////////////////////////////////////////////////////
    //
    //UserProfileUpdate
    //		When a comment for this item is updated, reload the messages and scroll to the bottom
    //
    public void UserProfileUpdate(Context ctx, UserProfileItem item)
    {
        // Only comment updates for this table and tid reload the list and scroll to the bottom;
        // the base class is notified for every item.
        if (item.GetTable().equals(mTable) && item.GetType().equals("comment") && item.GetTid().equals(mTid)) {
            getMessageCount();
            GetListViewAdapter().notifyDataSetChanged();
            mDefinesListView.ScrollToBottom();
        }
        super.UserProfileUpdate(ctx, item);
    }

    // onProfileImageClick()
    // if the msg's user id equals current user's id the user profile is opened, otherwise messaging to that user if enabled

    public void onProfileImageClick(int idx){
        if (ItemIsMyMessage(idx)) {
            NorbeRaLaunchFactory.LaunchUserProfileActivity(this, getBaseContext(), ApplicationData.GetUserProfile(this).GetMyId(), "user");
        }	else if (ApplicationData.GetDefine(this, "EP_USERPROFILE_ENABLE_MESSAGING").equals("true")){
            //open social messaging
            String messageUserId = mapDataList.get(idx).get(valAdapterMap.get("userid"));
            String messageUrn = "urn:norbera:all:messaging:id:"+messageUserId;
            NorbeRaLaunchFactory.LaunchURN(this, messageUrn);
        }
    }
}
