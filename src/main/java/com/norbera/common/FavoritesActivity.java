/*
 * Shows the user's favorites and notes by reusing the history list screen, but fills its per-table
 * lists from user-profile entries of type like and note. It puts an email button in the right
 * header slot, hides the action bar, and suppresses the popover hint. On resume it shows a toast
 * if every table list is empty.
 */
package com.norbera.common;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Util.EPLocal;

import java.util.ArrayList;

public class FavoritesActivity  extends HistoryActivity {

    @Override
    protected String GetTitle() {
        String title = ApplicationData.GetLayoutTitle(this, "Favorites");
        if (title.equals("")) {
            title = EPLocal.GetString(310);
        }
        return title;
    }

    @Override
    protected void GetCompleteList() {

        UserProfile up = ApplicationData.GetUserProfile(this);

        ArrayList<String> typeList = new ArrayList<String>();
        typeList.add("like");
        typeList.add("note");

        // tableList, idListList and tsListList are parallel lists read by the same index, so the
        // last two must be at least as long as tableList.
        for (int idx = 0; idx < tableList.size(); idx++)
            up.GetDistinctFieldArrayFromTypesOrderedByTs(tableList.get(idx), typeList, idListList.get(idx), tsListList.get(idx));

    }

    @Override
    public void SetFilterButton() {
        resultsHeaderView.SetButtonImg(this, "email", "menuab_compose_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
    }

    @Override
    public boolean ActionBarHidden() {
        return true;
    }

    @Override
    public void onClick( View v ) {
        if ( v.getTag().equals( "email" ) )
            SendEmail();
        else
            super.onClick(v);
    }

    private void SendEmail() {
        Intent intent = NorbeRaLaunchFactory.CreateIntent(this, "urn:norbera:all:emailnotes::", null);
        startActivityForResult(intent, 0);
    }

    @Override
    public boolean ShowPopoverHint() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        //if no notes or favs, show a toast
        int numItems = 0;
        // Counts ids across all tables, so the toast appears only when none of them has a like or
        // note.
        for(int idx = 0; idx < idListList.size(); idx++)
            numItems += idListList.get(idx).size();
        if(numItems == 0)
            Toast.makeText(this, EPLocal.GetString(512), Toast.LENGTH_SHORT).show();



    }

}
