/*
 * create stores the URL under the key "wm.mondo.WEBVIEW", and onCreateView reads it back with the
 * same key, shows it as text above the page and loads it with JavaScript on. The view is built
 * anew on each onCreateView, so returning to the fragment reloads the page.
 */
package wm.mondo.lybrary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import wm.mondo.lybrary.R;

/**
 * The in-app web page that a Constants.PAGE_REQUEST_WEBVIEW broadcast opens; links on it open
 * here too.
 */
public class WebPageFragment extends SherlockFragment {

	public static WebPageFragment create(String url) {
		WebPageFragment page = new WebPageFragment();
		Bundle args = new Bundle();
		args.putString("wm.mondo.WEBVIEW", url);
		page.setArguments(args);
		return page;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String url = getArguments().getString("wm.mondo.WEBVIEW");
		View view = inflater.inflate(R.layout.web_page, null);
		((TextView) view.findViewById(R.id.web_page_address)).setText(url);
		WebView webView = (WebView) view.findViewById(R.id.web_page);
		// With a WebViewClient set, followed links load in this WebView instead of being handed to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		return view;
	}
}
