/*
 * A handler bound to the main looper that, on MSG_REFRESH, reruns the activity's onResume to
 * rebuild the list, unless the activity is finishing. Other messages are ignored.
 */
package aldaza.rdp.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

//服务器列表的消息：刷新列表
class ServerListHandler extends Handler {
    static final int MSG_REFRESH = 1002;
    private final ServerListActivity activity;

    ServerListHandler(ServerListActivity activity) {
        // The main looper makes handleMessage run on the UI thread, whichever thread sends.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // the list is built from the saved servers in onResume
        if (MSG_REFRESH == msg.what && !activity.isFinishing()) {
            activity.onResume();
        }
    }
}
