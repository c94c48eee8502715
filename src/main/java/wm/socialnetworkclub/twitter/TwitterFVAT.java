/*
 * Runs as an AsyncTask. The constructor keeps the activity, the consumer key and secret, and the
 * tweet id. doInBackground builds a twitter4j client and calls createFavorite, and onPostExecute
 * shows the success toast for a non-null result and the failure toast for null. The access token
 * and secret come from the user_key and user_secret preferences that TwitterAuthorisation stores,
 * so sign-in must finish first.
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

/**
 * Marks one tweet as a favorite through twitter4j, then shows a toast: FAVORITE, or the failure.
 */
public class TwitterFVAT extends AsyncTask<Void, Void, String> {
	
	private Activity context;
	private String twitter_token;
	private String twitter_secret;
	private String consumerKey;
	private String consumerSecret;
	
	private Long tweetId;
		
	public TwitterFVAT(Activity context, String consumerKey, String consumerSecret, String twitter_token, String twitter_secret, Long tweetId) {
		super();
		this.context = context;
	this.consumerKey = consumerKey;
	this.consumerSecret = consumerSecret;
	this.twitter_token  = twitter_token;
	this.twitter_secret = twitter_secret;
	
		
		this.tweetId = tweetId;
	}

	@Override
	protected void onPreExecute() { 
		super.onPreExecute();

	}

	@Override
	protected String doInBackground(Void... args) {				
		
		try {
			
	  	   // Both values come from the preferences file written by
	  	   // TwitterAuthorisation.onPostExecute.
	  	   String t_access_token = this.context.getApplicationContext().getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).getString("user_key", "");
	  	   String t_secret_token = this.context.getApplicationContext().getSharedPreferences("social_network_pref", Context.MODE_PRIVATE).getString("user_secret", "");			    	  
			    	  
			    	  ConfigurationBuilder cb = new ConfigurationBuilder();
			    	  cb.setDebugEnabled(true)
			    	    .setOAuthConsumerKey(consumerKey)
			    	    .setOAuthConsumerSecret(consumerSecret)
			    	    .setOAuthAccessToken(t_access_token)
			    	    .setOAuthAccessTokenSecret(t_secret_token);
			    	  TwitterFactory factory = new TwitterFactory(cb.build());
			      	  Twitter twitter = factory.getInstance();
			    	  // This is a blocking network call. Only TwitterException is caught, and it
			    	  // turns into a null result.
			    	  twitter.createFavorite(this.tweetId);

		} catch (TwitterException e) {
			e.printStackTrace();
			return null;
		}
		// Any non-null value marks success for onPostExecute.
		return "";

	}

	@Override
	protected void onPostExecute(String result) {
		Toast.makeText(this.context.getApplicationContext(), 
				result != null ? "FAVORITE" : "Communication with service provider failed", Toast.LENGTH_SHORT).show();
	}
}
