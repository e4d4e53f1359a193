/*
 * A SlidingDrawer that measures itself to wrap its handle, offset and content, where the base
 * class takes the full size it is offered. Orientation and topOffset are read as plain integers
 * from the android attribute namespace. In the vertical case the content gets the height left
 * after the handle and offset; the horizontal case does the same with the width.
 */
package aldaza.rdp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

public class WrapSlidingDrawer extends SlidingDrawer {

	private boolean vertical;
	/**
	 * Added to the handle size on the sliding axis in onMeasure.
	 */
	private int topOffset; // px

	public WrapSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Values are read from the android namespace; the default is vertical with no offset.
		int orientation = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "orientation",
				SlidingDrawer.ORIENTATION_VERTICAL);
		topOffset = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "topOffset", 0);
		vertical = (orientation == SlidingDrawer.ORIENTATION_VERTICAL);
	}

	public WrapSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);

		int orientation = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "orientation",
				SlidingDrawer.ORIENTATION_VERTICAL);
		topOffset = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "topOffset", 0);
		vertical = (orientation == SlidingDrawer.ORIENTATION_VERTICAL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		int widthSize = 0;
		int heightSize = 0;
		View handle = getHandle();
		View content = getContent();

		// The handle is measured first, because the content's space depends on the handle's
		// measured size.
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);

		if (vertical) {
			// For example, a height spec of 800, a handle of 50 and an offset of 20 leave 730 for
			// the content, keeping the parent's mode.
			int height = (heightSpecSize - handle.getMeasuredHeight() - topOffset);

			content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height,
					heightSpecMode));

			heightSize = handle.getMeasuredHeight() + topOffset
					+ content.getMeasuredHeight();
			widthSize = content.getMeasuredWidth();

			// The width is the wider of the content and the handle.
			if (handle.getMeasuredWidth() > widthSize) {
				widthSize = handle.getMeasuredWidth();
			}
		} else {
			// The same scheme as the vertical case, on the width axis.
			int width = (widthSpecSize - handle.getMeasuredWidth() - topOffset);

			getContent().measure(
					MeasureSpec.makeMeasureSpec(width, widthSpecMode),
					heightMeasureSpec);

			heightSize = content.getMeasuredHeight();
			widthSize = handle.getMeasuredWidth() + topOffset
					+ content.getMeasuredWidth();

			if (handle.getMeasuredHeight() > heightSize) {
				heightSize = handle.getMeasuredHeight();
			}
		}

		// Reports the wrapped sizes, which can be smaller than the sizes offered.
		setMeasuredDimension(widthSize, heightSize);
	}
}
