/*
 * Turns the current search, filter or starred state of a table into map content: which map image
 * files to show and which pins to place inside a viewed region. The id lists held by DataSource
 * are tried in a fixed order (search ids, then metafilter ids, then where-in ids). Those ids are
 * resolved to room locations, then to map names and map files through the maps and mapfiles
 * tables, and the user profile supplies note and like flags. The protected hooks near the top
 * return neutral values here, and several lookup paths go through them. Results are written into
 * caller-supplied lists rather than returned.
 */
package com.norbera.common;

import android.content.Context;

import com.norbera.common.Data.MapFilesData;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;
import java.util.Arrays;

public class LocationDataSource extends DataSource {
	/**
	 * Reusable buffer of MapFilesData slots that GetMapFiles passes to the mapfiles table;
	 * afterwards only the first entries, up to the count that call returns, are read.
	 */
	protected ArrayList<TableData> mapFilesDataList = new ArrayList<TableData>();
	/**
	 * Scratch record buffer; GetLocationInfoForRoomName loads a single matching row into its first
	 * entry, overwriting what was there.
	 */
	protected ArrayList<TableData> searchTableData = new ArrayList<TableData>();

	/**
	 * Column that GetLocationInfoForRoomName searches by exact match for a room name; it is empty
	 * here.
	 */
	protected String locationFieldName = "";
	/**
	 * Number of MapFilesData slots the constructor pre-allocates in mapFilesDataList.
	 */
	private final int mapInfoListSize = 31;	
	/**
	 * Result cap passed to the exact-match search in GetLocationInfoForRoomName.
	 */
	private final int MAX_SEARCH_LOCATION_RESULTS = 100;
	/**
	 * Hooks returning neutral defaults (zero, empty string, null, false). GetLocationsFromIdList
	 * reads the first returned-count entries of each output list by the same index, so this one
	 * must fill them in parallel.
	 */
	protected int GetLocationInfoFromRegionWhereIn(LocationRegion region, ArrayList<String> whereIn1, ArrayList<String> whereIn2, 
			ArrayList<String> idList1, ArrayList<String> titleList, ArrayList<String> xList, ArrayList<String> yList, ArrayList<String> mapNameList, ArrayList<String> roomNameList) { return 0; }
	protected int GetLocationsFromIds(ArrayList<String> idList, ArrayList<String> locList) { return 0; }
	protected String CreateURNFromIdList(String ids) { return ""; }
	protected String TableNameToFilterMapsBy() { return null; }
	protected String MultipleLocationsTitleName() { return ""; }
	protected boolean GetLocationsFromRegion(LocationRegion region, ArrayList<String> mapNameList, ArrayList<String> idList, ArrayList<String> locList) { return false; }


	public LocationDataSource(String tableNameStr, Context callerContext, boolean bUseSelectorSetFlag) {
		super(tableNameStr, callerContext, bUseSelectorSetFlag);

		// Pre-fill 31 empty MapFilesData so GetMapFiles has slots to hand over as its output
		// buffer.
		for (int idx=0; idx<mapInfoListSize; ++idx) {
			mapFilesDataList.add(new MapFilesData());
		}

	}

	/*********** section for calling code to determine if to display empty search toast message or not **************/
	public void SetIsFiltering(boolean bFiltering) {
		// Kept so ShouldShowEmptyToast can tell an empty result under a search or filter from one
		// with neither.
		mFiltering = bFiltering;
	}
	public boolean ShouldShowEmptyToast() {
		return mSearching || mFiltering;
	}
	/*********** END section for calling code to determine if to display empty search toast message or not **************/


