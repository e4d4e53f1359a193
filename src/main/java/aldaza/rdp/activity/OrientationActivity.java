/*
 * Lets the user choose auto, landscape or portrait orientation. Three radio buttons in one group
 * are labelled from string resources and checked from the stored orientation settings, and changes
 * go to OrientationCheckListener. The title comes from the intent extra title_orientation, and
 * LayoutHelper adjusts the option group.
 */
package aldaza.rdp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import aldaza.rdp.R;
import aldaza.rdp.util.AppPreferences;
import aldaza.rdp.util.LayoutHelper;
import aldaza.rdp.widget.TitleBar;

import java.util.Map;

//屏幕方向设置界面，从Set(设置)界面进入
public class OrientationActivity extends Activity {
    private TitleBar titleBar;
    private RadioButton autoButton;
    private RadioButton horizontalButton;
    private RadioButton verticalButton;
    private RadioGroup optionGroup;
    private LayoutHelper layoutAdapter;

    @Override
        protected void onCreate(Bundle savedInstanceState) {
            //读配置文件,设置屏幕方向
            setRequestedOrientation(AppPreferences.orientation);

            super.onCreate(savedInstanceState);
            setContentView(R.layout.orientation_activity);//设本activity的view
            titleBar = (TitleBar) findViewById(R.id.orientation_titleBar);
            autoButton = (RadioButton) findViewById(R.id.orientation_radioBtn_auto);
            horizontalButton = (RadioButton) findViewById(R.id.orientation_radioBtn_horizontal);
            verticalButton = (RadioButton) findViewById(R.id.orientation_radioBtn_vertical);
            optionGroup = (RadioGroup) findViewById(R.id.orientation_option_group);
            // The listener is attached before the buttons are checked below, so it is called
            // during onCreate as the stored choice is restored.
            optionGroup.setOnCheckedChangeListener(new OrientationCheckListener(this));
            //方向设置界面标题
            String title = getIntent().getStringExtra("title_orientation");
            autoButton.setText(getResources().getString(R.string.auto));
            horizontalButton.setText(getResources().getString(R.string.landscape));
            verticalButton.setText(getResources().getString(R.string.portrait));
            Map screenMap = null;
            // Values under auto, landscape and portrait must be present Booleans, or unboxing
            // throws a NullPointerException.
            screenMap = AppPreferences.getOrientationSettings(this);//配置文件方向设置
            //读屏幕方向配置并勾选
            autoButton.setChecked((Boolean) screenMap.get("auto"));
            horizontalButton.setChecked((Boolean) screenMap.get("landscape"));
            verticalButton.setChecked((Boolean) screenMap.get("portrait"));
            titleBar.setLeftBackground();
            titleBar.setLeftText(R.string.back);
            titleBar.hideRightButton();
            titleBar.setTitle(title);
            titleBar.setTitleBarListener(new OrientationTitleBarListener(this));
            layoutAdapter = new LayoutHelper(this);
            layoutAdapter.adjustLayout(optionGroup, false);
        }
}
