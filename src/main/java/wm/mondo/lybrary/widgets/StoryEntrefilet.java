/*
 * Renders a story's boxed side-text HTML in a WebView by wrapping it in a fixed page with inline
 * CSS for its box, table and linked-news styles. It also attaches a link client, chosen by whether
 * the snippet links to the news site.
 */
package wm.mondo.lybrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import wm.mondo.lybrary.MondoLinksWebClient;
import wm.mondo.lybrary.R;

public class StoryEntrefilet extends LinearLayout {

	private WebView tekst;

	public StoryEntrefilet(Context context) {
		super(context);
	}

	public StoryEntrefilet(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The html argument is placed directly inside the HTML body as markup; it is not fetched.
	 */
	public void init(LayoutInflater layoutInflater, DisplayImageOptions options, ImageLoader imageLoader, String html) {

		tekst = (WebView) findViewById(R.id.entrefilet_tekst);
		// UTF-8 keeps non-ASCII letters in the snippet readable.
		tekst.getSettings().setDefaultTextEncodingName("utf-8");
		// The site address comes from the system property mondo.news, with a built-in default; a
		// match needs that address followed by a slash anywhere in html, which must be non-null.
		boolean isLocalMondo = html.contains(System.getProperty("mondo.news", "http://news.example") + "/");
		tekst.setWebViewClient(new MondoLinksWebClient(isLocalMondo, getContext()));
		// The snippet is inserted into a justified paragraph without escaping, so its markup is
		// rendered as is.
		String text = "<html><head><style type=\"text/css\">.body{margin: 0 auto;width: 100% !important;height: auto !important;}.antrfile, .standard, .quotes {background-color: #E2E1E1; border: 1px solid #DEDEDE; padding: 2%;}.antrfile strong, .standard strong, .quotes strong {color:#5d5d5d;font-size:17px;}.antrfile p, .standard p, .quotes p  {margin-top:1%;}.table{margin: 0 auto;width: 100% !important;height: auto !important; color:#7d7d7d;}.table tr:first-child {background-color:#414141 !important;color:#fff !important;}.table tr td{padding-left: 20px; }.table tr:nth-child(odd) {background-color: #f8f8f8;}.table tr:nth-child(odd) {background-color: #f2f2f2;}.linked_news {background-color: #F5F5F5; border: 1px solid #E2E1E1; margin-left: 2%; margin-top: 2%; width: 96%;}.linked_news span { background-color: #393939; color: #FFFFFF; display: inline-block; height: 30px; line-height: 2; padding-left: 9px; text-transform: uppercase; width: 97.5%; font-size: 16px;}.linked_news ul { font-size: 11px; list-style: url(images/bullet-related-news.png); padding-left: 25px;}.linked_news ul li {margin-bottom: 10px;}.linked_news ul li span {display: none;}.linked_news ul li a { color: #2E2E2E; text-decoration: none;}</style></head><body><p align=\"justify\">"
				+ html + "</p> </body></html>";
		// With a null base URL the page is built from this string alone, and the encoding matches
		// the default set above.
		tekst.loadDataWithBaseURL(null, text,
				"text/html", "utf-8", null);

	}



}
