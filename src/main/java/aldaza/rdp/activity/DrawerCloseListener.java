/*
 * When the menu drawer closes, sets menuOpen to false and has the activity reposition the mini
 * keyboard to match.
 */
package aldaza.rdp.activity;

import android.widget.SlidingDrawer;

//菜单抽屉关闭：迷你键盘移到抽屉之上
class DrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {
	private final SessionFormActivity activity;

	DrawerCloseListener(SessionFormActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDrawerClosed() {
		activity.menuOpen = false;
		activity.updateMiniKeyboardPosition();
	}
}
