/*
 * The click shows a non-cancelable horizontal progress dialog stored on the activity, then starts
 * the download on a new thread. Each chunk read posts MSG_PROGRESS with a percentage in arg1, and
 * the end posts MSG_DOWNLOADED. This means the download thread never touches the dialog itself;
 * HomeHandler does.
 */
package aldaza.rdp.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import aldaza.rdp.R;
import aldaza.rdp.util.Logger;

/**
 * "Update now": downloads the APK into the app folder with a progress dialog; HomeHandler then
 * checks it and hands it to the installer. A failed download sends a null path.
 */
class UpdateNowListener implements DialogInterface.OnClickListener {
    private final HomeActivity activity;

    UpdateNowListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setTitle(R.string.upgrade);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A max of 100 matches the percentage sent in MSG_PROGRESS.
        activity.progressDialog.setMax(100);
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
        new Thread(new Runnable() {
            public void run() {
                activity.handler.obtainMessage(HomeHandler.MSG_DOWNLOADED, download()).sendToTarget();
            }
        }).start();
    }

    private String download() {
        // The same fixed file every time, and FileOutputStream truncates it, so a new download
        // replaces the last.
        String apk = Environment.getExternalStorageDirectory().getPath() + "/app-data/aldaza.rdp/update.apk";
        try {
            HttpEntity entity = new DefaultHttpClient().execute(new HttpGet(activity.apkUrl)).getEntity();
            // apkLength arrives as text from the update check; if it is not a number, parseLong
            // throws and the download counts as failed.
            long total = Long.parseLong(activity.apkLength);
            long done = 0;
            // Each 8 KB chunk read posts one progress message.
            byte[] buffer = new byte[8192];
            // Try-with-resources closes both streams even when a read or write throws.
            try (InputStream in = entity.getContent(); OutputStream out = new FileOutputStream(apk)) {
                int n;
                // read returns -1 at end of stream, and the loop stops on any value not above 0.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    // For example, 4,096,000 of 8,192,000 bytes gives 50. Using max(total, 1)
                    // avoids dividing by zero when the length is 0, and the product is a long, so
                    // large files do not overflow.
                    activity.handler.obtainMessage(HomeHandler.MSG_PROGRESS, (int) (done * 100 / Math.max(total, 1)), 0).sendToTarget();
                }
            }
            // The path is returned only after both streams have closed.
            return apk;
        } catch (Exception e) {
            Logger.log("HomeActivity", "download update fail:" + e.toString());
            return null;
        }
    }
}
