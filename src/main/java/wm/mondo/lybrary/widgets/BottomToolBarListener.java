package wm.mondo.lybrary.widgets;

import wm.mondo.lybrary.datamodel.ItemStoryShort;

/**
 * Listener for bottom toolbar
 */
public interface BottomToolBarListener {

	/**
	 * Implementations receive the story the bottom toolbar should now refer to.
	 */
	void setCurrentStory(ItemStoryShort story);
}
