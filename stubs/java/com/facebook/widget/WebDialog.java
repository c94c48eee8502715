/*
 * The builder takes any session here, while the SDK's builder rejects one that is not open. A
 * dialog built without a listener throws NullPointerException here on share, cancel or Back, where
 * the SDK's dialog skips a null listener.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK 3.x (not served): the feed dialog, shown here as a plain dialog
 * instead of Facebook's web page. It shows what is shared; "Objavi" posts it to me/feed and
 * reports the new post's id as "post_id", while "Otkaži" or Back report a cancel.
 */
public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(Context context, final Session session, final Bundle parameters, final OnCompleteListener listener) {
		super(context);
		setTitle("Facebook");
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		for (String key : new String[] { "name", "description", "link" }) {
			if (parameters.getString(key) != null) {
				TextView text = new TextView(context);
				text.setText(parameters.getString(key));
				content.addView(text);
			}
		}
		Button share = new Button(context);
		share.setText("Objavi");
		content.addView(share);
		Button cancel = new Button(context);
		cancel.setText("Otkaži");
		content.addView(cancel);
		setContentView(content);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onComplete(new Bundle(), new FacebookOperationCanceledException("User canceled the dialog"));
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new RequestAsyncTask(new Request(session, "me/feed", parameters, HttpMethod.POST, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						dismiss();
						if (response.getError() != null) {
							listener.onComplete(new Bundle(), new FacebookException(response.getError().getErrorMessage()));
						} else {
							Bundle values = new Bundle();
							values.putString("post_id", response.getGraphObject().getInnerJSONObject().optString("id"));
							listener.onComplete(values, null);
						}
					}
				})).execute();
			}
		});
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.session = session;
			this.parameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, session, parameters, listener);
		}
	}
}
