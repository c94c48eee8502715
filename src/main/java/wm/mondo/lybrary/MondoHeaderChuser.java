/*
 * Interface for supplying a fragment and a header image resource id.
 */
package wm.mondo.lybrary;

import com.actionbarsherlock.app.SherlockFragment;

public interface MondoHeaderChuser {
	SherlockFragment getMondoFragment();
	int getImageHeaderResource();
}
