/*
 * Shows a dialog with no title bar, built from the about layout, and fills its version line. The
 * version is the package's versionName formatted into the version string resource.
 */
package aldaza.rdp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import aldaza.rdp.R;

//关于对话框：应用名、版本和说明
class AboutDialog extends Dialog {
    private final Activity activity;

    /**
     * context builds the dialog, while activity supplies the package manager, the package name and
     * the strings.
     */
    AboutDialog(Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android refuses window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_dialog);
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the version is left empty rather than failing the
            // dialog.
            version = "";
        }
        ((TextView) findViewById(R.id.about_version)).setText(
                activity.getString(R.string.version, version));
    }
}
