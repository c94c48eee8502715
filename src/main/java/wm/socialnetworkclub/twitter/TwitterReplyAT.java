/*
 * Posts a reply to an existing tweet on a background thread with twitter4j and shows the outcome
 * in a toast. It uses the same credential path as the other tasks: access token and secret from
 * the "social_network_pref" preferences, and consumer key and secret from the constructor. The
 * reply text goes into a StatusUpdate whose in-reply-to id is tweetId. Success yields an empty
 * string and a TwitterException yields null, which onPostExecute maps to the toast message.
 */
package wm.socialnetworkclub.twitter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterReplyAT extends AsyncTask<Void, Void, String> {

	private Activity context;
	
	private String consumerKey;
	private String consumerSecret;
	private String twitterToken;
	private String twitterSecret;
	/**
	 * The id of the tweet being answered; it must be non-null, since setInReplyToStatusId takes a
	 * primitive long.
	 */
	private Long tweetId;
	private String replyMessage;
	private Long inReplyToStatusId;
		
	public TwitterReplyAT(Activity context, String consumerKey, String consumerSecret, String twitterToken, String twitterSecret, Long tweetId, String replyMessage) {
		this.context = context;
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.twitterToken = twitterToken;
		this.twitterSecret = twitterSecret;
		this.tweetId = tweetId;
		this.replyMessage = replyMessage;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... args) {
		try {

			// A key missing from preferences yields an empty string here.
			String t_access_token = context.getApplicationContext().getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).getString("user_key", "");
		    String t_secret_token = context.getApplicationContext().getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).getString("user_secret", "");
		    
		    ConfigurationBuilder cb = new ConfigurationBuilder();
	        cb.setDebugEnabled(true).setOAuthConsumerKey(consumerKey).setOAuthConsumerSecret(consumerSecret)
	          .setOAuthAccessToken(t_access_token)
	          .setOAuthAccessTokenSecret(t_secret_token);
	 
	        TwitterFactory factory = new TwitterFactory(cb.build());
	        Twitter twitter = factory.getInstance();

			StatusUpdate statusUpdate = new StatusUpdate(replyMessage);
			// Setting the in-reply-to id is what threads this status under tweetId instead of
			// posting it as a standalone tweet.
			statusUpdate.setInReplyToStatusId(tweetId);
			twitter.updateStatus(statusUpdate);

        } catch (TwitterException e) {
            e.printStackTrace();
            // A null result makes onPostExecute show the failure message instead of "REPLY".
            return null;
        }
		
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		Toast.makeText(context.getApplicationContext(), result != null ? "REPLY" : "Communication with service provider failed", Toast.LENGTH_SHORT).show();
	}
	
}
