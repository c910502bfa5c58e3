/*
 * Answers map location queries by combining two sources held in a fixed order: agenda at index 0
 * and exhibitors at index 1. Map-file and map-name lookups use only the agenda source.
 * Single-location lookups try agenda, then exhibitors. Pin queries collect from both into one
 * list. Room-name lookups fall back to the maps table when neither source knows the room.
 */
package com.norbera.common;

import android.content.Context;

import com.norbera.common.Data.MapsData;

import java.util.ArrayList;

public class CombinedLocationDataSource extends LocationDataSource {

    protected ArrayList<LocationDataSource> locationDataSourceArray = new ArrayList<LocationDataSource>();

    CombinedLocationDataSource(String tableNameStr, Context callerContext, boolean bUseSelectorSetFlag) {
        super(tableNameStr, callerContext, bUseSelectorSetFlag);

        // Attempts to add each Location DataSource module so that the search will
        // go through the list and return the first non-zero match.
        locationDataSourceArray.add(new AgendaLocationDataSource("agenda", callerContext, bUseSelectorSetFlag));
        locationDataSourceArray.add(new ExhibitorsLocationDataSource("exhibitors", callerContext, bUseSelectorSetFlag));
    }

    @Override
    public boolean GetMapFiles(ArrayList<MapInfo> mapInfoList, String mapStr ) {
        // Only the agenda source is consulted, so exhibitors play no part in choosing map files.
        return locationDataSourceArray.get(0).GetMapFiles(mapInfoList,mapStr);
    }

    @Override
    public boolean GetMapNameFromLocations(ArrayList<String> locationList, String  mapName[] ) {
        return locationDataSourceArray.get(0).GetMapNameFromLocations(locationList,mapName);
    }

    @Override
    public boolean GetLocationInfo(LocationRegion locationRegion, String mapName, LocationInfo locationInfo){
        // Try the agenda source first, then the exhibitors source.
        if (!locationDataSourceArray.get(0).GetLocationInfo(locationRegion,mapName,locationInfo)){
            if (locationDataSourceArray.get(1).GetLocationInfo(locationRegion,mapName,locationInfo)){
                return true;
            }
            else {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean GetViewablePins(LocationRegion region, ArrayList<String> filter, ArrayList<LocationInfo> locationInfo) {
        // Both sources append to the same list; the result is true if the list ends non-empty,
        // which also counts any entries the caller passed in.
        locationDataSourceArray.get(0).GetViewablePins(region,filter,locationInfo);
        locationDataSourceArray.get(1).GetViewablePins(region,filter,locationInfo);
        if (locationInfo.size()>0)
            return true;
        return false;
    }

    @Override
    public boolean GetLocationInfoForRoomName(Context context,  String roomName, LocationInfo locationInfo){
        // Try each source in turn, falling back to the maps table.
        if (!locationDataSourceArray.get(0).GetLocationInfoForRoomName(context, roomName,locationInfo) &&
            !locationDataSourceArray.get(1).GetLocationInfoForRoomName(context, roomName,locationInfo) ) {

                // Fills locationInfo from the maps row: the coordinates become strings, and the
                // scheduled, starred, cme and note flags are all cleared.
                MapsData mapsData = new MapsData();
                MapsTable mapsTable = (MapsTable)ApplicationData.GetTable(context, "maps");
                if(mapsTable.GetItemFromRoomname(roomName,mapsData))
                {
                  locationInfo.title = mapsData.GetTitle();
                  locationInfo.table = "maps";
                  locationInfo.tid = mapsData.GetId();
                  locationInfo.scheduled = false;
                  locationInfo.starred = false;
                  locationInfo.cme = false;
                  locationInfo.note = false;
                  locationInfo.x = ""+mapsData.GetMapX();
                  locationInfo.y = ""+mapsData.GetMapY();
                }
                else
                {
                  // The room is unknown to both sources and to the maps table.
                  return false;
                }
        }

        return true;
    }
}
