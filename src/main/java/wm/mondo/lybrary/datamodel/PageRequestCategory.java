/*
 * Parcelable request carrying a MenuItem; the menu-based page requests implement it next to
 * PageRequest.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcelable;

public interface PageRequestCategory extends Parcelable {
	
	MenuItem getMenuItem();
}
