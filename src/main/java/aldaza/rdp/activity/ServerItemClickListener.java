/*
 * The tapped row's name is looked up in the activity's serverMap, and its pipe-separated record
 * supplies host, port, user and password. Host, port and the chosen name are stored on the
 * activity, and a non-cancelable progress dialog is shown. The login runs on a new thread, and its
 * result is posted back through the activity's handler. As a result, the dialog, the error alert
 * and the next screen are all touched only on the handler's thread.
 */
package aldaza.rdp.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lanlero.Utils.GNAppUtil;
import com.lanlero.presentation.GNApplicationListActivity;

import aldaza.rdp.R;
import aldaza.rdp.model.ServerItem;
import aldaza.rdp.widget.ProgressDialog2;

import java.util.List;

/**
 * Logs in to the tapped server and opens its app list; a refused login or an unreachable server
 * is shown as a message.
 */
class ServerItemClickListener implements AdapterView.OnItemClickListener {
    private final ServerListActivity activity;
    private final List<ServerItem> serverList;

    ServerItemClickListener(ServerListActivity activity, List<ServerItem> serverList) {
        this.activity = activity;
        this.serverList = serverList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final String name = serverList.get(position).getName();
        // "name|address|port|user|password"
        final String[] args = ((String) activity.serverMap.get(name)).split("\\|");
        activity.selectedServer = name;
        activity.host = args[1];
        activity.port = args[2];
        // The dialog is kept on the activity so the posted callback can dismiss it, and being
        // non-cancelable it stays up until the login answers.
        activity.popup = new ProgressDialog2(activity);
        activity.popup.setTitle(name);
        activity.popup.setMessage(activity.getString(R.string.login));
        activity.popup.setIndeterminate(true);
        activity.popup.setCancelable(false);
        activity.popup.show();
        new Thread(new Runnable() {
            public void run() {
                final String error = GNAppUtil.getInstance(activity)
                        .login("http://" + args[1] + ":" + args[2], args[3], args[4]);
                activity.handler.post(new Runnable() {
                    public void run() {
                        activity.popup.dismiss();
                        // Cleared so the activity no longer refers to a dismissed dialog.
                        activity.popup = null;
                        if (error != null) {
                            new AlertDialog.Builder(activity).setTitle(R.string.login_fail).setMessage(error)
                                    .setNegativeButton(R.string.okbutton, null).show();
                            return;
                        }
                        Intent intent = new Intent(activity, GNApplicationListActivity.class);
                        // Both extras carry the same value, the server's name.
                        intent.putExtra("itemName", name);
                        intent.putExtra("conRef", name);
                        activity.startActivity(intent);
                    }
                });
            }
        }).start();
    }
}
