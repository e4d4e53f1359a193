/*
 * Opens the server list and finishes the start screen, so Back from the list does not return to
 * it.
 */
package aldaza.rdp.activity;

import android.content.Intent;
import android.view.View;

//示例界面的添加：到服务器列表去添加
class StartAddClickListener implements View.OnClickListener {
    private final StartActivity activity;

    StartAddClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, ServerListActivity.class));
        activity.finish();
    }
}
