/*
 * Finishes an OAuth sign-in off the UI thread, starting from a callback Uri that carries
 * oauth_verifier. doInBackground trades the verifier for an access token through the signpost
 * provider and returns the token and secret, or an empty list on failure. On success,
 * onPostExecute stores them in the social_network_pref preferences, sets a new TwitterAdapter on
 * the activity's list and starts the first timeline load. The consumer and provider passed in must
 * be the ones that fetched the request token, because retrieveAccessToken signs with the
 * consumer's current token and stores the new token back on it.
 */
package wm.socialnetworkclub.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.testandroidapp.R;

import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import wm.socialnetworkclub.model.TwitterData;

public class TwitterAuthorisation extends AsyncTask<Void, Void, List<String>> {

	private Activity context;
	private Uri uri;

	SharedPreferences mSharedPreferences;
	
	private ProgressBar socialNetworkprogressBar;
	private RelativeLayout twitterLogin;
	private View.OnClickListener logoutTwitterOnClickListener;
	
	private String verifier;
	private String consumerKey;
	private String token;
	private String tokenSecret;

	private CommonsHttpOAuthConsumer httpOauthConsumer;
	private OAuthProvider httpOauthprovider;

	private String twitter_token;

	private String twitter_secret;

	
	public TwitterAuthorisation(Activity context,
			CommonsHttpOAuthConsumer httpOauthConsumer,
			OAuthProvider httpOauthprovider, 
			Uri uri,
			RelativeLayout twitterLogin,
			View.OnClickListener logoutTwitterOnClickListener,
			ProgressBar socialNetworkProgressbar
			) {
		
		this.context = context;
		this.httpOauthConsumer = httpOauthConsumer;
		this.httpOauthprovider = httpOauthprovider;
		this.uri = uri;
		this.twitterLogin = twitterLogin;
		this.logoutTwitterOnClickListener= logoutTwitterOnClickListener;
		this.socialNetworkprogressBar = socialNetworkProgressbar;				

	}

	@Override
	protected List<String> doInBackground(Void... args) {
		
		List<String> keys = new ArrayList<String>(); 
		
		// getQueryParameter returns null for a missing parameter, and that null verifier is what
		// goes to retrieveAccessToken.
		verifier  = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER);
		consumerKey = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_CONSUMER_KEY);
		token = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_TOKEN);
		tokenSecret = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_TOKEN_SECRET);

		// retrieves user key and secret
		try {
			// This is a blocking network call. On success the consumer itself holds the access
			// token and secret, which is why they are read back from it.
			httpOauthprovider.retrieveAccessToken(httpOauthConsumer, verifier);										
			String userKey = httpOauthConsumer.getToken();
			String userSecret = httpOauthConsumer.getTokenSecret();		
			
			keys.add(userKey);
			keys.add(userSecret);			
			
			this.twitter_token = userKey;
			this.twitter_secret = userSecret;		
			
		
		
		} catch (Exception e) {
			// Any failure leaves keys empty, which onPostExecute treats as not signed in.
			e.printStackTrace();
			return keys;
		}
		return keys;
	}

	

	@Override
	protected void onPostExecute(List<String> result) {		
		// On failure nothing happens: no toast, no preference change and no adapter.
		if (result.size() != 0) {
			SharedPreferences.Editor editor = this.context.getApplicationContext().getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).edit();
			editor.putString("user_key", result.get(0));
			editor.putString("user_secret", result.get(1));
			editor.putString("oauth_verifier", verifier);
			editor.putBoolean("is_twitter_logedIn", true);
			// commit writes synchronously, so the keys are stored before anything below starts.
			// TwitterFVAT reads user_key and user_secret from this file.
			editor.commit();
			
				List<TwitterData> td = new ArrayList<TwitterData>();
				TwitterAdapter twitterAdapter = new TwitterAdapter(context, td, httpOauthConsumer);
				
				twitterAdapter.addTwSecret(this.twitter_secret);
				twitterAdapter.addTwToken(this.twitter_token);
				
				
				// The activity must contain SocialNetworkFragmentListView. The first load starts
				// at maxID 0 and receives the progress bar.
				ListView listView = (ListView) context.findViewById(R.id.SocialNetworkFragmentListView);
				listView.setAdapter(twitterAdapter);
				new LoadTwitterTimeline(context, httpOauthConsumer, twitterAdapter, 0, socialNetworkprogressBar).execute();
				
				Toast.makeText(this.context.getApplicationContext(), 
			"Ulogovani ste", Toast.LENGTH_SHORT).show();
				
				// Broadcasts this action so that receivers elsewhere in the app learn that sign-in
				// finished.
				Intent i = new Intent("wm.mondo.ACTION_REQUEST");
				context.sendBroadcast(i);
				
	}}
	
	
	/**
	 * Each of these helpers reads one boolean flag from the same preferences file and returns
	 * false when the flag is absent.
	 */
	private boolean isUserAceptedPermisiontTwitter() {
		return this.context.getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).getBoolean("is_user_acepted_permision_twitter", false);
}
	
	
	private boolean isMondoLogedIn() {
		return this.context.getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).getBoolean("is_mondo_logedin", false);
	}
	
	private boolean isMoreMsisdn() {
		return this.context.getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).getBoolean("is_more_msisdn", false);
	}
	
	
	
}
