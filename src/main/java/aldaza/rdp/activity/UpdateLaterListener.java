/*
 * Skips the update and goes on to the server list through HomeHandler.openServerList, whichever
 * dialog button was pressed.
 */
package aldaza.rdp.activity;

import android.content.DialogInterface;

//“下次再说”：进入服务器列表
class UpdateLaterListener implements DialogInterface.OnClickListener {
    private final HomeActivity activity;

    UpdateLaterListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HomeHandler.openServerList(activity);
    }
}
