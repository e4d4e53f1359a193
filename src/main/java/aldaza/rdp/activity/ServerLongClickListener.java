/*
 * On a long press, stores the pressed row's server name in the activity's selectedName, then asks
 * the activity to show its delete dialog.
 */
package aldaza.rdp.activity;

import android.view.View;
import android.widget.AdapterView;

import aldaza.rdp.model.ServerItem;

//长按服务器：记下该行并询问是否删除
class ServerLongClickListener implements AdapterView.OnItemLongClickListener {
    private final ServerListActivity activity;

    ServerLongClickListener(ServerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The name is set first because showDeleteDialog runs right after and can read it.
        activity.selectedName = ((ServerItem) parent.getItemAtPosition(position)).getName();
        activity.showDeleteDialog();
        // Returning true consumes the press, so no item click follows.
        return true;
    }
}