	public boolean GetMapFiles(ArrayList<MapInfo> mapInfoList, String mapName) {
		boolean bFilteredValues = false;
		ArrayList<String> idList = null;
		boolean bGetAllMaps = false;
		// Either id list being non-empty counts as filtering, but an active search is still
		// checked first below.
		if (whereInList!=null && whereInList.size()>0 || metafilterList!=null && metafilterList.size()>0) {
			bFilteredValues = true;
		}

		if (mSearching) { // search list

			// An active search with no hits yields no maps at all rather than falling back to
			// every map.
			if (searchIdList.size()==0) {
				return false;
			}

			bGetAllMaps = false;
			idList = searchIdList;

		} else if (bFilteredValues) {

			if (metafilterList!=null && metafilterList.size()>0) {
				idList = metafilterList;
			} else if (whereInList!=null && whereInList.size()>0) {// wherein list
				idList = whereInList;
			} else {
				return false;
			}

			bGetAllMaps = false;

		} else {		// get all maps

			bGetAllMaps = true;
		}



		ArrayList<String> locList = new ArrayList<String>();

		// Only the searched or filtered cases convert ids to locations; if none of the ids has a
		// location, there is nothing to show.
		if (!bGetAllMaps) {
			GetLocationsFromIds(idList, locList);
			if (locList.size()==0) {
				return false;
			}
		}

		// first lets get list of mapnames based on locations list above

		MapFilesTable mapFilesTable = (MapFilesTable) ApplicationData.GetTable(context, "mapfiles");
		MapsTable mapsTable = (MapsTable) ApplicationData.GetTable(context, "maps");
		ArrayList<String> mapNames = new ArrayList<String>();

		// An explicit map name skips deriving names from locations and uses only that map.
		if (mapName==null) {

			if (bGetAllMaps) {
				mapFilesTable.GetAllMapNames(mapNames);
			}
			else {
				mapsTable.GetMapNamesForLocations(locList, mapNames);
			}

			if (mapNames.size()==0) {
				return false;
			}
		} else {
			mapNames.add(mapName);
		}

		// Files for the chosen map names go into the shared slot buffer, and the count says how
		// many are valid. Their paths are then turned into MapInfo entries appended to the
		// caller's list. The method returns true even when the count is zero.
		int cnt = mapFilesTable.GetMapFilesForMapNamesBasedOnTable(mapNames, TableNameToFilterMapsBy(), mapFilesDataList);
		UpdatePathInMapInfoList(mapFilesDataList, cnt, mapInfoList);		

		return true;
	}



	public boolean GetViewablePins(LocationRegion region, ArrayList<String> mapNameList, ArrayList<LocationInfo> locationInfoList) {
		boolean result = false;

		// Uses the same id-list precedence as GetMapFiles. When there is no search and neither
		// filter list is set, only starred items are pinned.
		if (mSearching) {

			if (searchIdList.size()==0) {
				result = false;
			} else {
				result = GetLocationsFromIdList(context, searchIdList, region, mapNameList, locationInfoList);
			}

		} else if (metafilterList!=null && metafilterList.size()>0) {	// metafilter list takes precedence over the regular wherein list

			result = GetLocationsFromIdList(context, metafilterList, region, mapNameList, locationInfoList);

		} else if (whereInList!=null && whereInList.size()>0) {

			result = GetLocationsFromIdList(context, whereInList, region, mapNameList, locationInfoList);

		} else {

			GetViewableStars(region, mapNameList, locationInfoList);
			// The result depends on the list size afterwards, so entries already in the caller's
			// list also make it true.
			if (locationInfoList.size()>0) {
				result = true;
			}
		}

		return result;
	}



	public boolean GetViewableStars(LocationRegion region, ArrayList<String> mapNameList, ArrayList<LocationInfo> locationInfoList) {
		ArrayList<String> starList = new ArrayList<String>();
		ArrayList<String> tempList = new ArrayList<String>();

		UserProfile up = ApplicationData.GetUserProfile(context);
		// Collects the distinct ids the user marked with type like for this table, ordered by
		// timestamp.
		up.GetDistinctFieldArrayFromTypeOrderedByTs(tableName, "like", starList, tempList);
		 
		if (starList.size()>0) {
			return GetLocationsFromIdList(context, starList, region, mapNameList, locationInfoList);
		} else {
			return false;
		}
	}



	// splits the region into a grid and gets one pin per cell; if divideCenter is set the center cell is split further into 2x2
	public boolean GetSubRegionLocations(LocationRegion region, ArrayList<String> mapNameList, ArrayList<LocationInfo> locationInfoList, int xRegions, int yRegions, boolean divideCenter) {
		// Cell size is computed in float and truncated per cell. For example, a region 1000 wide
		// with 3 columns gives deltaX 333.33, so cells start at x+0, x+333 and x+666, each 333
		// wide, and the last unit is left out.
		float deltaX = (float)region.xLen / (float)xRegions;
		float deltaY = (float)region.yLen / (float)yRegions;

		for (int i=0; i<xRegions; i++) {
			for (int j=0; j<yRegions; j++) {
				LocationRegion lr = new LocationRegion((int) (region.x + i*deltaX), (int)(region.y + j*deltaY), (int)deltaX, (int)deltaY);
				// The centre cell is i == xRegions/2 and j == yRegions/2, for example (1,1) in a
				// 3x3 grid; with even counts it is the cell just right of and below the middle.
				// The recursive call passes false, so subdivision goes only one level deep.
				if (divideCenter && (i==xRegions/2) && (j==yRegions/2)) {
					GetSubRegionLocations(lr, mapNameList, locationInfoList, 2, 2, false);
				} else {
					// Each cell adds at most one pin.
					GetViewableItem(lr, mapNameList, locationInfoList);
				}
			}
		}

		// Entries that were already in the list before the call also count toward true.
		return (locationInfoList.size()>0);
	}


