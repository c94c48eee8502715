/*
 * The URL is fixed when the span is built. A tap sends it under the "wm.mondo.WEBVIEW" extra, the
 * key that ActivityIndexPage's receiver reads, through the tapped view's context.
 */
package wm.mondo.lybrary;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in text shown by SpanHTML. A tap opens its URL in the app's own web page through the
 * Constants.PAGE_REQUEST_WEBVIEW broadcast.
 */
public class CallBackSpan extends ClickableSpan {

	private final String url;

	public CallBackSpan(String url) {
		this.url = url;
	}

	@Override
	public void onClick(View widget) {
		Intent i = new Intent(Constants.PAGE_REQUEST_WEBVIEW);
		i.putExtra("wm.mondo.WEBVIEW", url);
		widget.getContext().sendBroadcast(i);
	}
}
