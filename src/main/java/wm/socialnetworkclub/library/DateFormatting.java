/*
 * All three methods go through format, which parses with an English locale so that names like
 * "Mon" and "Mar" parse on any device, then writes in the device's locale. Formatters are made per
 * call, so nothing is shared between threads.
 */
package wm.socialnetworkclub.library;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Turns the dates that the portal, Facebook and Twitter send into the form the app shows,
 * "10.03.2014. 09:15", in the device's time zone. A date that does not parse is shown as it came.
 */
public class DateFormatting {

	private static final String SHOWN = "dd.MM.yyyy. HH:mm";
	private static final String MONDO = "dd.MM.yyyy HH:mm:ss";

	/**
	 * Facebook's time, e.g. "2014-03-10T09:15:00+0000".
	 */
	public String formatDate(String facebookTime) {
		return format(facebookTime, "yyyy-MM-dd'T'HH:mm:ssZ", SHOWN);
	}

	/**
	 * Twitter's time, e.g. "Mon Mar 10 09:15:00 +0000 2014".
	 */
	public String formatTwitterDate(String twitterTime) {
		return format(twitterTime, "EEE MMM dd HH:mm:ss Z yyyy", SHOWN);
	}

	/**
	 * The portal's "dd.MM.yyyy HH:mm:ss" dates. A story edited after it was published also shows
	 * the edit after " > ", as a time alone on the same day: "10.03.2014. 09:15 > 11:40".
	 */
	public String formatMondoStoryDate(String publishedDate, String lastEditDate) {
		String published = format(publishedDate, MONDO, SHOWN);
		// Either date missing, or an edit identical to the publication, gives the published date
		// alone.
		if (lastEditDate == null || publishedDate == null || lastEditDate.equals(publishedDate)) {
			return published;
		}
		// The first ten characters are the day. Published "10.03.2014 09:15:00" and edited
		// "11.03.2014 08:00:00" differ there, giving "10.03.2014. 09:15 > 11.03.2014. 08:00".
		return published + " > "
				+ format(lastEditDate, MONDO, lastEditDate.regionMatches(0, publishedDate, 0, 10) ? "HH:mm" : SHOWN);
	}

	private String format(String date, String from, String to) {
		try {
			return new SimpleDateFormat(to, Locale.getDefault()).format(new SimpleDateFormat(from, Locale.ENGLISH).parse(date));
		} catch (Exception e) {
			return date;
		}
	}
}