	public boolean GetViewableItem(LocationRegion region, ArrayList<String> mapNameList, ArrayList<LocationInfo> locationInfoList) {
		ArrayList<String> idList = new ArrayList<String>();
		ArrayList<String> locList = new ArrayList<String>();

		// The hook's return value is ignored; only the size of locList decides the outcome.
		GetLocationsFromRegion(region, mapNameList, idList, locList);

		boolean result = true;

		if (locList.size()>0) {
			int index=0;
			// Picks the first room name not already present as a location in the output, so
			// overlapping cells do not pin the same room twice.
			for (index=0; index<locList.size()  && RoomNameInLocList(locList.get(index), locationInfoList); ++index) {
				; // skip locations that are already in the list
			}
			if (index>=locList.size()) {
				result =  false;
			} else {

				LocationInfo locInfo = new LocationInfo();
				// If the lookup fails, nothing is added, but the method still returns true.
				if (GetLocationInfoForRoomName(context, locList.get(index), locInfo)==true) {
					locationInfoList.add(locInfo);
				}
				result = true;
			}
		} else {
			result = false;
		}
		return result;
	}



	public boolean GetLocationMapInfo(LocationRegion region, String mapName, MapsData mapsData) {
		MapsTable mapsTable = (MapsTable) ApplicationData.GetTable(context, "maps");
		ArrayList<String> locList = new ArrayList<String>();
		// Returns false at once when the maps table reports no locations in the region on this
		// map.
		if (mapsTable.GetLocationsFromRegion(region,  mapName,  locList)) {	
			if (locList.size()==1) { // single result, use it directly
				if (mapsTable.GetItemFromRoomname(locList.get(0), mapsData)) {
					return true;
				}
			} else { // multiple results - take the one closest in distance to the center of the region

				// Starting at 1E06 means a candidate at that distance or further is never chosen.
				// That candidate, or an empty list, leaves the index at -1 and the result false.
				float curMinDist = 1E06F;	// - pick closest
				int curMinDistIndex = -1;

				// Integer division: x 10 with xLen 101 gives centreX 60. A room at (53,54) with
				// centre (50,50) lies at distance 5.
				int centerX = region.x + (region.xLen/2);
				int centerY = region.y + (region.yLen/2);

				for (int idx=0; idx<locList.size(); ++idx) { // get distance of each ones coords from center

					// get data from maps table
					MapsData md = new MapsData();
					mapsTable.GetItemFromRoomname(locList.get(idx), md);

					float xd = md.GetMapX()-(float)centerX;
					float yd = md.GetMapY()-(float)centerY;
					float dist = (float) Math.sqrt(xd*xd+yd*yd);

					if (dist < curMinDist) {
						curMinDist = dist;
						curMinDistIndex = idx;
					}
				}

				if (curMinDistIndex!=-1) {
					if (mapsTable.GetItemFromRoomname(locList.get(curMinDistIndex), mapsData)) {
						return true;
					}
				}
			}
		}

		return false;
	}




	// gets location information for a room name
	public boolean GetLocationInfo(LocationRegion region, String mapName, LocationInfo locInfo) {
		// ret never changes, so both success paths return true.
		boolean ret = true;

		MapsData md = new MapsData();
		// First resolves the room nearest the region centre, then looks for rows of this table in
		// that room.
		if (GetLocationMapInfo(region, mapName, md)) {

			if (GetLocationInfoForRoomName(context, md.GetRoomName(), locInfo)==true) {
				return ret;
			}
			else if (tableName.equals("exhibitors")) {	// if no record for this location, fall back to the maps table record
				locInfo.title = md.GetTitle();
				locInfo.location = "";
				locInfo.link = "";
				locInfo.table = "maps";
				locInfo.tid = md.GetId();

				locInfo.scheduled = false;
				locInfo.starred = false;
				locInfo.cme = false;
				locInfo.note = false;
				// -1 marks missing map coordinates, and x and y are then left as they were in
				// locInfo.
				if (md.GetMapX()!=-1 && md.GetMapY()!=-1) {
					locInfo.x = ""+ md.GetMapX();
					locInfo.y = ""+ md.GetMapY();
				}

				return ret;
			}
		}

		return false;
	}




