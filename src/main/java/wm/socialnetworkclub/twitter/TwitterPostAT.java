/*
 * Posts a new status with the given text to Twitter on a background thread using twitter4j, then
 * reports the outcome in a toast. doInBackground reads the user's access token and secret from the
 * "social_network_pref" shared preferences and pairs them with the consumer key and secret given
 * to the constructor. It then builds a Twitter client and calls updateStatus. It returns an empty
 * string on success and null on a TwitterException, and onPostExecute turns that into the toast
 * text.
 */
package wm.socialnetworkclub.twitter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterPostAT extends AsyncTask<Void, Void, String> {

	/**
	 * Only the application context of this Activity is used, both to read preferences and to show
	 * the toast.
	 */
	private Activity context;
	
	private String consumerKey;
	private String consumerSecret;
	private String twitterToken;
	private String twitterSecret;
	private Long tweetId;
	private String statusUpdate;
	
	public TwitterPostAT(Activity context, String consumerKey, String consumerSecret, String twitterToken, String twitterSecret, Long tweetId, String statusUpdate) {
		this.context = context;
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.twitterToken = twitterToken;
		this.twitterSecret = twitterSecret;
		this.tweetId = tweetId;
		this.statusUpdate = statusUpdate;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... args) {
		try {
			String token = context.getApplicationContext().getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).getString("oauth_token", "");
		    String verifier = context.getApplicationContext().getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).getString("oauth_verifier", "");
		    // The access token and secret sent with the request are read from preferences on every
		    // run, and getString yields an empty string for a missing key.
		    String t_access_token = context.getApplicationContext().getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).getString("user_key", "");
		    String t_secret_token = context.getApplicationContext().getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).getString("user_secret", "");
		    
		    ConfigurationBuilder cb = new ConfigurationBuilder();
	        cb.setDebugEnabled(true).setOAuthConsumerKey(consumerKey).setOAuthConsumerSecret(consumerSecret)
	          .setOAuthAccessToken(t_access_token)
	          .setOAuthAccessTokenSecret(t_secret_token);
	 
	        // A fresh factory and client are built for each task, so credentials changed in
	        // preferences apply from the next post on.
	        TwitterFactory factory = new TwitterFactory(cb.build());
	        Twitter twitter = factory.getInstance();
			// A TwitterException is printed, and the task returns null for it.
			twitter.updateStatus(statusUpdate);
		} catch (TwitterException e) {
            e.printStackTrace();
            return null;
        }
		
		// Any non-null result counts as success in onPostExecute, so the empty string is just a
		// marker.
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread once doInBackground returns, and shows "POST" only when the update
		// went through.
		Toast.makeText(context.getApplicationContext(), result != null ? "POST" : "Communication with service provider failed", Toast.LENGTH_SHORT).show();
	}
	
}
