package aldaza.rdp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of the session screen. The soft keyboard shrinks it; when it grows back by more than a
 * quarter of its height, the keyboard has closed and the listener gets KEYBOARD_HIDDEN.
 */
public class adjustLayout extends FrameLayout {
	public static final int KEYBOARD_HIDDEN = 10020;
	private DrawerEventListener listener;

	public adjustLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEventListener(DrawerEventListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Width must not change, so a rotation is not taken for the keyboard closing; oldh 0 is
		// the first layout. 800 to 1200 px tall counts, since 400 > 300.
		if (listener != null && oldh > 0 && w == oldw && h - oldh > h / 4) {
			listener.onEvent(KEYBOARD_HIDDEN);
		}
	}
}
