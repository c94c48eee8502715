/*
 * Key names used in shared preferences.
 */
package wm.mondo.lybrary;

public class PrefsKey {
	public static final String SEEK_BAR_STORY_FONT_SIZE = "seek_bar_story_font_size";
	public static final String COMMENTS_TIMEMILS = "comments_timemils";

}
