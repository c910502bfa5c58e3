/*
 * Reads a two-level agenda of days that hold events, and finds an event by its "id" attribute. The
 * event's day and event indexes are kept for later GetDay and GetEvent calls.
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

public class AgendaXml extends NorbeRaXml {

    /**
     * Static, so the last successful match is shared by every AgendaXml. A failed search leaves it
     * unchanged.
     */
    static private int day = 0;
    static private int event = 0;
    static private String elemNameArray = "Day,Event";

    public AgendaXml(String manifestURL, String getManifestDateUrl) {
        super(manifestURL, getManifestDateUrl, "Agenda",
                Arrays.asList(elemNameArray.split(",")), true);
    }

    /**
     * Scans days in order and each day's events in order, so the first duplicate id wins. For
     * example, a match at day 1, event 2 makes GetDay return 1 and GetEvent return 2.
     */
    public NorbeRaElement GetElementFromUID(String uid) {
        int numDays = GetNumItems();
        for (int idx = 0; idx < numDays; idx++) {
            int numEvents = GetNumSubItems(idx);
            for (int event_idx = 0; event_idx < numEvents; event_idx++) {
                String uidStr = GetElement(idx, event_idx).GetAttribute("id");
                if (uidStr != null && uidStr.equals(uid)) {
                    day = idx;
                    event = event_idx;
                    return GetElement(idx, event_idx);
                }
            }
        }
        return null;
    }

    /*********************************************************************
     * Purpose: return Day
     * @return - Day
     ********************************************************************/
    public int GetDay() {
        return(day);
    }

    /*********************************************************************
     * Purpose: return Event
     * @return - Event
     ********************************************************************/
    public int GetEvent() {
        return(event);
    }
}
