/*
 * getPaging returns null on the last page, so callers check it before calling getNext; data starts
 * as an empty list.
 */
package wm.socialnetworkclub.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a Graph API feed (me/home, me/feed) as Gson reads it: the posts, and the address of
 * the next page. The last page has no paging block.
 */
public class FacebookFeed {

	private List<FacebookData> data = new ArrayList<FacebookData>();
	private Paging paging;

	public List<FacebookData> getData() {
		return data;
	}

	public Paging getPaging() {
		return paging;
	}

	public static class Paging {
		private String next;

		public String getNext() {
			return next;
		}
	}
}
