/*
 * Opens the expand key settings screen when the settings row on the keyboard screen is clicked.
 */
package aldaza.rdp.activity;

import android.content.Intent;
import android.view.View;

//打开扩展键设置界面
class ExpandSetClickListener implements View.OnClickListener {
    private final KeyboardLayoutActivity activity;

    ExpandSetClickListener(KeyboardLayoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, ExpandKeyActivity.class));
    }
}
