/*
 * Shows the user's history screen: items from six content tables (agenda, speakers, members,
 * exhibitors, mediaext, media), each as its own section of an expandable list, with empty tables
 * left out. On resume it builds parallel lists of table names and section titles, plus an id list
 * and a timestamp list per table. It then asks the user profile to fill those lists with "viewed"
 * entries, or with "like" or "note" entries when a popover filter is active. List callbacks turn a
 * visible section number into a table index with GetIndex, load row records into per-table caches
 * that onPause clears, and put each row in a layout with an elapsed-time label. Popover buttons
 * and the action bar button query the profile again and refresh the list.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesActionBarViewHandler;
import com.norbera.common.Defines.DefinesExpListViewHandler;
import com.norbera.common.Defines.DefinesImageViewHandler;
import com.norbera.common.Manifest.LayoutXml;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.View.SessionItemView;
import com.norbera.common.View.SpeakerItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The list base class calls the section and row hooks below; this class also handles popover
 * buttons, the action bar button and image-load callbacks for the rows.
 */
public class HistoryActivity extends NorbeRaListActivity implements DefinesExpListViewHandler,
		      View.OnClickListener, PopoverView.PopoverViewHandler, DefinesActionBarViewHandler,
		      DefinesImageViewHandler {

	/**
	 * Table names; position i here matches position i in titleList, idListList and tsListList, so
	 * all four must keep the same order.
	 */
	ArrayList<String> tableList;
	ArrayList<String> titleList;
	/**
	 * Cache of media records keyed by row id, used by both the "media" and "mediaext" sections;
	 * each cache map is filled while rows are drawn and emptied in onPause.
	 */
	Map<String, MediaData> mediaList;
	Map<String, AgendaData> agendaList;
	Map<String, SpeakerData> speakerList;
	Map<String, SpeakerData> memberList;
	Map<String, ExhibitorData> exhibitorList;
	/**
	 * One id list per table, in tableList order; a row r of table i is idListList.get(i).get(r).
	 */
	ArrayList<ArrayList<String>> idListList;
	/**
	 * Timestamps that pair by position with idListList, so tsListList.get(i).get(r) belongs to the
	 * same row; FillRowView reads them as seconds.
	 */
	ArrayList<ArrayList<String>> tsListList;

	/**
	 * Creates empty collections so GetIndex, onPause and the count methods work, returning -1 or
	 * zero, before onResume has filled anything.
	 */
	public HistoryActivity() {
		tableList = new ArrayList<String>();
		titleList = new ArrayList<String>();
		mediaList = new HashMap<String, MediaData>();
		agendaList = new HashMap<String, AgendaData>();
		speakerList = new HashMap<String, SpeakerData>();
		memberList = new HashMap<String, SpeakerData>();
		exhibitorList = new HashMap<String, ExhibitorData>();
		idListList = new ArrayList<ArrayList<String>>();
		tsListList = new ArrayList<ArrayList<String>>();
	}

	/*
	 * need to get the index of the table in the arraylist based on the section
	 * sections with no rows will be eliminated.
	 */
	int GetIndex(int section) {
		// Walks the tables in order and counts only non-empty ones, so a visible section number
		// can be mapped back to its table index. Example with id list sizes [2, 0, 3]: for section
		// 1, idx 0 makes sum 1, idx 1 leaves sum at 1, and idx 2 makes sum 2, so 2 is returned. An
		// empty table can never match because the loop stops at the first table that reaches the
		// count.
		int idx = 0;
		// Stays -1 when the section is beyond the number of non-empty tables; callers pass it
		// straight to get(), which then throws.
		int idx2 = -1;
		int sum = 0;

		for (idx = 0; idx < idListList.size(); idx++) {
			if (idListList.get(idx).size() > 0)
				sum++;

			if (section == (sum - 1)) {
				idx2 = idx;
				break;
			}
		}

		return idx2;
	}

	/**
	 * Reads the page title and the "url" extra into fields of the base class before the activity
	 * is built; returning true asks the base to use a popover.
	 */
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		boolean bPopover = true;

		// Get any parameters
		Bundle extras = getIntent().getExtras();
		// Extras are optional; a missing "url" becomes the empty string so later code does not see
		// null.
		if (extras != null) {
			title = extras.getString("title");
			urn = extras.getString("url");
			if (urn == null)
				urn = "";
		}
		// Set title of page
		if (title == null || title.equals(""))
			title = GetTitle();

		return bPopover;
	}

	/**
	 * Uses the title the layout gives for "History" and falls back to local string 289 when the
	 * layout has none.
	 */
	protected String GetTitle() {
		String title = ApplicationData.GetLayoutTitle(this, "History");
		if (title.equals(""))
			title = EPLocal.GetString(289);

		return title;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Does nothing for this screen.
	 */
	public void CallDidYouKnow(Context context, int state) {
		return;
	}

	/**
	 * Refreshes the filter button, tells the adapter the lists changed, and expands every group so
	 * all rows stay visible after a requery.
	 */
	protected void UpdateList() {
		SetFilterButton();
		GetExpListViewAdapter().notifyDataSetChanged();
		expListView.ExpandAll();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Drops every cached record so rows are read again from the tables after the activity returns.
	 * The id and timestamp lists are kept and are filled again in onResume.
	 */
	public void onPause() {
		super.onPause();
		if (mediaList != null)
			mediaList.clear();
		if (agendaList != null)
			agendaList.clear();
		if (speakerList != null)
			speakerList.clear();
		if (memberList != null)
			memberList.clear();
		if (exhibitorList != null)
			exhibitorList.clear();
	}

	/**
	 * The setup block runs only once per instance, guarded by an empty tableList; after that each
	 * resume only queries the profile again and redraws.
	 */
	public void onResume() {
		super.onResume();

		// need a table list and a title list based on layout
		if (tableList.size() == 0) {
			// add the table names
			tableList.add("agenda");
			// The order of these adds sets section order and must match the order of the titleList
			// adds below.
			tableList.add("speakers");
			tableList.add("members");
			tableList.add("exhibitors");
			tableList.add("mediaext");
			tableList.add("media");

			// need to get titles from layout
			LayoutXml layoutXml = ApplicationData.GetLayoutXml(this);

			// get the title for the program page in the layout
			this.title = layoutXml.GetLayout().GetLayoutTitleFromActivityName(
					"Agenda");
			// The agenda title goes through the activity's title field; an empty title or the
			// plain "Program" is replaced by local string 91, and the field keeps that value
			// afterwards.
			if (this.title.equals("") || this.title.equals("Program"))
				this.title = EPLocal.GetString(91);
			titleList.add(this.title);

			String title = ApplicationData.GetActivityTitle(this, "Speakers");
			titleList.add(title);

			title = ApplicationData.GetActivityTitle(this, "Members");
			titleList.add(title);

			title = ApplicationData.GetActivityTitle(this, "Expo");
			titleList.add(title);

			// The "mediaext" section uses this fixed, unlocalized title.
			titleList.add("Articles");

			title = ApplicationData.GetActivityTitle(this, "Media");
			titleList.add(title);

			// One empty id list and one empty timestamp list per table, created after tableList is
			// complete so their sizes equal its size.
			idListList = new ArrayList<ArrayList<String>>();
			int idx;
			for (idx = 0; idx < tableList.size(); idx++) {
				idListList.add(new ArrayList<String>());
			}

			tsListList = new ArrayList<ArrayList<String>>();
			for (idx = 0; idx < tableList.size(); idx++) {
				tsListList.add(new ArrayList<String>());
			}
		}

		if (popover != null) 
			;

		// The lists must be filled before UpdateList notifies the adapter, or the list would draw
		// from stale or empty data.
		GetUserProfile();
		UpdateList();
		SetFilterButton();
		actionBar.UpdateActionBar();

		// ShowPopoverHint returns true here, so the hint is requested on every resume.
		if (ShowPopoverHint())
			PopoverHint("");
	}

	public boolean ShowPopoverHint() {
		return true;
	}

	/**
	 * Fills the per-table lists for whichever primary filter is active. If no filter is active it
	 * falls back to the full "viewed" history. An active filter name other than "like" or "note"
	 * leaves the lists unchanged.
	 */
	protected void GetUserProfile() {
		String[] name = new String[1];

		// name is a one-slot output array that receives the active filter's name.
		if (popover.GetPopover().GetActivePrimaryFilter(name)) {
			UserProfile up = ApplicationData.GetUserProfile(this);
			// if we found an active filter then check that filter
			if (name[0].equals("like")) {
				// "like" and "note" are kept mutually exclusive by switching the other one off
				// before querying.
				popover.GetPopover().SetState(this, "note", false);
				for (int idx = 0; idx < tableList.size(); idx++) {
					up.GetDistinctFieldArrayFromTypeOrderedByTs(
							tableList.get(idx), "like", idListList.get(idx),
							tsListList.get(idx));
				}
			} else if (name[0].equals("note")) {
				popover.GetPopover().SetState(this, "like", false);
				for (int idx = 0; idx < tableList.size(); idx++) {
					up.GetDistinctFieldArrayFromTypeOrderedByTs(
							tableList.get(idx), "note", idListList.get(idx),
							tsListList.get(idx));
				}
			}
		} else
			GetCompleteList();
	}

	/**
	 * Fills every table's id and timestamp lists from "viewed" entries in the user profile.
	 */
	protected void GetCompleteList() {
		UserProfile up = ApplicationData.GetUserProfile(this);
		for (int idx = 0; idx < tableList.size(); idx++) {
			up.GetDistinctFieldArrayFromTypeOrderedByTs(tableList.get(idx),
					"viewed", idListList.get(idx), tsListList.get(idx));
		}
	}

	/**
	 * Returns false for this screen.
	 */
	protected boolean StorePopoverSetting() {
		return false;
	}

	/**
	 * Counts only tables whose id list is non-empty; GetIndex uses the same rule, so section
	 * numbers 0 to sum-1 always map to a table. Example: sizes [2, 0, 3, 0, 0, 1] give 3 sections.
	 */
	protected int GetNumberOfSections() {
		int idx;
		int sum = 0;

		for (idx = 0; idx < idListList.size(); idx++) {
			if (idListList.get(idx).size() > 0)
				sum++;
		}

		return sum;
	}

	/**
	 * The title comes from the same position in titleList as the mapped table.
	 */
	protected String GetSectionTitle(int section) {
		int idx;
		idx = GetIndex(section);
		return titleList.get(idx);
	}

	protected String GetSectionRightTitle(int section) {
		return "";
	}

	/**
	 * Row count of the table that GetIndex maps this section to.
	 */
	protected int GetNumberOfRows(int section) {
		int idx;
		idx = GetIndex(section);
		return idListList.get(idx).size();
	}

	/**
	 * A long press toggles the row's "like" entry in the user profile, except for agenda rows,
	 * which are added to or removed from the session schedule instead.
	 */
	protected void OnRowLongPress(int section, int row) {
		int idx;
		idx = GetIndex(section);

		// For both media tables the record is loaded first and its GetId() is used as the key; if
		// the lookup fails, nothing is toggled.
		if (tableList.get(idx).equals("mediaext")) {
			ApplicationData.Get(this).GetJournalManager(this, null);
			MediaData mediaData = new MediaData();
			MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(this,
					"mediaext");

			if (mediaTable.GetTableData(idListList.get(idx).get(row), mediaData)) {
				String uid = mediaData.GetId();
				if (ApplicationData.GetUserProfile(this).ItemExists(this,
						"mediaext", "like", uid))
					ApplicationData.GetUserProfile(this).Remove(this,
							"mediaext", "like", uid);
				else
					ApplicationData.GetUserProfile(this).Add(this, "mediaext",
							"like", uid, "0", "store", uid);
			}
		} else if (tableList.get(idx).equals("media")) {
			// if we're adding media item then only key is the id
			MediaData mediaData = new MediaData();
			MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(this,
					tableList.get(idx));

			if (mediaTable.GetTableData(idListList.get(idx).get(row), mediaData)) {
				String uid = mediaData.GetId();
				if (ApplicationData.GetUserProfile(this).ItemExists(this,
						"media", "like", uid))
					ApplicationData.GetUserProfile(this).Remove(this, "media",
							"like", uid);
				else
					ApplicationData.GetUserProfile(this).Add(this, "media",
							"like", uid, "0", "store", uid);
			}
		} else if (tableList.get(idx).equals("speakers")
				|| tableList.get(idx).equals("members")) {
			// if we're adding a contact then only key is the id
			String uid = idListList.get(idx).get(row);
			if (ApplicationData.GetUserProfile(this).ItemExists(this,
					tableList.get(idx), "like", uid))
				ApplicationData.GetUserProfile(this).Remove(this,
						tableList.get(idx), "like", uid);
			else
				ApplicationData.GetUserProfile(this).Add(this,
						tableList.get(idx), "like", uid, "0", "store", uid);
		} else if (tableList.get(idx).equals("exhibitors")) {
			// if we're adding an exhibitor then only key is the id
			String uid = idListList.get(idx).get(row);
			if (ApplicationData.GetUserProfile(this).ItemExists(this,
					tableList.get(idx), "like", uid))
				ApplicationData.GetUserProfile(this).Remove(this,
						tableList.get(idx), "like", uid);
			else
				ApplicationData.GetUserProfile(this).Add(this,
						tableList.get(idx), "like", uid, "0", "store", uid);
		} else if (tableList.get(idx).equals("agenda")) {
			// if we're adding a session then only key is the id
			String uid = idListList.get(idx).get(row);
			// Agenda rows toggle schedule membership instead of a "like" entry.
			if (SessionDetailActivity.ScheduleSessionExists(this, uid))
				SessionDetailActivity.ScheduleSessionRemove(this, uid);
			else
				SessionDetailActivity.ScheduleSessionAdd(this, uid);
		}
		// Redraws so the like and schedule state of the row shows at once.
		GetExpListViewAdapter().notifyDataSetChanged();
	}

	/**
	 * Opens the detail screen that fits the row's table.
	 */
	@Override
	void OnRowSelect(int section, int row) {
		int idx;
		idx = GetIndex(section);

		// For "mediaext" rows the record's icon value is used to find a volume and issue through
		// the journal manager. The item opens only if both FindIssue and GetIssue succeed, and the
		// issue title and the whole id list of the section are passed to the launcher.
		if (tableList.get(idx).equals("mediaext")) {
			JournalManager jMgr = ApplicationData.Get(this)
					.GetJournalManager(this, null);
			MediaData mediaData = new MediaData();
			MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(this,
					"mediaext");

			if (mediaTable.GetTableData(idListList.get(idx).get(row), mediaData)) {
				// Each one-element array is an output slot filled by the journal manager call.
				int[] volume = new int[1];
				int[] issue = new int[1];
				if (jMgr.FindIssue(mediaData.GetIcon(), volume, issue)) {
					String[] title = new String[1];
					String[] url = new String[1];
					String[] img = new String[1];
					if (jMgr.GetIssue(volume[0], issue[0], title, url, img))
						NorbeRaLaunchFactory.LaunchMediaItemWithAssociatedIds(this,
								"mediaext", title[0], mediaData,
								idListList.get(idx), true);
				}
			}
		} else if (tableList.get(idx).equals("media")) {
			// Media rows launch with whatever GetTableData put into the record.
			MediaData mediaData = new MediaData();
			MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(this,
					tableList.get(idx));
			mediaTable.GetTableData(idListList.get(idx).get(row), mediaData);
			NorbeRaLaunchFactory.LaunchMediaItem(this, mediaData);
		} else if (tableList.get(idx).equals("speakers")
				|| tableList.get(idx).equals("members")) {
			NorbeRaLaunchFactory.LaunchSpeakerViewActivity(this,
					idListList.get(idx).get(row), tableList.get(idx), null);
		} else if (tableList.get(idx).equals("exhibitors")) {
			NorbeRaLaunchFactory.LaunchExhibitorViewActivity(this,
					idListList.get(idx).get(row), null);
		} else if (tableList.get(idx).equals("agenda")) {
			NorbeRaLaunchFactory.LaunchSessionViewActivity(this,
					idListList.get(idx).get(row), null);
		}
	}

	/**
	 * CreateRowView stamps each row view with its table index through setId. A recycled view is
	 * reused only for the same table; for example, a view with id 0 (agenda) offered for a
	 * speakers row (index 1) makes this return true.
	 */
	@Override
	protected boolean NeedsNewView(int section, int row, View v) {
		int idx = GetIndex(section);
		return v == null || ((v != null && v.getId() != idx));
	}
	
	/**
	 * Builds an empty row view for the table behind this section and stamps it with the table
	 * index. FillRowView later fills such views when the id matches.
	 */
	@Override
	View CreateRowView(int section, int row) {
		int idx = GetIndex(section);
		View v = null;

		if (tableList.get(idx).equals("media")) {
			// what we're passing is the key of the table
			MediaData mediaData;
			// Each branch first looks in its table's cache and only loads from the table on a
			// miss, storing the result for later rows.
			if (mediaList.containsKey(idListList.get(idx).get(row)))
				mediaData = mediaList.get(idListList.get(idx).get(row));
			else {
				mediaData = new MediaData();
				MediaTable mediaTable = (MediaTable) ApplicationData
						.GetTable(this, tableList.get(idx));
				mediaTable.GetTableData(idListList.get(idx).get(row), mediaData);
				mediaList.put(idListList.get(idx).get(row), mediaData);
			}

			// A note counts only when the profile item exists and its value is non-empty; a
			// missing item leaves it false.
			boolean bNote = false;
			UserProfileItem item = ApplicationData.GetUserProfile(this)
					.GetItem("media", "note", mediaData.GetId());
			if (item != null) {
				if (!item.GetVal().equals(""))
					bNote = true;
				else
					bNote = false;
			}

			boolean bLike = ApplicationData.GetUserProfile(this).ItemExists(
					this, "media", "like", mediaData.GetId());

			v = NorbeRaViewFactory.CreateMediaCell(this, mediaData, false,
					bLike, bNote, this);
		} else if (tableList.get(idx).equals("mediaext")) {
			MediaData mediaData;
			if (mediaList.containsKey(idListList.get(idx).get(row)))
				mediaData = mediaList.get(idListList.get(idx).get(row));
			else {
				mediaData = new MediaData();
				MediaTable mediaTable = (MediaTable) ApplicationData
						.GetTable(this, tableList.get(idx));
				// "mediaext" loads only the name and meta3 fields here. The cached record then
				// holds only those fields, and FillRowView reuses that cached record.
				mediaTable.GetTableDataOnlyNameAndMeta3(
						idListList.get(idx).get(row), mediaData);
				mediaList.put(idListList.get(idx).get(row), mediaData);
			}

			// The HTML item view is created empty; FillRowView fills it with the record and flags.
			v = NorbeRaViewFactory.CreateMediaIntHtmlItemView(this);
		} else if (tableList.get(idx).equals("speakers")) {
			SpeakerData speakerData;
			if (speakerList.containsKey(idListList.get(idx).get(row)))
				speakerData = speakerList.get(idListList.get(idx).get(row));
			else {
				speakerData = new SpeakerData();
				SpeakerTable speakerTable = (SpeakerTable) ApplicationData
						.GetTable(this, tableList.get(idx));
				speakerTable
						.GetTableData(idListList.get(idx).get(row), speakerData);
				speakerList.put(idListList.get(idx).get(row), speakerData);
			}

			boolean bNote = false;
			UserProfileItem item = ApplicationData.GetUserProfile(this)
					.GetItem("speakers", "note", speakerData.GetId());
			if (item != null) {
				if (!item.GetVal().equals(""))
					bNote = true;
				else
					bNote = false;
			}

			boolean bLike = ApplicationData.GetUserProfile(this)
					.ItemExists(this, "speakers", "like", speakerData.GetId());

			// Speaker rows pass their display fields to SpeakerItemView through a Bundle with
			// these fixed keys.
			Bundle attributes = new Bundle();
			attributes.putString("firstname", speakerData.GetFirstName());
			attributes.putString("lastname", speakerData.GetLastName());
			attributes.putString("title", speakerData.GetTitle());
			attributes.putString("subtitle", speakerData.GetOrg());
			attributes.putString("image", speakerData.GetImage());
			attributes.putBoolean("like", bLike);
			attributes.putBoolean("note", bNote);

			SpeakerItemView speakerView = new SpeakerItemView(this, null, true,
					true,
					false, true, false);
			speakerView.fill(this, attributes);
			v = speakerView;
		} else if (tableList.get(idx).equals("members")) {
			SpeakerData memberData;
			if (memberList.containsKey(idListList.get(idx).get(row)))
				memberData = memberList.get(idListList.get(idx).get(row));
			else {
				memberData = new SpeakerData();
				SpeakerTable memberTable = (SpeakerTable) ApplicationData
						.GetTable(this, tableList.get(idx));
				memberTable
						.GetTableData(idListList.get(idx).get(row), memberData);
				memberList.put(idListList.get(idx).get(row), memberData);
			}

			boolean bNote = false;
			UserProfileItem item = ApplicationData.GetUserProfile(this)
					.GetItem("members", "note", memberData.GetId());
			if (item != null) {
				if (!item.GetVal().equals(""))
					bNote = true;
				else
					bNote = false;
			}

			boolean bLike = ApplicationData.GetUserProfile(this)
					.ItemExists(this, "members", "like", memberData.GetId());

			Bundle attributes = new Bundle();
			attributes.putString("firstname", memberData.GetFirstName());
			attributes.putString("lastname", memberData.GetLastName());
			attributes.putString("title", memberData.GetTitle());
			attributes.putString("subtitle", memberData.GetOrg());
			attributes.putString("image", memberData.GetImage());
			attributes.putBoolean("like", bLike);
			attributes.putBoolean("note", bNote);

			SpeakerItemView memberView = new SpeakerItemView(this, null, true,
					true, false, true, false);
			memberView.fill(this, attributes);
			v = memberView;
		} else if (tableList.get(idx).equals("exhibitors")) {
			ExhibitorData exhibitorData;
			if (exhibitorList.containsKey(idListList.get(idx).get(row)))
				exhibitorData = exhibitorList.get(idListList.get(idx).get(row));
			else {
				exhibitorData = new ExhibitorData();
				ExhibitorTable exhibitorTable = (ExhibitorTable) ApplicationData
						.GetTable(this, tableList.get(idx));
				exhibitorTable.GetTableData(idListList.get(idx).get(row),
						exhibitorData);
				exhibitorList
						.put(idListList.get(idx).get(row), exhibitorData);
			}

			// Exhibitors treat any existing note entry as a note, unlike the speaker and media
			// branches, which also require a non-empty value.
			boolean bLike = ApplicationData.GetUserProfile(this).ItemExists(
					this, tableList.get(idx), "like", exhibitorData.GetId());
			boolean bNote = ApplicationData.GetUserProfile(this).ItemExists(
					this, tableList.get(idx), "note", exhibitorData.GetId());
			v = NorbeRaViewFactory.CreateExhibitorPreviewView(this,
					exhibitorData.GetImg(), exhibitorData.GetTitle(),
					exhibitorData.GetLoc(), bNote, bLike);
		} else if (tableList.get(idx).equals("agenda")) {
			AgendaData agendaData;
			if (agendaList.containsKey(idListList.get(idx).get(row)))
				agendaData = agendaList.get(idListList.get(idx).get(row));
			else {
				agendaData = new AgendaData();
				AgendaTable agendaTable = (AgendaTable) ApplicationData
						.GetTable(this, tableList.get(idx));
				agendaTable.GetTableData(idListList.get(idx).get(row),
						agendaData);
				agendaList.put(idListList.get(idx).get(row), agendaData);
			}
			
			// With a null view, CreateView builds a new session view whose ViewHolder is stored as
			// the view's tag.
			v = SessionItemView.ViewHolder.CreateView(this, v);
			SessionItemView.ViewHolder sessionVh = (SessionItemView.ViewHolder) v.getTag();
			sessionVh.fill(this, agendaData);
		}
		// A view is null only if no branch matched the table name; otherwise the table index is
		// stored as the view id for NeedsNewView and FillRowView.
		if (v == null)
			Log.e("HistoryActivity", "Error: View is null: "
					+ "Table: " + tableList.get(idx) + ", "
					+ "Section: " + section + ", "
					+ "Row: " + row);
		else
			v.setId(idx);
		return v;
	}
	
	/**
	 * Fills or rebuilds the row view and wraps it in a new RelativeLayout, adding an elapsed-time
	 * label at the bottom right except for agenda rows.
	 */
	@Override
	View FillRowView(int section, int row, View v) {
		View view = null;
		// EPUtility.DP(3) gives the 3dp padding used around the time label.
		int dp_3 = EPUtility.DP(3);
		
		int idx = GetIndex(section);
		
		if (v != null && ApplicationData.EP_DEBUG)
			Log.i("FillRowView", "Section: " + section + " Row: " + row + " tableList: " +
					tableList.get(idx) + " view: " + v.getId());

		RelativeLayout relLayout = new RelativeLayout(this);
		
		boolean addTimeTv = true;
		String timeText = null;
		// td is the current UTC time in minutes; the stored timestamp is divided by 60, so it is
		// read as seconds and also becomes minutes. Long.valueOf throws NumberFormatException if
		// the stored value is not a number.
		long td = EPTime.GetTimeMs(this, EPTime.LOC_UTC)/60000;
		long ts = Long.valueOf(tsListList.get(idx).get(row))/60;
		// Bands by minute difference. A negative difference shows 0 with string 482. 45 shows "45"
		// with string 482. 150 shows 150/60 = 2 with string 483. 3000 shows 3000/1440 = 2 with
		// string 484. String 481 follows in every case.
		if ((td - ts) < 0)
			timeText = "0 " + EPLocal.GetString(482) + " " +
					EPLocal.GetString(481);
		else if ((td - ts) < 60)
			timeText = String.valueOf(td - ts) + " " +
					EPLocal.GetString(482) + " " +
					EPLocal.GetString(481);
		else if ((td - ts) < 60 * 24)
			timeText = String.valueOf((td - ts)/60) + " " +
					EPLocal.GetString(483) + " " +
					EPLocal.GetString(481);
		else
			timeText = String.valueOf((td - ts)/(60 * 24)) + " " +
					EPLocal.GetString(484) + " " +
					EPLocal.GetString(481);
		TextView timeTv = new TextView(this);
		timeTv.setText(timeText);
		timeTv.setTextSize(12);
		timeTv.setPadding(dp_3, dp_3, dp_3, dp_3);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		timeTv.setLayoutParams(lp);
		
		// The row is refreshed only when the view was stamped for this table. Otherwise the given
		// view is wrapped as it is, and a null view is replaced by an empty placeholder further
		// down.
		if (v != null && v.getId() == idx) {
			if (tableList.get(idx).equals("media")) {
				MediaData mediaData;
				if (mediaList.containsKey(idListList.get(idx).get(row)))
					mediaData = mediaList.get(idListList.get(idx).get(row));
				else {
					mediaData = new MediaData();
					MediaTable mediaTable = (MediaTable) ApplicationData
							.GetTable(this, tableList.get(idx));
					mediaTable.GetTableData(idListList.get(idx).get(row),
							mediaData);
					mediaList.put(idListList.get(idx).get(row), mediaData);
				}

				boolean bNote = false;
				UserProfileItem item = ApplicationData.GetUserProfile(this)
						.GetItem("media", "note", mediaData.GetId());
				if (item != null) {
					if (!item.GetVal().equals(""))
						bNote = true;
					else
						bNote = false;
				}

				boolean bLike = ApplicationData.GetUserProfile(this).ItemExists(
						this, "media", "like", mediaData.GetId());

				// Media rows get a new cell built from current like and note state rather than
				// refilling the old one.
				v = NorbeRaViewFactory.CreateMediaCell(this, mediaData, false,
						bLike, bNote, this);
			} else if (tableList.get(idx).equals("mediaext")) {
				// The record may come from the cache filled by CreateRowView, which holds only the
				// name and meta3 fields.
				MediaData mediaData;
				if (mediaList.containsKey(idListList.get(idx).get(row)))
					mediaData = mediaList.get(idListList.get(idx).get(row));
				else {
					mediaData = new MediaData();
					MediaTable mediaTable = (MediaTable) ApplicationData
							.GetTable(this, tableList.get(idx));
					mediaTable.GetTableData(idListList.get(idx).get(row),
							mediaData);
					mediaList.put(idListList.get(idx).get(row), mediaData);
				}

				boolean bLike = ApplicationData.GetUserProfile(this).ItemExists(
						this, "mediaext", "like", mediaData.GetId());
				boolean bNote = ApplicationData.GetUserProfile(this).ItemExists(
						this, "mediaext", "note", mediaData.GetId());
				boolean bDownloaded = false;

				// The item counts as downloaded when the download library has an entry for the
				// record's URL that is marked local.
				DownloadLibraryItem item = ApplicationData.Get(this)
						.GetDownloadLibrary(this).GetItem(mediaData.GetURL());
				if (item != null && item.GetLocal())
					bDownloaded = true;

				// compare dates
				boolean bAuth = false;
				// bAuth is true only when the record has a non-empty stop date and CompareDate2 of
				// the current conference date against it returns zero or less.
				String stopDate = mediaData.GetStop();
				String currDate = EPTime.GetDateTime(this, EPTime.LOC_CONF,
						EPTime.FORMAT_YYYY_MM_DD);
				if (stopDate != null && stopDate.length() > 0
						&& (EPUtility.CompareDate2(currDate, stopDate)) <= 0)
					bAuth = true;
				else
					bAuth = false;
				v = NorbeRaViewFactory.FillMediaIntHtmlItemView(this, v, mediaData,
						80, bLike, bNote, bAuth, bDownloaded);
			} else if (tableList.get(idx).equals("speakers")) {
				SpeakerData speakerData;
				if (speakerList.containsKey(idListList.get(idx).get(row)))
					speakerData = speakerList.get(idListList.get(idx).get(row));
				else {
					speakerData = new SpeakerData();
					SpeakerTable speakerTable = (SpeakerTable) ApplicationData
							.GetTable(this, tableList.get(idx));
					speakerTable.GetTableData(idListList.get(idx).get(row),
							speakerData);
					speakerList.put(idListList.get(idx).get(row), speakerData);
				}

				boolean bNote = false;
				UserProfileItem item = ApplicationData.GetUserProfile(this)
						.GetItem("speakers", "note", speakerData.GetId());
				if (item != null) {
					if (!item.GetVal().equals(""))
						bNote = true;
					else
						bNote = false;
				}

				boolean bLike = ApplicationData.GetUserProfile(this).ItemExists(
						this, "speakers", "like", speakerData.GetId());

				Bundle attributes = new Bundle();
				attributes.putString("firstname", speakerData.GetFirstName());
				attributes.putString("lastname", speakerData.GetLastName());
				attributes.putString("title", speakerData.GetTitle());
				attributes.putString("subtitle", speakerData.GetOrg());
				attributes.putString("image", speakerData.GetImage());
				attributes.putBoolean("like", bLike);
				attributes.putBoolean("note", bNote);

				((SpeakerItemView) v).fill(this, attributes);
			} else if (tableList.get(idx).equals("members")) {
				SpeakerData memberData;
				if (memberList.containsKey(idListList.get(idx).get(row)))
					memberData = memberList.get(idListList.get(idx).get(row));
				else {
					memberData = new SpeakerData();
					SpeakerTable memberTable = (SpeakerTable) ApplicationData
							.GetTable(this, tableList.get(idx));
					memberTable.GetTableData(idListList.get(idx).get(row),
							memberData);
					memberList.put(idListList.get(idx).get(row), memberData);
				}

				boolean bNote = false;
				UserProfileItem item = ApplicationData.GetUserProfile(this)
						.GetItem("members", "note", memberData.GetId());
				if (item != null) {
					if (!item.GetVal().equals(""))
						bNote = true;
					else
						bNote = false;
				}

				boolean bLike = ApplicationData.GetUserProfile(this).ItemExists(
						this, "members", "like", memberData.GetId());

				Bundle attributes = new Bundle();
				attributes.putString("firstname", memberData.GetFirstName());
				attributes.putString("lastname", memberData.GetLastName());
				attributes.putString("title", memberData.GetTitle());
				attributes.putString("subtitle", memberData.GetOrg());
				attributes.putString("image", memberData.GetImage());
				attributes.putBoolean("like", bLike);
				attributes.putBoolean("note", bNote);

				((SpeakerItemView) v).fill(this, attributes);
			} else if (tableList.get(idx).equals("exhibitors")) {
				ExhibitorData exhibitorData;
				if (exhibitorList.containsKey(idListList.get(idx).get(row)))
					exhibitorData = exhibitorList
							.get(idListList.get(idx).get(row));
				else {
					exhibitorData = new ExhibitorData();
					ExhibitorTable exhibitorTable = (ExhibitorTable) ApplicationData
							.GetTable(this, tableList.get(idx));
					exhibitorTable.GetTableData(idListList.get(idx).get(row),
							exhibitorData);
					exhibitorList.put(idListList.get(idx).get(row),
							exhibitorData);
				}

				boolean bLike = ApplicationData.GetUserProfile(this).ItemExists(
						this, tableList.get(idx), "like", exhibitorData.GetId());
				boolean bNote = ApplicationData.GetUserProfile(this).ItemExists(
						this, tableList.get(idx), "note", exhibitorData.GetId());
				// Exhibitor rows are rebuilt from scratch with the current like and note flags.
				v = NorbeRaViewFactory.CreateExhibitorPreviewView(this,
						exhibitorData.GetImg(), exhibitorData.GetTitle(),
						exhibitorData.GetLoc(), bNote, bLike);
			} else if (tableList.get(idx).equals("agenda")) {
				AgendaData agendaData;
				if (agendaList.containsKey(idListList.get(idx).get(row)))
					agendaData = agendaList.get(idListList.get(idx).get(row));
				else {
					agendaData = new AgendaData();
					AgendaTable agendaTable = (AgendaTable) ApplicationData
							.GetTable(this, tableList.get(idx));
					agendaTable.GetTableData(idListList.get(idx).get(row),
							agendaData);
					agendaList.put(idListList.get(idx).get(row), agendaData);
				}
				
				v = SessionItemView.ViewHolder.CreateView(this, v);
				SessionItemView.ViewHolder sessionVh = (SessionItemView.ViewHolder) v.getTag();
				sessionVh.fill(this, agendaData);
				// Agenda rows show the elapsed time inside the session view, so the separate label
				// is not added.
				sessionVh.setTimeTv(timeText);
				addTimeTv = false;
			}
		}

		if (v == null) {
			v = new View(this);
		}
		
		// Android's addView throws if the child already has a parent, so the view passed in must
		// not already be attached to another layout.
		relLayout.addView(v);
		
		if (addTimeTv)
			relLayout.addView(timeTv);
		view = relLayout;

		return view;
	}

	/*
	 * 
	 * Any button on the popover view is handled here.
	 */
	public boolean PopoverButtonPress(String name, boolean state) {
		EPPopoverView epPopover = popover.GetPopover();
		
		// set the state in the popover
		epPopover.SetState(this, name, state);

		// Runs right after the state change so the filter button reflects it before any requery.
		SetFilterButton();
		
		UserProfile up = ApplicationData.GetUserProfile(this);

		if (state) {
			if (name.equals("like")) {
				// Turning one filter on switches the other off, so at most one of "like" and
				// "note" is active.
				epPopover.SetState(this, "note", false);
				for (int idx = 0; idx < tableList.size(); idx++) {
					up.GetDistinctFieldArrayFromTypeOrderedByTs(
							tableList.get(idx), "like", idListList.get(idx),
							tsListList.get(idx));
				}
			} else if (name.equals("note")) {
				epPopover.SetState(this, "like", false);
				for (int idx = 0; idx < tableList.size(); idx++) {
					up.GetDistinctFieldArrayFromTypeOrderedByTs(
							tableList.get(idx), "note", idListList.get(idx),
							tsListList.get(idx));
				}
			}
		} else {
			// Switching any filter off brings back the full "viewed" history for every table.
			for (int idx = 0; idx < tableList.size(); idx++) {
				up.GetDistinctFieldArrayFromTypeOrderedByTs(
						tableList.get(idx), "viewed", idListList.get(idx),
						tsListList.get(idx));
				
			}
		}

		UpdateList();
		
		// Counts rows across all groups after the refresh; zero means the chosen filter matched
		// nothing.
		int num = NumDefinesExpListViewItemsAllGroups();
		
		if (num == 0) {
			EPPopoverView popoverView = popover.GetPopover();
			
			// set the filter button back to false
			popoverView.SetState(this, name, false);
			
			// Also removes the stored filter entry under this screen's table name so it is not
			// restored as active later.
			ApplicationData.GetUserProfile(this).Remove(this, GetTableName(), "filter", name);
			
			// Notify the user that no items match the criteria
			popoverView.NoMatchingItemsDialog(this);
			UpdateList();

			// Refills the "viewed" lists and clears both filter states through the same path as
			// the action bar button.
			ActionBarButtonPressed();
		}
		
		actionBar.UpdateActionBar();
		
		// return true if we want popover to close immediately
		return true;
	}

	/**
	 * Resets the screen to the unfiltered history: it refills every table from "viewed" entries
	 * and turns both "like" and "note" off before the base class handles the button.
	 */
	public void ActionBarButtonPressed() {
		UserProfile up = ApplicationData.GetUserProfile(this);
		
		for (int idx = 0; idx < tableList.size(); idx++) {
			up.GetDistinctFieldArrayFromTypeOrderedByTs(
					tableList.get(idx), "viewed", idListList.get(idx),
					tsListList.get(idx));
		}
		
		EPPopoverView popoverView = popover.GetPopover();
		
		// set the filter button back to false
		popoverView.SetState(this, "like", false);
		popoverView.SetState(this, "note", false);
		
		super.ActionBarButtonPressed();
	}

	/**
	 * An image for some row has finished loading, so the rows are redrawn to show it.
	 */
	public void OnDefinesImageViewUpdate(String url) {
		GetExpListViewAdapter().notifyDataSetChanged();
	}

	/**
	 * A failed image load leaves the rows as they are.
	 */
	public void OnDefinesImageViewUpdateFailed(String url) {
	}
}
