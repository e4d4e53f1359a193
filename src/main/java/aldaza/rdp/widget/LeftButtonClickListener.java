/*
 * Reads the title bar's listener at each click, so a later listener change applies.
 */
package aldaza.rdp.widget;

import android.view.View;

//标题栏左按钮点击，转给标题栏的监听
class LeftButtonClickListener implements View.OnClickListener {
	private final TitleBar titleBar;

	LeftButtonClickListener(TitleBar titleBar) {
		this.titleBar = titleBar;
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored until a listener is set.
		if (titleBar.listener != null) {
			titleBar.listener.onLeftButtonClick();
		}
	}
}
