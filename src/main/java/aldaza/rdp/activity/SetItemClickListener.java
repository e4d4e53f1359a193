/*
 * Maps each settings row's view id to the screen it opens. The about row instead builds an
 * AboutDialog and stores it on the activity, and unknown ids do nothing.
 */
package aldaza.rdp.activity;

import android.content.Intent;
import android.view.View;

import com.lanlero.presentation.GNConversationActivity;
import com.lanlero.presentation.GNDisplayActivity;
import com.lanlero.presentation.GNHelpActivity;

import aldaza.rdp.R;

//设置界面各行的点击：按行打开对应界面，“关于”弹出对话框
class SetItemClickListener implements View.OnClickListener {
    private final SetActivity activity;

    SetItemClickListener(SetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Class<?> screen;
        switch (v.getId()) {
        case R.id.set_display:
            screen = GNDisplayActivity.class;
            break;
        case R.id.set_conversation:
            screen = GNConversationActivity.class;
            break;
        case R.id.set_keyboard:
            screen = KeyboardLayoutActivity.class;
            break;
        case R.id.set_component:
            screen = ComponentActivity.class;
            break;
        case R.id.set_help:
            screen = GNHelpActivity.class;
            break;
        case R.id.set_about:
            // A new dialog is built on each tap, replacing the one held in aboutDialog.
            activity.aboutDialog = new AboutDialog(activity, activity);
            activity.aboutDialog.show();
            return;
        default:
            // Any other id returns before an intent is built, because screen has no value on this
            // path.
            return;
        }
        // Every sub-screen is started for a result, so SetActivity re-applies the orientation.
        activity.startActivityForResult(new Intent(activity, screen), 0);
    }
}
