/*
 * Title bar listener shared by the settings screens: the left button finishes the activity and the
 * right button does nothing.
 */
package aldaza.rdp.activity;

import android.app.Activity;

import aldaza.rdp.widget.TitleBarListener;

//标题栏左按钮“返回”：关闭界面；右按钮不用
class BackTitleBarListener implements TitleBarListener {
    final Activity activity;

    BackTitleBarListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeftButtonClick() {
        activity.finish();
    }

    @Override
    public void onRightButtonClick() {
    }
}
