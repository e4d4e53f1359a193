/*
 * Holds one shared instance that bridges to a native library loaded when the class initializes.
 * Native methods set up and drive a socket, and native code passes received bytes to OnRecvData,
 * which writes them to the output stream that setOutput last supplied. The run flag and the stream
 * are static, so all callers share them.
 */
package aldaza.com;

import android.util.Log;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class MainActivity {

	private static MainActivity m_socketInterface = null;
	private static FileOutputStream mOut = null;
	private static ByteBuffer  recvBuffer;
	private static boolean runFlag = true;

	public static MainActivity GetInstance() {
		if (m_socketInterface == null) {
			m_socketInterface = new MainActivity();
		}
		// Every call, even one that returns the existing instance, resets the shared run flag to
		// true.
		runFlag = true;
		return m_socketInterface;
	}

	public void setOutput(FileOutputStream out){
		// mOut is static, so this replaces the stream for every caller, not just this instance.
		this.mOut = out;
	}

	public static String bytesToHexString(byte[] src){   
		StringBuilder stringBuilder = new StringBuilder("");   
		// Returns null rather than an empty string for null or empty input.
		if (src == null || src.length <= 0) {   
			return null;   
		}   
		for (int i = 0; i < src.length; i++) {   
			// Masking turns a signed byte into 0 to 255, so -1 becomes 255 and prints as "ff".
			int v = src[i] & 0xFF;   
			String hv = Integer.toHexString(v);   
			// Pads single-digit values so each byte gives two characters: 10 gives "a", which
			// becomes "0a".
			if (hv.length() < 2) {   
				stringBuilder.append(0);   
			}   
			stringBuilder.append(hv);   
		}   
		return stringBuilder.toString();   
	}  

	public byte[] recvData;
	/**
	 * Called from native code with received data.
	 * @param sUniqueId  recv data
	 */
	static void OnRecvData(byte[] sUniqueId) {
		Log.i("on recv1 length:", "" + sUniqueId.length);
		// With no stream set, the data is only logged by length and then dropped.
		if (mOut != null ) {
			ByteBuffer sendBuffer =  ByteBuffer.wrap(sUniqueId);
			try{
				mOut.write(sendBuffer.array(),0, sUniqueId.length);
				sendBuffer.clear();
			}catch(Exception e){
				// A failed write is logged and the data is not written again.
				Log.i("excec","Got "+e.toString());
			}
		}
	}

	public boolean GetStopFlag() {
		return MainActivity.runFlag;
	}

	public void SetStopFlag(boolean bFlag) {
		MainActivity.runFlag = bFlag;
	}

	public native void InitSocket(String szRegisterInfo, String szServer,
			String szPort,  String szTun, String path);

	public native void UnInitSocket();

	public native void WriteByStun(String szServer, int nPort, byte[] sData,
			int nSize);

	public native int IsSocketLogin();

	public native String GetResultAddr();

	public native String GetResultNetMask();

	public native int GetTestJava(int a, int b);

	static {
		// Runs at class initialization, before any native method of this class can be called.
		System.loadLibrary("gnstun");
	}
}
