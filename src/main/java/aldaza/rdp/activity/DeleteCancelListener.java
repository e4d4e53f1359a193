/*
 * Cancel button of the delete prompt. It forgets the server name picked for deletion and closes
 * the dialog without removing anything.
 */
package aldaza.rdp.activity;

import android.content.DialogInterface;

//取消删除
class DeleteCancelListener implements DialogInterface.OnClickListener {
    private final ServerListActivity activity;

    DeleteCancelListener(ServerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.selectedName = null;
        dialog.dismiss();
    }
}
