package aldaza.rdp.activity;

import com.lanlero.Utils.GNAppObj;
import com.lanlero.Utils.GNAppUtil;

import java.util.Map;

import aldaza.rdp.util.AppPreferences;
import aldaza.rdp.util.Rdp;

/**
 * Gets the connection data (the current app's, or in shortcut mode the one behind the GN link)
 * and connects the engine to a desktop of the saved resolution, or the screen's with "auto".
 */
class ConnectThread extends Thread {
	private final SessionFormActivity activity;
	private final boolean refresh;

	ConnectThread(SessionFormActivity activity) {
		this(activity, false);
	}

	// refresh asks the server for new connection data even when the app has some
	ConnectThread(SessionFormActivity activity, boolean refresh) {
		this.activity = activity;
		this.refresh = refresh;
	}

	@Override
	public void run() {
		String gnr;
		if (activity.shortcutMode) {
			// Shortcut mode asks for the data by link and skips the app list.
			gnr = GNAppUtil.requestGnrByLink(activity.serverAddress, activity.gnLink);
		} else {
			GNAppUtil util = GNAppUtil.getInstance(activity);
			int index = util.getCurrentAppIndex();
			GNAppObj app = util.getObjApp(index);
			if (refresh || app.getGnrContent() == null) util.requestGnrContent(index);
			gnr = app.getGnrContent();
		}
		// No data from either path is reported as a failed connect.
		if (gnr == null) {
			activity.onEvent(Rdp.EVENT_CONNECT_FAIL);
			return;
		}
		String size = AppPreferences.getResolution(activity);
		// "auto" uses the activity's screen size.
		if (size.equalsIgnoreCase("auto")) size = activity.resolution;
		// Sizes are WIDTHxHEIGHT; "1280x720" gives width 1280 and height 720. split is
		// case-sensitive, so only a lowercase x works.
		String[] wh = size.split("x");
		Map<String, String> status = AppPreferences.getPreferences(activity);
		Map<String, String> component = AppPreferences.getExpandComponentData(activity);
		// A missing preference appears as the text null, e.g. audio=null.
		String options = "device=" + activity.deviceModel
				+ ";audio=" + status.get("audio")
				+ ";clipboard=" + status.get("start_clipboard")
				+ ";accelerate=" + component.get("accelerate")
				+ ";print=" + component.get("print")
				+ ";printname=" + component.get("printname")
				+ ";disk_path=" + component.get("disk_path");
		// Only a false return is reported here.
		if (!activity.rdp.connect(gnr, Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), options)) {
			activity.onEvent(Rdp.EVENT_CONNECT_FAIL);
		}
	}
}
