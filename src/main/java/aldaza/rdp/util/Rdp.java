package aldaza.rdp.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.lanlero.Utils.GNAppUtil;

import java.util.ArrayList;

/**
 * Bridge to the RDP engine in libapplication: the connection, the remote screen it draws into
 * bitmap, and the mouse, key, text and file-sync calls. The engine reports back through the
 * on* methods below, on its own thread.
 */
public class Rdp {
	// event codes of onEvent
	public static final int EVENT_CONNECTED = 1;
	public static final int EVENT_CLOSED = 2;
	public static final int EVENT_CONNECT_FAIL = 3;
	public static final int EVENT_SCREEN_UPDATE = 4;
	// status code of onStatus that carries the session info "key,id"
	public static final int STATUS_SESSION_INFO = 1;
	// progress codes of onProgress: one more step of a file sync, and the sync finished
	public static final int PROGRESS_SYNC_STEP = 3;
	public static final int PROGRESS_SYNC_DONE = 4;

	public Bitmap bitmap;
	public String sessionInfo;
	private final SessionEventListener listener;
	private BitmapData frame;

	public Rdp(SessionEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts connecting with the app's connection data to a desktop of width x height; the
	 * result comes as EVENT_CONNECTED or EVENT_CONNECT_FAIL.
	 */
	public boolean connect(String gnrContent, int width, int height, String options) {
		// Four bytes per pixel: 1024x768 gives 3,145,728 bytes. The engine is handed this array to
		// write frames into.
		frame = new BitmapData(width * height * 4);
		// Must have the same size as the frame, because each update copies w*h pixels from it.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		return nativeConnect(this, frame.data, gnrContent, width, height, options);
	}

	public void disconnect() {
		nativeDisconnect();
	}

	void onNativeEvent(int code) {
		if (EVENT_SCREEN_UPDATE == code) {
			// the frame holds R, G, B, A bytes per pixel
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			int[] pixels = new int[w * h];
			byte[] d = frame.data;
			for (int i = 0; i < pixels.length; i++) {
				// Color.argb takes alpha first, so byte 3 leads; "& 0xFF" turns signed bytes into
				// 0..255. Bytes FF 00 00 FF give opaque red.
				pixels[i] = Color.argb(d[4 * i + 3] & 0xFF, d[4 * i] & 0xFF, d[4 * i + 1] & 0xFF, d[4 * i + 2] & 0xFF);
			}
			// The copy runs under the bitmap's own lock; code drawing it can take the same lock so
			// it never draws a half-copied frame.
			synchronized (bitmap) {
				bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			}
		}
		// The listener runs after the copy, so on EVENT_SCREEN_UPDATE the bitmap already holds the
		// new frame.
		listener.onEvent(code);
	}

	void onNativeStatus(int code, String status) {
		if (STATUS_SESSION_INFO == code) {
			// This is stored before the listener is called, so the listener can read it.
			sessionInfo = status;
		}
		listener.onStatus(code, status);
	}

	void onNativeProgress(int progress, int direction) {
		listener.onProgress(progress, direction);
	}

	void onNativeMessage(String msg) {
		listener.onMessage(msg);
	}

	/**
	 * Asks the server behind gnrUri for the GN link of its app on this device: a long token that
	 * a shortcut keeps in place of the connection data; "" when the server cannot be reached.
	 */
	public static String getGNLink(String gnrUri, String deviceId) {
		try {
			// Without "GNFunction=GetGnr" in gnrUri the address is sent unchanged, with only
			// deviceid appended.
			String url = gnrUri.replace("GNFunction=GetGnr", "GNFunction=GetGNLink") + "&deviceid=" + Uri.encode(deviceId);
			String link = GNAppUtil.get(url).trim();
			// An answer starting with "ERROR" counts as failure, the same as an unreachable
			// server.
			return link.startsWith("ERROR") ? "" : link;
		} catch (Exception e) {
			return "";
		}
	}

	static native boolean nativeConnect(Rdp rdp, byte[] frame, String gnrContent, int width, int height, String options);

	static native void nativeDisconnect();

	public static native void nativeRdpMouse(int action, int flags, int x, int y);

	public static native void nativeRdpKey(int virtualKey, boolean down);

	public static native void nativeRdpTextInput(int[] codes, int count, int flag);

	public static native int nativeSyncFile(ArrayList<String> files);

	public static native boolean nativeSyncReady();
}
