package wm.mondo.lybrary;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.widget.TextView;

/**
 * Renders HTML into a TextView and replaces every URLSpan with a CallBackSpan, so link taps go
 * through CallBackSpan.
 */
public class SpanHTML {
	public void getSpanHTML(String body, TextView bodyTextView)
	{
	    //get a spanned HTML body
	    Spanned spannedHTML = Html.fromHtml(body, null, null);

	    //convert the spanned HTML to plain text
	    SpannableString message = new SpannableString(spannedHTML.toString());
	    //get all the spans in the spanned HTML
	    Object[] spans = spannedHTML.getSpans(0, spannedHTML.length(), Object.class);
	    //loop over the spans
	    for (Object span : spans) {
	        //get the start index of the span
	        int start = spannedHTML.getSpanStart(span);
	        //get the end index of the span
	        int end = spannedHTML.getSpanEnd(span);
	        //check the current flags on this span, we need to keep them
	        int flags = spannedHTML.getSpanFlags(span);
	        //if the span is an URL Span we can change it our way
	        if (span instanceof URLSpan) {
	            URLSpan urlSpan = (URLSpan) span;
	            span = new CallBackSpan(urlSpan.getURL());
	        }
	        Log.d("SPAN", "SPAN="+span);
	        //set the new span on the message
	        message.setSpan(span, start, end, flags);
	    }
	    //set the final and parsed body as text of the textview in order to set clickable / tappable links
	    bodyTextView.setText(message);
	    // LinkMovementMethod is needed for the spans to receive taps. It is only set when another
	    // method is in place, so an existing instance is kept.
	    MovementMethod m = bodyTextView.getMovementMethod();
	    if (!(m instanceof LinkMovementMethod)) {
	        bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
	    }
	}
}
