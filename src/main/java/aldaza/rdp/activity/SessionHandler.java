/*
 * Handles the session screen's messages on the main looper: engine events from Rdp, sync progress,
 * status logs, keyboard notices and logoff. The value 1 in sessionState marks an open session, and
 * it is set here on connect; 0 is required before the connecting dialog may show. On connect, the
 * handler applies the saved zoom, shows toolbar tools according to the component settings, creates
 * a Bluetooth printer when enabled, and starts the sync thread. Text from the remote side is
 * either printed or shown in the shared alert, depending on whether a printer exists.
 */
package aldaza.rdp.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.util.Map;

import aldaza.rdp.R;
import aldaza.rdp.bluetooth.BluetoothPrinter;
import aldaza.rdp.util.AppPreferences;
import aldaza.rdp.util.Logger;
import aldaza.rdp.util.Rdp;
import aldaza.rdp.widget.adjustLayout;

//会话界面的消息处理，运行在界面线程
class SessionHandler extends Handler {
	static final int DEMO_LIMIT = 1001;
	static final int SHOW_KEYBOARD_AGAIN = 11000;
	static final int CLOSE_AFTER_LOGOFF = 100000;
	private final SessionFormActivity activity;

	SessionHandler(SessionFormActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SessionFormActivity.ALERT_DIALOG:
			// OK on the alert: a session that is not open has nothing left to show.
			if (1 != activity.sessionState) activity.closeSession();
			break;
		case Rdp.EVENT_CONNECTED:
			// Set before onConnected, so an alert acknowledged later sees the session as open and
			// leaves it running.
			activity.sessionState = 1;
			onConnected();
			break;
		case Rdp.EVENT_CLOSED:
		case CLOSE_AFTER_LOGOFF:
			activity.closeSession();
			break;
		case Rdp.EVENT_CONNECT_FAIL:
			showAlert(activity.getString(R.string.connect_fail));
			break;
		case Rdp.EVENT_SCREEN_UPDATE:
			activity.rdpView.invalidate();
			break;
		case SessionFormActivity.UPDATE_PROGRESS:
			activity.syncProgress.setProgress(msg.arg1);
			break;
		// The message number right after UPDATE_PROGRESS hides the progress bar once a sync is
		// over.
		case SessionFormActivity.UPDATE_PROGRESS + 1:
			activity.syncProgress.setVisibility(View.GONE);
			break;
		case SessionFormActivity.UPDATE_MESSAGE:
			Logger.log("SessionFormActivity", "status " + msg.arg1 + ":" + msg.obj);
			break;
		case SessionFormActivity.REMOTE_MESSAGE:
			onRemoteMessage((String) msg.obj);
			break;
		case SessionFormActivity.DISPLAY_PROGRESS_DIALOG:
			// Only while sessionState is 0, so a late request arriving after connect or close has
			// no effect.
			if (0 == activity.sessionState && activity.progressDialog != null) activity.progressDialog.show();
			break;
		case SessionFormActivity.GET_GNR_DATA:
			// Each GET_GNR_DATA starts a fresh ConnectThread.
			new ConnectThread(activity).start();
			break;
		case SHOW_KEYBOARD_AGAIN:
			// The first request can come before the field is laid out; ask once more.
			if (activity.keyboardShow) activity.showKeyboard("");
			break;
		case DEMO_LIMIT:
			activity.closeSession();
			break;
		case adjustLayout.KEYBOARD_HIDDEN:
			// The guard makes a repeated hidden notice a no-op. Otherwise the keyboard background
			// is swapped for the menu drawer and mini keyboard.
			if (activity.keyboardShow) {
				activity.keyboardShow = false;
				activity.keyboardBg.setVisibility(View.GONE);
				activity.menuDrawer.setVisibility(View.VISIBLE);
				activity.miniKeyboard.setVisibility(View.VISIBLE);
				if (activity.inputEdit != null) activity.inputEdit.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	private void onConnected() {
		// zoom settings: fit the remote screen to the view, or a fixed scale
		Map<String, Boolean> zoom = AppPreferences.getZoomSettings(activity);
		float scale = 1;
		// Keys are checked in the order autoscale, 200%, 50%. With none of them true, as when 100%
		// is chosen, the scale stays 1. Each key must be present, since unboxing a missing Boolean
		// throws NullPointerException.
		if (zoom.get("autoscale")) {
			scale = fitScale(activity);
		} else if (zoom.get("200%")) {
			scale = 2;
		} else if (zoom.get("50%")) {
			scale = 0.5f;
		}
		activity.rdpView.setScale(scale);

		// component settings decide which tools the toolbar shows
		Map<String, String> component = AppPreferences.getExpandComponentData(activity);
		show(activity.toolbarScan, component.get("scan"));
		show(activity.toolbarBluetooth, component.get("bluetooth_print"));
		show(activity.toolbarPrintlist, component.get("server_prints"));
		show(activity.toolbarSyncfile, component.get("cloud_disk"));
		// A printer exists only when Bluetooth printing is on; onRemoteMessage takes a null
		// printer to mean the text should be shown as an alert.
		if ("true".equals(component.get("bluetooth_print"))) activity.printer = new BluetoothPrinter();

		// A Thread can start only once, so checking for NEW keeps a second connect event from
		// throwing IllegalThreadStateException.
		if (Thread.State.NEW == activity.syncThread.getState()) activity.syncThread.start();
		if (activity.autoKeyboard) activity.openKeyboard();
	}

	// the scale that fits the whole remote screen on this screen
	static float fitScale(SessionFormActivity activity) {
		// For example, a 1280x800 screen and a 1920x1080 remote bitmap give min(0.667, 0.741) =
		// 0.667, so the width limits. The float casts keep the fraction.
		return Math.min((float) activity.screenWidth / activity.rdp.bitmap.getWidth(),
				(float) activity.screenHeight / activity.rdp.bitmap.getHeight());
	}

	private static void show(View view, String enabled) {
		// Only the exact string "true" shows the view; null or any other value hides it.
		view.setVisibility("true".equals(enabled) ? View.VISIBLE : View.GONE);
	}

	// A message from the session is a print job when Bluetooth printing is on, else it is shown.
	private void onRemoteMessage(String text) {
		if (activity.printer == null) {
			showAlert(text);
		} else if (activity.btAddress.length() == 0) {
			activity.pendingPrint = text;
			activity.selectBluetoothDevice();
		} else {
			activity.printData(text);
		}
	}

	private void showAlert(String text) {
		// Reuses the activity's single alert dialog, replacing its message each time.
		AlertDialog alert = activity.alertDialog;
		alert.setMessage(text);
		alert.show();
	}
}
