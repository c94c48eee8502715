package com.huewu.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the gallery page view of com.huewu.lib.view, which is not served: an image with a
 * caption header over its top, with only the members the app calls.
 */
public class PZSImageGalleryView extends FrameLayout {

	private final PZSImageView imageView;
	private final TextView header;

	public PZSImageGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new PZSImageView(context);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		header = new TextView(context);
		header.setTextColor(Color.WHITE);
		header.setPadding(12, 8, 12, 8);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	/** Gives the caption its half-transparent dark background, so it reads over any image. */
	public void setBgColor() {
		header.setBackgroundColor(0x99000000);
	}

	public PZSImageView getPZSImageView() {
		return imageView;
	}

	public View getHeader() {
		return header;
	}
}
