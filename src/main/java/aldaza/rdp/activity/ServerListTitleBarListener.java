/*
 * Keeps the inherited left-button behaviour, while the right button opens the settings screen on
 * top of the server list.
 */
package aldaza.rdp.activity;

import android.content.Intent;

//服务器列表标题栏：右按钮“设置”
class ServerListTitleBarListener extends BackTitleBarListener {

    ServerListTitleBarListener(ServerListActivity activity) {
        super(activity);
    }

    @Override
    public void onRightButtonClick() {
        activity.startActivity(new Intent(activity, SetActivity.class));
    }
}
