/*
 * Gets a Twitter access token by posting the user name and password to oauth/access_token, keeps
 * it with the API base URL in static fields, and uses both to check the account and to post
 * tweets. GetTwitterAccess must run first, since it sets the apiUrl and token that
 * HasTwitterAccess and Tweet rely on. Every request goes through Execute, which adds the token as
 * an OAuth header once one is held and returns the body only for a 200 answer.
 */
package com.norbera.common;

import com.norbera.common.Util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

// Signs in to Twitter with user name and password (xAuth: POST oauth/access_token under the define TWITTER_API_URL)
// and tweets with the access token got (POST statuses/update.json). Called from background tasks.
public class TwitterUtility {
	private static final String TAG = "TwitterUtility";

	private static String apiUrl = "";
	private static String accessToken = null;

	public static boolean GetTwitterAccess(NorbeRaActivity activity, String user, String password) {
		apiUrl = ApplicationData.GetDefine(activity, "TWITTER_API_URL");
		// Cleared first so a failed sign-in leaves no earlier token behind, and so the sign-in
		// request itself carries no Authorization header.
		accessToken = null;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("x_auth_username", user));
		pairs.add(new BasicNameValuePair("x_auth_password", password));
		pairs.add(new BasicNameValuePair("x_auth_mode", "client_auth"));
		String answer = Execute(new HttpPost(apiUrl + "oauth/access_token"), pairs);
		if(answer == null)
			return false;
		// The answer is form-encoded pairs: "oauth_token=abc&oauth_token_secret=xyz" gives "abc",
		// because oauth_token_secret does not start with "oauth_token=". An answer with no such
		// pair leaves the token null and the method returns false.
		for(String kv : answer.trim().split("&"))
			if(kv.startsWith("oauth_token="))
				accessToken = kv.substring("oauth_token=".length());
		if(ApplicationData.EP_DEBUG) LogUtil.d(TAG, "GetTwitterAccess: " + (accessToken != null));
		return accessToken != null;
	}

	// the access token got is still taken by Twitter
	public static boolean HasTwitterAccess(NorbeRaActivity activity) {
		// Short-circuits, so no request is made while no token is held.
		return accessToken != null && Execute(new HttpGet(apiUrl + "account/verify_credentials.json"), null) != null;
	}

	public static boolean Tweet(String text) {
		if(accessToken == null)
			return false;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// TweetActivity sends the colons escaped
		pairs.add(new BasicNameValuePair("status", text.replace("%3A", ":")));
		boolean sent = Execute(new HttpPost(apiUrl + "statuses/update.json"), pairs) != null;
		if(ApplicationData.EP_DEBUG) LogUtil.d(TAG, "Tweet: " + sent);
		return sent;
	}

	// the body of a 200 answer, else null
	private static String Execute(HttpUriRequest request, List<NameValuePair> pairs) {
		try {
			HttpClient client = HttpConnection.getThreadSafeClient();
			// The connect and read timeouts are each set to 15 seconds on the shared client's
			// parameters.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
			if(accessToken != null)
				request.addHeader("Authorization", "OAuth oauth_token=\"" + accessToken + "\"");
			if(pairs != null)
				((HttpPost)request).setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse response = client.execute(request);
			// The body is read before the status check so that the body of an error answer can be
			// logged.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if(response.getStatusLine().getStatusCode() == 200)
				return body;
			if(ApplicationData.EP_DEBUG) LogUtil.e(TAG, request.getURI() + ": " + response.getStatusLine().getStatusCode() + " " + body);
		} catch(Exception e) {
			if(ApplicationData.EP_DEBUG) LogUtil.e(TAG, request.getURI() + ": " + e.getLocalizedMessage());
		}
		return null;
	}
}
