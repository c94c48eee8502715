package com.huewu.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the pinch-zoom image view of com.huewu.lib.view, which is not served: a plain
 * ImageView, with only what the app calls.
 */
public class PZSImageView extends ImageView {

	public PZSImageView(Context context) {
		super(context);
	}

	public PZSImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
