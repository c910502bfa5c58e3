/*
 * Keeps a local database of profile rows, keyed by confid, user, table, type, tid and idx, and
 * synchronizes them with a server. Writes stamp rows with the current UTC second unless given a
 * ts, and deletions are marked with oper 'remove'. GetUserProfileItems gathers rows at or after
 * the saved local cursor into itemList, BuildOutputXml serializes them and PostXmlData posts them.
 * The reply reaches HttpPostFileReceived, which merges it, advances the cursors, clamps the poll
 * rate, notifies handlers and rearms the Handler timer that alternates the 'disc' and 'normal'
 * queues. The static myid, uid and bSync are shared by all instances.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Manifest.UserProfileXml;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Network work is handed to HttpPostFileUpload, and its results come back through the
 * HttpPostFileHandler callbacks near the end; doInBackground itself only logs.
 */
public class UserProfile extends AsyncTask<URL, Context, String> implements HttpPostFile.HttpPostFileHandler {
	// Define constants
	public static final int UP_ERRCODE_NO_USER_EXISTS = 1001;
	public static final int UP_ERRCODE_INCORRECT_PASSWORD = 1002;
	public static final int UP_ERRCODE_USER_PASS_NOT_SET = 1003;									// indicates this user has not set their username/password
	public static final int UP_ERRCODE_INACTIVE_USER = 1004;
	public static final int UP_ERRCODE_UNKNOWN_AUTH_ERR = 1005;
	public static final int UP_ERRCODE_TIMEOUT = 1010;
	public static final int UP_ERRCODE_INVALID_TIME_ERR = 1011;											// i.e. user time is too far off
	/**
	 * The literal 1035 equals this value. It is the fallback when the server's error text is not a
	 * number, and both HTTP error callbacks report it.
	 */
	public static final int UP_ERRCODE_INVALID_SERVER_RESPONSE = 1035;

	/**
	 * Values for the user table's state column, declared varchar(5); sync replies fill state from
	 * profile/state items.
	 */
	public static final String USERPROFILE_USER_STATE_AVAIL = "avail";
	public static final String USERPROFILE_USER_STATE_HIDE = "hide";

	/**
	 * Values of the perm column, each short enough for perm varchar(5). PERM_SYSTEM ('priv') rows
	 * are never uploaded by GetUserProfileItems and survive DeleteAllUserData. Server rows with
	 * PERM_DISC are kept out of userprofile, and disc comments go to messaging. PERM_DISC and
	 * PERM_NORMAL also name the two sync queues. MarkMessagesAsRead turns 'nfrom' into 'ofrom'.
	 */
	public static final String PERM_PRIVATE = "privt";
	public static final String PERM_SYSTEM = "priv";
	public static final String PERM_DISC = "disc";
	public static final String PERM_NORMAL = "normal";
	public static final String PERM_TO_OLD = "oto";
	public static final String PERM_TO_NEW = "nto";
	public static final String PERM_FROM_OLD = "ofrom";
	public static final String PERM_FROM_NEW = "nfrom";
	public static final String PERM_PUBLIC = "pub";
	public static final String PERM_UNPUBLIC = "unpub";


	/**
	 * Poll interval in seconds; also the lower bound that the reply handler clamps the server's
	 * rate to.
	 */
	public static final int DEFAULT_USERPROFILE_QUERY_RATE = 20;
	/**
	 * Static, so every instance shares the signed-in user's id and the device uid. myid is loaded
	 * from the user/id row at construction and replaced when a sync reply names a different user.
	 */
	private static		String  	myid="";
	private static      String      uid="";
	/**
	 * Queue of the most recent Login or Sync upload. TimerUpdate reads it to alternate queues, and
	 * the reply handler falls back to it when the reply names neither known queue.
	 */
	private		String		queue = "";
	long		ts = 0;
	/**
	 * ts of the last row placed in the outgoing upload. It is written to the tslocal setting only
	 * after a reply is parsed, so a failed post leaves the saved cursor unchanged.
	 */
	private String lastLocalTs = "0";
	/**
	 * Reset to 0 and '' by each success notification and overwritten by each failure notification.
	 */
	private int		lastErrCode = 0;
	private String  lastErrMsg = "";

	/**
	 * Sent in every upload header. After a reply, TimerStart is called with this value times 1000.
	 */
	int         serverQueryRate = DEFAULT_USERPROFILE_QUERY_RATE;
	HttpPostFileUpload	userProfilePostUpload = null;
	LinkedList<UserProfileHandler> handlerList = new LinkedList<UserProfileHandler>();
	/**
	 * Pre-filled with 30 UserProfileItem slots in the constructor. GetUserProfileItems passes the
	 * list and its size to db.GetItemList; Login, Sync and BuildOutputXml then read the first
	 * numItems entries as UserProfileItem.
	 */
	ArrayList<TableData> itemList = new ArrayList<TableData>();
	NorbeRaDatabase	db = null;
	private Context mContext = null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * the timer task runs on that thread.
	 */
	private Handler mHandler = new Handler();
    String packageName = "";
	private UserTable userTable = null;

