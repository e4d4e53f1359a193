package aldaza.rdp.widget;

import android.view.MotionEvent;

import aldaza.rdp.util.GestureListener;

/**
 * Turns the gestures on the session view into mouse events at the cursor point, and zoom and pan
 * into the view's scale and offsets. A plain tap is clicked by RdpView itself.
 */
class MouseEventListener implements GestureListener {
	static final int LEFT = 1, RIGHT = 2;
	static final long MOVE_DELAY = 20;
	private final RdpView view;

	MouseEventListener(RdpView view) {
		this.view = view;
	}

	@Override
	public void onTap(float x, float y) {
	}

	// With "zoom on click" the view zooms in by the click zoom rate around the point, or back to
	// 1; otherwise the second tap is a second click, which makes a double click.
	@Override
	public void onDoubleTap(float x, float y) {
		if (view.activity.clickScale) {
			// This toggles the zoom. Above 1 it goes back to 1, otherwise to scaleRate. Dividing
			// by the current scale gives the relative factor onZoom expects, e.g. scale 2 to 1 is
			// factor 0.5.
			float target = view.scale > 1 ? 1 : view.activity.scaleRate;
			onZoom(target / view.scale, x, y);
		} else {
			view.MPoint.set(x, y);
			click(LEFT);
		}
	}

	@Override
	public void onLongPress(float x, float y) {
		view.dragging = false;
		view.MPoint.set(x, y);
		click(RIGHT);
	}

	@Override
	public void onDrag(float x, float y) {
		view.dragging = false;
		view.MPoint.set(x, y);
		synchronized (view.lock) {
			// Only one move is pending at a time. Later drags only update MPoint until the pending
			// move fires MOVE_DELAY ms later.
			if (view.touchTask == null) {
				view.touchTask = new TouchTask(view);
				view.timer.schedule(view.touchTask, MOVE_DELAY);
			}
		}
		view.postInvalidate();
	}

	@Override
	public void onZoom(float factor, float focusX, float focusY) {
		view.dragging = false;
		// The scale is clamped to 0.5..4, and applied is the factor left after clamping: scale 3
		// times 2 stops at 4, so applied is 4/3.
		float scale = Math.max(0.5f, Math.min(4f, view.scale * factor));
		float applied = scale / view.scale;
		view.anchorPoint.set(focusX, focusY);
		// This keeps the focus point fixed on screen: with focus 100, offset 0 and applied 2, the
		// offset becomes -100.
		view.offsetX = focusX - (focusX - view.offsetX) * applied;
		view.offsetY = (int) (focusY - (focusY - view.offsetY) * applied);
		view.scale = scale;
		view.postInvalidate();
	}

	@Override
	public void onPan(float dx, float dy) {
		view.dragging = false;
		view.offsetX += dx;
		view.offsetY += (int) dy;
		view.postInvalidate();
	}

	private void click(int button) {
		view.sendMouseEvent(MotionEvent.ACTION_DOWN, button);
		view.sendMouseEvent(MotionEvent.ACTION_UP, button);
	}
}
