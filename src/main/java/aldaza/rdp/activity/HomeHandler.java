/*
 * Runs on the main looper and turns messages from the start screen's update check and download
 * into UI steps. A found update opens the update dialog, and no update leads straight to the
 * server list. Progress messages move the download bar to arg1. A finished download is verified
 * and then either installed or reported as failed, after which the app continues to the server
 * list. HomeActivity must have progressDialog, apkMd5 and apkLength set before it sends progress
 * or download messages.
 */
package aldaza.rdp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

import aldaza.rdp.R;

//启动界面的消息：升级检查结果、下载进度、下载完成
class HomeHandler extends Handler {
    static final int MSG_UPDATE = 1;
    static final int MSG_NO_UPDATE = 2;
    static final int MSG_PROGRESS = 3;
    static final int MSG_DOWNLOADED = 4;
    private final HomeActivity activity;

    HomeHandler(HomeActivity activity) {
        // Bound to the main looper so worker threads can post to it while dialogs are touched only
        // on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_UPDATE:
            HomeActivity.showUpdateDialog(activity);
            break;
        case MSG_NO_UPDATE:
            openServerList(activity);
            break;
        case MSG_PROGRESS:
            activity.progressDialog.setProgress(msg.arg1);
            break;
        case MSG_DOWNLOADED:
            activity.progressDialog.dismiss();
            String apk = (String) msg.obj;
            // msg.obj carries the downloaded file's path, or null when there is none. The file
            // must match apkMd5 and the length parsed from apkLength, and a non-numeric apkLength
            // throws NumberFormatException here.
            if (apk != null && HomeActivity.checkApkChecksum(apk, activity.apkMd5, Long.parseLong(activity.apkLength))) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                // The package-archive MIME type lets the system installer open the file.
                install.setDataAndType(Uri.fromFile(new File(apk)), "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(install);
                activity.finish();
            } else {
                // On a failed check the only button continues to the server list; the dialog
                // cannot be dismissed any other way.
                new AlertDialog.Builder(activity).setTitle(R.string.upgrade).setMessage(R.string.apk_check_fail)
                        .setNegativeButton(R.string.okbutton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                openServerList(activity);
                            }
                        }).setCancelable(false).show();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Starts the server list and finishes the start screen, so back does not return to it.
     */
    static void openServerList(HomeActivity activity) {
        activity.startActivity(new Intent(activity, ServerListActivity.class));
        activity.finish();
    }
}
