/*
 * Opens the add-server dialog when its button is clicked, by calling
 * ServerListActivity.showMyDialog.
 */
package aldaza.rdp.activity;

import android.view.View;

//添加服务器按钮
class AddServerClickListener implements View.OnClickListener {
    private final ServerListActivity activity;

    AddServerClickListener(ServerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showMyDialog();
    }
}
