/*
 * Runs the OAuth code flow in two steps. authorize shows Instagram's page in a WebView dialog and
 * catches the redirect to callbackUrl, and AccessToken trades the code it carries for a token in
 * the background. On success the token and login flag go into "social_network_pref". A fresh empty
 * adapter is then put on the social list view, its first feed page is loaded, and a
 * "wm.mondo.ACTION_REQUEST" broadcast is sent.
 */
package wm.socialnetworkclub.instagram;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.Toast;

import com.testandroidapp.R;

import java.util.ArrayList;
import java.util.Arrays;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Instagram's OAuth login: its authorize page in a dialog, then the code it calls back with
 * exchanged for an access token, which is kept in "social_network_pref" with the login flag.
 */
public class InstagramApp {

	/**
	 * Instagram's API host, read through the setting "instagram.api" whose default is that host.
	 */
	static final String API = System.getProperty("instagram.api", "https://api.instagram.com");

	private Activity context;
	private String clientId;
	private String clientSecret;
	private String callbackUrl;
	private CommonsHttpOAuthConsumer httpOauthConsumer;

	public InstagramApp(Activity context, String clientId, String clientSecret, String callbackUrl,
			InstagramAdapter instagramAdapter, CommonsHttpOAuthConsumer httpOauthConsumer) {
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.callbackUrl = callbackUrl;
		this.httpOauthConsumer = httpOauthConsumer;
	}

	/**
	 * Shows the authorize page. Its redirect to callbackUrl carries the code, or an error when the
	 * user refused.
	 */
	public void authorize() {
		final Dialog dialog = new Dialog(context);
		WebView webView = new WebView(context);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other address, such as the login form's own pages, loads normally in the
				// WebView.
				if (!url.startsWith(callbackUrl)) {
					return false;
				}
				// Returning true below stops the WebView from loading the callback address itself.
				// The dialog closes whether the redirect carries a code or, after a refusal, none;
				// in that case nothing else happens.
				dialog.dismiss();
				String code = Uri.parse(url).getQueryParameter("code");
				if (code != null) {
					new AccessToken().execute(code);
				}
				return true;
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(API + "/oauth/authorize/?client_id=" + clientId + "&redirect_uri=" + callbackUrl
				+ "&response_type=code");
		dialog.setContentView(webView);
		dialog.show();
	}

	/**
	 * With the token gone, LoadInstagramTimeLine finds an empty token and loads nothing.
	 */
	public void resetAccessToken() {
		context.getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).edit()
				.remove("instagram_access_token").commit();
	}

	private class AccessToken extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... code) {
			try {
				HttpPost request = new HttpPost(API + "/oauth/access_token");
				// The form repeats client_id, client_secret and the same redirect_uri as the
				// authorize page, plus the one-time code. The reply is JSON, whose "access_token"
				// is taken.
				request.setEntity(new UrlEncodedFormEntity(Arrays.asList(
						new BasicNameValuePair("client_id", clientId),
						new BasicNameValuePair("client_secret", clientSecret),
						new BasicNameValuePair("grant_type", "authorization_code"),
						new BasicNameValuePair("redirect_uri", callbackUrl),
						new BasicNameValuePair("code", code[0]))));
				HttpResponse response = new DefaultHttpClient().execute(request);
				return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8")).getString("access_token");
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure (network, a non-JSON reply or a missing access_token) returns null,
				// which onPostExecute turns into a toast.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String token) {
			if (token == null) {
				Toast.makeText(context.getApplicationContext(), "Communication with service provider failed",
						Toast.LENGTH_SHORT).show();
				return;
			}
			context.getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).edit()
					.putString("instagram_access_token", token).putBoolean("is_instagram_logedIn", true).commit();
			// The list view is looked up by id in the activity, so the social page's layout must
			// be showing when the token arrives. The "" passed below asks LoadInstagramTimeLine
			// for the first page.
			ListView listView = (ListView) context.findViewById(R.id.SocialNetworkFragmentListView);
			InstagramAdapter feed = new InstagramAdapter(context, new ArrayList<InstagramData.Data>(),
					httpOauthConsumer, listView);
			listView.setAdapter(feed);
			new LoadInstagramTimeLine(context, httpOauthConsumer, feed, "").execute();
			context.sendBroadcast(new Intent("wm.mondo.ACTION_REQUEST"));
		}
	}
}
