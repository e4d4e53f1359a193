/*
 * When the menu drawer opens, sets menuOpen to true and has the activity reposition the mini
 * keyboard to match.
 */
package aldaza.rdp.activity;

import android.widget.SlidingDrawer;

//菜单抽屉打开：迷你键盘移到抽屉之上
class DrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {
	private final SessionFormActivity activity;

	DrawerOpenListener(SessionFormActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDrawerOpened() {
		activity.menuOpen = true;
		activity.updateMiniKeyboardPosition();
	}
}
