/*
 * Builds one checkbox per key name in AppPreferences.ExpandKeyList. Each box is labelled from the
 * KeyCodes string of the same name and checked from the saved expand key preferences.
 * ExpandKeyCheckListener saves each change at once, using the key name kept in the box's tag.
 */
package aldaza.rdp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import aldaza.rdp.KeyCodes;
import aldaza.rdp.R;
import aldaza.rdp.util.AppPreferences;
import aldaza.rdp.widget.TitleBar;

import java.util.Map;

//扩展键设置界面：每个扩展键一个勾选框，会话中只显示勾选的键
public class ExpandKeyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(AppPreferences.getOrientation());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expand_key_activity);
        TitleBar titleBar = (TitleBar) findViewById(R.id.expandKey_titleBar);
        titleBar.setLeftBackground();
        titleBar.setLeftText(R.string.back);
        titleBar.hideRightButton();
        titleBar.setTitleRes(R.string.expand_key_set);
        titleBar.setTitleBarListener(new BackTitleBarListener(this));

        LinearLayout keyList = (LinearLayout) findViewById(R.id.expandKey_list);
        Map<String, Boolean> expandKeys = AppPreferences.getExpandKeyPreferences(this);
        ExpandKeyCheckListener listener = new ExpandKeyCheckListener(this);
        for (String keyName : AppPreferences.ExpandKeyList) {
            CheckBox box = new CheckBox(this);
            try {
                // Reads the label id from the public static KeyCodes field named keyName; a name
                // with no such field ends in IllegalStateException.
                box.setText(KeyCodes.class.getField(keyName).getInt(KeyCodes.class));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            box.setTag(keyName);
            // The stored Boolean is unboxed here, so every listed name needs an entry in the map.
            box.setChecked(expandKeys.get(keyName));
            // Attached after setChecked, so setting the initial state does not save it again.
            box.setOnCheckedChangeListener(listener);
            keyList.addView(box);
        }
    }
}
