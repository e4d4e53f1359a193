/*
 * Collects the five server fields in FIELDS order and trims each one. It saves them joined by |
 * under the first field, the name, then asks the server list to refresh. Either button closes the
 * dialog, except that an empty field shows a toast and keeps it open.
 */
package aldaza.rdp.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import aldaza.rdp.R;
import aldaza.rdp.util.AppPreferences;

/**
 * Adds a server: name, address, port, user and password, saved under the name as
 * "name|address|port|user|password". An empty field is refused with a message.
 */
class MyServerDialog extends Dialog implements View.OnClickListener {
    /**
     * This order is the order of parts in the saved value, so the name must stay first.
     */
    static final int[] FIELDS = {R.id.server_name, R.id.server_address, R.id.server_port, R.id.server_user, R.id.server_password};
    private final ServerListActivity activity;

    MyServerDialog(Context context, ServerListActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.add_server);
        setContentView(R.layout.server_dialog);
        findViewById(R.id.server_ok).setOnClickListener(this);
        findViewById(R.id.server_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.server_ok) {
            StringBuilder value = new StringBuilder();
            for (int id : FIELDS) {
                String text = ((EditText) findViewById(id)).getText().toString().trim();
                // A field holding only spaces counts as empty after trim.
                if (text.isEmpty()) {
                    Toast.makeText(activity, R.string.server_field_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Adds a separator only between fields. For example name "A", address "h", port
                // "3389", user "u" and password "p" give "A|h|3389|u|p".
                value.append(value.length() == 0 ? "" : "|").append(text);
            }
            // The key is everything before the first |, which is the trimmed name.
            String name = value.substring(0, value.indexOf("|"));
            AppPreferences.setAddUserData(activity, name, value.toString());
            activity.handler.sendEmptyMessage(ServerListHandler.MSG_REFRESH);
        }
        // Reached on cancel and after a successful save, but not after an empty-field refusal.
        dismiss();
    }
}
