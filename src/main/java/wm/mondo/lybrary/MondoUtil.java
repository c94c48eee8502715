/*
 * Helpers for story display. They read and save the story font size in the app's default shared
 * preferences, turn relative API paths into full URLs, map a category title to its header
 * drawable, and size story images from the screen. Only getStoryUrl needs the lazily created
 * singleton; the other helpers are static.
 */
package wm.mondo.lybrary;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;

public class MondoUtil {
	/**
	 * The instance is created on first call and never reset; the check has no synchronization.
	 */
	private static MondoUtil instance = null;

	private MondoUtil() {

	}

	public static MondoUtil getMondoUtil() {
		if (instance == null) {
			instance = new MondoUtil();
		}
		return instance;
	}
		
	public static float getStoryFontSize(float defaultSize) {
		SharedPreferences sett = PreferenceManager
				.getDefaultSharedPreferences(MApp.getMApp());
		// The given default is returned until saveStoryFontSize has stored a value under this key.
		return sett.getFloat(PrefsKey.SEEK_BAR_STORY_FONT_SIZE, defaultSize);
	}
	
	public static void saveStoryFontSize(float size) {
		SharedPreferences sett = PreferenceManager
				.getDefaultSharedPreferences(MApp.getMApp());
		SharedPreferences.Editor editor = sett.edit();
		editor.putFloat(PrefsKey.SEEK_BAR_STORY_FONT_SIZE, size);
		// commit writes synchronously, so the new size is readable as soon as this returns.
		editor.commit();
	}

	// add url for stories if its not add
	public String getStoryUrl(String url) {
		// Any URL that already starts with "http", including "https", is left as is.
		// "/MobileApp/GetDocument/5" becomes BASE_STORY_URL + "/MobileApp/GetDocument/5".
		if (!url.startsWith("http")) {
			url = Constants.BASE_STORY_URL + url;
		}
		return url;
	}
	
	//depending of category changes background of title
	public static int headerDrawable(String category) {
		int res = 0;
		// Titles are compared ignoring case. Unknown titles fall back to the same drawable as
		// "Naslovna".
		if (category.equalsIgnoreCase("Naslovna")) {
			res = R.drawable.header;
		} else if (category.equalsIgnoreCase("Info")) {

			res = R.drawable.header_info;
		} else if (category.equalsIgnoreCase("Sport")) {
			res = R.drawable.header_sport;
		} else if (category.equalsIgnoreCase("Zabava")) {
			res = R.drawable.header_zabava;

		} else if (category.equalsIgnoreCase("Magazin")) {
			res = R.drawable.header_magazin;

		} else if (category.equalsIgnoreCase("Mob&IT")) {
			res = R.drawable.header_mobit;

		} else if (category.equalsIgnoreCase("m:tel")) {
			res = R.drawable.header_mtel_imate_prijatelje;

		} else if (category.equalsIgnoreCase("Turist info")) {
			res = R.drawable.header_tourist_info;

		} else {
			res = R.drawable.header;
		}
		return res;
	}
	
	//returns device screen width minus ten percent
	public static  int  storyImageMaxWidth(Activity context){
		
        
       Point size = new Point();
       context.getWindowManager().getDefaultDisplay().getSize(size);
       int width= size.x;
      
       // Integer division rounds the ten percent down: width 1080 gives 108 and a result of 972,
       // and width 1085 also gives 108 and a result of 977.
       int ten_percent=width/10;
      int rez=width-ten_percent;
		return rez;

	}
	//returns 190 scaled by the (truncated) screen density
	public static  int  storyImageMaxHeight(Activity context){
		
		
        float dens=context.getResources().getDisplayMetrics().density;
       // The cast applies to the density alone: a density of 1.5 becomes 1 and gives 190, and 2.0
       // gives 380.
       int height=(int)dens*190;
      
        return height;
		

	}
}
