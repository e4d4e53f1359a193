/*
 * Saves the resolution picked in a radio group to preferences under the key "Resolution" each time
 * the checked button changes.
 */
package aldaza.rdp.activity;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import aldaza.rdp.R;
import aldaza.rdp.util.AppPreferences;

//分辨率选择：自动存为"auto"，其余存按钮上的文字
class ResolutionCheckListener implements RadioGroup.OnCheckedChangeListener {
    private final ResolutionActivity activity;

    ResolutionCheckListener(ResolutionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A RadioGroup reports -1 when its check is cleared, so nothing is saved and the last
        // stored choice stays.
        if (checkedId == -1) {
            return;
        }
        // Any button other than autosize stores its label text as is, so a button reading 1024x768
        // stores "1024x768".
        String resolution = checkedId == R.id.autosize ? "auto"
                : ((RadioButton) group.findViewById(checkedId)).getText().toString();
        AppPreferences.setResolutionData(activity, "Resolution", resolution);
    }
}
