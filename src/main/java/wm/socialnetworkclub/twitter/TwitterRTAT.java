/*
 * Retweets one tweet by id on a background thread with twitter4j and shows the outcome in a toast.
 * The access token and secret come from the "social_network_pref" shared preferences, and the
 * consumer key and secret come from the constructor. A TwitterException is printed and turned into
 * a null result, which onPostExecute reports as a failure.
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

public class TwitterRTAT extends AsyncTask<Void, Void, String> {

	private Activity context;
	
	private String consumerKey;
	private String consumerSecret;
	private String twitterToken;
	private String twitterSecret;
	/**
	 * The id of the tweet to retweet; it must be non-null, because it is unboxed to a long when
	 * passed to retweetStatus.
	 */
	private Long tweetId;
		
	public TwitterRTAT(Activity context, String consumerKey, String consumerSecret, String twitterToken, String twitterSecret, Long tweetId) {
		this.context = context;
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.twitterToken = twitterToken;
		this.twitterSecret = twitterSecret;
		this.tweetId = tweetId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		try {

			// Read on each run, so the task uses whatever credentials were last saved; a missing
			// key gives an empty string.
			String t_access_token = context.getApplicationContext().getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).getString("user_key", "");
		    String t_secret_token = context.getApplicationContext().getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).getString("user_secret", "");
		    
		    ConfigurationBuilder cb = new ConfigurationBuilder();
	        cb.setDebugEnabled(true).setOAuthConsumerKey(consumerKey).setOAuthConsumerSecret(consumerSecret)
	          .setOAuthAccessToken(t_access_token)
	          .setOAuthAccessTokenSecret(t_secret_token);
	 
	        TwitterFactory factory = new TwitterFactory(cb.build());
	        Twitter twitter = factory.getInstance();

			// A NullPointerException from a null tweetId is not a TwitterException, so it is not
			// caught here.
			twitter.retweetStatus(tweetId);

        } catch (TwitterException e) {
            e.printStackTrace();
            return null;
        }
		
		// An empty, non-null string marks success for onPostExecute.
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		Toast.makeText(context.getApplicationContext(), result != null ? "RT" : "Communication with service provider failed", Toast.LENGTH_SHORT).show();
	}
	
}
