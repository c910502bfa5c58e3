/*
 * Fetches the tweet search answer through HttpConnection and reports its outcome on handler_. A
 * good answer is parsed into items, saved raw to twitter.json, then announced to Observers and to
 * the TwitterDataHandler. A failed request or an answer that does not parse calls
 * TwitterDataUpdateFailed instead. ReadTwitterData fills items from the saved file without the
 * network. The HTML getters read items and rotateIdx; rotation sets twitterCycled, and only
 * ResetTwitterCycled clears it.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

// The tweets of the Twitter search (define TWITTER_SEARCH_URL, JSON {"statuses":[{"created_at","text","user":{"screen_name","name"}}]}).
// Request fetches it in the background and keeps the answer in twitter.json; the home page shows one tweet at a time.
public class TwitterData extends Observable {
	private static final String TAG = "TwitterData";
	private static final String FILE_NAME = "twitter.json";

	public interface TwitterDataHandler {
		public void TwitterDataUpdate(Context context);
		public void TwitterDataUpdateFailed();
	}

	private TwitterDataHandler twitterDataHandler;
	private Context context = null;
	/**
	 * Each array is read by index in ItemAsHtml: 0 screen name, 1 name, 2 created at, 3 text.
	 */
	private ArrayList<String[]> items = new ArrayList<String[]>();	// {screen name, name, created at, text}
	private int rotateIdx = 0;
	private boolean twitterCycled = false;

	public TwitterData(TwitterDataHandler handler) {
		twitterDataHandler = handler;
	}

	public void Request(Context context, String url) {
		// Kept for the save and the callback when the answer arrives; a later Request replaces it.
		this.context = context;
		if(ApplicationData.EP_DEBUG) LogUtil.d(TAG, "Request: " + url);
		new HttpConnection(handler_).get(url);
	}

	/**
	 * A no-argument Handler is bound to the looper of the thread that constructs TwitterData, so
	 * handleMessage and the callbacks run there.
	 */
	private Handler handler_ = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case HttpConnection.DID_ERROR:
					if(ApplicationData.EP_DEBUG) LogUtil.e(TAG, "Request failed: " + msg.obj);
					twitterDataHandler.TwitterDataUpdateFailed();
					break;
				case HttpConnection.DID_SUCCEED:
					// A null obj becomes "null", which is not a JSON object, so parsing fails and
					// failure is reported.
					String json = String.valueOf(msg.obj);
					if(ParseTwitterData(json)) {
						try {
							// The file is only written once the answer has parsed.
							FileOutputStream fos = ApplicationData.OpenFileOutput(context, FILE_NAME);
							fos.write(json.getBytes("UTF-8"));
							fos.close();
						} catch(Exception e) {
							// A failed save is only logged; observers and the handler are still
							// told of the update.
							if(ApplicationData.EP_DEBUG) LogUtil.e(TAG, "Save: " + e.getLocalizedMessage());
						}
						setChanged();
						notifyObservers();
						twitterDataHandler.TwitterDataUpdate(context);
					}
					else
						twitterDataHandler.TwitterDataUpdateFailed();
					break;
			}
			super.handleMessage(msg);
		}
	};

	private boolean ParseTwitterData(String json) {
		try {
			JSONArray statuses = new JSONObject(json).getJSONArray("statuses");
			// The new list replaces items only at the end, so an exception partway, such as a
			// status with no "user", keeps the old tweets.
			ArrayList<String[]> list = new ArrayList<String[]>();
			for(int i = 0; i < statuses.length(); i++) {
				JSONObject s = statuses.getJSONObject(i);
				JSONObject u = s.getJSONObject("user");
				list.add(new String[] {u.optString("screen_name"), u.optString("name"), s.optString("created_at"), s.optString("text")});
			}
			items = list;
			// Keeps the rotation in range when the new list is shorter: index 7 with 5 new tweets
			// restarts at 0.
			if(rotateIdx >= items.size())
				rotateIdx = 0;
			return true;
		} catch(Exception e) {
			if(ApplicationData.EP_DEBUG) LogUtil.e(TAG, "Bad answer: " + e.getLocalizedMessage());
			return false;
		}
	}

	// the tweets of the last answer kept on the phone
	public void ReadTwitterData(Context context) {
		String[] json = new String[1];
		try {
			// A parse failure here keeps the current items and is not reported.
			if(DownloadLibrary.GetStringFromFile(ApplicationData.GetLocalPath(context, FILE_NAME), json))
				ParseTwitterData(json[0]);
		} catch(Exception e) {
			if(ApplicationData.EP_DEBUG) LogUtil.e(TAG, "ReadTwitterData: " + e.getLocalizedMessage());
		}
	}

	public int GetNumTwitterItems() {
		return items.size();
	}

	public String GetTwitterItemsAsHtml(Context context) {
		String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head><body>";
		for(String[] item : items)
			html += ItemAsHtml(item);
		return html + "</body></html>";
	}

	public String GetTwitterNoItemsFoundAsHtml(Context context) {
		return "<html><body>" + EPLocal.GetString(EPLocal.LOC_NO_TWEETS_FOUND) + "</body></html>";
	}

	// one tweet per call, the next one each time; after the last one the feed has cycled
	public String GetTwitterAsHtmlRotating(Context context) {
		if(items.isEmpty()) {
			// An empty list counts as cycled at once and yields "".
			twitterCycled = true;
			return "";
		}
		if(rotateIdx >= items.size())
			rotateIdx = 0;
		// With 3 tweets, calls return 0, 1, 2; the third wraps rotateIdx to 0 and sets
		// twitterCycled, and a fourth returns tweet 0 again.
		String html = ItemAsHtml(items.get(rotateIdx++));
		if(rotateIdx >= items.size()) {
			rotateIdx = 0;
			twitterCycled = true;
		}
		return html;
	}

	public boolean TwitterCycled() {
		return twitterCycled;
	}

	public void ResetTwitterCycled() {
		twitterCycled = false;
	}

	private String ItemAsHtml(String[] item) {
		String time = item[2];
		try {
			// Reads the form "Wed Mar 16 14:05:00 +0000 2016"; if that fails, the raw created_at
			// is shown.
			Date date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(item[2]);
			time = EPUtility.DateToHRDate(date) + " " + EPUtility.DateToHRTime(date);
		} catch(Exception e) {}
		// Escaping first means the anchors are the only markup in the text; $1 puts the matched
		// link in both href and link text.
		String text = StringEscapeUtils.escapeHtml4(item[3]).replaceAll("(https?://[^\\s<]+)", "<a href=\"$1\">$1</a>");
		return "<div class=\"tweet\"><div class=\"tweet_author\"><b>" + StringEscapeUtils.escapeHtml4(item[1]) + "</b> @"
				+ StringEscapeUtils.escapeHtml4(item[0]) + " <span class=\"tweet_time\">" + StringEscapeUtils.escapeHtml4(time) + "</span></div>"
				+ "<div class=\"tweet_text\">" + text + "</div></div>";
	}
}
