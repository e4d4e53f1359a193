/*
 * Handles the session screen's toolbar, side menu and mini keyboard buttons by view id, with
 * toolbar and menu buttons that do the same thing sharing a case. Two toggles, locked and
 * maximized, live here and flip on each press; mode and showCursor live on the activity instead.
 * Mouse buttons and arrow keys go straight to the remote session as a down-then-up pair, and
 * logoff and shortcut creation run on new threads. The same object doubles as the touch listener
 * that blocks input while locked.
 */
package aldaza.rdp.activity;

import android.app.AlertDialog;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;
import com.lanlero.Utils.GNAppObj;
import com.lanlero.Utils.GNAppUtil;

import java.util.Map;

import aldaza.rdp.R;
import aldaza.rdp.util.AppPreferences;
import aldaza.rdp.util.Rdp;

//工具栏、迷你键盘和菜单各项的点击
class ToolbarClickListener implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Windows virtual-key codes for the arrow keys, as passed to nativeRdpKey.
	 */
	static final int VK_LEFT = 0x25, VK_UP = 0x26, VK_RIGHT = 0x27, VK_DOWN = 0x28;
	private final SessionFormActivity activity;
	/**
	 * Both start false and flip on each press without reading the view's state, so they only stay
	 * right while every press goes through this one instance.
	 */
	boolean locked, maximized;

	ToolbarClickListener(SessionFormActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_keyboard:
		case R.id.menu_keyboard:
			activity.menuDrawer.close();
			activity.openKeyboard();
			break;
		case R.id.toolbar_max:
		case R.id.menu_max:
			// fits the whole remote screen in the view, or back to 1:1
			maximized = !maximized;
			// For example, when maximized becomes true the view takes fitScale's value, and the
			// next press sets 1 whatever scale onConnected chose.
			activity.rdpView.setScale(maximized ? SessionHandler.fitScale(activity) : 1);
			break;
		case R.id.toolbar_close:
		case R.id.menu_close:
			activity.exit();
			break;
		case R.id.toolbar_scan:
			new IntentIntegrator(activity).initiateScan();
			break;
		case R.id.toolbar_bluetooth:
			activity.selectBluetoothDevice();
			break;
		case R.id.toolbar_printlist:
			Map<String, String> component = AppPreferences.getExpandComponentData(activity);
			new AlertDialog.Builder(activity).setTitle(R.string.printlist)
					.setMessage(component.get("printname")).setNegativeButton(R.string.okbutton, null).show();
			break;
		case R.id.toolbar_lock:
		case R.id.menu_lock:
			// a locked screen takes no touches
			locked = !locked;
			// This object's onTouch consumes every event while it is set; setting null clears the
			// touch listener again.
			activity.rdpView.setOnTouchListener(locked ? this : null);
			// Both the menu label and the single-toolbar label are updated so they show the same
			// action.
			activity.menuLockText.setText(locked ? R.string.unlock : R.string.lock);
			activity.singleLockText.setText(locked ? R.string.unlock : R.string.lock);
			break;
		case R.id.toolbar_switch:
		case R.id.menu_switch:
			// Each press flips between the two modes.
			activity.mode = activity.mode == SessionMode.ZoomModle ? SessionMode.FixModle : SessionMode.ZoomModle;
			break;
		case R.id.toolbar_pointer:
		case R.id.menu_pointer:
			activity.showCursor = !activity.showCursor;
			activity.menuPointerText.setText(activity.showCursor ? R.string.hide_pointer : R.string.show_pointer);
			activity.singlePointerText.setText(activity.showCursor ? R.string.hide_pointer : R.string.show_pointer);
			activity.rdpView.invalidate();
			break;
		case R.id.toolbar_syncfile:
			activity.showSyncFileDialog();
			break;
		case R.id.menu_applist:
			// Each press toggles the app list between shown and gone.
			activity.appList.setVisibility(activity.appList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.menu_logoff:
			logoffInBackground(activity);
			break;
		case R.id.menu_gesture:
			new AlertDialog.Builder(activity).setTitle(R.string.gesture)
					.setMessage(R.string.gesture_help).setNegativeButton(R.string.okbutton, null).show();
			break;
		case R.id.menu_shortcut:
			createShortcut();
			break;
		case R.id.mini_leftmouse:
			// Button 1 is sent for the left-mouse key and 2 for the right-mouse key.
			click(1);
			break;
		case R.id.mini_rightmouse:
			click(2);
			break;
		case R.id.mini_leftarrow:
			key(VK_LEFT);
			break;
		case R.id.mini_rightarrow:
			key(VK_RIGHT);
			break;
		case R.id.mini_uparrow:
			key(VK_UP);
			break;
		case R.id.mini_downarrow:
			key(VK_DOWN);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for every event is what makes the lock work.
		return true;
	}

	private void click(int button) {
		// A down sent immediately after by an up forms one click.
		activity.rdpView.sendMouseEvent(MotionEvent.ACTION_DOWN, button);
		activity.rdpView.sendMouseEvent(MotionEvent.ACTION_UP, button);
	}

	// logoff() reaches the server over the network, so not on the UI thread
	static void logoffInBackground(final SessionFormActivity activity) {
		new Thread(new Runnable() {
			public void run() {
				activity.logoff();
			}
		}).start();
	}

	static void key(int vk) {
		// A press-and-release pair, the true call then the false call, forms one keystroke.
		Rdp.nativeRdpKey(vk, true);
		Rdp.nativeRdpKey(vk, false);
	}

	// a home screen shortcut to the app of this session (not offered in shortcut mode)
	private void createShortcut() {
		if (activity.shortcutMode) return;
		final GNAppUtil util = GNAppUtil.getInstance(activity);
		// The current app is read on the UI thread; only the link request runs on the background
		// thread.
		final GNAppObj app = util.getObjApp(util.getCurrentAppIndex());
		// ANDROID_ID is sent with the app's URI to build the link.
		final String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		new Thread(new Runnable() {
			public void run() {
				String link = Rdp.getGNLink(app.getGnrUri(), deviceId);
				// An empty link creates no shortcut.
				if (link.length() > 0) util.createShortCut(activity, app.getAppName(), app.getBitmap(), link, "");
			}
		}).start();
	}
}
