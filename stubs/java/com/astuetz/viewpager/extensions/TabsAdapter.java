package com.astuetz.viewpager.extensions;

import android.view.View;

/**
 * Replacement of android-viewpagertabs' TabsAdapter (not served): the view of each tab.
 */
public interface TabsAdapter {
	View getView(int position);
}
