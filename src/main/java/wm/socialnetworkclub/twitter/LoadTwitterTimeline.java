/*
 * Fetches one page of the home timeline off the main thread. onPreExecute shows the spinner.
 * doInBackground puts the stored token on the consumer and makes one or two signed GET requests
 * through get. onPostExecute hides the spinner and hands the parsed tweets, and on a first page
 * the user, to the adapter. The user field is written in the background step and read only
 * afterwards in onPostExecute, and any failure in the background step reaches the UI step as null,
 * which becomes a toast.
 */
package wm.socialnetworkclub.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import wm.socialnetworkclub.main.SNCUtil;
import wm.socialnetworkclub.model.TwitterData;
import wm.socialnetworkclub.model.TwitterUs;

/**
 * Loads one page of the home timeline, signed with the access token stored in
 * "social_network_pref", and appends it to the adapter. The first page (maxID 0) also gives the
 * adapter the logged-in user; a later page holds the tweets below maxID.
 */
public class LoadTwitterTimeline extends AsyncTask<Void, Void, List<TwitterData>> {

	/**
	 * Used both off the main thread, to read preferences, and on it, for the failure toast.
	 */
	private Activity context;
	private CommonsHttpOAuthConsumer httpOauthConsumer;
	private TwitterAdapter twitterAdapter;
	/**
	 * 0 asks for the newest page and the logged-in user; any value above 0 is sent as max_id.
	 */
	private long maxID;
	private ProgressBar progressBar;
	/**
	 * Set only when maxID is 0 and the credentials call succeeds; otherwise it stays null and
	 * onPostExecute skips addUserName.
	 */
	private TwitterUs user;

	public LoadTwitterTimeline(Activity context, CommonsHttpOAuthConsumer httpOauthConsumer,
			TwitterAdapter twitterAdapter, long maxID, ProgressBar progressBar) {
		this.context = context;
		this.httpOauthConsumer = httpOauthConsumer;
		this.twitterAdapter = twitterAdapter;
		this.maxID = maxID;
		this.progressBar = progressBar;
	}

	@Override
	protected void onPreExecute() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected List<TwitterData> doInBackground(Void... args) {
		SharedPreferences preferences = context.getSharedPreferences("social_network_pref", Context.MODE_PRIVATE);
		// The token must be on the consumer before get signs anything; this overwrites whatever
		// token the caller's consumer held.
		httpOauthConsumer.setTokenWithSecret(preferences.getString("user_key", ""),
				preferences.getString("user_secret", ""));
		try {
			Gson gson = new Gson();
			if (maxID == 0) {
				user = new TwitterUs(gson.fromJson(get(SNCUtil.TWITTER_API + "/1.1/account/verify_credentials.json"),
						TwitterData.User.class));
			}
			// Example: maxID 1234 gives ".../home_timeline.json?count=20&max_id=1234", while maxID
			// 0 leaves max_id off.
			String timeline = SNCUtil.TWITTER_API + "/1.1/statuses/home_timeline.json?count=20" + (maxID > 0 ? "&max_id=" + maxID : "");
			return Arrays.asList(gson.fromJson(get(timeline), TwitterData[].class));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String get(String url) throws Exception {
		HttpGet request = new HttpGet(url);
		httpOauthConsumer.sign(request);
		HttpResponse response = new DefaultHttpClient().execute(request);
		// Any status other than 200 is thrown with its status line, so doInBackground's catch
		// treats it like a network failure.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException(response.getStatusLine().toString());
		}
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	@Override
	protected void onPostExecute(List<TwitterData> result) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if (result == null) {
			Toast.makeText(context.getApplicationContext(), "Communication with service provider failed",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The user goes to the adapter before the tweets; if the timeline call failed, the return
		// above skips it.
		if (user != null) {
			twitterAdapter.addUserName(user);
		}
		// addItems needs at least one tweet, and an empty page is the end of the timeline.
		if (!result.isEmpty()) {
			twitterAdapter.addItems(result);
		}
	}
}