	/**
	 * Writes into mapName[0], used as an out parameter. Succeeds only when the locations span
	 * exactly one map; zero or several map names return false and leave the array untouched.
	 */
	boolean GetMapNameFromLocations(ArrayList<String> locationList, String[] mapName) {
		MapsTable mapsTable = (MapsTable) ApplicationData.GetTable(context, "maps");

		ArrayList<String> mapNames = new ArrayList<String>();
		mapsTable.GetMapNamesForLocations(locationList, mapNames);
		if (mapNames.size()==1) {
			mapName[0] = mapNames.get(0);
			return true;
		}
		return false;
	}


	/**
	 * The parameter shadows the field of the same name. Appends to mapInfoList without clearing it
	 * and reads only the first cnt entries.
	 */
	public boolean UpdatePathInMapInfoList(ArrayList<TableData> mapFilesDataList, int cnt, ArrayList<MapInfo> mapInfoList) {

		for (int idx=0; idx<cnt; ++idx) {
			MapFilesData mfd = (MapFilesData) mapFilesDataList.get(idx);		

			String path = mfd.GetMapPath();

			String proof_version = mfd.GetProofVersion();
			// Proof version "0" outside event mode yields a path relative to event_images;
			// otherwise an absolute URL is built.
			if ((proof_version.equals("0") == true) && (!ApplicationData.IsEvent(context))) {	// use just relative path
				String tmp = "event_images/";
				tmp += path;
				path = tmp;
			} else {	// use full path on the root domain
				// The URL is ROOT_DOMAIN + doc/clients/ + org name + / + project name +
				// /event_images/ + map path + ? + proof version. For example, map path floor.png
				// with proof 7 ends in /event_images/floor.png?7, so the query part changes
				// whenever the proof version does.
				String root_domain = ApplicationData.GetDefine(context, "ROOT_DOMAIN");
				if (root_domain.equals("http://localhost:8888/")) {
					root_domain = "http://10.0.2.2:8888/";
				}			
				path = root_domain;
				path += "doc/clients/";
				path += ApplicationData.GetDefine(context, "EP_ORG_NAME");
				path += "/";
				path += ApplicationData.GetDefine(context, "EP_PROJECT_NAME");			
				path += "/event_images/";
				path += mfd.GetMapPath();
				path += "?";
				path += proof_version;
			}

			mapInfoList.add(new MapInfo(mfd.GetMapName(), path, mfd.GetWidth(), mfd.GetHeight(), mfd.GetThumbnail()));

		}
		return true;

	}



	/***********************************************************************/
	/* section to create location info list 
	/***********************************************************************/

