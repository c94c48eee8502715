/*
 * onDraw paints the line over the button's own drawing and picks the selected or plain height and
 * colour from isSelected on each pass, so setSelected takes effect on the next redraw. Each setter
 * stores its value and calls invalidate. All four values start at 0, so nothing is drawn until a
 * height is set.
 */
package wm.mondo.lybrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A tab of the pages' tab strips: a button with an indicator line along its bottom edge, drawn
 * with one height and colour when the tab is selected and another when it is not. A height of 0
 * draws no line.
 */
public class MondoTabButton extends Button {

	private final Paint linePaint = new Paint();
	private int lineHeight;
	private int lineHeightSelected;
	private int lineColor;
	private int lineColorSelected;

	public MondoTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
		invalidate();
	}

	public void setLineHeightSelected(int lineHeightSelected) {
		this.lineHeightSelected = lineHeightSelected;
		invalidate();
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
		invalidate();
	}

	public void setLineColorSelected(int lineColorSelected) {
		this.lineColorSelected = lineColorSelected;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Selected and plain values are kept apart, so a tab can, for example, show a 4-pixel line
		// when selected and none otherwise.
		int height = isSelected() ? lineHeightSelected : lineHeight;
		if (height > 0) {
			linePaint.setColor(isSelected() ? lineColorSelected : lineColor);
			// The rectangle spans the full width and the bottom height pixels: a 48-pixel-high
			// button with height 4 fills rows 44 to 48.
			canvas.drawRect(0, getHeight() - height, getWidth(), getHeight(), linePaint);
		}
	}
}
