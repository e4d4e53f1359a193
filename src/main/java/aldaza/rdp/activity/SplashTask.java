package aldaza.rdp.activity;

import com.lanlero.Utils.GNAppUtil;

import aldaza.rdp.R;
import aldaza.rdp.util.Logger;

/**
 * Runs when the splash time is over: asks the update service for the newest version on a
 * background thread, and tells HomeHandler whether there is a newer one than this app's.
 */
class SplashTask implements Runnable {
    private final HomeActivity activity;

    SplashTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The network check runs on its own thread; the answer comes back through the handler.
        new Thread(new Runnable() {
            public void run() {
                activity.handler.sendEmptyMessage(checkUpdate() ? HomeHandler.MSG_UPDATE : HomeHandler.MSG_NO_UPDATE);
            }
        }).start();
    }

    // answer: "versionName|versionCode|apkLength|apkMd5|apkUrl|notes"
    private boolean checkUpdate() {
        try {
            String url = activity.getString(R.string.update_server) + "/GNRemote.dll?GNFunction=GetUpdate";
            // A limit of 6 keeps any '|' in the notes inside the last field.
            String[] info = GNAppUtil.get(url).trim().split("\\|", 6);
            int current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // Fewer than six fields, or a code not above the installed one, means no update; e.g.
            // 12 against an installed 12 gives false.
            if (info.length < 6 || Integer.parseInt(info[1]) <= current) {
                return false;
            }
            activity.versionName = info[0];
            activity.apkLength = info[2];
            activity.apkMd5 = info[3];
            activity.apkUrl = info[4];
            activity.updateNotes = info[5];
            return true;
        } catch (Exception e) {
            Logger.log("HomeActivity", "check update fail:" + e.toString());
            return false;
        }
    }
}