	protected boolean GetLocationInfoForRoomName(Context context, String roomName, LocationInfo locInfo) { 

		// Exact-match search of locationFieldName for the conditioned room name returns up to
		// MAX_SEARCH_LOCATION_RESULTS ids in resultsList. When nothing matches, ret stays false.
		boolean ret = false;

		ArrayList<String> search_fields = new ArrayList<String>();
		search_fields.add(locationFieldName);

		ArrayList<String> search_terms = new ArrayList<String>();
		String sRoomName = EPUtility.ConditionSearchTermForQuery(roomName);
		search_terms.add(sRoomName);

		ArrayList<String> resultsList = new ArrayList<String>();

		EPTable epTable = ApplicationData.GetTable(context, tableName);

		int cnt = epTable.GetExactTableSearch(search_fields, search_terms, resultsList, MAX_SEARCH_LOCATION_RESULTS, 0);

		if (cnt>0) {

			if (cnt==1) {

				// A single match is loaded into the shared searchTableData slot, overwriting any
				// earlier contents.
				if (epTable.GetTableData(resultsList.get(0), searchTableData.get(0))==false) {
					return false;
				}

				locInfo.tid = searchTableData.get(0).GetId();
				locInfo.title = searchTableData.get(0).GetTitle();
				locInfo.link = CreateURNFromIdList(locInfo.tid);

				UserProfile up = ApplicationData.GetUserProfile(context);
				locInfo.note = up.ItemExists(context, tableName, "note", searchTableData.get(0).GetId());
				locInfo.starred = up.ItemExists(context, tableName, "like", searchTableData.get(0).GetId());

				MapsTable mapsTable = (MapsTable) ApplicationData.GetTable(context, "maps");
				MapsData md = new MapsData();
				// Coordinates come from the maps record for the room and stay unset if that record
				// has -1.
				mapsTable.GetItemFromRoomname(roomName,  md);
				if (md.GetMapX() != -1 && md.GetMapY() != -1) {
					locInfo.x = "" + md.GetMapX();
					locInfo.y = "" + md.GetMapY();
				}

				// location takes the maps record's room name, which RoomNameInLocList later
				// compares against new candidates.
				locInfo.location = md.GetRoomName();

			} else {	// more than one result for an exact match search with the same location

				// For example, three matches give the title "3 " followed by
				// MultipleLocationsTitleName().
				locInfo.title = cnt + " " + MultipleLocationsTitleName();
				// Here location keeps the queried room name.
				locInfo.location = roomName;

				MapsTable mapsTable = (MapsTable) ApplicationData.GetTable(context, "maps");
				MapsData md = new MapsData();
				mapsTable.GetItemFromRoomname(roomName,  md);
				if (md.GetMapX() != -1 && md.GetMapY() != -1) {
					locInfo.x = "" + md.GetMapX();
					locInfo.y = "" + md.GetMapY();
				}

				// tid holds only the first id, while the link carries all of them.
				locInfo.tid = resultsList.get(0);

				// Ids are joined with '|'; for example 12, 15 and 20 become "12|15|20".
				String idListStr = "";
				for (int idx=0; idx<cnt; ++idx) {
					if (idx>0) {
						idListStr += "|";
					}
					idListStr += resultsList.get(idx);
				}

				locInfo.link = CreateURNFromIdList(idListStr);

				UserProfile up = ApplicationData.GetUserProfile(context);
				// Each flag is true if any matching id has a note or like.
				locInfo.note = up.ItemExistsAtLeastOne(context, tableName, "note", resultsList);
				locInfo.starred = up.ItemExistsAtLeastOne(context, tableName, "like", resultsList);
			}

			ret = true;
		} 

		return ret;
	}








	protected boolean GetLocationsFromIdList(Context context, ArrayList<String> idList, LocationRegion region, ArrayList<String> mapNameList, ArrayList<LocationInfo> locationInfoList) {

		UserProfile up = ApplicationData.GetUserProfile(context);

		ArrayList<String> idList1 = new ArrayList<String>();
		ArrayList<String> titleList = new ArrayList<String>();
		ArrayList<String> xList = new ArrayList<String>();
		ArrayList<String> yList = new ArrayList<String>();
		ArrayList<String> roomNameList = new ArrayList<String>();

		// Passes idList together with the where-in list to the hook; the returned count bounds the
		// index into every parallel output list.
		int cnt = GetLocationInfoFromRegionWhereIn(region, idList, whereInList, idList1, titleList, xList, yList, mapNameList, roomNameList);

		for (int idx=0; idx<cnt; ++idx) {

			// An entry may hold several comma-separated ids, so "4,9" gives ["4","9"]; limit -1
			// keeps empty trailing parts.
			String[] array = idList1.get(idx).split(",", -1); 
			ArrayList<String> splitIdList = new ArrayList<String>(Arrays.asList(array));

			// Pins built here always have scheduled and cme false.
			boolean bScheduled = false;
			boolean bCme = false;

			boolean bNote = 	up.ItemExistsAtLeastOne(context, tableName, "note", splitIdList);
			boolean bLike = 	up.ItemExistsAtLeastOne(context, tableName, "like", splitIdList);

			String urn = CreateURNFromIdList(idList1.get(idx));

			locationInfoList.add(new LocationInfo(titleList.get(idx), "", urn, roomNameList.get(idx), xList.get(idx), yList.get(idx), 
					tableName, idList1.get(idx), bLike, bNote, bScheduled, bCme));
		}


		return (cnt>0);
	}



	/*********** end section to create location info list *********/
	/**********************************************************/


	/**********************************************************/
	/************  support section      ***************/



	protected boolean RoomNameInLocList(String roomName, ArrayList<LocationInfo> locationInfoList) {
		// Linear scan on the location string, used by GetViewableItem to avoid duplicate pins.
		for (int idx=0; idx<locationInfoList.size(); ++idx) {
			if (locationInfoList.get(idx).location.equals(roomName)) {
				return true;
			}
		}
		return false;
	}




	/**********************************************************/
	/************  end support section       ***************/


}
