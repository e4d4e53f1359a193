/*
 * Saves one expand key's visibility whenever its checkbox changes. The key name comes from the
 * checkbox tag that ExpandKeyActivity set.
 */
package aldaza.rdp.activity;

import android.widget.CompoundButton;

import aldaza.rdp.util.AppPreferences;

//保存扩展键的勾选，键名在勾选框的tag中
class ExpandKeyCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final ExpandKeyActivity activity;

    ExpandKeyCheckListener(ExpandKeyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreferences.setExpandKeyPreferences(activity, (String) buttonView.getTag(), isChecked);
    }
}
