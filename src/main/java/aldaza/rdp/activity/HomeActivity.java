/*
 * Shows the start-up screen. onCreate applies the stored orientation, draws a background chosen by
 * screen shape, posts a SplashTask on the HomeHandler one second later, and makes an
 * app-data/aldaza.rdp/rdp folder chain on mounted external storage. Two static helpers are not
 * called from the lifecycle methods: checkApkChecksum verifies a downloaded file by size and MD5,
 * and showUpdateDialog builds the upgrade prompt from the versionName, updateNotes and apkLength
 * fields, which must be filled before it runs. Rotation re-runs updateBackground, and saving state
 * cancels an open updateDialog.
 */
package aldaza.rdp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;

import com.lanlero.Utils.GNAppUtil;
import com.lanlero.Utils.GNCrashHandler;

import aldaza.rdp.R;
import aldaza.rdp.util.AppPreferences;
import aldaza.rdp.util.Logger;
import aldaza.rdp.widget.TitleBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Locale;

public class HomeActivity extends Activity {
    //这个Activity的作用是显示产品LOGO
    long startTime;
    /**
     * Details of an available update. showUpdateDialog reads versionName, updateNotes and
     * apkLength, and apkLength must be a decimal byte count because it goes through
     * Double.parseDouble.
     */
    String versionName;
    String apkUrl;
    String updateNotes;
    String apkLength;
    String apkMd5;
    UpdateDialog updateDialog;
    ProgressDialog progressDialog;
    GNAppUtil appSettings;
    String language;

    /**
     * Created with the activity itself, so onCreate can post the delayed SplashTask on it.
     */
    Handler handler = new HomeHandler(this); 

    private HomeView background;

    /**
     * Picks the landscape image when the display is wider than it is tall and the portrait image
     * otherwise, so a square display counts as portrait. It then passes the current pixel size so
     * HomeView can scale the image. The background field must already be set, which onCreate
     * ensures by looking it up first.
     */
    private void updateBackground() {
        Bitmap bm;
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        if (dm.widthPixels > dm.heightPixels) {
            bm = BitmapFactory.decodeResource(getResources(),
                    R.drawable.home_landscape);
        } else {
            bm = BitmapFactory.decodeResource(getResources(),
                    R.drawable.home_portrait);
        }
        background.setBackgroundBitmap(bm, dm.widthPixels, dm.heightPixels);
    }

    /* check the apk file whether complete or not */
    static boolean checkApkChecksum(String apk, String checksum, long length) {
        boolean result = true;
        Logger.log("HomeActivity", "apk=" + apk + ";len=" + length + ";MD5=" + checksum);
        File apkFile = new File(apk);
        if (!apkFile.exists()) {
            result = false;
        } else if (apkFile.length() != length) {
            result = false;
        } else {
            try {
                char md5string[] = {'0','1','2','3','4','5','6','7','8','9'
                    ,'a','b','c','d','e','f'};
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                InputStream fis;  
                fis = new FileInputStream(apk);  
                byte[] buffer = new byte[1024];  
                int numRead = 0;  
                while ((numRead = fis.read(buffer)) > 0) {  
                    md5.update(buffer, 0, numRead);  
                }  
                fis.close();  
                byte[] digest = md5.digest();
                StringBuffer md5str = new StringBuffer(digest.length * 2);
                for (int i = 0; i < digest.length; i++) {
                    // Each byte becomes two hex digits, high nibble first; masking before the
                    // shift keeps negative bytes in range, e.g. byte -1 (0xFF) gives (0xF0)>>4 =
                    // 15 and 0xF, so "ff".
                    char high = md5string[(digest[i] & 0xf0)>>4];
                    char low = md5string[digest[i] & 0xf];
                    md5str.append(high);
                    md5str.append(low);
                }
                Logger.log("HomeActivity", "new file checksum=" + md5str.toString());
                if (checksum.compareToIgnoreCase(md5str.toString()) != 0) {
                    result = false;
                }
            } catch (Exception e) {
                Logger.log("HomeActivity", "CheckUpdateApk:error=" + e.toString());
                result = false;
            }
        }
        return result;
    }

    //显示升级对话框
    static void showUpdateDialog(HomeActivity activity) {
        String message = activity.getResources().getString(R.string.versioninfo) + "\n";
        message += activity.getResources().getString(R.string.app_name) + " " + activity.versionName + " for Android\n";
        message += activity.updateNotes + "\n\n";
        message += activity.getResources().getString(R.string.apklen);
        // Size is bytes over 1048576 with at most two decimals, e.g. apkLength "5767168" shows as
        // "5.5M" and "1048576" as "1M"; a non-numeric value throws NumberFormatException here.
        message += new DecimalFormat("0.##").format(Double.parseDouble(activity.apkLength) / 1048576.0) + "M";
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setIcon(R.drawable.icon);
        dialog.setTitle(R.string.upgrade);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.updatenow, new UpdateNowListener(activity));
        dialog.setNegativeButton(R.string.updatenexttime, new UpdateLaterListener(activity));
        // Touches outside the dialog do not dismiss it.
        dialog.show().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {//横屏、竖屏切换函数
        super.onConfigurationChanged(newConfig);
        updateBackground();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both orientation calls run before super.onCreate, and the settings are loaded before
        // getOrientation reads the orientation.
        AppPreferences.getOrientationSettings(this);
        setRequestedOrientation(AppPreferences.getOrientation());//读配置文件,设置屏幕方向
        super.onCreate(savedInstanceState);
        new GNCrashHandler(this).Init();
        setContentView(R.layout.home_activity);//设本activity的view，及logo界面
        // Must be assigned before updateBackground, which draws into it.
        background = (HomeView)findViewById(R.id.home_background);
        updateBackground();
        appSettings = GNAppUtil.getInstance(this);//配置文件设置
        handler.postDelayed(new SplashTask(this),1000);
        startTime = System.currentTimeMillis();//从1970年到现在的毫秒数
        //获取当前系统的语言种类
        Locale locale = Locale.getDefault();
        language = locale.getLanguage();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        TitleBar.updateSizeClass(dm);//自定标题栏更新尺寸
        //创建目录
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            String rootPath = Environment.getExternalStorageDirectory().getPath() 
                + "/app-data";
            File folder = new File(rootPath);
            if (!folder.exists()) {
                folder.mkdir();
            }
            rootPath += "/aldaza.rdp";
            folder = new File(rootPath);
            if (!folder.exists()) {
                folder.mkdir();
            }
            rootPath += "/rdp";
            folder = new File(rootPath);
            if (!folder.exists()) {
                folder.mkdir();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        //保存更新的状态
        if (updateDialog != null && updateDialog.isShowing()) {
            // The open dialog is canceled before the activity is torn down, and the fact is
            // recorded under updateDialogShow in the saved state.
            updateDialog.cancel();
            savedInstanceState.putBoolean("updateDialogShow", true);
        }
        super.onSaveInstanceState(savedInstanceState);//默认状态保存处理
    }
}
