/*
 * Gson fills the fields straight from a post's JSON keys, renaming only updated_time, and the
 * getters hand the values back unchanged; getPictureURL returns the "picture" key. Nested From,
 * Comments and Likes mirror the blocks of those names and stay null when the post lacks them.
 */
package wm.socialnetworkclub.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One post of a Graph API feed as Gson reads it. Fields the post does not have stay null.
 */
public class FacebookData {

	private String id;
	private From from;
	private String message;
	private String name;
	private String story;
	private String link;
	private String picture;
	private String description;
	private String type;
	/**
	 * Kept as sent, in the form DateFormatting.formatDate parses.
	 */
	@SerializedName("updated_time")
	private String updatedTime;
	private Comments comments;
	private Likes likes;

	public String getId() {
		return id;
	}

	public From getFrom() {
		return from;
	}

	public String getMessage() {
		return message;
	}

	public String getName() {
		return name;
	}

	public String getStory() {
		return story;
	}

	public String getLink() {
		return link;
	}

	public String getPictureURL() {
		return picture;
	}

	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}

	public String getUpdatedTime() {
		return updatedTime;
	}

	public Comments getComments() {
		return comments;
	}

	public Likes getLikes() {
		return likes;
	}

	public static class From {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	public static class Comments {
		/**
		 * The comments themselves; the feed only counts them.
		 */
		@SerializedName("data")
		private List<Object> commentsData;

		/**
		 * Null when the comments block has no data list.
		 */
		public List<Object> getCommentsData() {
			return commentsData;
		}
	}

	public static class Likes {
		/**
		 * An int, so a likes block without a count reads as 0.
		 */
		private int count;

		public int getCount() {
			return count;
		}
	}
}
