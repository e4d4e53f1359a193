/*
 * Confirm button of the delete prompt. It removes the saved server stored under
 * ServerListActivity.selectedName, then asks the list handler to reload.
 */
package aldaza.rdp.activity;

import android.content.DialogInterface;

import aldaza.rdp.util.AppPreferences;

//确认删除：删掉记下的服务器并刷新列表
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final ServerListActivity activity;

    DeleteConfirmListener(ServerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Relies on selectedName having been set when the prompt was opened; it is not cleared
        // here.
        AppPreferences.deleteAddUserData(activity, activity.selectedName);
        // The reload is sent as a message, so the list is rebuilt after this callback returns
        // rather than inside it.
        activity.handler.sendEmptyMessage(ServerListHandler.MSG_REFRESH);
    }
}
