/*
 * Maps the chosen radio button to auto, landscape or portrait. That choice is stored as true and
 * the other two as false, then the resulting orientation is applied to the settings screen at
 * once.
 */
package aldaza.rdp.activity;

import android.widget.RadioGroup;

import aldaza.rdp.R;
import aldaza.rdp.util.AppPreferences;

//屏幕方向选择：保存并马上应用
class OrientationCheckListener implements RadioGroup.OnCheckedChangeListener {
    private final OrientationActivity activity;

    OrientationCheckListener(OrientationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String chosen;
        if (checkedId == R.id.orientation_radioBtn_horizontal) {
            chosen = "landscape";
        } else if (checkedId == R.id.orientation_radioBtn_vertical) {
            chosen = "portrait";
        } else if (checkedId == R.id.orientation_radioBtn_auto) {
            chosen = "auto";
        } else {
            // Any other id changes nothing.
            return;
        }
        // The chosen key is written last, since each write sets AppPreferences.orientation.
        for (String key : new String[] {"auto", "landscape", "portrait"}) {
            if (!key.equals(chosen)) {
                AppPreferences.setOrientationData(activity, key, false);
            }
        }
        AppPreferences.setOrientationData(activity, chosen, true);
        // Reads back the value set by the last write, so the screen turns as soon as the choice is
        // made.
        activity.setRequestedOrientation(AppPreferences.getOrientation());
    }
}
