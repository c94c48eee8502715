/*
 * Gets an OAuth request token on a background thread and, on success, opens the returned authorize
 * address with an ACTION_VIEW intent; on failure it shows a toast. retrieveRequestToken leaves the
 * request token on the consumer passed in.
 */
package wm.socialnetworkclub.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/**
 * First step of the OAuth login: gets a request token and opens Twitter's authorize page. Twitter
 * then calls back "app://twitter?oauth_verifier=...", which Controller.onNewIntent hands to
 * TwitterAuthorisation.
 */
public class StartTwitterAuthorisation extends AsyncTask<Void, Void, String> {

	private Activity context;
	private CommonsHttpOAuthConsumer httpOauthConsumer;
	private OAuthProvider httpOauthprovider;

	public StartTwitterAuthorisation(Activity context, CommonsHttpOAuthConsumer httpOauthConsumer,
			OAuthProvider httpOauthprovider) {
		this.context = context;
		this.httpOauthConsumer = httpOauthConsumer;
		this.httpOauthprovider = httpOauthprovider;
	}

	@Override
	protected String doInBackground(Void... args) {
		try {
			// The second argument is the callback address that the provider sends the user back to
			// after authorizing.
			return httpOauthprovider.retrieveRequestToken(httpOauthConsumer, "app://twitter");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String authorizeUrl) {
		if (authorizeUrl != null) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authorizeUrl)));
		} else {
			Toast.makeText(context.getApplicationContext(), "Communication with service provider failed",
					Toast.LENGTH_SHORT).show();
		}
	}
}
