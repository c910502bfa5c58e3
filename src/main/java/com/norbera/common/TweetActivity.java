/*
 * Screen for writing a tweet. The text starts as a hash tag define, plus a link taken from the
 * "urn" extra, and is capped at 140 characters while the user types. The OK button posts in a
 * background task using stored credentials. If there are no credentials, or access fails, a login
 * dialog opens, and its OK resubmits with the typed credentials. A successful post saves the
 * credentials and finishes with result 12. The noteText, alertDialog, userEdit and passEdit fields
 * are shared by the editor, the task callback and onClick.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesBasicViewHandler;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.util.ArrayList;

public class TweetActivity extends NorbeRaActivity implements DefinesBasicViewHandler, android.view.View.OnClickListener {
    private static final String TAG = "TweetActivity";

    private DefinesBasicView definesBasicView = null;
    private EditText textView = null;
    private EditText userEdit = null;
    private EditText passEdit = null;
    /**
     * Tweet text. It starts as the prefilled text, follows the editor on every change, and holds
     * colons as "%3A" once a send starts.
     */
    private String noteText = "";
    private TextView remaining = null;
    /**
     * Only set while removing a 141st character, to put the cursor back.
     */
    private Integer cursorLocation = null;
    private Button okButton = null;
    private Button cancelButton = null;

    private AlertDialog.Builder builder;
    /**
     * Login dialog, created only in the task's login branch; the dialog button clicks in onClick
     * dismiss it.
     */
    private AlertDialog alertDialog;

    @Override
    protected boolean BuildActivityAfterViewsCreated() {
        return true;
    }

    @Override
    public void CallDidYouKnow(Context context, int position) {
    }

    @Override
    protected boolean HasHandler() {
        return true;
    }

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        Context context = getBaseContext();

        noteText = ApplicationData.GetDefine(context, "TWITTER_HASH_TAG") + " ";
        try {
            Intent i = getIntent();
            Bundle extras = i.getExtras();
            String urn = extras.getString("urn");
            Boolean noHttp = extras.getBoolean("noHttp");
            if (urn != null) {
                String[] pbAppid = new String[1];
                String[] pbType = new String[1];

                ArrayList<String> pbIdList = new ArrayList<String>();

                if (EPUtility.ParseURNForTypeAndActivity(urn, pbAppid, pbType, pbIdList)) {
                    if (pbIdList.size() == 1) {
                        if (!noHttp) {
                            noteText += " http://";
                        }
                        noteText += pbIdList.get(0);
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "BeforeActivityCreated: " + e.getLocalizedMessage());
        }
        return true;
    }

    @Override
    protected DefinesView SetHandler(DefinesView handler) {
        // Registers this activity as the handler of the view passed in.
        definesBasicView = (DefinesBasicView) handler;
        definesBasicView.SetHandler(this);
        return handler;
    }

    /**
     * Builds the layout from top to bottom: icon and title row, remaining-character counter,
     * fixed-height editor, then the Cancel and OK buttons.
     */
    @Override
    public View DefinesBasicViewItemView() {
        Context context = getBaseContext();
        final int smallPad = EPUtility.DP(3);
        final int pad = EPUtility.DP(10);
        final int editHeight = EPUtility.DP(150);

        LinearLayout verLayout = new LinearLayout(context);
        verLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout iconTitleLayout = new LinearLayout(context);
        iconTitleLayout.setGravity(Gravity.CENTER_VERTICAL);
        iconTitleLayout.setOrientation(LinearLayout.HORIZONTAL);

        verLayout.addView(iconTitleLayout);

        ImageView iv = new ImageView(context);

        iv.setImageBitmap(ApplicationData.GetBitmap("nav_twitter", context));
        iv.setPadding(pad, pad, pad, pad);

        iconTitleLayout.addView(iv);

        TextView titleTv = new TextView(this);

        titleTv.setText(EPLocal.GetString(121));
        titleTv.setTextSize(20);
        titleTv.setTypeface(Typeface.DEFAULT_BOLD);
        titleTv.setPadding(pad, pad, pad, pad);
        iconTitleLayout.addView(titleTv);

        LinearLayout remainingLayout = new LinearLayout(context);
        remainingLayout.setGravity(Gravity.BOTTOM);
        remainingLayout.setGravity(Gravity.RIGHT);

        remaining = new TextView(this);
        remaining.setTextSize(14);
        // The counter shows 140 minus the current length; a 20-character starting text shows 120.
        remaining.setText(EPLocal.GetString(487) + ": " + Integer.toString(140 - noteText.length()));
        remaining.setPadding(pad, 0, pad, 0);

        remainingLayout.addView(remaining);

        verLayout.addView(remainingLayout);

        LinearLayout paddingLayout = new LinearLayout(context);
        paddingLayout.setOrientation(LinearLayout.VERTICAL);
        paddingLayout.setPadding(pad, smallPad, pad, smallPad);

        textView = new EditText(context);
        textView.setMinHeight(editHeight);
        textView.setMaxHeight(editHeight);
        textView.setGravity(Gravity.TOP);
        // Shows "%3A" as ":" for editing; colons are encoded again when a send starts.
        noteText = noteText.replace("%3A", ":");
        textView.setText(noteText);
        textView.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Keeps the text at 140 characters or fewer. When it reaches exactly 141, the
            // character before the cursor (the one just typed) is removed and the cursor steps
            // back one; for example, cursor 10 keeps characters 0 to 8 and 10 onward, and the
            // cursor goes to 9. Longer text, such as a paste, is cut to its first 140 characters
            // with the cursor at 139. The setText calls run this watcher again, but the text is
            // then short enough that only the counter changes.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                noteText = s.toString();
                remaining.setText(EPLocal.GetString(487) + ": " + String.valueOf(140 - noteText.length()));
                if (noteText.length() > 140) {
                    Toast.makeText(TweetActivity.this, EPLocal.GetString(279), Toast.LENGTH_SHORT).show();
                    if (noteText.length() == 141) {
                        // Drop the character just typed at the cursor
                        cursorLocation = textView.getSelectionEnd();
                        noteText = noteText.substring(0, cursorLocation.intValue() - 1) + noteText.substring(cursorLocation.intValue());
                        textView.setText(noteText);
                        textView.setSelection(cursorLocation.intValue() - 1);
                    } else {
                        noteText = noteText.substring(0, 140);
                        textView.setText(noteText);
                        textView.setSelection(139);
                    }
                }
            }
        });

        // Puts the cursor at the end so typing continues after the prefilled text.
        textView.setSelection(textView.getText().length());

        paddingLayout.addView(textView);

        verLayout.addView(paddingLayout);

        LinearLayout horLayout = new LinearLayout(context);
        horLayout.setOrientation(LinearLayout.HORIZONTAL);
        horLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        horLayout.setPadding(pad, smallPad, pad, smallPad);

        okButton = new Button(context);
        okButton.setText(EPLocal.GetString(104));
        okButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        okButton.setOnClickListener(this);

        cancelButton = new Button(context);
        cancelButton.setText(EPLocal.GetString(13));
        cancelButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        cancelButton.setOnClickListener(this);

        // Weight 1 on both buttons splits the row evenly, with Cancel on the left and OK on the
        // right.
        LinearLayout.LayoutParams hw = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        hw.weight = 1.0f;
        horLayout.addView(cancelButton, hw);
        horLayout.addView(okButton, hw);
        verLayout.addView(horLayout);

        return verLayout;
    }

    /**
     * Runs the network work off the UI thread. doInBackground sets exactly one of showLogin,
     * authInvalid, tweetSent or sendFailure, and onPostExecute acts on it on the UI thread.
     * onClick assigns user and pass before calling execute.
     */
    private class TwitterSendAsync extends AsyncTask<Void, Void, Void> {
        String noteText = "";
        boolean showLogin = false;
        boolean tweetSent = false;
        boolean sendFailure = false;
        boolean authInvalid = false;
        String user = "";
        String pass = "";

        TwitterSendAsync(String noteText) {
            this.noteText = noteText;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // An empty user name skips the network calls, because && short-circuits, and leads to
            // the login dialog.
            if ((user.length() > 0) && TwitterUtility.GetTwitterAccess(TweetActivity.this, user, pass)) {
                if (!TwitterUtility.HasTwitterAccess(TweetActivity.this)) {
                    authInvalid = true;
                } else if (TwitterUtility.Tweet(noteText)) {
                    // Credentials are saved only after a tweet succeeds, so a login that fails is
                    // never stored.
                    ApplicationData.SetUsername(TweetActivity.this, "urn:norbera:udent:twitter", user);
                    ApplicationData.SetPassword(TweetActivity.this, "urn:norbera:udent:twitter", pass);
                    tweetSent = true;
                } else {
                    sendFailure = true;
                }
            } else {
                showLogin = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            if (progressBar != null) {
                progressBar.dismiss();
            }

            if (sendFailure) {
                Toast.makeText(TweetActivity.this, EPLocal.GetString(123), Toast.LENGTH_SHORT).show();
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            } else if (tweetSent) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                Toast.makeText(TweetActivity.this, EPLocal.GetString(119), Toast.LENGTH_SHORT).show();
                TweetActivity.this.setResult(12);
                TweetActivity.this.finish();
            } else if (authInvalid || showLogin) {
                if (authInvalid) {
                    Toast.makeText(TweetActivity.this, EPLocal.GetString(118), Toast.LENGTH_SHORT).show();
                }
                builder = new AlertDialog.Builder(TweetActivity.this);

                // New fields replace the earlier ones, so the "user:ok" branch of onClick reads
                // the most recently shown dialog.
                userEdit = new EditText(TweetActivity.this);
                passEdit = new EditText(TweetActivity.this);
                userEdit.setText(user);
                passEdit.setText(pass);
                View view = NorbeRaViewFactory.CreateUsernameDialogView(TweetActivity.this, TweetActivity.this, "nav_twitter", EPLocal.GetString(156), "", null, null, userEdit, passEdit);
                builder.setView(view);
                alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        String idIndex = (String) v.getTag();
        if (idIndex != null) {
            if (idIndex.equals("user:ok")) {
                // When offline, a toast is shown and the dialog stays open.
                if (ApplicationData.isOnline(this)) {
                    if (progressBar == null) {
                        CreateProgressBar();
                    }
                    if (progressBar != null) {
                        progressBar.show();
                        progressBar.setTitle("");
                    }
                    if (progressBar != null) {
                        progressBar.setMessage(EPLocal.GetString(374) + " ...");
                    }

                    // Reads the credentials from the fields of the current login dialog.
                    String user = userEdit.getText().toString();
                    String pass = passEdit.getText().toString();

                    noteText = textView.getText().toString();
                    // Encodes colons as "%3A" for the send and also stores the encoded text in
                    // noteText.
                    noteText = noteText.replace(":", "%3A");
                    TwitterSendAsync sendTweetTask = new TwitterSendAsync(noteText);
                    sendTweetTask.user = user;
                    sendTweetTask.pass = pass;
                    sendTweetTask.execute();
                    // The dialog closes as soon as the task starts; onPostExecute opens a new one
                    // if login fails again.
                    alertDialog.dismiss();
                } else {
                    Toast.makeText(this, EPLocal.GetString(55), Toast.LENGTH_SHORT).show();
                }
            } else if (idIndex.equals("user:cancel")) {
                alertDialog.dismiss();
            } else if (idIndex.equals("HomeButton")) {
                super.onClick(v);
            }
        } else if (v == okButton) {
            if (ApplicationData.isOnline(this)) {
                if (progressBar == null) {
                    CreateProgressBar();
                    progressBar.show();
                }
                if (progressBar != null) {
                    progressBar.show();
                    progressBar.setTitle("");
                }
                if (progressBar != null) {
                    progressBar.setMessage(EPLocal.GetString(374) + " ...");
                }

                // Uses saved credentials; if the saved user name is empty, the task skips posting
                // and shows the login dialog.
                String user = ApplicationData.GetUsername(this, "urn:norbera:udent:twitter");
                String pass = ApplicationData.GetPassword(this, "urn:norbera:udent:twitter");
                noteText = textView.getText().toString();
                noteText = noteText.replace(":", "%3A");
                TwitterSendAsync sendTweetTask = new TwitterSendAsync(noteText);
                sendTweetTask.user = user;
                sendTweetTask.pass = pass;
                sendTweetTask.execute();
            } else {
                Toast.makeText(this, EPLocal.GetString(55), Toast.LENGTH_SHORT).show();
            }
        } else if (v == cancelButton) {
            // Cancel returns result 12, the same result code as a successful send.
            setResult(12);
            finish();
        }
    }
}