	// Periodic sync; re-posts itself every minute
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			// After each run the task rearms at a fixed 60000 ms. TimerStart replaces that pending
			// run with one delayed by the server rate whenever a reply or receive error arrives,
			// so the actual cadence mixes both delays.
			TimerUpdate(mContext);
			mHandler.postDelayed(this, 60000);
		}
	};
	/**
	 * Set once in the constructor from EP_ICS_ENABLED. When false, 'schedule' rows are left out of
	 * uploads and skipped when replies are merged.
	 */
	boolean bEnableUserProfileScheduleSync;

	/**
	 * For one processed reply, UserProfileUpdate is called once for each parsed item, then
	 * UserProfileSyncSuccess. UserProfileSyncFailure is called instead for server-reported errors
	 * and from the HTTP error callbacks.
	 */
	public interface UserProfileHandler {
		public void UserProfileUpdate(Context context, UserProfileItem item);
		public void UserProfileSyncSuccess(Context context);
		public void UserProfileSyncFailure(Context context, int errCode, String msg);
	}

    /**
     * Order matters here: the database must be open and its tables present before the GetItem and
     * AddWithSystem lookups below. The constructor opens or creates the file, loads the ids, seeds
     * the login status, converts legacy contacts and only then enables sync.
     */
    public UserProfile(Context context) {
		mContext = context;

		for (int idx=0; idx < 30; idx++)
			itemList.add(new UserProfileItem());

		serverQueryRate = DEFAULT_USERPROFILE_QUERY_RATE;

		packageName = context.getPackageName();

		// open db
		db = new NorbeRaDatabase(null, "userprofile.db", false);
		// On failure this only logs; userTable and the item lookups below still run against the
		// unopened db.
		if (db.OpenFile(context)) {
			// userprofile db created on success
			if (db.openHelperCreated()) {
				if (ApplicationData.EP_DEBUG) Log.i("UserProfile", "UserProfile db created successfully");
				// we just created the table, there is nothing to update
				CreateUserProfileTable(db);
				CreateUserProfileDefinesTable(db);
				CreateUserTable(db);
				CreateMessagingTable(db);
			}
			else {
				UpdateUserTable(db);
			}
			if (DatabaseRequiresUpdating()) {
				UpdateUserTable(db);
				InsertUpdateUserProfileVersion(db);
				ModifyUserProfileDatabase(db);
			}
			//fix short column problem
			FixMediaExtTableData(db);
		} else {
			if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "UserProfile db failed to open successfully");
		}
		// Built whether or not the open succeeded; GetTable would otherwise create it lazily.
		userTable = new UserTable(db, "user");
		// Get an ID and UID
		UserProfileItem userProfileItem;
		// The user/id row (empty tid, idx 0) holds the signed-in user's id. It is absent on first
		// run, and then myid keeps its previous static value.
		userProfileItem = GetItem("user", "id", "");
		if (userProfileItem != null) {
			myid = userProfileItem.GetVal();
		}
				// If there is a UID then retrieve it. Otherwise, create one using the device model
		if (ItemExists(context, "app", "uid", "") == false ) {
			// GetModelIdentifier is evaluated first and also sets the static uid, so the stored
			// row and the field hold the same truncated model string.
			AddWithSystem(context, "app", "uid", "", GetModelIdentifier());
		} else {
			UserProfileItem item = GetItem("app", "uid", "");
			if (item != null)
				uid = item.GetVal();
			else {
				if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "Unable to retrieve the app UID");
				// Called for its side effect of setting uid to the model string; nothing is
				// stored.
				GetModelIdentifier();
			}
		}
				//If there is no UserProfile login data, then create data - this is part of upgrading to support UserProfile
		String userprofile_username = ApplicationData.GetUsername(context, "urn:norbera:udent:userprofile");
		// An empty stored username marks an install with no profile login yet. The seeded
		// system/uplogin/status row with value 'loggedout' makes IsLoggedIn and TimerUpdate treat
		// the user as signed out.
		if (userprofile_username.length() == 0)
			AddWithPerm(context, PERM_SYSTEM, "system", "uplogin", "status", "0", "store","loggedout");

				// Schedules are synchronized through the user profile only when ICS is disabled
		if (ApplicationData.GetDefine(context, "EP_ICS_ENABLED").equals("Disabled"))
			bEnableUserProfileScheduleSync = true;
		else
			bEnableUserProfileScheduleSync = false;

		// Convert an existing contacts.xml to MeCard entries
		ConvertContactsIfRequired(context);

		// Enables the static sync flag for every instance; HaltSync and ResumeSync toggle it
		// later.
		bSync = true;
	}

	public int GetQueryRate() {
		return serverQueryRate;
	}

	/**
	 * Keeps at most the first 10 characters of Build.MODEL: a 14-character model yields its first
	 * 10, and a 6-character one is kept whole. It also overwrites the static uid.
	 */
	public static String GetModelIdentifier() {
		uid = Build.MODEL;
		uid = uid.substring(0,uid.length()<10 ? uid.length() : 10);
		return uid;
	}

	/**
	 * Runs once for a legacy contacts file. Each contact with both names is written as an encoded
	 * MECard, and the file is deleted afterwards so later constructions skip this. The file is
	 * deleted only when it could be parsed into a non-null ContactsXml.
	 */
	public void ConvertContactsIfRequired(Context context) {
		// If the contacts.xml file exists then change the contacts to mecards with private permissions
		if (ApplicationData.ContactsXmlExists(context)) {
			ContactsXml contactsXml = ApplicationData.GetContactsXml_Old(context);
			if (contactsXml != null) {
				if (contactsXml.GetNumSubItems(0) > 0) {
					int num_contacts = contactsXml.GetNumSubItems(0);
					String first, last;
					if (num_contacts > 0) {
						for (int i = 0; i < num_contacts; i++) {
							first = contactsXml.GetFirstName(i);
							last = contactsXml.GetLastName(i);
							// Sometimes the first or last name is blank if the user created a contact on the device
							if (first.length() > 0 && last.length() > 0) {
								// Example: last 'L' and first 'F' give tid 'L:F'. GetContacts
								// orders by this tid, so converted contacts sort by last name.
								String last_first = last; // Use last name first to allow for sorting
								last_first += ":";  // Use : as a separator
								last_first += first;

								EPUtility.truncateWhenUTF8(last_first, 20);

								// Create a MeCard and convert to a string
								MECard mecard = new MECard();
								mecard.SetFirstName(first);
								mecard.SetLastName(last);
								mecard.SetTitle(contactsXml.GetTitle(i));
								mecard.SetOrg(contactsXml.GetOrg(i));
								mecard.SetPhone(contactsXml.GetPhone(i));
								mecard.SetURL(contactsXml.GetURL(i));
								mecard.SetEmail(contactsXml.GetEmail(i));
								mecard.SetNote(contactsXml.GetNote(i));
								String val = mecard.Encode(2024);

								// UTC seconds plus the loop index: at second 500, contact 3 gets
								// idx '503', so contacts written within one second still get
								// distinct idx values. A skipped contact still uses up its offset.
								String idx = GetTimeWithOffset(context, i);

								// The first contact is the user's own card
								if (i == 0) {
									// Contact 0 becomes the user's own card under
									// mcontact/mecard/0/0. If it lacks either name it is skipped,
									// and no own card is written.
									AddMyContactInfo(context, val);
								} else {
									AddWithPrivate(context, "contact", "mecard", last_first, idx, val);
								}
							}
						}
					}
				}
				// Now delete the file
				ApplicationData.DeleteContactsXml(context);
			}
		}
	}

	/**
	 * Counts mediaext rows whose tid is longer than 20 characters and trims them in one UPDATE
	 * only if any exist. A non-numeric count from GetValue is caught and logged.
	 */
	public static void FixMediaExtTableData(NorbeRaDatabase tmpDb) {
		// check for mediaext tids longer than the column size
		String query = "SELECT count(a.tid) FROM userprofile a WHERE a.eptable='mediaext' AND length(a.tid) > 20";
		try {
			int num = Integer.parseInt( tmpDb.GetValue(query) );
			if (num > 0) {
				// truncate them to 20 characters
				query = "UPDATE userprofile SET tid = substr(tid,0,21) WHERE eptable='mediaext' AND length(tid) > 20 ";
				// With a start of 0, SQLite's substr counts the position before the first
				// character, so a length of 21 keeps exactly the first 20 characters.
				if (tmpDb.Execute(query)) {
					if (ApplicationData.EP_DEBUG) Log.i("UserProfile", "UserProfile: resize of mediaext/tid field successfull");
				} else {
					if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "UserProfile: resize of mediaext/tid field failed");
				}
			}
		} catch (NumberFormatException e) {
			if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "NumberFormatException: " + e.getMessage());
		}
	}
	/**
	 * Static upgrade path that opens its own connection. Each step runs on its own, and create
	 * statements for tables that already exist just fail and log.
	 */
	public static void UpdateDatabase(Context context) {
		NorbeRaDatabase tmpDb = new NorbeRaDatabase(null, "userprofile.db", false);
		if (tmpDb.OpenFile(context)) {
			ModifyUserProfileDatabase(tmpDb);
			CreateUserProfileDefinesTable(tmpDb);
			InsertUpdateUserProfileVersion(tmpDb);
			CreateUserTable(tmpDb);
			UpdateUserTable(tmpDb);
		}
	}

	/**
	 * Main store. The key allows one row per confid, user, table, type, tid and idx, and idx
	 * defaults to 0, the slot single-value rows such as user/id use. Every column is declared as a
	 * text type, so ts and idx are kept as strings.
	 */
	public static void CreateUserProfileTable(NorbeRaDatabase tmpDb) {
		String query =
			"CREATE TABLE userprofile (" +
			    "confid   varchar(20)  NOT NULL," +
	            "user     varchar(10)  NOT NULL," +
				"perm     varchar(5)   NOT NULL," +
	            "eptable  varchar(10)  NOT NULL," +
				"type     varchar(10)  NOT NULL," +
				"tid      varchar(20)  NOT NULL," +
				"idx      varchar(10)  NOT NULL DEFAULT 0," +
				"ts       varchar(10)  NOT NULL," +
				"oper     varchar(10)  NOT NULL," +
				"val      text         NOT NULL," +
	            "PRIMARY KEY (confid, user, eptable, type, tid, idx)" +
			")";
			if (tmpDb.Execute(query)) {
				if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "UserProfile userprofile table created successfully");
			}
			else
				if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "UserProfile userprofile table create failed");
	}
	
	/**
	 * Comment store keyed by confid, userid, table, tid and ts, so one user can hold several
	 * comments on the same tid at different seconds. ProcessComment and the reply merge put the
	 * item's idx into ts.
	 */
	public static void CreateMessagingTable(NorbeRaDatabase tmpDb) {
		String query = 
			"CREATE TABLE messaging (" +
			    "confid   varchar(20)  NOT NULL," +
	            "userid   varchar(20)  NOT NULL," +
				"eptable  varchar(10)  NOT NULL," +
				"tid      varchar(20)  NOT NULL," +
				"ts       varchar(10)  NOT NULL," +
				"val      text  \t\tNOT NULL," +
	            "PRIMARY KEY (confid, userid, eptable, tid, ts)" +
			")";
		if (tmpDb.Execute(query)) {
			if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "UserProfile messaging table created successfully");
		}
		else
			if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "UserProfile messaging table create failed");
	}

	/**
	 * Each column change is its own statement. A failure is only logged and the remaining
	 * statements still run, so a database can end up with some changes applied and others not.
	 */
	public static void ModifyUserProfileDatabase(NorbeRaDatabase tmpDb) {
		String query = "ALTER TABLE userprofile CHANGE confid confid   varchar(20);";
		if (!tmpDb.Execute(query)) {
			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", " UserProfile table modifications failed");
		}
		query = "ALTER TABLE userprofile CHANGE user user       varchar(20);";
		if (!tmpDb.Execute(query)) {
			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", " UserProfile table modifications failed");
		}
		query = "ALTER TABLE userprofile ADD COLUMN  perm       varchar(5);";
		if (!tmpDb.Execute(query)) {
			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", " UserProfile table modifications failed");
		}
		query = "ALTER TABLE userprofile CHANGE eptable eptable varchar(10);";
		if (!tmpDb.Execute(query)) {
			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", " UserProfile table modifications failed");
		}
		query = "ALTER TABLE userprofile CHANGE type type       varchar(10);";
		if (!tmpDb.Execute(query)) {
			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", " UserProfile table modifications failed");
		}
		query = "ALTER TABLE userprofile CHANGE tid tid         varchar(20);";
		if (!tmpDb.Execute(query)) {
			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", " UserProfile table modifications failed");
		}
		query = "ALTER TABLE userprofile CHANGE idx idx         varchar(10);";
		if (!tmpDb.Execute(query)) {
			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", " UserProfile table modifications failed");
		}
		query = "ALTER TABLE userprofile CHANGE ts  ts          varchar(10);";
		if (!tmpDb.Execute(query)) {
			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", " UserProfile table modifications failed");
		}
		query = "ALTER TABLE userprofile CHANGE oper oper       varchar(10);";
		if (!tmpDb.Execute(query)) {
			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", " UserProfile table modifications failed");
		}
	}

	/**
	 * Name/value pairs; GetVersion reads MAJOR_VERSION, MINOR_VERSION and BUILD_VERSION from here.
	 */
	public static void CreateUserProfileDefinesTable(NorbeRaDatabase tmpDb) {
		String query = "CREATE TABLE userprofile_defines (";
		query += "name    varchar(80)     NOT NULL,";
		query += "value   varchar(8000)   NOT NULL,";
		query += "PRIMARY KEY (name)";
		query += ")";

		if (tmpDb.Execute(query)) {
			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", " userprofile_defines table created successfully");
		}
		else {
			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", " userprofile_defines table create failed");
		}
	}

	public static void InsertUpdateUserProfileVersion(NorbeRaDatabase tmpDb) {
	}

	/**
	 * Per-user display data. GetComments joins it to messaging, and sync replies fill name, image
	 * and state from profile items.
	 */
	public static void CreateUserTable(NorbeRaDatabase tmpDb) {
		String query = "CREATE TABLE user (";
		query += "confid   varchar(20)   NOT NULL,";
		query += "userid   varchar(20)   NOT NULL,";
		query += "first    varchar(60)   NOT NULL,";
		query += "last     varchar(60)   NOT NULL,";
		query += "image    varchar(40)   NOT NULL,";
		query += "name     varchar(120)  NOT NULL,";
		query += "state    varchar(5)\t NOT NULL,";
		query += "PRIMARY KEY (confid, userid)";
		query += ")";

		if (tmpDb.Execute(query)) {
			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", " user table created successfully");
		}
		else
			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", " user table create failed");
	}

	/**
	 * Adds name and state to user tables that lack them. On tables that already have them the
	 * ALTER fails; that is logged even without EP_DEBUG and otherwise ignored.
	 */
	public static void UpdateUserTable(NorbeRaDatabase tmpDb) {
	    String query = "ALTER TABLE user ADD COLUMN name varchar(120);";
	    if (!tmpDb.Execute(query)) {
	        Log.e("UserProfile", "UserProfile: user table add column name failed");
	    }

	    query = "ALTER TABLE user ADD COLUMN state varchar(5) DEFAULT '';";
	    if (!tmpDb.Execute(query)) {
	        Log.e("UserProfile", "UserProfile: user table add column state failed");
	    }
	}

	/**
	 * Same key as user, holding a title and company per user.
	 */
	public static void CreateUserInfoTable(NorbeRaDatabase tmpDb) {
		String query = "CREATE TABLE user_info_index (";
		query += "confid   varchar(20)   NOT NULL,";
		query += "userid   varchar(20)   NOT NULL,";
		query += "title    varchar(120)  NOT NULL,";
		query += "company  varchar(120)  NOT NULL,";
		query += "PRIMARY KEY (confid, userid)";
		query += ")";

		if (tmpDb.Execute(query)) {
			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", " user table created successfully");
		}
		else
			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", " user table create failed");
	}

	/**
	 * One row per user attribute, keyed by confid, userid and attr.
	 */
	public static void CreateUserMetaTable(NorbeRaDatabase tmpDb) {
		String query = "CREATE TABLE user_meta_index (";
        query += "confid   varchar(20)   NOT NULL,";
        query += "userid   varchar(20)   NOT NULL,";
        query += "attr     varchar(50)   NOT NULL,";
        query += "val      text          NOT NULL,";
        query += "PRIMARY KEY (confid, userid, attr  )";
        query += ")";

        if (tmpDb.Execute(query)) {
        	if (ApplicationData.EP_DEBUG) Log.i("UserProfile", " usermeta table created successfully");
        }
        else
        	if (ApplicationData.EP_DEBUG) Log.i("UserProfile", " usermeta table create failed");
	}

	/**
	 * Results come back through one-element arrays. It returns true, and writes all three, only
	 * when every define is non-empty; otherwise the arrays are left untouched. A non-numeric
	 * stored value throws NumberFormatException, which is not caught here.
	 */
	boolean GetVersion(int[] major, int[] minor, int[] build) {
		boolean	retval = false;
		String query = "SELECT a.value FROM userprofile_defines a WHERE name = 'MAJOR_VERSION'";
		String strMajor = db.GetValue(query);
		if (strMajor.length() > 0) {
			query = "SELECT a.value FROM userprofile_defines a WHERE name = 'MINOR_VERSION'";
			String strMinor = db.GetValue(query);
			if (strMinor.length() > 0) {
				query = "SELECT a.value FROM userprofile_defines a WHERE name = 'BUILD_VERSION'";
				String strBuild = db.GetValue(query);
				if (strBuild.length() > 0) {
					major[0] = Integer.parseInt(strMajor);
					minor[0] = Integer.parseInt(strMinor);
					build[0] = Integer.parseInt(strBuild);
					retval = true;
				}
			}
		}
		return retval;
	}

	public boolean DatabaseRequiresUpdating() {
		boolean requiresUpdate = false;
        // There are none at this time
		return requiresUpdate;
	}

	public String GetMyId() {return myid;}
	public String GetUID() {return uid;}
	/**
	 * Returns the user-table wrapper, creating one over db if none exists yet.
	 */
	public UserTable GetTable() {
		if(userTable == null) {
			userTable = new UserTable(db, "user");
		}
		return userTable;
	}
	/**
	 * Compares against the static myid, which stays empty until a user/id row or a sync reply
	 * supplies one.
	 */
	public boolean IsMyId(String idval) { return myid.equals(idval); }
    public int GetLastErrCode() { return lastErrCode; }
    public String GetLastErrMsg() { return lastErrMsg; }
	/**
	 * Reads through the shared instance from ApplicationData rather than through this object. Only
	 * the exact value 'loggedin' counts, so a missing row or 'loggedout' gives false.
	 */
	public boolean IsLoggedIn(Context context) {
		UserProfileItem upData = ApplicationData.GetUserProfile(context).GetItem("system", "uplogin", "status");
		if (upData != null && upData.GetVal().equals("loggedin")) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Deletes every row of the current confid except perm 'priv', so the uid, user id and
	 * login-status rows written as PERM_SYSTEM survive.
	 */
	public boolean DeleteAllUserData() {
		String confid = ApplicationData.GetCurrentConfid(null);
		String query = "DELETE FROM userprofile WHERE confid = '";
		query += confid;
		query += "' AND perm !='";
		query += PERM_SYSTEM;
		query += "'";
		return db.Execute(query);
	}
	/**
	 * Turns this sender's unread rows ('nfrom') into read ones ('ofrom') and restamps ts with now.
	 * That puts them at or after the local cursor, so the next upload carries the change.
	 */
	public void MarkMessagesAsRead(String userid, Context context) {
		// Create the query to mark new messages from this user as old
		String confid = ApplicationData.GetCurrentConfid(null);
		String query = "UPDATE userprofile SET perm='";
		query += PERM_FROM_OLD;
		query += "', ts='";
		query += String.valueOf(EPTime.GetTimeSec(context, EPTime.LOC_UTC));
		query += "' WHERE eptable = 'message' AND tid='";
		query += userid;
		query += "' AND confid='";
		query += confid;
		query += "' AND perm='";
		query += PERM_FROM_NEW;
		query += "'";

		// Update all of the new messages from this speaker as read
		if (db.Execute(query)) {
			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", "New messages successfully marked as read.");
		} else {
			if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "Failed to mark new  messages as read.");
		}
	}
	/**
	 * Uses the EP_PROJECT_NAME define as confid, as the other comment methods do. The b.name != ''
	 * test sits in WHERE, so comments whose author has no user row (NULL name) or an empty name
	 * drop out of the LEFT JOIN result. Rows come back oldest first.
	 */
	public int GetComments(Context context, String table, String tid, ArrayList<Map<String, String>> mapDataList) {
		mapDataList.clear();

		String confid = ApplicationData.GetDefine(context, "EP_PROJECT_NAME");

		String query = "SELECT a.userid, a.ts, a.val, b.name FROM messaging a LEFT OUTER JOIN user b ON a.userid=b.userid AND a.confid=b.confid WHERE a.eptable = '";
		query += table;
		query += "' AND a.tid='";
		query += tid;
		query += "' AND a.confid='";
		query += confid;
		query += "' AND b.name != '' ORDER BY a.ts ASC";

		db.GetItemList(query, mapDataList);

		return mapDataList.size();
	}
	/**
	 * Clears the list first. Rows come back as maps of val, type, ts and perm for message rows
	 * stored under this user's tid, ordered by idx.
	 */
	public int GetMessages(Context context, String userid, ArrayList<Map<String, String>> mapDataList) {
		String query;

		mapDataList.clear();

		String confid = ApplicationData.GetDefine(context, "EP_PROJECT_NAME");

		query = "SELECT val, type, ts, perm FROM userprofile WHERE eptable = 'message' AND tid='";
		query += userid;
		query += "' AND confid='";
		query += confid;
		query += "' AND oper='store' ORDER BY idx ASC";

		db.GetItemList(query, mapDataList);
		return mapDataList.size();
	}

	/**
	 * Unlike the map version, the third list receives idx rather than ts, only 'to' and 'from'
	 * types are read, and confid comes from GetCurrentConfid. The lists are not cleared here. It
	 * returns valList's size, or 0 when GetList fails.
	 */
	public int GetMessages(String userid, ArrayList<String> valList, ArrayList<String> typeList, ArrayList<String> tsList, ArrayList<String> permList) {
		String confid = ApplicationData.GetCurrentConfid(null);
		String query = "SELECT val, type, idx, perm FROM userprofile WHERE eptable ='";
		query += "message" ;
		query += "' AND tid='";
		query += userid;
		query += "' AND confid='";
		query += confid;
		query += "' AND (type='to' OR type='from') ";
		query += " AND oper='store' ORDER BY idx ASC";

		if (db.GetList(query, valList, typeList, tsList, permList))
			return valList.size();
		else
			return 0;
	}
	/**
	 * ts is compared against the local cursor spliced in unquoted, so rows newer than the last
	 * processed upload qualify. Together with GetSyncedIds (ts <= cursor), it splits idx-0 rows of
	 * one table and type by that cursor. bClear is passed through to db.GetList.
	 */
	boolean GetUnSyncedIds(Context context, String table, String type, String oper, ArrayList<String> idList, boolean bClear) {
		String confid = ApplicationData.GetCurrentConfid(null);
		String lastLocalTS = GetLastLocalTs(context);
		String query = "SELECT tid FROM userprofile WHERE ts > ";
		query += lastLocalTS;
		query += " AND confid='";
		query += confid;
        query += "' AND eptable = '";
		query += table;
		query += "' AND type = '";
		query += type;
		query += "' AND idx = '0' AND oper = '";
		query += oper;
		query += "' ORDER BY ts DESC";

		if (db.GetList(query, idList, bClear))
			return true;
		else
			return false;
	}
	/**
	 * Counterpart for rows at or before the cursor, restricted to stored rows (oper 'store') and
	 * ordered newest first.
	 */
	boolean GetSyncedIds(Context context, String table, String type, ArrayList<String> idList, boolean bClear) {
		String confid = ApplicationData.GetCurrentConfid(context);
		String lastLocalTS = GetLastLocalTs(context);
		String query = "SELECT tid FROM userprofile WHERE ts <= ";
		query += lastLocalTS;
		query += " AND confid='";
		query += confid;
		query += "' AND eptable = '";
		query += table;
		query += "' AND type = '";
		query += type;
		query += "' AND idx = '0' AND oper = 'store' ORDER BY ts DESC";

		if (db.GetList(query, idList, bClear))
			return true;
		else
			return false;
	}
	/**
	 * Tids of every stored row of this table and type; a tid stored at several idx values appears
	 * once for each.
	 */
	public int GetFieldArrayFromType(String table, String type, ArrayList<String> idList)  {
		String confid = ApplicationData.GetCurrentConfid(null);
		String query = "SELECT tid FROM userprofile WHERE eptable ='";
	            query += table;
	            query += "' AND type='";
	            query += type;
			query += "' AND confid='";
			query += confid;
	            query += "' AND oper='store'";
		if (db.GetList(query, idList))
			return idList.size();
		else
			return 0;
	}

	/**
	 * DISTINCT collapses the repeats that GetFieldArrayFromType returns for tids stored at several
	 * idx values.
	 */
	public int GetDistinctFieldArrayFromType(String table, String type, ArrayList<String> idList)  {
		String confid = ApplicationData.GetCurrentConfid(null);
		String query = "SELECT DISTINCT tid FROM userprofile WHERE eptable ='";
	            query += table;
	            query += "' AND type='";
	            query += type;
		query += "' AND confid='";
		query += confid;
	            query += "' AND oper='store'";
		if (db.GetList(query, idList))
			return idList.size();
		else
			return 0;
	}
	
	/**
	 * DISTINCT covers both columns, so a tid appears once for each distinct ts. It returns
	 * idList's size when GetTwoLists reports rows, and 0 otherwise.
	 */
	public int GetDistinctFieldArrayFromTypeOrderedByTs(String table, String type, ArrayList<String> idList, ArrayList<String> tsList) {
		String confid = ApplicationData.GetCurrentConfid(null);
		String query = "SELECT DISTINCT tid, ts FROM userprofile WHERE eptable = '";
			query += table;
			query += "' AND type ='";
			query += type;
			query += "'";
		query += " AND confid='";
		query += confid;
		query += "' AND oper='store' ORDER BY ts DESC";
		if (db.GetTwoLists(query, idList, tsList) > 0)
			return idList.size();
		else
			return 0;
	}

	/**
	 * The type filter is an OR list: types ['like','note'] give (type='like'  OR type='note' ).
	 * GROUP BY tid collapses each tid to one row, with ts taken from a row of that group. typeList
	 * needs at least one entry, since an empty list leaves the parentheses empty.
	 */
	public int GetDistinctFieldArrayFromTypesOrderedByTs(String table, ArrayList<String> typeList, ArrayList<String> idList, ArrayList<String> tsList) {
		String confid = ApplicationData.GetCurrentConfid(null);
		String query = "SELECT DISTINCT tid, ts ";
			query += "FROM userprofile ";
			query += "WHERE eptable = '";
			query += table;
			query += "' AND (";
			for (int i = 0; i < typeList.size(); i++) {
				if (i != 0)
					query += " OR ";
				query += "type='";
				query += typeList.get(i);
				query += "' ";
			}
			query += ") ";
	    	query += "AND confid='";
	    	query += confid;
	    	query += "' AND oper='store' GROUP BY tid ORDER BY ts DESC";
		if (db.GetTwoLists(query, idList, tsList) > 0)
			return tsList.size();
		else
			return 0;
	}

	/**
	 * Same OR filter without grouping, so a tid can appear several times, once for each distinct
	 * ts.
	 */
	public int GetDistinctFieldArrayFromTypeOrderedByTs(String table, ArrayList<String> typeList, ArrayList<String> idList, ArrayList<String> tsList) {
		String confid = ApplicationData.GetCurrentConfid(null);
		String query = "SELECT DISTINCT tid, ts FROM userprofile WHERE eptable = '";
			query += table;
			query += "' AND (";
			for (int i = 0; i < typeList.size(); i++) {
				if (i != 0)
					query += " OR ";
				query += "type='";
				query += typeList.get(i);
				query += "' ";
			}
			query += ") ";
	   	query += "AND confid='";
	   	query += confid;
	   	query += "' AND oper='store' ORDER BY ts DESC";
		if (db.GetTwoLists(query, idList, tsList) > 0)
			return idList.size();
		else
			return 0;
	}

	/**
	 * Also excludes rows whose tid equals the signed-in user's own id (myid).
	 */
	public int GetDistinctFieldArrayFromTypeAndPerm(String table, String type, String perm, ArrayList<String> idList)  {
		String confid = ApplicationData.GetCurrentConfid(null);
		String query = "SELECT DISTINCT tid FROM userprofile WHERE eptable ='";
	            query += table;
	    	query += "' AND tid !='";
	    	query += GetMyId();
	            query += "' AND type='";
	            query += type;
			query += "' AND perm ='";
			query += perm;
			query += "' AND confid='";
			query += confid;
	            query += "' AND oper='store'";
		if (db.GetList(query, idList))
			return idList.size();
		else
			return 0;
	}

	/**
	 * Has no oper filter, so removed rows come back too, each with its oper in operList. Only rows
	 * with ts above the given value are returned, oldest first, and GetThreeLists' result is
	 * returned as is.
	 */
	public int GetFieldArrayFromTypeWithOperAndTs(String table, String type, ArrayList<String> idList, ArrayList<String> operList, ArrayList<String> tsList, String ts) {
		String confid = ApplicationData.GetCurrentConfid(null);
		String query = "SELECT tid, oper, ts FROM userprofile WHERE eptable ='";
	            query += table;
    	    	query += "' AND type='";
    	    	query += type;
			query += "'";
			query += " AND confid='";
			query += confid;
			query += "' AND ts > '";
			query += ts;
			query += "' ORDER BY ts ASC";
		return (db.GetThreeLists(query, idList, operList, tsList));
	}

	/**
	 * Hands the caller's list and its current size to db.GetItemList with 'type', the same pattern
	 * GetUserProfileItems uses with the pre-filled itemList.
	 */
	public int GetItemArrayFromTable(String table, ArrayList<TableData> tableDataList)  {
		String confid = ApplicationData.GetCurrentConfid(null);
		String query = "SELECT * FROM userprofile WHERE eptable = '";
	            query += table;
	            query += "' AND confid='";
	            query += confid;
	            query += "' AND oper='store'";

		return db.GetItemList(query, "type", 0, tableDataList.size(), tableDataList);
	}
	
	/**
	 * Shorthand for idx 0 with note decoding on; single-value rows such as the user id, app uid
	 * and login status are read this way.
	 */
	public UserProfileItem GetItem(String table, String type, String tid) {
		return GetItem(table, type, tid, true);
	}

	public UserProfileItem GetItem(String table, String type, String tid, boolean convertNote) {
		return GetItem(table, type, tid, 0, convertNote);
	}
	
	/**
	 * Returns null when no stored row matches, so rows marked removed are not found. For type
	 * 'note', the value is decoded by ATIVNoteFormat.ReadNote unless convertNote is false; AddItem
	 * reads with false to get the raw stored form.
	 */
	public UserProfileItem GetItem(String table, String type, String tid, int idx, boolean convertNote) {
		String confid = ApplicationData.GetCurrentConfid(null);
		String query = "SELECT * FROM userprofile WHERE eptable ='";
			query += table;
			query += "'";
			query += " AND type='";
			query += type;
			query += "' AND tid='";
			query += tid;
			query += "' AND idx='";
			query += idx;
			query += "'";
			query += " AND confid='";
			query += confid;
			query += "' AND oper='store'";
		
		UserProfileItem item = new UserProfileItem();
		if (db.GetItem(query, item)) {
			if (type.equals("note") && convertNote)
				item.SetVal(ATIVNoteFormat.ReadNote(item.GetVal()));
		}
		else
			item = null;
		return item;
	}

	public UserProfileItem GetItem(String table, String type, String tid, String idx) {
		return GetItem(table, type, tid, idx, true);
	}

	/**
	 * Unlike the int-idx form there is no oper filter, so a row marked 'remove' is still returned.
	 * A null idx drops the idx condition; the tid value's closing quote then comes from the confid
	 * clause, so the SQL stays well formed.
	 */
	public UserProfileItem GetItem(String table, String type, String tid, String idx, boolean convertNote) {
		String confid = ApplicationData.GetCurrentConfid(null);
		String query = "SELECT * FROM userprofile WHERE eptable ='";
			query += table;
			query += "' AND type='";
			query += type;
			query += "' AND tid='";
			query += tid;
			if (idx != null) {
				query += "' AND idx='";
                query += idx;
            }
			query += "' AND confid='";
			query += confid;
			query += "'";

		UserProfileItem item = new UserProfileItem();
		if (db.GetItem(query, item)) {
			if (type.equals("note") && convertNote)
				item.SetVal(ATIVNoteFormat.ReadNote(item.GetVal()));
		}
		else
			item = null;
		return item;
	}
	
	/**
	 * Matches perm as well, but not idx or oper; returns null when nothing matches.
	 */
	public UserProfileItem GetItemWithPerm(String table, String type, String tid, String perm) {
		String confid = ApplicationData.GetCurrentConfid(null);
		String query = "SELECT * FROM userprofile WHERE eptable ='";
	            query += table;
	            query += "' AND type='";
	            query += type;
	            query += "' AND tid='";
	            query += tid;
	            query += "' AND perm='";
	            query += perm;
			query += "' AND confid='";
			query += confid;
			query += "'";

		UserProfileItem item = new UserProfileItem();
		if (!db.GetItem(query, item))
			item = null;
		return item;
	}
	/**
	 * Delegates to the UserTable created in the constructor.
	 */
	public boolean GetUserDataFromId(String userid, UserData userData) {
		return userTable.GetItemFromId(userid, userData);
	}

	/**
	 * Existence check used by the write methods. It ignores oper, so a row marked removed still
	 * counts, and AddItem then updates it in place and revives it.
	 */
	private boolean Exists(String table, String type, String tid) {
		return Exists(table, type, tid, "0");
	}

	
	private boolean Exists(String table, String type, String tid, String idx) {
        boolean exists=false;

        String confid = ApplicationData.GetCurrentConfid(null);
        String query = "SELECT count(*) FROM userprofile WHERE eptable ='";
                    query += table;
                    query += "' AND type='";
                    query += type;
                    query += "' AND tid='";
                    query += tid;
                    query += "' AND idx='";
                    query += idx;
                    query += "' AND confid='";
                    query += confid;
        query += "'";


        // count(*) yields one row. The loop keeps the last value read, and a null cursor leaves
        // the result false.
        Cursor cursor = db.GetCursor(query);

        if(cursor!=null)
        {
            int result = 0;
            while(cursor.moveToNext())
            {
                result = cursor.getInt(0);
            }
            cursor.close();
            if(result>0)
                exists=true;
        }
        return exists;
    }
	
	public boolean ItemExistsWithPerm(String perm, String table, String tid) {
		return ItemExistsWithPerm(perm, table, null, tid, null);
	}
	public boolean ItemExistsWithPerm(String perm, String table, String type, String tid) {
		return ItemExistsWithPerm(perm, table, type, tid, null);
	}
	
	/**
	 * A null type or idx drops that condition, so the shorter overloads match any type and any
	 * idx. Each clause opens a quoted value that the next append closes, which is why the closing
	 * quote of the type value sits in the tid clause.
	 */
	public boolean ItemExistsWithPerm(String perm, String table, String type, String tid, String idx) {
		boolean exists=false;
		
		String confid = ApplicationData.GetCurrentConfid(null);
		String query = "SELECT count(*) FROM userprofile WHERE perm = '";
			query += perm;
    	    query += "' AND eptable ='";
            query += table;
    	    if (type != null) {
    	    	query += "' AND type='";
    	    	query += type;
    	    }
            query += "' AND tid='";
            query += tid;
            query += "'";
            if (idx != null) {
            	query += " AND idx='";
            	query += idx;
            	query += "'";
            }
            query += " AND confid='";
            query += confid;
            query += "' AND oper='store'";

		Cursor cursor = db.GetCursor(query);
        
		if(cursor!=null)
        {
            int result = 0;
            while(cursor.moveToNext())
            {
                result = cursor.getInt(0);
            }
            cursor.close();
            if(result>0)
                exists=true;
        }        
        return exists;
    }
	
	/**
	 * Only stored rows count. The context is passed to GetCurrentConfid, unlike the null most
	 * lookups pass; a null idx drops the idx condition.
	 */
	public boolean ItemExists(Context context, String table, String type, String tid, String idx) {
        boolean exists=false;

        String confid = ApplicationData.GetCurrentConfid(context);
        String query = "SELECT count(*) FROM userprofile WHERE eptable ='";
                    query += table;
                    query += "' AND type='";
                    query += type;
                    query += "' AND tid='";
                    query += tid;
                    if (idx != null) {
                    	query += "' AND idx='";
                        query += idx;
                    }
                    query += "' AND confid='";
                    query += confid;
                    query += "' AND oper='store'";
        
        Cursor cursor = db.GetCursor(query);
        
        if(cursor!=null)
        {
            int result = 0;
            while(cursor.moveToNext())
            {
                result = cursor.getInt(0);
            }
            cursor.close();
            if(result>0)
                exists=true;
        }        
        return exists;
    }

	public boolean ItemExists(Context context, String table, String type, String tid) {
		return ItemExists(context, table, type, tid, null);
	}

	/**
	 * An empty tidList returns false without querying. The list becomes tid IN ('a','b'), confid
	 * comes from the EP_PROJECT_NAME define, and a non-numeric count from GetValue throws
	 * NumberFormatException.
	 */
	public boolean ItemExistsAtLeastOne(Context context, String table, String type, ArrayList<String> tidList) {
        boolean exists=false;

		if (tidList.size() != 0) {
			String confid = ApplicationData.GetDefine(context, "EP_PROJECT_NAME");

			String query = "SELECT count(*) FROM userprofile WHERE eptable ='";
			query += table;
			query += "'";
			query += " AND type='";
			query += type;
			query += "'";
			query += " AND tid IN (";

			for (int i = 0; i < tidList.size(); i++) {
				if (i != 0)
					query += ",";
				query += "'";
				query += tidList.get(i);
				query += "'";
			}

			query += ") AND confid='";
			query += confid;
			query += "' AND oper='store' ";

			String val = db.GetValue(query);
			int result = Integer.parseInt(val);
			if (result > 0)
				exists = true;
		}
        return exists;
    }
	
	/**
	 * Each Add* helper fills a UserProfileItem with empty confid and ts, and an empty user except
	 * in AddWithPermForUser. It replaces single quotes in val with backticks and defers to
	 * AddItem, which supplies confid and timestamp.
	 */
	public boolean AddWithPrivate(Context context, String table, String type, String tid, String val) {
		UserProfileItem item = new UserProfileItem();
		item.Init("", "", PERM_PRIVATE, table, type, tid, "0", "", "store", val.replace("'", "`"));
		
		return AddItem(context, item);
	}

	public boolean AddWithPrivate(Context context, String table, String type, String tid, String idx, String val) {
		UserProfileItem item = new UserProfileItem();
		item.Init("", "", PERM_PRIVATE, table, type, tid, idx, "", "store", val.replace("'", "`"));
		
		return AddItem(context, item);
	}
	/**
	 * System rows stay on the device: uploads skip perm 'priv', and DeleteAllUserData leaves them.
	 */
	public boolean AddWithSystem(Context context, String table, String type, String tid, String val) {
		UserProfileItem item = new UserProfileItem();
		item.Init("", "", PERM_SYSTEM, table, type, tid, "0", "", "store", val.replace("'", "`"));

		return AddItem(context, item);
	}
	public boolean AddWithSystem(Context context, String table, String type, String tid, String idx, String val) {
		UserProfileItem item = new UserProfileItem();
		item.Init("", "", PERM_SYSTEM, table, type, tid, idx, "", "store", val.replace("'", "`"));

		return AddItem(context, item);
	}

	public boolean AddWithPerm(Context context, String perm, String table, String type, String tid, String idx, String oper, String val) {
		UserProfileItem item = new UserProfileItem();
		item.Init("", "", perm, table, type, tid, idx, "", oper, val.replace("'", "`"));
		
		return AddItem(context, item);
	}
	public boolean AddWithPermForUser(Context context, String user, String perm, String table, String type, String tid, String idx, String oper, String val) {
		UserProfileItem item = new UserProfileItem();
		item.Init("", user, perm, table, type, tid, idx, "", oper, val.replace("'", "`"));

		return AddItem(context, item);
	}
	/**
	 * Always private. The second overload takes a caller-supplied ts, which AddItem keeps instead
	 * of stamping the current second.
	 */
	public boolean Add(Context context, String table, String type, String tid,  String idx, String oper, String val) {
		UserProfileItem item = new UserProfileItem();	
		item.Init("", "", PERM_PRIVATE, table, type, tid, idx, "", oper, val.replace("'", "`"));
		return AddItem(context, item);
	}

	public boolean Add(Context context, String table, String type, String tid,  String idx, String ts, String oper, String val) {
		UserProfileItem item = new UserProfileItem();
		item.Init("", "", PERM_PRIVATE, table, type, tid, idx, ts, oper, val.replace("'", "`"));
		return AddItem(context, item);
	}
		
	public boolean AddItem(Context context, UserProfileItem item) {
		return AddItem(context, item, true);
    }

	/**
	 * Normalizes the item, then upserts it. confid becomes the current one, the signed-in user's
	 * own id is blanked so own rows are stored with an empty user, an empty perm becomes private,
	 * and an empty ts becomes the current UTC second. Because Exists covers removed rows, writing
	 * a removed key updates and revives it with the item's oper.
	 */
	public boolean AddItem(Context context, UserProfileItem item, boolean convertNote) {
		String confid = ApplicationData.GetCurrentConfid(null);
		item.SetConfid(confid);
		item.SetVal(item.GetVal().replace("'", "`"));
		// A row for another user keeps its user value, and that value then joins the update key
		// below.
		if (myid.equals(item.GetUser()))
			item.SetUser("");
		if (item.GetPerm().equals(""))
			item.SetPerm(PERM_PRIVATE);
		if (item.GetTS().equals(""))
			item.SetTS(String.valueOf(EPTime.GetTimeSec(context, EPTime.LOC_UTC)));
		// Update the row if it already exists, otherwise insert it
		if (Exists(item.GetTable(), item.GetType(), item.GetTid(), item.GetIdx())) {

            // Notes are merged: the raw stored value, read with convertNote false to skip
            // decoding, goes to ATIVNoteFormat.WriteNote together with the new text, and the
            // result replaces val.
            if (item.GetType().equals("note") && convertNote) {
                String oldStr = new String();
                UserProfileItem item2 = GetItem(item.GetTable(), item.GetType(), item.GetTid(), item.GetIdx(), false);
                if (item2 != null) {
                    oldStr = item2.GetVal();
                }
                item.SetVal(ATIVNoteFormat.WriteNote(item.GetVal(), oldStr));
            }

			ArrayList<String> fieldList = new ArrayList<String>();
            fieldList.add("perm");
            fieldList.add("ts");
            fieldList.add("oper");
            fieldList.add("val");
            ArrayList<String> valList = new ArrayList<String>();
			valList.add(item.GetPerm());
			valList.add(item.GetTS());
			valList.add(item.GetOper());
			valList.add(item.GetVal().replace("'", "`"));

            ArrayList<String> keyList = new ArrayList<String>();
            // user joins the key only when non-empty. An update for the signed-in user therefore
            // matches every row with this confid, table, type, tid and idx, whatever its user.
            if (item.GetUser().length() > 0)
                keyList.add("user");
            keyList.add("confid");
			keyList.add("eptable");
            keyList.add("type");
			keyList.add("tid");
            keyList.add("idx");
			ArrayList<String> keyValList = new ArrayList<String>();
            if (item.GetUser().length() > 0)
                keyValList.add(item.GetUser());
            keyValList.add(item.GetConfid());
			keyValList.add(item.GetTable());
			keyValList.add(item.GetType());
			keyValList.add(item.GetTid());
			keyValList.add(item.GetIdx());

			return db.UpdateItem("userprofile", fieldList, valList, keyList, keyValList);
		} else {
            // A new note is encoded against an empty previous value.
            if (item.GetType().equals("note") && convertNote) {
                String oldStr = "";
                item.SetVal(ATIVNoteFormat.WriteNote(item.GetVal(), oldStr));
            }
			return db.InsertItem("userprofile", item);
		}
	}

	/**
	 * Upserts one messaging row keyed by confid, userid, table, tid and ts. On update the lists
	 * are passed in swapped roles: eptable, tid, ts and val are set on the rows whose confid,
	 * userid, eptable, tid and ts equal the inputs, so in effect only val changes. On insert,
	 * InsertItem gets all six columns split over two list pairs.
	 */
	public boolean AddComment(Context context, String userid, String table, String tid, String ts1, String val) {
		String confid = ApplicationData.GetDefine(context, "EP_PROJECT_NAME");

		if ( CommentExists(context, userid, table, tid, ts1)) {
            ArrayList<String> fieldList = new ArrayList<String>();
			fieldList.add("confid");
			fieldList.add("userid");

            ArrayList<String> valList = new ArrayList<String>();
			valList.add(confid);
			valList.add(userid);

            ArrayList<String> keyList = new ArrayList<String>();
            keyList.add("eptable");
            keyList.add("tid");
			keyList.add("ts");
			keyList.add("val");
            ArrayList<String> keyValList = new ArrayList<String>();
            keyValList.add(table);
            keyValList.add(tid);
			keyValList.add(ts1);
			keyValList.add(val);
			fieldList.addAll(keyList.subList(0, 3));
			valList.addAll(keyValList.subList(0, 3));
			return db.UpdateItem("messaging", keyList, keyValList, fieldList, valList);
		} else {
			ArrayList<String> fieldList = new ArrayList<String>();
			fieldList.add("confid");
			fieldList.add("userid");

			ArrayList<String> valList = new ArrayList<String>();
			valList.add(confid);
			valList.add(userid);

            ArrayList<String> keyList = new ArrayList<String>();
            keyList.add("eptable");
			keyList.add("tid");
			keyList.add("ts");
			keyList.add("val");
            ArrayList<String> keyValList = new ArrayList<String>();
			keyValList.add(table);
			keyValList.add(tid);
			keyValList.add(ts1);
			keyValList.add(val);

			return db.InsertItem("messaging", fieldList, valList, keyList, keyValList);
		}
	}	
	
	/**
	 * Deletes by the full key. When CommentExists finds nothing, it logs even without EP_DEBUG and
	 * returns false.
	 */
	public boolean RemoveComment(Context context, String userid, String table, String tid, String ts1) {
		String confid = ApplicationData.GetDefine(context, "EP_PROJECT_NAME");	
		
		if (CommentExists(context, userid, table, tid, ts1)) {
			ArrayList<String> keyList = new ArrayList<String>();
			keyList.add("confid");
			keyList.add("userid");
			keyList.add("eptable");
			keyList.add("tid");
			keyList.add("ts");
            ArrayList<String> keyValList = new ArrayList<String>();
			keyValList.add(confid);
			keyValList.add(userid);
			keyValList.add(table);
			keyValList.add(tid);
			keyValList.add(ts1);
			return db.DeleteItem("messaging", keyList, keyValList);
		}
		Log.e("UserProfile", "Item did not exist to delete");
		return false;
	}

	/**
	 * Maps a comment item onto messaging: its user becomes userid and its idx becomes ts. Any oper
	 * other than 'store' or 'remove' returns false.
	 */
	public boolean ProcessComment(Context context, UserProfileItem item) {
		if (item.GetOper().equals("store")) {
			return AddComment(context, item.GetUser(), item.GetTable(), item.GetTid(), item.GetIdx(), item.GetVal());
		} else if (item.GetOper().equals("remove")) {
			return RemoveComment(context, item.GetUser(), item.GetTable(), item.GetTid(), item.GetIdx());
		}
		return false;
	}
	
	/**
	 * Hard delete, unlike RemoveItem and Remove, which keep the row marked 'remove' so the next
	 * upload carries the deletion. The key always includes user, so the item's user must equal the
	 * stored one, which is empty for the signed-in user's own rows.
	 */
	boolean DeleteItem(UserProfileItem item) {
		boolean success;

		// check if item already exists
		if (Exists(item.GetTable(), item.GetType(), item.GetTid(), item.GetIdx())) {
			ArrayList<String> keyList = new ArrayList<String>();
			keyList.add("user");
			keyList.add("confid");
			keyList.add("eptable");
			keyList.add("type");
			keyList.add("tid");
			keyList.add("idx");
			ArrayList<String> keyValList = new ArrayList<String>();
			keyValList.add(item.GetUser());
			keyValList.add(item.GetConfid());
			keyValList.add(item.GetTable());
			keyValList.add(item.GetType());
			keyValList.add(item.GetTid());
			keyValList.add(item.GetIdx());
			success = db.DeleteItem("userprofile", keyList, keyValList);
		} else {
			success = false;
		}

		return success;
	}
	
	/**
	 * Soft delete using the item's ts and oper, with val emptied. Existence is checked at idx '0',
	 * while the update matches the item's own idx and leaves user out of the key.
	 */
	public boolean RemoveItem(UserProfileItem item) {
		boolean success;
		
		// check if item already exists
		if (Exists(item.GetTable(), item.GetType(), item.GetTid())) {
			ArrayList<String> fieldList = new ArrayList<String>();
			fieldList.add("ts");
			fieldList.add("oper");
			fieldList.add("val");
            ArrayList<String> valList = new ArrayList<String>();
			valList.add(item.GetTS());
			valList.add(item.GetOper());
			valList.add(""); 

            ArrayList<String> keyList = new ArrayList<String>();
			keyList.add("confid");
			keyList.add("eptable");
			keyList.add("type");
			keyList.add("tid");
			keyList.add("idx");
            ArrayList<String> keyValList = new ArrayList<String>();
			keyValList.add(item.GetConfid());
			keyValList.add(item.GetTable());
			keyValList.add(item.GetType());
			keyValList.add(item.GetTid());
			keyValList.add(item.GetIdx());
			success = db.UpdateItem("userprofile", fieldList, valList, keyList, keyValList);					/* anything marked with oper = remove should be deleted on server */
		} else {
			success = false;
		}
		
		return success;
	}

	/**
	 * Marks the row removed and restamps ts with the current second. That places it at or after
	 * the local cursor, so GetUserProfileItems includes the removal in the next upload.
	 */
	public boolean Remove(Context context, String table, String type, String tid, String idx) {
		boolean success;

		// check if item already exists
		if (Exists(table, type, tid, idx)) {
			String confid = ApplicationData.GetCurrentConfid(null);
			ArrayList<String> fieldList = new ArrayList<String>();
			fieldList.add("ts");
			fieldList.add("oper");
			ArrayList<String> valList = new ArrayList<String>();
			valList.add(String.valueOf(EPTime.GetTimeSec(context, EPTime.LOC_UTC)));
			valList.add("remove");

			ArrayList<String> keyList = new ArrayList<String>();
			keyList.add("confid");
			keyList.add("eptable");
			keyList.add("type");
			keyList.add("tid");
            if (idx != null)
                keyList.add("idx");
			ArrayList<String> keyValList = new ArrayList<String>();
			keyValList.add(confid);
			keyValList.add(table);
			keyValList.add(type);
			keyValList.add(tid);
            if (idx != null)
                keyValList.add(idx);
			success = db.UpdateItem("userprofile", fieldList, valList, keyList, keyValList);					/* anything marked with oper = remove should be deleted on server */
		} else {
			success = false;
		}

		return success;
	}

	/**
	 * Same soft delete, but ts is the caller's value rather than the current second.
	 */
	public boolean Remove(String table, String type, String tid, String idx, String ts) {
		boolean success;

		// check if item already exists
		if (Exists(table, type, tid, idx)) {
			String confid = ApplicationData.GetCurrentConfid(null);
			ArrayList<String> fieldList = new ArrayList<String>();
			fieldList.add("ts");
			fieldList.add("oper");
			ArrayList<String> valList = new ArrayList<String>();
			valList.add(ts);
			valList.add("remove");

			ArrayList<String> keyList = new ArrayList<String>();
			keyList.add("confid");
			keyList.add("eptable");
			keyList.add("type");
			keyList.add("tid");
            if (idx != null)
                keyList.add("idx");
			ArrayList<String> keyValList = new ArrayList<String>();
			keyValList.add(confid);
			keyValList.add(table);
			keyValList.add(type);
			keyValList.add(tid);
            if (idx != null)
                keyValList.add(idx);
			success = db.UpdateItem("userprofile", fieldList, valList, keyList, keyValList);					/* anything marked with oper = remove should be deleted on server */
		} else {
			success = false;
		}

		return success;
	}
	
	/**
	 * idx '0' is the slot used by single-value rows.
	 */
	public boolean Remove(Context context, String table, String type, String tid) {
		return Remove(context, table, type, tid, "0");
	}
	
	/**
	 * Fills itemList with the current confid's rows whose ts is at or after the saved local
	 * cursor. Rows with perm 'priv' are left out, and so are 'schedule' rows unless schedule sync
	 * is on. The returned count is what Login, Sync and BuildOutputXml use to index itemList.
	 */
	public int GetUserProfileItems(Context context) {
		String lastTS = GetLastLocalTs(context);
		String confid = ApplicationData.GetCurrentConfid(null);

		String query = "SELECT * FROM userprofile WHERE ts >= '";
	            query += lastTS;
			   query += "' AND confid='";
			   query += confid;
			   query += "' AND perm != 'priv'";
		if (!bEnableUserProfileScheduleSync)
		query += " AND type != 'schedule'";

		return db.GetItemList(query, "ts", 0, itemList.size(), itemList);
	}

	/**
	 * val is spliced in as a number and added in SQL: with '1', a stored 4 becomes 5. ts is
	 * restamped so the change is uploaded. This overload matches every idx and any oper for the
	 * tid.
	 */
	public boolean Increment(Context context, String table, String type, String tid, String val) {
		String confid = ApplicationData.GetCurrentConfid(null);
		String sql = "UPDATE userprofile SET val = val + ";
		sql += val;
			sql += ", ts = '";
		sql += String.valueOf(EPTime.GetTimeSec(context, EPTime.LOC_UTC));
		sql += "' WHERE eptable='";
		sql += table;
		sql += "' AND type='";
		sql += type;
		sql += "' AND tid='";
			sql += tid;
		sql += "' AND confid='";
		sql += confid;
		sql += "'";
		return db.Execute(sql);
	}
	
	/**
	 * Same increment limited to one idx.
	 */
	public boolean Increment(Context context, String table, String type, String tid, String idx, String val) {
		String confid = ApplicationData.GetCurrentConfid(null);
		String sql = "UPDATE userprofile SET val = val + ";
		sql += val;
			sql += ", ts = '";
		sql += String.valueOf(EPTime.GetTimeSec(context, EPTime.LOC_UTC));
		sql += "' WHERE eptable='";
		sql += table;
		sql += "' AND type='";
		sql += type;
		sql += "' AND tid='";
		sql += tid;
			sql += "' AND idx='";
			sql += idx;
			sql += "' AND confid='";
			sql += confid;
		sql += "'";
		return db.Execute(sql);
	}

	/**
	 * Searches stored rows of this type across all tables.
	 */
	public int FindItemsByType(String type, ArrayList<String> itemList) {
		String query = "SELECT tid FROM userprofile WHERE type='";
            query += type;
    	    query += "' AND confid='";
    	    query += ApplicationData.GetCurrentConfid(null);
			query += "' AND oper='store'";

		if (db.GetList(query, itemList))
			return itemList.size();
		else
			return 0;
	}


	/**
	 * Returns four lists when idxList is given, otherwise three. likes and notes hold the type
	 * name for tids that have such rows and are NULL in the result otherwise; indexes is the
	 * comma-joined list of distinct note idx values.
	 */
	public int GetLikesAndNotes(String table, ArrayList<String> itemList, ArrayList<String> likeList, ArrayList<String> noteList, ArrayList<String> idxList)  {
		/*
			SELECT tid, likes, notes, indexes			<- fields
			FROM(SELECT DISTINCT tid					<- this list contains all the tids that have at least one note or like
			FROM userprofile							<- from the user profile table
			WHERE confid='sqlite'						<- with a matching conf id
			AND eptable='forum'
			AND (type='note' OR type='like')
			AND oper='store' ) a
				LEFT JOIN(SELECT tid AS 'tid2', type AS 'likes'			<- Query for all likes and convert tid to tid2
				FROM userprofile
				WHERE type='like'
				AND eptable='forum'
				AND confid='sqlite'
				AND oper='store'
				GROUP BY tid2) b
			ON a.tid = b.tid2
				LEFT JOIN(SELECT tid AS 'tid3', type AS 'notes', GROUP_CONCAT(DISTINCT idx) as 'indexes'		<- Query for all notes and convert tid into tid3
				FROM userprofile
				WHERE type='note'
				AND eptable='forum'
				AND confid='sqlite'
				AND oper='store'
				GROUP BY tid3 ) c
			ON a.tid = c.tid3
		 */

		String query = "SELECT tid, likes, notes, indexes";
		query += " FROM(SELECT DISTINCT tid";
		query += " FROM userprofile";
		query += " WHERE confid='" + ApplicationData.GetCurrentConfid(null) + "'";

		query += " AND eptable='" + table + "'";
		query += " AND (type='note' OR type='like')";
		query += "AND oper='store' ) a LEFT JOIN(SELECT tid AS 'tid2', type AS 'likes'";

		query += " FROM userprofile";
		query += " WHERE type='like'";
		query += " AND eptable='" + table + "'";
		query += " AND confid='" + ApplicationData.GetCurrentConfid(null) + "'";
		query += " AND oper='store'";
		query += " GROUP BY tid2) b";
		query += " ON a.tid = b.tid2";
		query += " LEFT JOIN(SELECT tid AS 'tid3', type AS 'notes', GROUP_CONCAT(DISTINCT idx) as 'indexes'";
		query += " FROM userprofile";
		query += " WHERE type='note'";

		query += " AND eptable='" + table + "'";
		query += " AND confid='" + ApplicationData.GetCurrentConfid(null) + "'";
		query += " AND oper='store'";
		query += " GROUP BY tid3 ) c ON a.tid = c.tid3 ";

		if (ApplicationData.EP_DEBUG) Log.i("UserProfile", "Query: " + query);

		if (idxList != null) {
			return db.GetFourLists(query, itemList, likeList, noteList, idxList);
		} else {
			return db.GetThreeLists(query, itemList, likeList, noteList);
		}
	}

	/**
	 * paramToFind is spliced in as the selected column, such as 'idx' or 'val'.
	 */
	public int FindItemsByTableTypeAndId(String table, String type, String tid, String paramToFind, ArrayList<String> itemList) {
		String query = "SELECT ";
            query += paramToFind;
            query += " FROM userprofile WHERE eptable='";
            query += table;
            query += "' AND type='";
            query += type;
            query += "' AND tid='";
            query += tid;
    	    query += "' AND confid='";
    	    query += ApplicationData.GetCurrentConfid(null);
			query += "' AND oper='store'";

		if (db.GetList(query, itemList))
			return itemList.size();
		else
			return 0;
	}

	/**
	 * Any type; one entry per stored row with this table and tid.
	 */
	public int FindItemsByTableAndId(String table, String tid, ArrayList<String> itemList) {
		String query = "SELECT tid FROM userprofile WHERE eptable='";
            query += table;
			query += "' AND tid='";
            query += tid;
    	    query += "' AND confid='";
    	    query += ApplicationData.GetCurrentConfid(null);
			query += "' AND oper='store'";

		if (db.GetList(query, itemList))
			return itemList.size();
		else
			return 0;
	}

	/**
	 * Three per-confid cursors live in settings. ts is the server's last timestamp for the normal
	 * queue, ts_disc the same for the disc queue, and tslocal the local upload cursor. A missing
	 * or empty setting reads as '0', so the first sync sends every eligible row.
	 */
	public String GetLastTs(Context context) {
		String confid = ApplicationData.GetCurrentConfid(null);
		String val = ApplicationData.GetSettingString("urn:norbera:" + confid + ":userprofile:ts:val", context);
		if (val == null || val.length() == 0)
			val = "0";

		return val;
	}

	public String GetLastTsDisc(Context context) {
		String confid = ApplicationData.GetCurrentConfid(null);
		String val = ApplicationData.GetSettingString("urn:norbera:" + confid + ":userprofile:ts_disc:val", context);
		if (val == null || val.length() == 0)
			val = "0";

		return val;
	}

	public String GetLastLocalTs(Context context) {
		String confid = ApplicationData.GetCurrentConfid(context);
		String val = ApplicationData.GetSettingString("urn:norbera:" + confid + ":userprofile:tslocal:val", context);
        if (val == null || val.length() == 0)
			val = "0";

		return val;
	}

	/**
	 * The setters are called only by the reply handler after a successful parse.
	 */
	public void SetLastTs(Context context, String ts) {
		String confid = ApplicationData.GetCurrentConfid(context);
		ApplicationData.SetSettingString("urn:norbera:" + confid + ":userprofile:ts:val", ts, context);
	}

	public void SetLastTsDisc(Context context, String ts) {
		String confid = ApplicationData.GetCurrentConfid(context);
		ApplicationData.SetSettingString("urn:norbera:" + confid + ":userprofile:ts_disc:val", ts, context);
	}

	public void SetLastLocalTs(Context context, String ts) {
		String confid = ApplicationData.GetCurrentConfid(context);
		ApplicationData.SetSettingString("urn:norbera:" + confid + ":userprofile:tslocal:val", ts, context);
	}
	
	/**
	 * Moves every row stamped exactly ts back by one, across all tables and confids; CAST makes
	 * the subtraction numeric. Example: if the last uploaded row had ts 500, rows at 500 become
	 * 499, so the next GetUserProfileItems (ts >= 500) skips them while rows written later at 500
	 * or after are still sent.
	 */
	public boolean SetLastTimeStampBack(String ts) {
		boolean bVal = false;
		String sql = "UPDATE userprofile SET ts=";
	            sql += "CAST(ts as integer)-1";
		sql += " WHERE ts = '";
		sql += ts;
		sql += "'";
	
		if (db.Execute(sql)) {
			bVal = true;
            } else {
    		if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "Failed: " + sql);
    		bVal = false;
    	}
		return bVal;
	}
	/**
	 * Writes the upload to userprofile.xml in the app's files directory and returns it as a
	 * string, or '' when the file cannot be created. The header carries confid, queue, the current
	 * UTC second, the server cursor for that queue and the poll rate.
	 */
	public String BuildOutputXml(Context context, int numItems, String queue) {

		String data = "";

		UserProfileXml userProfileXml = new UserProfileXml("/data/data/" + packageName + "/files/userprofile.xml");

		if (userProfileXml.Create()) {

			String curTS = String.valueOf(EPTime.GetTimeSec(context, EPTime.LOC_UTC));
			String lastTs;
			// Each queue has its own server cursor, so each asks for changes since its own last
			// reply.
			if (queue.equals(PERM_DISC))
				lastTs = GetLastTsDisc(context);
			else
				lastTs = GetLastTs(context);
			userProfileXml.SetHeader(ApplicationData.GetCurrentConfid(context), queue, curTS, lastTs, String.valueOf(serverQueryRate));

			// numItems must not exceed the entries GetUserProfileItems filled in itemList.
			for (int i = 0; i < numItems; i++) {
				UserProfileItem userProfileItem;
				userProfileItem = (UserProfileItem) itemList.get(i);

				userProfileXml.AddItem(userProfileItem.GetUser(), userProfileItem.GetPerm(), userProfileItem.GetTable(),
						userProfileItem.GetType(), userProfileItem.GetTid(), userProfileItem.GetIdx(),
						userProfileItem.GetTS(), userProfileItem.GetOper(), userProfileItem.GetVal());
			}
			data = userProfileXml.GetXmlAsString();
			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", "UserProfile Data: " + data);
		} else {
			if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "Unable to create UserProfileXml");
		}

		return data;
	}
	
	/**
	 * Returns true once the POST has started; the reply arrives later through HttpPostFileReceived
	 * or the error callbacks on this object. '?webapi=true' is appended to the EP_USERPROFILE_URL
	 * define, with a 10 s timeout and form fields action, confid, username, password and, when
	 * non-empty, token.
	 */
	public boolean PostXmlData(Context context, String data, String action, String token) {
		String urlstring = ApplicationData.GetDefine(context, "EP_USERPROFILE_URL");
		// Point a local test server at the emulator's host address
		urlstring = urlstring.replace("http://localhost:8888/", "http://10.0.2.2:8888/");

        if (urlstring == null || urlstring.equals("")) {
        	if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "Invalid UserProfile URL");
        } else {
        	urlstring += "?webapi=true";

        	String username = ApplicationData.GetUsername(context, "urn:norbera:udent:userprofile");
        	String password = ApplicationData.GetPassword(context, "urn:norbera:udent:userprofile");

        	userProfilePostUpload = new HttpPostFileUpload(urlstring, "urn:norbera:udent:userprofile", data, "userprofile", this);
        	userProfilePostUpload.SetTimeout(10000);							// 10 seconds
        	ArrayList<String> ids = new ArrayList<String>();
        	ids.add("action");
    			ids.add("confid");
        	ids.add("username");
        	ids.add("password");
        	// The token id and value are added under the same test, so ids and vals stay aligned
        	// by index.
        	if (token != null && token.length() > 0)
        		ids.add("token");

        	ArrayList<String> vals = new ArrayList<String>();
        	vals.add(action);
        	vals.add(ApplicationData.GetCurrentConfid(null));
        	vals.add(username);
        	vals.add(password);
        	if (token != null && token.length() > 0)
        		vals.add(token);

        	if (userProfilePostUpload.Request(context, urlstring, ids, vals)) {
        		return true;
        	} else {
        		if (ApplicationData.EP_DEBUG) Log.i("UserProfile", "Unable to update UserProfile");
        	}
		}

		return false;
	}
	
	public boolean Login(Activity activity) {
		return Login(activity, null);
	}

	/**
	 * Unlike Sync, this needs neither a logged-in status nor bSync. It always uses the normal
	 * queue and action 'login', and remembers the last queued row's ts for the reply handler to
	 * save.
	 */
	public boolean Login(Activity activity, String token) {
		boolean bSuccess = false;
		String data;
		
		if (ApplicationData.GetDefine(activity, "EP_USERPROFILE_ENABLED").equals("true")) {

            int numItems = GetUserProfileItems(activity);
            if (numItems > 0) {
                UserProfileItem userProfileItem = (UserProfileItem) itemList.get(numItems - 1);
                lastLocalTs = userProfileItem.GetTS();
            }
			
			queue = PERM_NORMAL;

			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", "Login: " + numItems + " items");
			data = BuildOutputXml(activity, numItems, queue);
			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", "Login UserProfile Sent: " + data);
			bSuccess = PostXmlData(activity, data, "login", token);
		}
		
		return bSuccess;
	}	

	/**
	 * Needs the login row to read 'loggedin', EP_USERPROFILE_ENABLED to be 'true', and bSync. With
	 * no new rows, numItems is 0 and lastLocalTs keeps its previous value, so a header-only upload
	 * still fetches server changes.
	 */
	public boolean Sync(Context context, String queue1) {
		boolean bSuccess = false;
		String data;

		if (IsLoggedIn(context) && ApplicationData.GetDefine(context, "EP_USERPROFILE_ENABLED").equals("true") && bSync) {

            int numItems = GetUserProfileItems(context);
            // Stored in the field so TimerUpdate can alternate queues and the reply handler can
            // fall back to it.
            queue = queue1;
            if (numItems > 0) {
                UserProfileItem userProfileItem = (UserProfileItem) itemList.get(numItems - 1);
                lastLocalTs = userProfileItem.GetTS();
            }

			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", "Sync: " + numItems + " items");
			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", "Queue: " + queue1);

			data = BuildOutputXml(context, numItems, queue);
			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", "Sync UserProfile Sent: " + data);
			bSuccess = PostXmlData(context, data, "sync", null);
		}
		
		return bSuccess;
	}	

	public String GetPermToOld() { return PERM_TO_OLD; }
	public String GetPermFromNew() { return PERM_FROM_NEW; }

	/**
	 * Reads the stored row with empty table, type 'test', tid 'execute' and idx 0, and returns its
	 * tid, or '' when no such row exists.
	 */
	public String GetTestURN() {
		String urn = "";
		
		UserProfileItem item = GetItem("", "test", "execute");
		if (item != null)
			urn = item.GetTid();
		
		return urn;
	}
	
	/**
	 * These write a pub row with empty table, type 'test', tid 'state' and idx 0, so the state
	 * goes out with the next upload.
	 */
	public void SetTestStateVisible(Context context) {
		AddWithPerm(context, "pub", "", "test", "state", "0", "store", "VISIBLE");
	}

	public void SetTestStateSuccess(Context context) {
		AddWithPerm(context, "pub", "", "test", "state", "0", "store", "SUCCESS");
	}
	public void SetTestStateFailure(Context context) {
		AddWithPerm(context, "pub", "", "test", "state", "0", "store", "FAILURE");
	}
	
	/**
	 * Counts user rows for this userid under GetCurrentConfid, while AddUserState writes under the
	 * EP_PROJECT_NAME define.
	 */
	boolean UserExists(String user) {
		String confid = ApplicationData.GetCurrentConfid(null);
		
		String query = "SELECT count(*) FROM user WHERE userid ='";
	            query += user;
	    	    query += "' AND confid = '";
	            query += confid;
	            query += "'";
	                    
	    int numItems = db.GetNumItems(query);
	    return numItems > 0 ? true : false;
	}
	
	/**
	 * Matches one comment by its full key. Integer.valueOf throws NumberFormatException if
	 * GetValue returns something that is not a number.
	 */
	public boolean CommentExists(Context context, String user, String table, String tid, String ts1) {
		String confid = ApplicationData.GetDefine(context, "EP_PROJECT_NAME");
		
		String query = "SELECT count(*) FROM messaging WHERE userid ='";
	            query += user;
			query += "' AND confid='";
	            query += confid;
	    	    query += "' AND eptable='";
	    	    query += table;
	    	    query += "' AND tid='";
	    	    query += tid;
	    	    query += "' AND ts='";
	    	    query += ts1;
	            query += "'";
	     String temp = db.GetValue(query);
	    int numItems = Integer.valueOf(temp);
		return numItems > 0 ? true : false;
    }
	
	/**
	 * The update path sets only state on the row matched by confid and userid; the lists are
	 * passed in set-then-key roles. The insert path creates the row with empty first, last, image
	 * and name plus the given state.
	 */
	public boolean AddUserState(Context context, String userid, String state) {
		boolean success;

			String confid = ApplicationData.GetDefine(context, "EP_PROJECT_NAME");

			if (UserExists(userid)) {
            ArrayList<String> fieldList = new ArrayList<String>();
			fieldList.add("confid");
			fieldList.add("userid");

            ArrayList<String> valList = new ArrayList<String>();
			valList.add(confid);
			valList.add(userid);

			ArrayList<String> keyList = new ArrayList<String>();
			keyList.add("state");

			ArrayList<String> keyValList = new ArrayList<String>();
			keyValList.add(state);

			success = db.UpdateItem("user", keyList, keyValList, fieldList, valList);
		} else {
            ArrayList<String> fieldList = new ArrayList<String>();
			fieldList.add("confid");
			fieldList.add("userid");

			fieldList.add("first");
			fieldList.add("last");
			fieldList.add("image");
			fieldList.add("name");

			ArrayList<String> valList = new ArrayList<String>();
			valList.add(confid);
			valList.add(userid);
			valList.add("");
			valList.add("");
			valList.add("");
			valList.add("");

            ArrayList<String> keyList = new ArrayList<String>();
			keyList.add("state");

            ArrayList<String> keyValList = new ArrayList<String>();
			keyValList.add(state);

			success = db.InsertItem("user", fieldList, valList, keyList, keyValList);
		}
	    
		return success;
	}
	
	/**
	 * Same upsert for the image column. The insert gives all seven user columns in one list pair,
	 * with empty names and state.
	 */
	public boolean AddUserPhoto(String userid, String photo) {
		boolean success;
				
		String confid = ApplicationData.GetCurrentConfid(null);

		if (UserExists(userid)) {
            ArrayList<String> fieldList = new ArrayList<String>();
			fieldList.add("confid");
			fieldList.add("userid");

            ArrayList<String> valList = new ArrayList<String>();
			valList.add(confid);
			valList.add(userid);

			ArrayList<String> keyList = new ArrayList<String>();
			keyList.add("image");

			ArrayList<String> keyValList = new ArrayList<String>();
			keyValList.add(photo);

			success = db.UpdateItem("user", keyList, keyValList, fieldList, valList);
		} else {
            ArrayList<String> keyList = new ArrayList<String>();
            keyList.add("confid");
            keyList.add("userid");
            keyList.add("first");
            keyList.add("last");

			keyList.add("image");
			keyList.add("name");
			keyList.add("state");

            ArrayList<String> keyValList = new ArrayList<String>();
            keyValList.add(confid);
            keyValList.add(userid);
            keyValList.add("");
			keyValList.add("");

			keyValList.add(photo);
			keyValList.add("");
			keyValList.add("");

			success = db.InsertItem("user", keyList, keyValList);
		}
	    
		return success;
	}
	
	/**
	 * Handles one server reply. Credentials in the reply replace the stored ones, and connData is
	 * parsed as the XML body. A server error notifies failure and returns before the timer restart
	 * at the end. Otherwise the user id is refreshed, items are merged, handlers hear of each item
	 * and of success, the cursors advance and the timer restarts at the clamped rate.
	 */
	protected void ProcessUserProfileXmlResponse(Context context, Map<String, List<String>> valMap) {

		int numItems = 0;
		String confid = ApplicationData.GetCurrentConfid(null);
		// Start time for the debug timing log; this local shadows the ts field.
		long ts = System.currentTimeMillis();
      if (valMap.containsKey("EPConnectUsername") && valMap.containsKey("EPConnectPassword")) {
			String user = valMap.get("EPConnectUsername").get(0);
			String pass = valMap.get("EPConnectPassword").get(0);

			ApplicationData.SetUsername(context, "urn:norbera:udent:userprofile", user);
			ApplicationData.SetPassword(context, "urn:norbera:udent:userprofile", pass);
		}

        InputStream is = null;
        String sVal = "";
        try {
				sVal = valMap.get("connData").get(0);
				is = new ByteArrayInputStream ( sVal.getBytes("UTF-8") );
        }
			catch (UnsupportedEncodingException e){
				if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "UnsupportedEncodingException: " + e.getLocalizedMessage());
        }

		String path = ApplicationData.GetLocalPath("userprofile.xml", ApplicationData.GetCurrentConfid(null));
		UserProfileXml userProfileXml = new UserProfileXml(path);
		// When parsing fails, only a debug log is written and no handler is notified, but the
		// timer is still restarted below.
		if (userProfileXml.parseXmlFileValid(is)) {
			// Process any errors
			if (!userProfileXml.GetErr().equals("false")) {
				// Any error text other than 'false' counts as an error; text that is not a number
				// keeps 1035.
				int uperror = 1035;
				try {
					uperror = Integer.parseInt(userProfileXml.GetErr().trim());
				} catch (NumberFormatException e) {
					if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "Unable to parse error code: " + e.getLocalizedMessage());
				}
				NotifyUserProfileSyncFailure(context, uperror, userProfileXml.GetLog());
				return;
			}

			// Queue the server answered for
			String respQueue = userProfileXml.GetQueue();

			// Store the user id if it is new or has changed
			UserProfile userProfile = ApplicationData.GetUserProfile(context);
				// The user named by the reply becomes myid and is stored as a system row, so the
				// next construction loads it.
				if (myid.length() == 0 || !(myid.equals(userProfileXml.GetUser()))) {
				myid = userProfileXml.GetUser();
				userProfile.AddWithPerm(context, PERM_SYSTEM, "user", "id", "","0", "store", myid);
			}
			
			if (ApplicationData.EP_DEBUG) Log.i("UserProfile", "Log: " + userProfileXml.GetLog());
			
			numItems = userProfileXml.GetNumSubItems(0);

    	UserProfileItem userProfileItem;
    	if (numItems > 0) {

    			// The scratch table is rebuilt for each reply. The DROP's result is ignored, so a
    			// missing table on first use does not stop the merge.
    			db.Execute("DROP TABLE userprofile_cache");

    			String sql = "";
    			sql += "CREATE TABLE userprofile_cache (";
    			sql +=  "confid   varchar(20)  NOT NULL,";
    			sql +=  "user     varchar(20)  NOT NULL,";
    			sql +=  "perm     varchar(5)   NOT NULL,";
    			sql +=  "eptable  varchar(10)  NOT NULL,";
    			sql +=  "type     varchar(10)  NOT NULL,";
    			sql +=  "tid      varchar(20)  NOT NULL,";
    			sql +=  "idx      varchar(10)  NOT NULL DEFAULT 0,";
    			sql +=  "ts       varchar(10)  NOT NULL,";
    			sql +=  "oper     varchar(10)  NOT NULL,";
    			sql +=  "val      text         NOT NULL,";
    			sql +=  "PRIMARY KEY (confid, user, eptable, type, tid, idx)";
    			sql +=  ");";

    			db.Execute(sql);

    			// The inserts into the scratch table run inside one transaction.
    			sql = "BEGIN;";
    			db.Execute(sql);

    			for (int i = 0; i < numItems; i++) {
    				userProfileItem = userProfileXml.GetItem(i);
    				if (userProfileItem != null) {
    					if (!bEnableUserProfileScheduleSync && userProfileItem.GetType().equals("schedule")) {
    						continue;
    					}

    							// Server items get the local confid before insert, so the merge
    							// queries can join them with local rows.
    							userProfileItem.SetConfid(confid);
    							db.InsertItem("userprofile_cache", userProfileItem);
    				}
    			}
    			sql = "COMMIT;";
    			db.Execute(sql);

    			// For server rows that already exist locally, the local confid, user, table, type,
    			// tid and idx are kept, and perm, ts, oper and val come from the reply. Local rows
    			// with perm 'disc' are not overwritten. The join does not compare user, so one
    			// server row updates every local row sharing the other key columns.
    			sql = "REPLACE INTO userprofile (confid,user,perm,eptable,type,tid,idx,ts,oper,val) SELECT a.confid, a.user, b.perm, a.eptable, a.type, a.tid, a.idx, b.ts, b.oper, b.val FROM userprofile a INNER JOIN userprofile_cache b ON a.confid=b.confid AND a.eptable=b.eptable AND a.type=b.type AND a.tid=b.tid AND a.idx=b.idx WHERE a.perm!='disc'";
    			db.Execute(sql);

    			// Server rows with no local match are inserted with an empty user, again skipping
    			// perm 'disc'.
    			sql = "INSERT INTO userprofile SELECT a.confid, '', a.perm, a.eptable, a.type, a.tid, a.idx, a.ts, a.oper, a.val FROM userprofile_cache a LEFT JOIN userprofile b ON a.confid=b.confid AND a.eptable=b.eptable AND a.type=b.type AND a.tid=b.tid AND a.idx=b.idx WHERE b.eptable is NULL AND a.perm != 'disc';";
    			db.Execute(sql);

    			//query from cached records
    			sql = "INSERT INTO messaging SELECT a.confid, a.user, a.eptable, a.tid, a.idx, a.val FROM userprofile_cache a LEFT JOIN messaging b ON a.confid=b.confid AND a.user=b.userid AND a.eptable=b.eptable AND a.tid=b.tid AND a.idx=b.ts WHERE b.eptable is NULL AND a.type = 'comment' AND a.perm = 'disc' AND a.oper = 'store';";
    			db.Execute(sql);

    			//delete records from messaging as marked by removed in userprofile cache rows...
    			ArrayList<Map<String, String>> deleteMap = new ArrayList<Map<String, String>>();
    			// Finds removed 'disc' comments, which are then deleted from messaging in one
    			// transaction by confid, userid, table, tid and ts (from idx). The LEFT JOIN does
    			// not filter, so a delete is issued even for a comment that is not present.
    			sql = "SELECT a.confid, a.user, a.eptable, a.tid, a.idx FROM userprofile_cache a LEFT JOIN messaging b ON a.confid=b.confid AND a.user=b.userid AND a.eptable=b.eptable AND a.tid=b.tid AND a.idx=b.ts WHERE a.type = 'comment' AND a.perm = 'disc' AND a.oper = 'remove';";
    			if (db.GetItemList(sql, deleteMap) > 0) {

    				if ( deleteMap.size() > 0 ) {
    					sql = "BEGIN;";
    					db.Execute(sql);

    					for ( int i = 0; i < deleteMap.size(); i++ ) {
    						ArrayList<String> keyList = new ArrayList<String>(Arrays.asList("confid", "userid", "eptable", "tid", "ts"));
    						ArrayList<String> keyValList = new ArrayList<String>(Arrays.asList(deleteMap.get(i).get("confid"), deleteMap.get(i).get("user"),
    								deleteMap.get(i).get("eptable"), deleteMap.get(i).get("tid"), deleteMap.get(i).get("idx")));

    						db.DeleteItem("messaging", keyList, keyValList);
    					}

    					sql = "COMMIT;";
    					db.Execute(sql);
    				}
    			}

    			// Creates user rows for profile/name items whose user has no row yet, with the
    			// item's val as name and the other columns empty.
    			sql = "INSERT INTO user SELECT a.confid, a.user, '', '', '', a.val, '' FROM userprofile_cache a LEFT JOIN user b ON a.confid=b.confid AND a.user=b.userid WHERE b.userid is NULL AND a.eptable='user' AND a.type='profile' AND a.tid='name';";
    			db.Execute(sql);

    			// This and the next two updates copy stored profile values (name, photo, state)
    			// into the user rows of users named in this reply, limited to the current confid.
    			sql = "UPDATE user SET name= (SELECT val FROM userprofile_cache a WHERE a.eptable='user' AND a.type='profile' AND a.tid='name' AND a.oper = 'store' AND user.userid=a.user) WHERE confid='" + confid + "' AND user.userid IN (SELECT a.user FROM userprofile_cache a WHERE a.eptable='user' AND a.type='profile' AND a.tid='name' AND a.oper = 'store' AND user.userid=a.user);";
    			db.Execute(sql);

    			sql = "UPDATE user SET image= (SELECT val FROM userprofile_cache a WHERE a.eptable='user' AND a.type='profile' AND a.tid='photo' AND a.oper = 'store' AND user.userid=a.user) WHERE confid='" + confid + "' AND user.userid IN (SELECT a.user FROM userprofile_cache a WHERE a.eptable='user' AND a.type='profile' AND a.tid='photo' AND a.oper = 'store' AND user.userid=a.user);";
    			db.Execute(sql);

    			sql = "UPDATE user SET state= (SELECT val FROM userprofile_cache a WHERE a.eptable='user' AND a.type='profile' AND a.tid='state' AND a.oper = 'store' AND user.userid=a.user) WHERE confid='" + confid + "' AND user.userid IN (SELECT a.user FROM userprofile_cache a WHERE a.eptable='user' AND a.type='profile' AND a.tid='state' AND a.oper = 'store' AND user.userid=a.user);";
    			db.Execute(sql);

    			// UPDATE USER TABLE TO REMOVE USER DATA
    			sql = "UPDATE user SET name='' WHERE confid='" + confid + "' AND user.userid IN (SELECT a.user FROM userprofile_cache a WHERE a.eptable='user' AND a.type='profile' AND a.tid='name' AND a.oper = 'remove' AND user.userid=a.user);";
    			db.Execute(sql);

    			// Removed name and photo items blank those columns; removed state items leave
    			// state unchanged.
    			sql = "UPDATE user SET image='' WHERE confid='" + confid + "' AND user.userid IN (SELECT a.user FROM userprofile_cache a WHERE a.eptable='user' AND a.type='profile' AND a.tid='photo' AND a.oper = 'remove' AND user.userid=a.user);";
    			db.Execute(sql);
    	}

			// Handlers see every parsed item, including schedule items the merge skipped and disc
			// items.
			for (int i = 0; i < numItems; i++) {
				userProfileItem = userProfileXml.GetItem(i);
				if (userProfileItem != null) {
					NotifyUserProfileSyncUpdate(context, userProfileItem);
				}
			}

			// Advances the server cursor of the queue the reply names; a reply naming neither
			// queue updates the cursor of the queue that was sent. Example: a reply for 'disc'
			// writes ts_disc and leaves ts unchanged.
			if ( respQueue.equals(PERM_NORMAL) ) {
                SetLastTs(context, userProfileXml.GetLastTS());
            } else if (respQueue.equals(PERM_DISC) ) {
                SetLastTsDisc(context, userProfileXml.GetLastTS());
			} else {
						// Fall back to the queue that was sent
						if (queue.equals(PERM_DISC)) {
							SetLastTsDisc(context, userProfileXml.GetLastTS());
						} else {
							SetLastTs(context, userProfileXml.GetLastTS());
						}
			}
			// The local cursor is saved only now, after a successful parse, and an empty value is
			// saved as '0'.
			if ( lastLocalTs.length() == 0 ) { lastLocalTs = "0"; }
			SetLastLocalTs(context, lastLocalTs);

			SetLastTimeStampBack( lastLocalTs );		// Set the last query back one so that we know we get the last item

            try {
			    // The rate is in seconds. An unparsable value becomes 60, and the clamp maps 5 to
			    // 20 and 3600 to 1000, giving timer delays of 20000 and 1000000 ms.
			    serverQueryRate = Integer.parseInt(userProfileXml.GetRate());
            } catch (NumberFormatException NPE) {
                serverQueryRate = 60;
            }

			// Sanity Check on rate. This is needed to protect device from polling to frequently if server not set properly
			if (serverQueryRate > 1000)			// 16+ minutes
				serverQueryRate = 1000;
			else if (serverQueryRate < 20)		// 20 secs
				serverQueryRate = 20;
			
			NotifyUserProfileSyncSuccess(context);

	} else {
		if (ApplicationData.EP_DEBUG) Log.i("UserProfile", "UserProfileXml Empty");
	}
		// Reached on both the parsed and unparsed paths; the server-error path returned earlier.
		TimerStart(serverQueryRate * 1000);

		if (ApplicationData.EP_DEBUG) Log.i("UserProfile", "Processing UserProfileXml (new): " + numItems + ": " + (System.currentTimeMillis() - ts) + "ms");
		if (ApplicationData.EP_DEBUG) Log.i("UserProfile", "Checking DB Messaing Cnt: " + db.GetValue("SELECT count(*) FROM messaging") );
		if (ApplicationData.EP_DEBUG) Log.i("UserProfile", "Checking DB UserProfile Cnt: " + db.GetValue("SELECT count(*) FROM userprofile") );
		if (ApplicationData.EP_DEBUG) Log.i("UserProfile", "Checking DB User Cnt: " + db.GetValue("SELECT count(*) FROM user") );
	}

	/**
	 * Writes one row per id through a fresh scratch table. ids, ts and opers are read at the same
	 * index, so ts and opers need at least ids.length entries, and each id is also stored as val.
	 * Existing rows take perm, ts, oper and val from the scratch row; new ones are inserted with
	 * an empty user, and INSERT OR IGNORE skips collisions. Failures are only logged, and the
	 * method always returns true.
	 */
	public boolean MergeItems(String user, String perm, String table, String type, String[] ids, String idx, String[] ts, String[] opers) {
		String confid = ApplicationData.GetCurrentConfid(null);

			db.Execute("DROP TABLE userprofile_cache2");

			String sql = "CREATE TABLE userprofile_cache2 (";
			sql +=  "confid   varchar(20)  NOT NULL,";
			sql +=  "user     varchar(20)  NOT NULL,";
			sql +=  "perm     varchar(5)   NOT NULL,";
			sql +=  "eptable  varchar(10)  NOT NULL,";
			sql +=  "type     varchar(10)  NOT NULL,";
			sql +=  "tid      varchar(20)  NOT NULL,";
			sql +=  "idx      varchar(10)  NOT NULL DEFAULT 0,";
			sql +=  "ts       varchar(10)  NOT NULL,";
			sql +=  "oper     varchar(10)  NOT NULL,";
			sql +=  "val      text         NOT NULL,";
			sql +=  "PRIMARY KEY (confid, user, eptable, type, tid, idx)";
			sql +=  ");";

			if (db.Execute(sql) == false) {
				Log.e("UserProfile", "Unable to execute request: " + sql);
			}
			
			sql = "BEGIN;";
			if (db.Execute(sql) == false) {
				Log.e("UserProfile", "Unable to execute request: " + sql);
			}
			
			for (int i = 0; i < ids.length; i++) {		// save cache items
				sql = "INSERT INTO userprofile_cache2  ";
				sql += "VALUES('";				
				sql += confid;
				sql += "','";
				sql += user;
				sql += "','";
				sql += perm;
				sql += "','";
				sql += table;
				sql += "','";
				sql += type;
				sql += "','";
				sql += ids[i];
				sql += "','";
				sql += idx;
				sql += "','";
				sql += ts[i];
				sql += "','";
				sql += opers[i];
				sql += "','";
				sql += ids[i];
				sql += "');";
				
				db.Execute(sql);
			}
			
			sql = "COMMIT;";
			if (db.Execute(sql) == false) {
				Log.e("UserProfile", "Unable to execute request: " + sql);
			}
			
			sql = "REPLACE INTO userprofile (confid,user,perm,eptable,type,tid,idx,ts,oper,val) SELECT a.confid, a.user, b.perm, a.eptable, a.type, a.tid, a.idx, b.ts, b.oper, b.val FROM userprofile a INNER JOIN userprofile_cache2 b ON a.confid=b.confid AND a.eptable=b.eptable AND a.type=b.type AND a.tid=b.tid AND a.idx=b.idx";
			if (db.Execute(sql) == false) {
				Log.e("UserProfile", "Unable to execute request: " + sql);
			}
			sql = "INSERT OR IGNORE INTO userprofile SELECT a.confid, '', a.perm, a.eptable, a.type, a.tid, a.idx, a.ts, a.oper, a.val FROM userprofile_cache2 a LEFT JOIN userprofile b ON a.confid=b.confid AND a.eptable=b.eptable AND a.type=b.type AND a.tid=b.tid AND a.idx=b.idx;";
			if (db.Execute(sql) == false) {
				Log.e("UserProfile", "Unable to execute request: " + sql);
			}

			return true;
	}
	
	/**
	 * HttpPostFileUpload calls this with the reply fields; the XML body is under connData.
	 */
	@Override
	public void HttpPostFileReceived(Context context, Map<String, List<String>> valMap) {
		
		// Process the downloaded XML file in the HTTP POST
		ProcessUserProfileXmlResponse(context, valMap);

	}

	
	/**
	 * Reported as 1035 whatever responseCode is, and the poll timer is restarted so polling
	 * continues.
	 */
	@Override
	public void HttpPostFileReceivedError(Context context, int responseCode) {
		NotifyUserProfileSyncFailure(context, 1035, "File Receive Error");
		if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "HttpPostFileReceivedError");
		TimerStart(serverQueryRate * 1000);
	}

	@Override
	public void HttpPostFileSent() {
		if (ApplicationData.EP_DEBUG) Log.i("UserProfile", "HttpPostFileSent");
	}
		
	/**
	 * Also reported as 1035, but unlike the receive error this does not restart the timer.
	 */
	@Override
	public void HttpPostFileSentError(Context context, int responseCode) {
		if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "HttpPostFileSentError");
        NotifyUserProfileSyncFailure(context, 1035, "Invalid Server Response");
	}

	@Override
	public void HttpPostFileDisplayLogin(String login_identifier) {}

	@Override
	public void HttpPostFileUsernameCancel() {
	}
	
	public void HttpPostFileDisplayLogin(String login_identifier, String msg, String icon) {}

	@Override	  
	protected void onCancelled() {
		if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "Async task Cancelled");
	}

	/**
	 * Does no work and returns a fixed string; syncing runs through the Handler timer and the HTTP
	 * callbacks.
	 */
	@Override
	protected String doInBackground(URL... params) {
		if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "UserProfile running ...");
		
		return "Done ...";		
	}
	
	protected void onPostExecute(Context context, String result) {
		if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "UserProfile resetting timer");
		
		TimerUpdate(context);
	}

	@Override
	protected void onPreExecute() {
		if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "UserProfile about to run");
		
	}

	protected void onProgressUpdate(String... values) {
		if (ApplicationData.EP_DEBUG) Log.e("UserProfile", "Progress update");
	}

	/**
	 * Removes every pending run of the task before posting, so this Handler holds a single queued
	 * run, delayed by ms. A 20 s rate gives 20000.
	 */
	void TimerStart(int ms) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, ms);			// UI call
	}
	
	void TimerStop() {
		mHandler.removeCallbacks(mUpdateTimeTask);
	}
	
	/**
	 * Syncs only while the login row reads 'loggedin' and bSync is set. Each call picks the queue
	 * opposite to the last one sent: after 'normal' or an empty queue it syncs 'disc', and after
	 * 'disc' it syncs 'normal'.
	 */
	void TimerUpdate(Context context) {			// Timer
        UserProfileItem upItem = GetItem("system", "uplogin", "status");
        if (upItem != null && upItem.GetVal().equals("loggedin") && bSync) {
				// Alternate between the discoverable and the normal queue
				if (!queue.equals(PERM_DISC))
						Sync(context, PERM_DISC);	
				else
					Sync(context, PERM_NORMAL);	
			} 
	}	
	/**
	 * If a handler registers or unregisters during its callback, the size changes and a fresh
	 * iterator is taken from the head before the old one is advanced. Handlers earlier in the list
	 * are then called again for the same item.
	 */
	protected void NotifyUserProfileSyncUpdate(Context context, UserProfileItem item) {
		int     size = 0;
		
		UserProfileHandler curHandler;

		size = handlerList.size();
		Iterator<UserProfileHandler> itr = handlerList.iterator();
		while (itr.hasNext()) {
			curHandler = (UserProfileHandler) itr.next();
			curHandler.UserProfileUpdate(context, item);
			
			if (handlerList.size() != size) {
				itr = handlerList.iterator();
				size = handlerList.size();
			}
		}
	}
	/**
	 * Clears the stored error before notifying, using the same restart-on-change iteration.
	 */
	protected void NotifyUserProfileSyncSuccess(Context context) {
        lastErrCode = 0;
        lastErrMsg = "";
		int size = handlerList.size();
		Iterator<UserProfileHandler> itr = handlerList.iterator();
		while (itr.hasNext()) {
			UserProfileHandler curHandler = (UserProfileHandler) itr.next();
			curHandler.UserProfileSyncSuccess(context);
			
			if (handlerList.size() != size) {
				itr = handlerList.iterator();
				size = handlerList.size();
			}
		}
	}
	
	/**
	 * Records the error for GetLastErrCode and GetLastErrMsg before notifying.
	 */
	protected void NotifyUserProfileSyncFailure(Context context, int errCode, String errMsg) {
        lastErrCode = errCode;
        lastErrMsg = errMsg;
		
		int size = handlerList.size();
		Iterator<UserProfileHandler> itr = handlerList.iterator();
		while (itr.hasNext()) {
			UserProfileHandler curHandler = (UserProfileHandler) itr.next();
			curHandler.UserProfileSyncFailure(context, errCode, errMsg);
			
			if (handlerList.size() != size) {
				itr = handlerList.iterator();
				size = handlerList.size();
			}
		}
	}
	
	/**
	 * Rejects a handler already present by identity (==) and returns false. Otherwise it appends,
	 * so notifications follow registration order.
	 */
	public boolean Register(UserProfileHandler handler) {
		int num = handlerList.size();
		for (int i = 0; i < num; i++) {
			if (handlerList.get(i) == handler) {
				return false;
			}
		}
		handlerList.add(handler);
		
		return true;
	}
	
	/**
	 * Removes only the first identical entry; returns false when the handler is absent.
	 */
	public boolean UnRegister(UserProfileHandler handler) {
		int num = handlerList.size();
		for (int i = 0; i < num; i++) {
			if (handlerList.get(i) == handler) {
				handlerList.remove(i);
				return true;
			}
		}
		return false;		
	}
	
	/**
	 * Static flag read by Sync and TimerUpdate; it stays false until the first instance finishes
	 * construction.
	 */
	public static boolean bSync = false;
	public static void HaltSync() {
		bSync = false;
	}
	public static void ResumeSync() {
		bSync = true;
	}

	public static String GetTime(Context context) {
		return String.valueOf(EPTime.GetTimeSec(context, EPTime.LOC_UTC));
	}

	/**
	 * Example: with the clock at 500 and offset 2, this returns '502'.
	 */
	public static String GetTimeWithOffset(Context context, int offset) {
		return String.valueOf(EPTime.GetTimeSec(context, EPTime.LOC_UTC)+offset);
	}

	/**
	 * The own card lives at mcontact/mecard/0/0; rows come back as maps of ts and val.
	 */
	public int GetMyContactInfo(Context context, ArrayList<Map<String, String>> mapDataList) {
		mapDataList.clear();

		String confid = ApplicationData.GetCurrentConfid(context);
		String query = "SELECT ts, val FROM userprofile WHERE eptable = 'mcontact' AND type='mecard' AND tid='0' AND idx='0' ";

		query += " AND confid='";
		query += confid;
		query += "' AND oper='store' ";

		db.GetItemList(query, mapDataList);

		return mapDataList.size();
	}
	public boolean AddMyContactInfo(Context context, String mecard) {
		return AddWithPrivate(context, "mcontact", "mecard", "0", "0", mecard);
	}

	/**
	 * contactId is matched against idx, the per-contact time value assigned at conversion, not
	 * against tid, which holds the 'last:first' name.
	 */
	public int GetContact(Context context, String contactId, ArrayList<Map<String, String>> mapDataList) {
		mapDataList.clear();

		String confid = ApplicationData.GetCurrentConfid(context);
		String query = "SELECT ts, tid, idx, val FROM userprofile WHERE eptable = 'contact' AND type='mecard' AND idx='";
		query += contactId;
		query += "' AND confid='";
		query += confid;
		query += "' AND oper='store'";

		db.GetItemList(query, mapDataList);
		return mapDataList.size();
	}
	/**
	 * Ordered by tid; contacts written by ConvertContactsIfRequired therefore sort by last name.
	 */
	public int GetContacts(Context context, ArrayList<Map<String, String>> mapDataList) {
		mapDataList.clear();
		String confid = ApplicationData.GetCurrentConfid(context);
		String query = "SELECT ts, tid, idx, val FROM userprofile WHERE eptable = 'contact' AND type='mecard' ";

		query += " AND confid='";
		query += confid;
		query += "' AND oper='store' ORDER BY tid ASC";

		db.GetItemList(query, mapDataList);
		return mapDataList.size();
	}
	/**
	 * Reads 'scanned' rows from every table, newest first, as maps of eptable, tid, idx, ts and
	 * val.
	 */
	public int GetScannedHistory(Context context, ArrayList<Map<String, String>> scanMapList) {
		scanMapList.clear();
		String query = "SELECT eptable, tid, idx, ts, val FROM userprofile WHERE type = 'scanned";
		query += "' AND confid='";
		query += ApplicationData.GetCurrentConfid(context);
		query += "' AND oper='store' ORDER BY ts DESC";

		db.GetItemList(query, scanMapList);
		return scanMapList.size();
	}

}
