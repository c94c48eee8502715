/*
 * Gson fills the fields from a tweet's JSON keys, renaming the snake_case ones, and the getters
 * return them unchanged except the date and the picture. getFormated reformats created_at on every
 * call through DateFormatting and falls back to the raw text when it does not parse.
 */
package wm.socialnetworkclub.model;

import com.google.gson.annotations.SerializedName;

import wm.socialnetworkclub.library.DateFormatting;

/**
 * One tweet of a REST 1.1 timeline as Gson reads it. Gson reads the JSON booleans and counts
 * kept here as Strings as their text, "true" or "3".
 */
public class TwitterData {

	/**
	 * A long, since tweet ids exceed the int range.
	 */
	private long id;
	private String text;
	private String source;
	@SerializedName("created_at")
	private String createdAt;
	@SerializedName("retweet_count")
	private String retweetCount;
	@SerializedName("favorite_count")
	private int favoriteCount;
	private String favorited;
	private String retweeted;
	private User user;

	public long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getSource() {
		return source;
	}

	public String getFormated() {
		return new DateFormatting().formatTwitterDate(createdAt);
	}

	public String getRetweetCount() {
		return retweetCount;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public String getIsFavorited() {
		return favorited;
	}

	public String getIsRetweeted() {
		return retweeted;
	}

	public User getUser() {
		return user;
	}

	public static class User {
		private String name;
		@SerializedName("screen_name")
		private String screenName;
		@SerializedName("profile_image_url")
		private String profileImageUrl;

		public String getName() {
			return name;
		}

		public String getScreenName() {
			return screenName;
		}

		/**
		 * Twitter's profile_image_url is the 48px "_normal" picture; without that suffix it is the
		 * picture as uploaded.
		 */
		public String getRealProfileImageUrl() {
			// Every "_normal" is removed, so ".../pic_normal.jpg" becomes ".../pic.jpg"; a null
			// URL stays null.
			return profileImageUrl == null ? null : profileImageUrl.replace("_normal", "");
		}
	}
}
