/*
 * The host constants are resolved once, when the class is loaded, so setting the properties later
 * changes nothing. getSNCUtil lazily makes, and then always returns, one shared instance.
 */
package wm.socialnetworkclub.main;

/**
 * What the social page shares: the Facebook and Twitter hosts it reaches, read through the settings
 * "facebook.graph", "facebook.api" and "twitter.api" whose defaults are those hosts, and whether
 * the feed rows offer their social features.
 */
public class SNCUtil {

	public static final String FACEBOOK_GRAPH = System.getProperty("facebook.graph", "https://graph.facebook.com");
	public static final String FACEBOOK_API = System.getProperty("facebook.api", "http://api.facebook.com");
	public static final String TWITTER_API = System.getProperty("twitter.api", "https://api.twitter.com");

	private static SNCUtil sncUtil;

	public static SNCUtil getSNCUtil() {
		// Created on first use; later calls return the same object.
		if (sncUtil == null) {
			sncUtil = new SNCUtil();
		}
		return sncUtil;
	}

	/**
	 * Like, comment, share, retweet and favourite are offered on every row; nothing in the app
	 * turns them off.
	 */
	public boolean isSocialFeaturesEnabled() {
		return true;
	}
}
