package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the page indicator line of com.astuetz.viewpager.extensions, which is not served: a
 * bar under the current page's share of the width, with only the members the app calls.
 */
public class IndicatorLineView extends View implements ViewPager.OnPageChangeListener {

	private final Paint paint = new Paint();
	private ViewPager pager;
	private float position;

	public IndicatorLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLineColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		if (count > 0) {
			float width = getWidth() / (float) count;
			canvas.drawRect(position * width, 0, (position + 1) * width, getHeight(), paint);
		}
	}

	@Override
	public void onPageScrolled(int page, float offset, int offsetPixels) {
		position = page + offset;
		invalidate();
	}

	@Override
	public void onPageSelected(int page) {
		position = page;
		invalidate();
	}

	/**
	 * Scroll state is ignored, so the line never fades; the library's view fades it out after a
	 * delay.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
