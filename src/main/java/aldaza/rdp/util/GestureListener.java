/*
 * Callbacks for each gesture kind; tap, press and drag report a point, zoom a factor around a
 * focus.
 */
package aldaza.rdp.util;

//GestureHandler 识别出的手势
public interface GestureListener {

	void onTap(float x, float y);

	void onDoubleTap(float x, float y);

	void onLongPress(float x, float y);

	void onDrag(float x, float y);

	/**
	 * MouseEventListener multiplies its scale by factor, clamped to 0.5 through 4.
	 */
	void onZoom(float factor, float focusX, float focusY);

	void onPan(float dx, float dy);
}
