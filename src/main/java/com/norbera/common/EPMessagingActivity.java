/*
 * Runs a message thread with one other user on top of MessagingActivity and keeps the messages in
 * parallel lists of values, types, timestamps and permissions indexed by row. Before sending, the
 * code checks the user's own profile: an empty name or a "hide" state shows an alert and stops.
 * Otherwise the text is stored for the recipient and in the own outbox, the profile is synced and
 * the lists are reloaded. Rows of type "to" belong to the user and take the user's own name and
 * photo. While the activity is in front, notifications for this thread are suppressed, and leaving
 * it marks the thread read.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPTime;

public class EPMessagingActivity extends MessagingActivity {


	private UserProfile up = null;

	@Override
	public void OnMessageBarButtonClick(String buttonName, String messageText) {
		// Empty text is ignored, but whitespace-only text is still sent.
		if (messageText.length() > 0)
		{
			up = ApplicationData.GetUserProfile(this);
			UserData userData = new UserData();
			// If the user's own data cannot be found, the checks are skipped and the message is
			// still sent.
			if (up.GetUserDataFromId(up.GetMyId(), userData))
			{
				// is user allowed to send a message? is name set and not in hide state?
				String myName = userData.GetName();
				// These fields supply FirstNameToDisplay and LastNameToDisplay for the user's own
				// rows.
				myFirst = userData.GetFirst();
				myLast = userData.GetLast();

				String state = userData.GetState();

				String message = "";
				boolean bShowMessage = false;
				// Trimming makes a name of only spaces count as unset.
				if (myName.trim().equals(""))
				{
					message = EPLocal.GetString(283);
					bShowMessage = true;
				}
				else if (state.equals("hide"))
				{
					message = "Unable to post message. You cannot send messages when set to invisible, please update your user profile by going to settings.";
					bShowMessage = true;
				}
				if (bShowMessage)
				{
					AlertDialog alertDialog = new AlertDialog.Builder(this).create();
					alertDialog.setTitle(EPLocal.GetString(41));
					alertDialog.setMessage(message);
					alertDialog.setButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					alertDialog.show();
					// Returning here leaves the typed text in the message bar.
					return;
				}
			}

			// store the message both for the recipient and in our own outbox
			up.AddWithPermForUser(this, mTheirId,"nfrom","message", "from", mMyId, String.valueOf(EPTime.GetTimeSec(this, EPTime.LOC_UTC)),"store",messageText );
			up.AddWithPerm(this,"oto","message","to",mTheirId,String.valueOf(EPTime.GetTimeSec(this, EPTime.LOC_UTC)),"store",messageText);
			// The lists are emptied before GetMessages fills them from the synced profile.
			valList.clear();
			typeList.clear();
			tsList.clear();
			up.Sync(this, "normal");
			up.GetMessages(mTheirId, valList, typeList, tsList,permList);

			mDefinesMessageBar.GetTextView().setText("");
			UpdateList();
			mDefinesListView.ScrollToBottom();
		}
	}

	@Override
	public int getMessageCount() {
		return ApplicationData.GetUserProfile(this).GetMessages(mTheirId, valList, typeList, tsList, permList);
	}

	@Override
	public void onResume() {
		// onPause must build the same urn string so that it lifts the suppression set here.
		ApplicationData.GetMessageNotificationMgr(this).SuppressUrn("urn:norbera:all:messaging:id:" + mTheirId);
		super.onResume();
	}

	@Override
	public void onPause() {
		ApplicationData.GetMessageNotificationMgr(this).UnSuppressUrn("urn:norbera:all:messaging:id:" + mTheirId);
		mDefinesMessageBar.onPause(this);
		ApplicationData.GetUserProfile(this).MarkMessagesAsRead(mTheirId, this);
		super.onPause();
	}

	@Override
	public String getActivityTitle() {
		return getTheirName();
	}

	@Override
	public String NameToDisplay(int index) {
		return (ItemIsMyMessage(index) ? mMyName : getTheirName());
	}

	@Override
	public String FirstNameToDisplay(int index) {
		return (ItemIsMyMessage(index) ? myFirst : theirFirst);
	}

	@Override
	public String LastNameToDisplay(int index) {
		return (ItemIsMyMessage(index) ? myLast : theirLast);
	}

	@Override
	public String TimeStamp(Context context, int index) {
		String ts = tsList.get(index);
		UserProfile up = ApplicationData.GetUserProfile(context);
		// Say the last local timestamp is 1000, a message is at 1200 and the current time is 2000.
		// The gap is 1000 seconds, under 3600, so an own message gets "-1". A tsLast of 0 never
		// flags, and Integer.valueOf throws on non-numeric text.
		int tsLast = Integer.valueOf(up.GetLastLocalTs(context));
		// own message newer than the last local timestamp within the last hour is flagged with "-1"
		if (Integer.valueOf(ts) > tsLast && tsLast > 0
				&& Math.abs(EPTime.GetTimeSec(this, EPTime.LOC_UTC) - tsLast) < 3600
				&& ItemIsMyMessage(index)
				) ts = "-1";
		return ts;
	}

	@Override
	public String MessageToDisplay(int index) {
		return valList.get(index);
	}

	@Override
	public String PhotoToDisplay(int index) {
		UserData userData = new UserData();
		UserProfile up = ApplicationData.GetUserProfile(this);
		if (ItemIsMyMessage(index))
		{
			if (up.GetUserDataFromId(mMyId, userData))
			{
				return userData.GetImage();
			}
		}
		else {
			if (up.GetUserDataFromId(mTheirId, userData))
			{
				return userData.GetImage();
			}
		}
		// An empty string is returned when that user's data cannot be found.
		return "";
	}

	@Override
	public boolean PhotoPositionLeft(int index) {
		// The user's own messages put the photo on the left.
		return ItemIsMyMessage(index);
	}

	@Override
	public boolean ItemIsMyMessage(int index) {
		return typeList.get(index).equals("to");
	}

	@Override
	public void OnCellViewClick() {
	}

	@Override
	public void UserProfileUpdate(Context context, UserProfileItem item) {
		if (item.GetTable().equals("message"))
		{
			// Only changes to the message table for either user of this thread refresh the list,
			// and every update is still passed to the superclass.
			if (item.GetUser().equals(mMyId) || item.GetUser().equals(mTheirId))
			{
				UserProfile up = ApplicationData.GetUserProfile(this);
				//get the updated stuff
				up.GetMessages(mTheirId, valList, typeList, tsList,permList);
				GetListViewAdapter().notifyDataSetChanged();
				mDefinesListView.ScrollToBottom();
			}
		}
		super.UserProfileUpdate(context, item);
	}

}
