/*
 * Shows resolution choices as radio buttons and checks the one matching the stored resolution.
 * ResolutionCheckListener receives changes made in the group, and the title comes from the
 * title_resolution intent extra.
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

//分辨率设置界面，从Set(设置)界面进入
public class ResolutionActivity extends Activity {
    private TitleBar titleBar;
    private RadioGroup resolutionGroup;
    private RadioButton  autoSizeButton;
    private LayoutHelper layoutAdapter;

    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.resolution_activity);
            titleBar = (TitleBar) findViewById(R.id.resolution_titleBar);
            autoSizeButton = (RadioButton) findViewById(R.id.autosize);
            resolutionGroup= (RadioGroup) findViewById(R.id.resolution_group);
            // Attached before the loop below, so the checking done there reaches the listener.
            resolutionGroup.setOnCheckedChangeListener(new ResolutionCheckListener(this));
            String mResolution = AppPreferences.getResolution(this);//读分辨率配置
            RadioButton button;
            String text;
            // A stored value of auto in any case, such as AUTO, checks autoSizeButton once per
            // child, with the same effect each time. Otherwise each child is cast to RadioButton
            // and checked when its label equals the value exactly, e.g. 1024x768. A value matching
            // no label, or an empty group, leaves nothing checked.
            for(int i=0;i<resolutionGroup.getChildCount();i++) {
                if (mResolution.compareToIgnoreCase("auto") == 0) {
                    autoSizeButton.setChecked(true);
                } else {
                    button = (RadioButton) resolutionGroup.getChildAt(i);
                    text = button.getText().toString();
                    if(text.compareTo(mResolution) == 0){
                        button.setChecked(true);
                    } 
                }
            }
            String title = getIntent().getStringExtra("title_resolution");//读分辨率标题
            titleBar.setLeftBackground();//设置标题栏,类TitleBar
            titleBar.setLeftText(R.string.back);
            titleBar.hideRightButton();
            titleBar.setTitle(title);//分辨率标题
            titleBar.setTitleBarListener(new ResolutionTitleBarListener(this));
            layoutAdapter = new LayoutHelper(this);
            layoutAdapter.adjustLayout(resolutionGroup, false);
        }
}
