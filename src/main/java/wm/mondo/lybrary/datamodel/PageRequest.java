/*
 * Common contract for navigation requests: each is Parcelable and names its target through
 * getPage.
 */
package wm.mondo.lybrary.datamodel;

import android.os.Parcelable;

public interface PageRequest extends Parcelable {

	public PageName getPage();
}
