/*
 * Asks the session window to show the soft keyboard when the input field gains focus and to hide
 * it when focus leaves. It does this only by changing the window's soft input mode.
 */
package aldaza.rdp.activity;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

//输入框获得焦点时窗口显示软键盘，失去焦点时隐藏
class FocusChangeListener implements View.OnFocusChangeListener {
	private final SessionFormActivity activity;
	private final Window window;

	FocusChangeListener(SessionFormActivity activity, Window window) {
		this.activity = activity;
		this.window = window;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		window.setSoftInputMode(hasFocus ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				: WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
}
