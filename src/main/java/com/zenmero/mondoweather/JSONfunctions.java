/*
 * Blocks the calling thread until the whole body has arrived.
 */
package com.zenmero.mondoweather;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class JSONfunctions {

	/**
	 * Downloads the body at url as text, or returns null when the download fails.
	 */
	public static String getJSONfromURL(String url) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			// The response's own charset wins when it names one; UTF-8 applies only when it names
			// none.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Throwable e) {
			// Throwable is caught, so errors as well as I/O and protocol exceptions all end in the
			// null result.
			e.printStackTrace();
			return null;
		}
	}
}
