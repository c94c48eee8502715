package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement of android-viewpagertabs' FixedTabsView (not served), with the members the app
 * calls: one equally wide tab per page of the pager, a tap on a tab shows its page at once, and
 * the tab of the shown page is selected.
 */
public class FixedTabsView extends LinearLayout implements ViewPager.OnPageChangeListener {

	private ViewPager pager;
	private TabsAdapter adapter;
	private final List<View> tabs = new ArrayList<View>();

	public FixedTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setAdapter(TabsAdapter adapter) {
		this.adapter = adapter;
		initTabs();
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(this);
		initTabs();
	}

	/**
	 * Unlike the library's FixedTabsView, which puts a divider view between tabs, this stub adds
	 * none: the colour only paints the whole row's background.
	 */
	public void setDividerColor(int color) {
		setBackgroundColor(color);
	}

	private void initTabs() {
		if (pager == null || adapter == null) {
			return;
		}
		removeAllViews();
		tabs.clear();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			View tab = adapter.getView(i);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position, false);
				}
			});
			tabs.add(tab);
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		}
		selectTab(pager.getCurrentItem());
	}

	public void selectTab(int position) {
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setSelected(i == position);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
