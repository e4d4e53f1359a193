/*
 * Swaps the start screen's logo layout for its server list layout. Since it changes view
 * visibility, it has to run on the UI thread.
 */
package aldaza.rdp.activity;

import android.view.View;

//示例启动界面：3秒后隐藏LOGO，显示列表
class StartHideTask implements Runnable {
    private final StartActivity activity;

    StartHideTask(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.homeLayout.setVisibility(View.GONE);
        activity.serverListLayout.setVisibility(View.VISIBLE);
    }
}
