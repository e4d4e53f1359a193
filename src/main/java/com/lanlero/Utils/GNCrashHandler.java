/*
 * Installs itself as the process-wide handler for uncaught exceptions, records the crash through
 * Logger, and then passes the crash on to the handler that was installed before it. Init must run
 * first, because it creates the instance logger and saves the previous handler that
 * uncaughtException and Reset rely on. ReportCrashLog packs a log file into a timestamped zip next
 * to it and then empties the log.
 */
package com.lanlero.Utils;

import android.content.Context;
import aldaza.rdp.util.Logger;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GNCrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = GNCrashHandler.class.getSimpleName();
	public static final String CRASH_REPORT_KEY = "GNCrash";
	
	private Logger mCrashLog;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	
	private Context mContext;

	public GNCrashHandler(Context context)
	{
		mContext = context;
	}
	public void Init()
	{
		// The name only becomes the "[GNCrash.log]:" prefix; entries still go to Logger's shared
		// ui.log.
		mCrashLog=new Logger(CRASH_REPORT_KEY + ".log");
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	public void Reset(Context ctx)
	{
		mContext = ctx;
		Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
	}
	 
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// mContext supplies the screen metrics; Reset can replace it.
		DisplayMetrics metric = mContext.getResources().getDisplayMetrics();
		// The stack trace is written before the device report, both into the same log.
		Logger.log("\nuncaughtException:ThreadID=" + thread.getId() + ",Name=" + thread.getName(),ex);
		StringBuffer sBuffer = new StringBuffer(256);
		sBuffer.append("\nException Device Info:");
		sBuffer.append("\nSDK Version:"+Build.VERSION.SDK_INT+" "+Build.VERSION.RELEASE);
		sBuffer.append("\nProduct:"+Build.PRODUCT);
		sBuffer.append("\nMODEL:"+Build.MODEL);
		sBuffer.append("\nCPU_ABI:"+Build.CPU_ABI);
		sBuffer.append("\nDisplay:"+Build.DISPLAY);
		sBuffer.append("\nDevice:"+Build.DEVICE);
		sBuffer.append("\nHardware:"+Build.HARDWARE);
		sBuffer.append("\nManufacturer"+Build.MANUFACTURER);
		sBuffer.append("\nBrand:"+Build.BRAND);
		sBuffer.append("\nTags:"+Build.TAGS);
		sBuffer.append("\nUser:"+Build.USER);
		
		sBuffer.append("\n");
		sBuffer.append("\nWidth:" + metric.widthPixels + ";Height:" + metric.heightPixels);
		sBuffer.append("\nDensity:" + metric.density + ";DPI:" + metric.densityDpi);
		
		sBuffer.append("\n\n");
		String sDeviceInfo = sBuffer.toString();

		mCrashLog.log(sDeviceInfo);
		// Delegating last lets the saved handler finish the crash after both entries have been
		// flushed to the file.
		mDefaultHandler.uncaughtException(thread, ex);
	}
	
	private void  ReportCrashLog(String sLogFile) 
	{
		final int BUFFER_SIZE=1024;
		SimpleDateFormat dateFormat=new SimpleDateFormat("_yyyyMMddHHmmss", Locale.getDefault());
		// The path needs a '.' where the extension is cut: "/x/ui.log" becomes
		// "/x/ui_<timestamp>.Zip" holding one entry "ui.log"; with no '.', substring throws before
		// the try block.
		int nIndex=sLogFile.lastIndexOf('.');
		String sZipFile=sLogFile.substring(0, nIndex);
		sZipFile+=dateFormat.format(new Date())+".Zip";
		
		String sFileName=sLogFile.substring(sLogFile.lastIndexOf('/')+1);
		 
		ZipOutputStream zipOutputStream = null;
		FileInputStream fileInputStream=null;
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(sZipFile)));
			ZipEntry zipEntry = new ZipEntry(sFileName);
			zipOutputStream.putNextEntry(zipEntry);
			
			fileInputStream=new FileInputStream(sLogFile);
			// nIndex is reused here as the byte count of each read.
			while ((nIndex = fileInputStream.read(buffer)) > 0) {
				zipOutputStream.write(buffer, 0, nIndex);
			}
			zipOutputStream.closeEntry();
			zipOutputStream.flush();
			fileInputStream.close();
			fileInputStream=null;
			if(zipOutputStream!=null)
			{
				// empty the log once it has been zipped
				FileWriter fileWriter=new FileWriter(sLogFile);
				// Reached only after the entry was closed and flushed, so a failure while zipping
				// leaves the log intact; afterwards it holds a single newline.
				fileWriter.write('\n');
				fileWriter.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (zipOutputStream != null)
					zipOutputStream.close();
				if(fileInputStream!=null)
					fileInputStream.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		File file=new File(sZipFile);
		if(!file.exists()||file.length()<=0)
		{
			return;
		}
		 
	}
}
