/*
 * Runs off the UI thread: reads the token from "social_network_pref", then fetches and parses the
 * page with Gson. onPostExecute hands the items and next URL to the adapter on the UI thread. A
 * null result, from a non-200 status or any exception, shows the failure toast and leaves the
 * adapter as it was.
 */
package wm.socialnetworkclub.instagram;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Loads one page of the logged-in user's feed, the first for an empty nextUrl, and appends it to
 * the adapter. Without a stored access token there is nothing to load.
 */
public class LoadInstagramTimeLine extends AsyncTask<Void, Void, InstagramData> {

	private Activity context;
	private CommonsHttpOAuthConsumer httpOauthConsumer;
	private InstagramAdapter instagramAdapter;
	private String nextUrl;

	public LoadInstagramTimeLine(Activity context, CommonsHttpOAuthConsumer httpOauthConsumer,
			InstagramAdapter instagramAdapter, String nextUrl) {
		this.context = context;
		this.httpOauthConsumer = httpOauthConsumer;
		this.instagramAdapter = instagramAdapter;
		this.nextUrl = nextUrl;
	}

	@Override
	protected InstagramData doInBackground(Void... args) {
		String token = context.getSharedPreferences("social_network_pref", Context.MODE_PRIVATE)
				.getString("instagram_access_token", "");
		// Returns an empty result rather than null, so a logged-out user gets no toast; its null
		// next URL also stops further paging.
		if (token.isEmpty()) {
			return new InstagramData();
		}
		try {
			// nextUrl must not be null. "" builds the first-page address with the token, and
			// anything else is used exactly as given, as the feed's next_url is.
			String url = nextUrl.isEmpty() ? InstagramApp.API + "/v1/users/self/feed?access_token=" + token : nextUrl;
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return new Gson().fromJson(EntityUtils.toString(response.getEntity(), "UTF-8"), InstagramData.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(InstagramData result) {
		if (result == null) {
			Toast.makeText(context.getApplicationContext(), "Communication with service provider failed",
					Toast.LENGTH_SHORT).show();
		} else {
			instagramAdapter.addItems(result.getData(), result.getNextUrl());
		}
	}
}
