/*
 * Every event goes to the scale detector first. A second finger going down switches to two-finger
 * mode and records the midpoint of the first two pointers. From then until the next first-finger
 * down, moves report pan deltas and the tap and drag detector receives no events. One-finger
 * events feed GestureDetector, whose callbacks pass tap, double tap, long press and drag positions
 * to the listener.
 */
package aldaza.rdp.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * Turns the touches of the session view into gestures: tap, double tap, long press and one-finger
 * drag, two-finger zoom and two-finger pan.
 */
public class GestureHandler {
	private final GestureListener listener;
	private final GestureDetector detector;
	private final ScaleGestureDetector scaleDetector;
	private final int touchSlop;
	private float lastFocusX, lastFocusY;
	/**
	 * Set by a second finger going down and cleared only on a new ACTION_DOWN, so lifting one
	 * finger mid-gesture does not resume drags.
	 */
	private boolean twoFingers;

	public GestureHandler(Context context, final GestureListener listener, ViewConfiguration config) {
		this.listener = listener;
		this.touchSlop = config.getScaledTouchSlop();
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				listener.onTap(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				listener.onDoubleTap(e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				listener.onLongPress(e.getX(), e.getY());
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Drags report the current point, not the scroll distance, and are suppressed
				// during two-finger mode.
				if (!twoFingers) {
					listener.onDrag(e2.getX(), e2.getY());
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// The scale factor is relative to the previous scale event, not to the gesture's
				// start.
				listener.onZoom(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
	}

	public void handleTouch(MotionEvent ev) {
		// Fed first and on every event, so a pinch is tracked even while the gesture detector is
		// skipped.
		scaleDetector.onTouchEvent(ev);
		int action = ev.getActionMasked();
		// Only the second finger counts; a third finger going down does not reset the midpoint.
		if (action == MotionEvent.ACTION_POINTER_DOWN && ev.getPointerCount() == 2) {
			twoFingers = true;
			lastFocusX = (ev.getX(0) + ev.getX(1)) / 2;
			lastFocusY = (ev.getY(0) + ev.getY(1)) / 2;
		} else if (action == MotionEvent.ACTION_MOVE && twoFingers && ev.getPointerCount() >= 2) {
			float fx = (ev.getX(0) + ev.getX(1)) / 2;
			float fy = (ev.getY(0) + ev.getY(1)) / 2;
			// For example, a slop of 24 px needs 6 px of summed x and y movement. Smaller moves
			// add up, because lastFocus stays put until a pan is sent.
			if (Math.abs(fx - lastFocusX) + Math.abs(fy - lastFocusY) >= touchSlop / 4f) {
				listener.onPan(fx - lastFocusX, fy - lastFocusY);
				lastFocusX = fx;
				lastFocusY = fy;
			}
		} else if (action == MotionEvent.ACTION_DOWN) {
			twoFingers = false;
		}
		if (!twoFingers) {
			detector.onTouchEvent(ev);
		}
	}
}
