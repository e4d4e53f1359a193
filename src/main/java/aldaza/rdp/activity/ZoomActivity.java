/*
 * Zoom settings screen with automatic, 200%, 100% and 50% options. The stored zoom map decides
 * which radio button is checked, the title comes from the title_zoom intent extra, and the title
 * bar offers a back button handled by ZoomTitleBarListener. LayoutHelper adjusts the group found
 * as zoom_root.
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

//界面缩放选项设置
public class ZoomActivity extends Activity {
    private TitleBar titleBar;
    RadioButton autoButton;//自动
    RadioButton largeButton;
    RadioButton normalButton;
    RadioButton littleButton;
    private RadioGroup zoomGroup;
    private LayoutHelper layoutAdapter;

    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.zoom_activity);//设本activity的view
            titleBar = (TitleBar) findViewById(R.id.zoom_titleBar);
            autoButton = (RadioButton) findViewById(R.id.zoom_radioBtn_auto);
            largeButton = (RadioButton) findViewById(R.id.zoom_radioBtn_large);
            normalButton = (RadioButton) findViewById(R.id.zoom_radioBtn_normal);
            littleButton = (RadioButton) findViewById(R.id.zoom_radioBtn_little);
            String title = getIntent().getStringExtra("title_zoom");//获取标题
            autoButton.setText(getResources().getString(R.string.autoscale));
            // These fixed labels match the keys read from zoomMap below: 200%, 100% and 50%.
            largeButton.setText("200%");
            normalButton.setText("100%");
            littleButton.setText("50%");
            // Values under autoscale, 200%, 100% and 50% must be present Booleans, or unboxing
            // throws a NullPointerException.
            Map zoomMap = AppPreferences.getZoomSettings(this);//读配置文件
            autoButton.setChecked((Boolean) zoomMap.get("autoscale"));
            largeButton.setChecked((Boolean) zoomMap.get("200%"));
            normalButton.setChecked((Boolean) zoomMap.get("100%"));
            littleButton.setChecked((Boolean) zoomMap.get("50%"));
            titleBar.setLeftBackground();
            titleBar.setLeftText(R.string.back);
            titleBar.hideRightButton();
            titleBar.setTitle(title);
            titleBar.setTitleBarListener(new ZoomTitleBarListener(this));
            zoomGroup = (RadioGroup) findViewById(R.id.zoom_root);
            layoutAdapter = new LayoutHelper(this);
            layoutAdapter.adjustLayout(zoomGroup, false);
        }
}
