package aldaza.rdp.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A Bluetooth printer on the serial port profile. setAddress connects to it; getState tells
 * how: 0 not connected, 1 connected, 2 no socket, 3 connect failed, 4 no output stream.
 */
public class BluetoothPrinter {
	public static final int DISCONNECTED = 0, CONNECTED = 1, SOCKET_FAIL = 2, CONNECT_FAIL = 3, STREAM_FAIL = 4;
	/**
	 * The service record UUID this socket connects to.
	 */
	static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private int state = DISCONNECTED;
	private BluetoothSocket socket;
	private OutputStream out;

	public synchronized void setAddress(String address) {
		// Any earlier connection is closed first, so each attempt starts from DISCONNECTED.
		close();
		try {
			socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
					.createRfcommSocketToServiceRecord(SERIAL_PORT);
		} catch (Exception e) {
			state = SOCKET_FAIL;
			return;
		}
		try {
			// connect() blocks until it succeeds or fails, so call setAddress off the UI thread.
			socket.connect();
		} catch (IOException e) {
			state = CONNECT_FAIL;
			return;
		}
		try {
			out = socket.getOutputStream();
			state = CONNECTED;
		} catch (IOException e) {
			state = STREAM_FAIL;
		}
	}

	public synchronized int getState() {
		return state;
	}

	/**
	 * Sends the text and a line feed; false when the printer cannot take it.
	 */
	public synchronized boolean print(String data) {
		// Call only when getState() is CONNECTED; out is null otherwise.
		try {
			out.write((data + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private void close() {
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
			// closing an old connection that already failed
		}
		// Cleared even when close threw, so an old socket is never reused.
		socket = null;
		out = null;
		state = DISCONNECTED;
	}
}
