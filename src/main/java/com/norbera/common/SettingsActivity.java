/*
 * Builds a settings screen: a title header above a six-row list, where five rows hold a full-width
 * button and clicking one opens a credentials dialog or launches a login web page. onClick
 * dispatches on the tag of the clicked view. A feature button fills the identifier, builder,
 * dialog and EditText fields, and the dialog's "user:ok" and "user:cancel" buttons later read
 * those same fields. So a save always applies to whichever dialog was opened last. Credentials are
 * read and written per identifier URN through ApplicationData.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesListViewHandler;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;

public class SettingsActivity extends NorbeRaActivity implements DefinesListViewHandler, View.OnClickListener{
    /**
     * The list view passed into SetHandler; it stays null when SetHandler receives no view.
     */
    protected DefinesListView definesListView   = null;
    /**
     * Created lazily by GetListViewAdapter, so the same adapter is returned on every later call.
     */
    private BaseAdapter listViewAdapter         = null;
    /**
     * The dialog opened by the most recent feature button; the OK and Cancel branches of onClick
     * dismiss it.
     */
    protected AlertDialog alertDialog;
    protected AlertDialog.Builder builder;
    /**
     * Badge ID field; it is set only by the "ics" branch when the login type contains "ID", and is
     * nulled by the other dialog branches so that a save takes the username path.
     */
    protected EditText badgeEdit                = null;
    /**
     * Username field; it is null only for an "ics" dialog whose login type lacks "Username".
     */
    protected EditText userEdit                 = null;
    /**
     * Password field; the save step stores an empty password when this is null.
     */
    protected EditText passEdit                 = null;
    /**
     * Credential key chosen by the last dialog-opening branch; the "user:ok" save writes the
     * username and password under it.
     */
    protected String identifier;

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        return true;
    }
    
    @Override
    protected boolean HasHandler() {
        return true;
    }

    /**
     * Stacks the title header and, when one is given, the list view vertically; the list view is
     * also told to use this activity as its handler, which is how the item-count and row-view
     * callbacks below get called.
     */
    @Override
    protected DefinesView SetHandler(DefinesView definesView) {
        Context context = getBaseContext();
        DefinesLinearView verLayout = new DefinesLinearView(context, false);
        resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
        resultsHeaderView.SetTitle(EPLocal.GetString(108));
    
        verLayout.AddDefinesView(resultsHeaderView,context);
    
        if (definesView != null) {
            definesListView = (DefinesListView)definesView;
            ((DefinesListView)definesView).SetHandler(this);
            verLayout.AddDefinesView(definesListView,context);
        }
        return verLayout;
    }
    
    @Override
    protected boolean BuildActivityAfterViewsCreated() {
        return true;
    }

    @Override
    public void CallDidYouKnow(Context context, int index) {
    }
    
    public void DefinesListViewOnItemClick(View view, int idx) {
    }

    public boolean DefinesListViewOnItemLongClick(View view, int idx) {
        return true;
    }

    /**
     * The adapter is created once with this activity, and the list reuses it for every row
     * request.
     */
    public BaseAdapter GetListViewAdapter() {
        if (listViewAdapter == null) {
            listViewAdapter = new CustomViewAdapter(this);
        }
        return listViewAdapter;
    }

    /**
     * Fixed row count; positions 0 to 5 are passed to DefinesListViewItemView.
     */
    public int NumDefinesListViewItems() {
        return 6;
    }

    /**
     * Builds a fresh padded row with one tagged button for positions 0, 1, 2, 4 and 5, and returns
     * null for position 3, which matches no branch. The tag set on each button is the key that
     * onClick switches on.
     */
    public View DefinesListViewItemView(View view, int position) {
        LinearLayout lrow                   = null;
        Button bt                           = null;
        Context context                     = getBaseContext();

        if (position == 0) {
            lrow = new LinearLayout(context);
            lrow.setPadding(20, 5, 20, 5);

            bt = new Button(context);
            bt.setText(EPLocal.GetString(121));
            bt.setLayoutParams (new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            bt.setTag("twitter");
            bt.setBackgroundResource(ApplicationData.GetLayoutResource("buttonshape", context));
            bt.setGravity(Gravity.CENTER);
            bt.setOnClickListener(this);
            
            // With the Twitter-hiding flag set, the row still takes its place in the list but
            // cannot be clicked.
            if (ApplicationData.Get(context).EP_HIDE_ALL_TWITTER == true) {
                /* The button exists but it is disabled */
                bt.setEnabled(false);
            }
            lrow.addView(bt);
        }
        else if (position == 1) {
            lrow = new LinearLayout(context);
            lrow.setPadding(20, 5, 20, 5);

            bt = new Button(context);
            bt.setText(EPLocal.GetString(211));
            bt.setLayoutParams (new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            bt.setTag("ics");
            bt.setBackgroundResource(ApplicationData.GetLayoutResource("buttonshape", context));
            bt.setGravity(Gravity.CENTER);
            bt.setOnClickListener(this);
            
            // Only the exact define value "Disabled" turns the button off; any other value leaves
            // it enabled.
            if (ApplicationData.GetDefine(context, "EP_ICS_ENABLED").equals("Disabled")) {
                /* The button exists but it is disabled */
                bt.setEnabled(false);
            }
            
            lrow.addView(bt);
        }
        else if (position == 2) {
            lrow = new LinearLayout(context);
            lrow.setPadding(20, 5, 20, 5);

            bt = new Button(context);
            bt.setText(EPLocal.GetString(212));
            bt.setLayoutParams (new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            bt.setTag("xpub");
            bt.setBackgroundResource(ApplicationData.GetLayoutResource("buttonshape", context));
            bt.setGravity(Gravity.CENTER);
            bt.setOnClickListener(this);
            
            lrow.addView(bt);
        }
        else if (position == 4) {
            lrow = new LinearLayout(context);
            lrow.setPadding(20, 5, 20, 5);

            bt = new Button(context);
            bt.setText(EPLocal.GetString(450));
            bt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            bt.setTag("pdf");
            bt.setBackgroundResource(ApplicationData.GetLayoutResource("buttonshape", context));
            bt.setGravity(Gravity.CENTER);
            bt.setOnClickListener(this);
            
            lrow.addView(bt);
        }
        else if (position == 5) {
            lrow = new LinearLayout(context);
            lrow.setPadding(20, 5, 20, 5);

            bt = new Button(context);
            // The button is disabled unless the define equals exactly "true", so values such as
            // "TRUE" or an empty string also disable it.
            if (!ApplicationData.GetDefine(context, "EP_USERPROFILE_ENABLED").equals("true")) {
                bt.setEnabled(false);
            }
            bt.setText(EPLocal.GetString(449));
            bt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            bt.setTag("userprofile");
            bt.setBackgroundResource(ApplicationData.GetLayoutResource("buttonshape", context));
            bt.setGravity(Gravity.CENTER);
            bt.setOnClickListener(this);
            lrow.addView(bt);
        }
        // lrow is still null here when position matched no branch.
        return lrow;
    }

    public void onClick(View view) {
        // Tags are compared with equals on the view's tag, so every clickable view routed here
        // must carry a String tag. "HomeButton" comes from the title header and is passed up to
        // the parent activity.
        if (view.getTag().equals("HomeButton")) {
            super.onClick(view);
        }
        else if (view.getTag().equals("user:ok")) {
            /* Save the values */
            if (badgeEdit != null && badgeEdit.getText().toString().length() > 0 && (passEdit == null || passEdit.getText().toString().length() == 0)) {
                /* Badge ID specified */
                ApplicationData.SetUsername(this, identifier, badgeEdit.getText().toString());
            }
            else {
                /* Username and/or Password specified */
                ApplicationData.SetUsername(this, identifier, userEdit != null ? userEdit.getText().toString() : badgeEdit.getText().toString());
            }
            // The username saved above is the badge text when a badge was typed and the password
            // field is absent or empty. For example, badge "1234" with an empty password stores
            // "1234". Otherwise the username field's text is saved. The password is then taken
            // from passEdit, or saved as "" when the dialog had no password field, so a badge-only
            // save clears any earlier password.
            if (passEdit != null) {
                ApplicationData.SetPassword(this, identifier, passEdit.getText().toString());
            }
            else {
                ApplicationData.SetPassword(this, identifier, "");
            }
            // Both OK and Cancel close the dialog that the last feature button opened.
            alertDialog.dismiss();
        }
        else if (view.getTag().equals("user:cancel")) {
            alertDialog.dismiss();
        }
        else if (view.getTag().equals("twitter")) {
            /* The Twitter Button has been pressed, display the popup */
            identifier          = "urn:norbera:udent:twitter";
            // Stored credentials for this identifier are read so the dialog opens prefilled.
            String user         = ApplicationData.GetUsername(this, identifier);
            String pass         = ApplicationData.GetPassword(this, identifier);

            /* Create the popup */
            builder             = new AlertDialog.Builder(this);
            
            /* Create all the views */
            badgeEdit           = null;
            // badgeEdit was nulled just above so that the save step uses the username text.
            userEdit            = new EditText(this);
            userEdit.setText(user);
            passEdit            = new EditText(this);
            passEdit.setText(pass);
            
            // This activity is passed as the click listener, so the dialog's OK and Cancel buttons
            // come back to onClick with their "user:ok" and "user:cancel" tags.
            View dialogView = NorbeRaViewFactory.CreateUsernameDialogView(this, 
                                                                       this, 
                                                                       "nav_twitter", 
                                                                       "Twitter Authentication", 
                                                                       "", 
                                                                       null, 
                                                                       null, 
                                                                       userEdit, 
                                                                       passEdit);
            
            builder.setView(dialogView);
            // The alert dialog is kept in a field so that the later OK or Cancel click can dismiss
            // it.
            alertDialog = builder.create();
            alertDialog.show();            
        }
        else if (view.getTag().equals("ics")) {
            /* The Sync Schedule Button has been pressed, display the popup */
            identifier          = "urn:norbera:udent:ics";
            // The schedule login's fields depend on the EP_ICS_LOGIN_TYPE define, read below.
            String user         = ApplicationData.GetUsername(this, identifier);
            String pass         = ApplicationData.GetPassword(this, identifier);
            String badgeHint    = "";
            String subTitle     = "";
            String loginType    = "";

            /* Create the popup */
            builder             = new AlertDialog.Builder(this);
            
            /* Create all the fields for the dialog */
            badgeHint           = ApplicationData.GetDefine(this, "EP_ICS_USER_DLG_ID_HINT");
            subTitle            = ApplicationData.GetDefine(this, "EP_ICS_USER_DLG_SUBTITLE");
            loginType           = ApplicationData.GetDefine(this, "EP_ICS_LOGIN_TYPE");
            // A login type can contain both "Username" and "ID", in which case all three fields
            // are shown.
            if (loginType.contains("Username")) {
                userEdit        = new EditText(this);
                // An empty stored username leaves the field blank rather than setting empty text.
                if (user.length() > 0) {
                    userEdit.setText(user);
                }
                passEdit        = new EditText(this);
                passEdit.setText(pass);
            }
            else {
                userEdit        = null;
                passEdit        = null;
            }
            
            // A badge-only save stores the badge as the username with an empty password. That is
            // why the badge field is prefilled only when the stored password is empty. For
            // example, stored user "1234" with password "" prefills badge "1234", while user "ann"
            // with password "x" leaves it blank.
            if (loginType.contains("ID")) {
                badgeEdit       = new EditText(this);
                if (pass.length() == 0) {
                    badgeEdit.setText(user);
                }
            }
            else {
                badgeEdit       = null;
            }
            // The dialog message comes from a define rather than a localized string.
            String userMsg      = ApplicationData.GetDefine(this, "EP_ICS_USER_DLG_MSG");
            
            /* Create the view for the dialog */
            View dialogView = NorbeRaViewFactory.CreateUsernameDialogView(this, 
                                                                       this, 
                                                                       "ep_addtoschedule", 
                                                                       userMsg, 
                                                                       subTitle, 
                                                                       badgeHint, 
                                                                       badgeEdit, 
                                                                       userEdit, 
                                                                       passEdit);
            
            builder.setView(dialogView);
            alertDialog = builder.create();
            alertDialog.show();            
        }
        else if (view.getTag().equals("xpub")) {
            /* The Slide Button has been pressed, display the popup */
            identifier          = "urn:norbera:udent:xpub";
            // The "xpub" branch has the same username and password layout as the Twitter branch,
            // under its own identifier.
            String user         = ApplicationData.GetUsername(this, identifier);
            String pass         = ApplicationData.GetPassword(this, identifier);

            /* Create the popup */
            builder             = new AlertDialog.Builder(this);
            
            /* Create all the fields for the dialog */
            badgeEdit           = null;
            userEdit            = new EditText(this);
            userEdit.setText(user);
            passEdit            = new EditText(this);
            passEdit.setText(pass);
            // The message is made from two localized strings joined by a space.
            String msg          = EPLocal.GetString(111) + " " + EPLocal.GetString(394);

            View dialogView = NorbeRaViewFactory.CreateUsernameDialogView(this, 
                                                                       this, 
                                                                       "ep_slides", 
                                                                       msg, 
                                                                       "", 
                                                                       null, 
                                                                       null, 
                                                                       userEdit, 
                                                                       passEdit);
            
            builder.setView(dialogView);
            alertDialog = builder.create();
            alertDialog.show();            
        }
        else if (view.getTag().equals("pdf")) {
            /* The PDF Button has been pressed, display the popup */
            identifier          = "urn:norbera:udent:pdf";
            // The "pdf" branch has the same username and password layout under the pdf identifier,
            // reusing the "ep_slides" icon name.
            String user         = ApplicationData.GetUsername(this, identifier);
            String pass         = ApplicationData.GetPassword(this, identifier);

            /* Create the popup */
            builder             = new AlertDialog.Builder(this);
            
            /* Create all the fields for the view */
            badgeEdit           = null;
            userEdit            = new EditText(this);
            userEdit.setText(user);
            passEdit            = new EditText(this);
            passEdit.setText(pass);
            
            View dialogView = NorbeRaViewFactory.CreateUsernameDialogView(this, 
                                                                       this, 
                                                                       "ep_slides", 
                                                                       EPLocal.GetString(450), 
                                                                       "", 
                                                                       null, 
                                                                       null, 
                                                                       userEdit, 
                                                                       passEdit);
            builder.setView(dialogView);
            alertDialog = builder.create();
            alertDialog.show();
        }
        else if (view.getTag().equals("userprofile")) {
            /* The User Profile Button has been pressed, display the login page */
            UserProfile     up  = ApplicationData.GetUserProfile(this);
            // The login state is read from the profile item "system"/"uplogin"/"status".
            UserProfileItem upData  = null;
            upData          = up.GetItem("system", "uplogin", "status");
            // Only the exact value "loggedin" counts as logged in, and then the logout page is
            // opened; a missing item counts as logged out.
            if (upData != null && upData.GetVal().equals("loggedin")) {
                NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_logout.html", "");
            }
            else {
                /* Not logged in, is the network available? */
                if (ApplicationData.isOnline(this) == true) {
                    // Offline users are sent to the no-internet page below instead of the login
                    // page.
                    NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "");
                }
                else {
                    NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:page_nointernet.html", "");
                }
            }
        }
        else {
            // Unknown tags are ignored and are logged only in debug builds.
            if (ApplicationData.EP_DEBUG) {
                Log.e("SettingsActivity", "Invalid tag");
            }
        }
    }    
}
