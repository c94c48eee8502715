/*
 * The DataSetObserver makes the children, onLayout sets them side by side, and a drag scrolls the
 * whole view, so no views are recycled or made during a drag. The GestureDetector turns touches
 * into scrolls clamped to the content width and into taps, which are matched to a child by
 * position. setAdapter must be called before the row shows anything, since the observer reads the
 * adapter field.
 */
package wm.mondo.lybrary;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views, from the left, that a finger drags sideways; a tap on one goes to
 * the OnItemClickListener, as the bottom toolbar's story list uses it. Its lists are short, so
 * every item's view is made when the adapter is set or changes.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private final GestureDetector gestures;
	/**
	 * Rebuilds every child from scratch and passes null as convertView, so the adapter makes fresh
	 * views each time. addViewInLayout avoids a layout pass per child, and the single
	 * requestLayout at the end lays them all out together.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			removeAllViewsInLayout();
			for (int i = 0; i < adapter.getCount(); i++) {
				addViewInLayout(adapter.getView(i, null, HorizontalListView.this), -1,
						new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
			}
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event is what makes the rest of the gesture reach the
				// detector.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// end is how far the last child's right edge reaches past the view's width.
				// Example: children ending at 900 in a 600-wide view give end 300, so scrollX
				// stays within 0 to 300. Content narrower than the view gives a negative end, and
				// max clamps the scroll to 0.
				int end = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() - getWidth();
				// distanceX is the previous x minus the new one, so a finger moving left scrolls
				// toward the end of the row.
				scrollTo(Math.max(0, Math.min(getScrollX() + (int) distanceX, end)), 0);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Touch x is in view coordinates while the children sit in content
					// coordinates, so scrollX is added: a tap at 50 with scrollX 300 hits the
					// child that spans 350.
					if (e.getX() + getScrollX() >= child.getLeft() && e.getX() + getScrollX() < child.getRight()) {
						// The child index equals the adapter position because the observer adds
						// the children in adapter order.
						return performItemClick(child, i, adapter.getItemId(i));
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		// There is no selection, so no view is ever reported as selected and setSelection does
		// nothing.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// An UNSPECIFIED width lets each child take its natural width, while AT_MOST caps its
			// height at this view's height.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.AT_MOST));
			// Children start at x 0 in content space; scrolling shifts them without changing this
			// layout.
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}
}
