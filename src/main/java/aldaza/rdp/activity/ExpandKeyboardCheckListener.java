/*
 * Saves the expand keyboard switch and makes the expand key settings row clickable or not to
 * match, greying its text when off.
 */
package aldaza.rdp.activity;

import android.graphics.Color;
import android.widget.CompoundButton;

import aldaza.rdp.util.AppPreferences;

//拓展键盘选择：不显示时扩展键设置变灰且不可点
class ExpandKeyboardCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final KeyboardLayoutActivity activity;

    ExpandKeyboardCheckListener(KeyboardLayoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreferences.setKeyboardPreferences(activity, "expand_keyboard", isChecked);
        // Disabling the row only stops its clicks, so its text colour is changed separately.
        activity.expandSetLayout.setEnabled(isChecked);
        activity.expandSetText.setTextColor(isChecked ? Color.BLACK : Color.GRAY);
    }
}
