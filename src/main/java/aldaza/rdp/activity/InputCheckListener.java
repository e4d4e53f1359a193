/*
 * Saves the server input switch under the ServerInput key. InputTextWatcher reads it on each text
 * change and passes it to the session as a flag of 1 or 0.
 */
package aldaza.rdp.activity;

import android.widget.CompoundButton;

import aldaza.rdp.util.AppPreferences;

//服务器输入选择
class InputCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final KeyboardLayoutActivity activity;

    InputCheckListener(KeyboardLayoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreferences.setKeyboardPreferences(activity, "ServerInput", isChecked);
    }
}
