/*
 * Edits the expand component settings kept by AppPreferences. It has six on/off switches and two
 * text fields, for the disk path and the printer name. Each switch saves at once as a "true" or
 * "false" string, while the two texts are saved when the screen pauses. ConnectThread later reads
 * accelerate, print, printname and disk_path from the same map into its connection options.
 */
package aldaza.rdp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import aldaza.rdp.R;
import aldaza.rdp.util.AppPreferences;
import aldaza.rdp.util.LayoutHelper;
import aldaza.rdp.widget.TitleBar;

import java.util.Map;

//组件设置界面：扫描、打印、蓝牙打印、服务器打印、云盘、加速的开关，云盘路径和打印机名
public class ComponentActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    /**
     * SWITCHES and SWITCH_IDS are parallel. Entry i of one names the preference for the checkbox
     * at entry i of the other, so both must keep the same length and order.
     */
    private static final String[] SWITCHES = {"scan", "print", "bluetooth_print", "server_prints", "cloud_disk", "accelerate"};
    private static final int[] SWITCH_IDS = {R.id.component_scan, R.id.component_print, R.id.component_bluetooth_print,
            R.id.component_server_prints, R.id.component_cloud_disk, R.id.component_accelerate};
    EditText diskPathText;
    EditText printNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(AppPreferences.getOrientation());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.component_activity);
        Map<String, String> component = AppPreferences.getExpandComponentData(this);
        for (int i = 0; i < SWITCHES.length; i++) {
            CheckBox box = (CheckBox) findViewById(SWITCH_IDS[i]);
            // The tag carries the preference key to onCheckedChanged, so one listener serves all
            // six boxes.
            box.setTag(SWITCHES[i]);
            // A missing key reads as null, and anything other than exactly "true" leaves the box
            // unchecked.
            box.setChecked("true".equals(component.get(SWITCHES[i])));
            // Attached after setChecked, so loading the stored state does not write it back.
            box.setOnCheckedChangeListener(this);
        }
        diskPathText = (EditText) findViewById(R.id.component_disk_path);
        // A missing value gives null, which shows as an empty field.
        diskPathText.setText(component.get("disk_path"));
        printNameText = (EditText) findViewById(R.id.component_printname);
        printNameText.setText(component.get("printname"));
        TitleBar titleBar = (TitleBar) findViewById(R.id.component_titleBar);
        titleBar.setLeftBackground();
        titleBar.setLeftText(R.string.back);
        titleBar.hideRightButton();
        titleBar.setTitleRes(R.string.component);
        titleBar.setTitleBarListener(new BackTitleBarListener(this));
        new LayoutHelper(this).adjustLayout((LinearLayout) findViewById(R.id.component_root), false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores "true" or "false", the same strings onCreate compares against.
        AppPreferences.setExpandComponentData(this, (String) buttonView.getTag(), String.valueOf(isChecked));
    }

    //离开界面时保存两个文字设置
    @Override
    protected void onPause() {
        super.onPause();
        // Written on every pause, including leaving by the back button; typing alone saves
        // nothing.
        AppPreferences.setExpandComponentData(this, "disk_path", diskPathText.getText().toString());
        AppPreferences.setExpandComponentData(this, "printname", printNameText.getText().toString());
    }
}
