/*
 * Appends text and stack traces to ui.log under app-data/aldaza.rdp on external storage and echoes
 * each entry to logcat. One static file and writer are shared by all instances and the static
 * methods: the class initializer opens them, each log call reopens them when they are closed or
 * the file has vanished or become unwritable, and reset or closeLog close them. Instances only add
 * a "[name]:" prefix; every write is flushed at once and I/O errors are caught and sent to logcat.
 */
package aldaza.rdp.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class Logger {
	private static File logFile = null;
	private static FileWriter logWriter = null;
	private String objectName;
	static {
		init();
	}
	

	private static void init()
	{
		try {
			// Nothing is opened while external storage is not mounted; the first log call then
			// tries to open the file itself.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory().getPath();
				
				path += "/app-data/aldaza.rdp";
				logFile = new File(path + "/ui.log");

				if (!logFile.exists()) {
					File appdata = new File(path);
					if (!appdata.exists()) {
						appdata.mkdirs();
					}
					Log.i("LogFile", "File not Exists ,logfile.createNewFile()");
					logFile.createNewFile();
				} else if (logFile.length() > 1024 * 1024 * 5) {
					Log.i("LogFile", "File is too large delete it");
					logFile.delete();
					logFile.createNewFile();
				}

				logWriter = new FileWriter(logFile, true);
				logWriter.append("*********************************\r\n" + "NewLogbegin:\r\n"
						+ "*********************************\r\n");
			}
		} catch (Exception e) {
			Log.i("filelog", e.getMessage());
		}
	}	

	public static void reset()
	{
		try {
			if (null != logWriter) {
				// Clearing both fields makes the next log call reopen the file in append mode.
				logWriter.close();
				logWriter = null;
				logFile = null;
			}
		} catch (Exception e) {
			Log.i("filelog", e.getMessage());
		}
	}
	
 
	public Logger(String className) {
		try {
			objectName="[" + className + "]:";
		} catch (Exception e) {
			Log.i("filelog", e.getMessage());
		}		
	}

	public void closeLog() {
		try {
			if (null != logWriter) {
				logWriter.close();
				logWriter = null;
				logFile = null;
			}
		} catch (Exception e) {
			Log.i("filelog", e.getMessage());
		}
	}

	public void log(String log) {
		try {
			if (null == logWriter) {
				String path= Environment.getExternalStorageDirectory().getPath();
	
				path +="/app-data/aldaza.rdp";
		        logFile = new File(path+"/ui.log");
				logWriter = new FileWriter(logFile,true);
			}else if (!logFile.exists()||!logFile.canWrite()) {
				logWriter.close();
				String path= Environment.getExternalStorageDirectory().getPath();
	
				path +="/app-data/aldaza.rdp";
		        logFile = new File(path+"/ui.log");
				logWriter = new FileWriter(logFile,true);
			} 
			logWriter.append(objectName);
			logWriter.append(log);
			logWriter.append("\r\n");
			
			logWriter.flush();
			Log.i(objectName, log);
		} catch (Exception e) {
			Log.i("filelog", e.getMessage());
		}
	}

	public static void log(String tag, String msg) {
		try {
			if (null == logWriter) {
				String path= Environment.getExternalStorageDirectory().getPath();
				
				path +="/app-data/aldaza.rdp";
		        logFile = new File(path+"/ui.log");
				logWriter = new FileWriter(logFile,true);
			}else if (!logFile.exists()||!logFile.canWrite()) {
				logWriter.close();
				String path= Environment.getExternalStorageDirectory().getPath();
	
				path +="/app-data/aldaza.rdp";
		        logFile = new File(path+"/ui.log");
				logWriter = new FileWriter(logFile,true);
			} 
			logWriter.append(tag + ":" + msg);
			logWriter.append("\r\n");
			logWriter.flush();
			Log.i(tag, msg);
		} catch (Exception e) {
			Log.i("filelog", e.getMessage());
		}
	}
	
	public static void log(String tag, Throwable ex) {
		try {
			if (null == logWriter) {
				String path= Environment.getExternalStorageDirectory().getPath();
	
				path +="/app-data/aldaza.rdp";
		        logFile = new File(path+"/ui.log");
				logWriter = new FileWriter(logFile,true);
			}else if (!logFile.exists()||!logFile.canWrite()) {
				logWriter.close();
				String path= Environment.getExternalStorageDirectory().getPath();
	
				path +="/app-data/aldaza.rdp";
		        logFile = new File(path+"/ui.log");
				logWriter = new FileWriter(logFile,true);
			} 
			logWriter.append(tag +"\r\n");
			// The PrintWriter wraps the shared writer and is flushed, not closed, since closing it
			// would also close logWriter.
			PrintWriter logprint=new PrintWriter(logWriter);
			ex.printStackTrace(logprint);
			logprint.flush();
			logWriter.append("\r\n");
			logWriter.flush();
			// Logcat gets only the exception's class name; the full trace goes to the file and,
			// through printStackTrace, to standard error.
			Log.i(tag, ex.getClass().getSimpleName());
			ex.printStackTrace();
		} catch (Exception e) {
			Log.i("filelog", e.getMessage());
		}
	}
}
