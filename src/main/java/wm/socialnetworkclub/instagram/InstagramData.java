/*
 * Gson fills the fields by their JSON names and leaves missing blocks null, so every getter checks
 * its block first. data starts as an empty list, so an instance made directly, as for a missing
 * token, has no items and no next URL, and paging stops.
 */
package wm.socialnetworkclub.instagram;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of an Instagram v1 feed as Gson reads it: the media and the address of the next page.
 */
public class InstagramData {

	private List<Data> data = new ArrayList<Data>();
	private Pagination pagination;

	public List<Data> getData() {
		return data;
	}

	public String getNextUrl() {
		return pagination == null ? null : pagination.nextUrl;
	}

	private static class Pagination {
		@SerializedName("next_url")
		private String nextUrl;
	}

	public static class Data {
		private Map<String, Image> images;
		private Text caption;
		private User user;

		/**
		 * Only the "standard_resolution" entry of images is used.
		 */
		public String getImageUrl() {
			return images == null || images.get("standard_resolution") == null ? null
					: images.get("standard_resolution").url;
		}

		public String getCaption() {
			return caption == null ? null : caption.text;
		}

		public String getUserName() {
			return user == null ? null : user.username;
		}
	}

	private static class Image {
		private String url;
	}

	private static class Text {
		private String text;
	}

	private static class User {
		private String username;
	}
}
