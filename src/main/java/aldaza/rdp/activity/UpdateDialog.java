/*
 * A plain AlertDialog subclass that adds nothing beyond taking a context.
 */
package aldaza.rdp.activity;

import android.app.AlertDialog;
import android.content.Context;

//升级对话框
class UpdateDialog extends AlertDialog {

    UpdateDialog(Context context) {
        super(context);
    }
}
