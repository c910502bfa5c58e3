/*
 * Shows the agenda sessions starting soon, reusing AgendaNowViewActivity with its own title and id
 * list. BuildAgendaIdList reads the conference-local date and minute, first searches the next 15
 * minutes, and if that finds nothing searches the 30 minutes after. It sets or clears the shared
 * "parent" selector according to a define, and afterward clears it only when it was unset on
 * entry. Results go into agendaList as one list, and when nothing is found a dialog is shown
 * instead.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

//-----------------------------------------------------------
// class AgendaUpcomingViewActivity - view upcoming agenda items
//-----------------------------------------------------------
@SuppressWarnings("ALL")
public class AgendaUpcomingViewActivity extends AgendaNowViewActivity 
{
    //--------------------------------------------------
    // Title of the screen
    //--------------------------------------------------
    @Override
    protected String GetTitle()
    {           
		return EPLocal.GetString(131);
    }
    //------------------------------------------------
    //No items were found
    //------------------------------------------------
    public void NoMatchingItemsDialog(Activity activity) {

        int i;
        AgendaTable table;

        // bShown keeps a second dialog from opening while one is up; the button handler resets it.
        if(!bShown) {
            bShown = true;
            table = (AgendaTable)ApplicationData.GetTable(this,"agenda");

            String msgStr = EPLocal.GetString(509);

            boolean found = false;
            // The alternate message is chosen when any selector other than "date" is set. The date
            // selector alone comes from the search itself, so it does not count as a user filter.
            if(table.GetNumSelectors() > 0) {
                for(i=0;i<table.GetNumSelectors();i++) {
                    if(!table.GetSelectorFieldName(i).equals("date")) {
                        found = true;
                    }
                }
            }
            if(found) {
                msgStr = EPLocal.GetString(521);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("").setCancelable(false)
                    .setTitle("")
                    .setMessage(msgStr)
                    .setPositiveButton(EPLocal.GetString(82), null);
            AlertDialog alert = builder.create();
            // This listener is what runs when the button is pressed.
            alert.setButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The screen closes unless it is the root or a popover filter is active; in
                    // those cases it stays open so the filter can be changed.
                    if(!bRoot && !(popover.GetPopover().FilterActive())) {
                        finish();
                    }
                    bShown = false;
                }
            });
            alert.show();
        }
    }

    //--------------------------------------------------
    // Get all items within a date/time with null parents
    //--------------------------------------------------
     @Override
     public boolean BuildAgendaIdList()
     {
        AgendaTable agendaTable;
         boolean bSubSessionOrderingByTitle = false;

          agendaTable = (AgendaTable) ApplicationData.GetTable(this,"agenda");
          // Date and minute of day are read in conference-local time.
          String selectedDate =  EPTime.GetDateTime(this, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
         int currentTime = EPTime.GetMinuteOfDay(this, EPTime.LOC_CONF);
         // Minutes become 24-hour time strings. For example, a current time of 600 gives a first
         // window of 600 to 615 and a fallback of 615 to 645.
         String timeStart = EPUtility.TsiTo24HourTime(currentTime);
         String timeStop = EPUtility.TsiTo24HourTime(currentTime+15);


         String subSessionOrdering = ApplicationData.GetDefine(this,"EP_SUBSESSION_ORDERING");

         // Only the exact value "Title" selects title ordering; any other value sorts by sessnum.
         if(subSessionOrdering.equals("Title")) {
             bSubSessionOrderingByTitle = true;
         }

         //Filter on agenda items with no parent
         boolean bAddedSelect = true;

         // bAddedSelect records that no parent selector existed on entry, so the one set here can
         // be removed at the end.
         if(agendaTable.IsSelectorSet("parent")) {
             bAddedSelect = false;
         }

         boolean bSetParentSessionsEmpty = true;

         // With the define set to "true", sub sessions are included and the parent filter is
         // dropped; otherwise the empty-parent selector limits results to top-level sessions.
         if(ApplicationData.GetDefine(this, "EP_SHOW_SUBSESSIONS_IN_UPCOMING_SESSIONS").equals("true")) {
             bSetParentSessionsEmpty = false;
             agendaTable.ClearSelector("parent");   //Clear the selector
         }
         else {
             agendaTable.AddSelector("parent", "");     //Do NOT display sub sessions;
         }

         ArrayList<String> agendaIdList = new ArrayList<String>();

         agendaTable.SearchTimeFromIdsExcludeSubMatchingParentStart(selectedDate, timeStart, timeStop, !bSetParentSessionsEmpty, bSubSessionOrderingByTitle, agendaIdList, true);

         // The fallback search fills the same list, which is still empty at this point.
         if(agendaIdList.size() == 0) { //Nothing found, check the following 30 minutes
             timeStart = EPUtility.TsiTo24HourTime(currentTime+15);
             timeStop = EPUtility.TsiTo24HourTime(currentTime + 45);
             agendaTable.SearchTimeFromIdsExcludeSubMatchingParentStart(selectedDate, timeStart, timeStop, !bSetParentSessionsEmpty, bSubSessionOrderingByTitle, agendaIdList,  true);
         }

         if(bAddedSelect) {
             agendaTable.ClearSelector("parent");
         }

         if(agendaIdList.size() > 0) {
             // The whole id list is added to agendaList as a single entry.
             agendaList.add(agendaIdList);
         }
         else {
             NoMatchingItemsDialog(this);
          }

         // true is returned whether or not any sessions were found.
         return true;
    }
}
