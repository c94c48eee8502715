/*
 * All the work happens in the constructor. The same callback is sent as redirect_uri in both OAuth
 * requests and is the prefix InstagramApp's WebView watches for.
 */
package wm.socialnetworkclub.instagram;

import android.app.Activity;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/**
 * Starts the Instagram login as soon as it is made: InstagramApp shows the authorize page and,
 * once logged in, the feed.
 */
public class StartInstagramAuthentication {

	public StartInstagramAuthentication(Activity context, InstagramAdapter instagramAdapter,
			CommonsHttpOAuthConsumer httpOauthConsumer) {
		new InstagramApp(context, "YOUR_INSTAGRAM_CLIENT_ID", "YOUR_INSTAGRAM_CLIENT_SECRET",
				"instagram://connect", instagramAdapter, httpOauthConsumer).authorize();
	}
}
