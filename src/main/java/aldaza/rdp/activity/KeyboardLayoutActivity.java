/*
 * Settings screen for two keyboard options. It reads the stored keyboard preferences, shows them
 * in two check boxes, and hands changes to InputCheckListener and ExpandKeyboardCheckListener. A
 * third row has its own click listener and starts disabled and grey when the expanded keyboard is
 * off. The title bar offers only a back button, handled by KeyboardTitleBarListener, and
 * LayoutHelper then adjusts the root layout.
 */
package aldaza.rdp.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aldaza.rdp.R;
import aldaza.rdp.util.AppPreferences;
import aldaza.rdp.util.LayoutHelper;
import aldaza.rdp.widget.TitleBar;

import java.util.Map;

//键盘设置界面
public class KeyboardLayoutActivity extends Activity {
    CheckBox inputCheckBox;
    CheckBox expandKeyboardCheckBox;
    RelativeLayout expandSetLayout;
    TextView expandSetText;
    private TitleBar titleBar;
    private LinearLayout rootLayout;
    private LayoutHelper layoutAdapter;

    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.keyboard_layout_activity);//设本类的view
            titleBar = (TitleBar) findViewById(R.id.keyBoard_titleBar);
            inputCheckBox = (CheckBox) findViewById((R.id.keyBoard_checkBox_input));
            expandKeyboardCheckBox = (CheckBox) findViewById((R.id.keyBoard_checkBox_expand_keyBoard));
            expandSetLayout = (RelativeLayout) findViewById(R.id.keyboard_expand_set);
            expandSetText = (TextView) findViewById(R.id.keyBoard_expand_set_text);
            Map keyboardMap = null;
            // The map must hold Boolean values under ServerInput and expand_keyboard; a missing
            // key unboxes null and throws a NullPointerException.
            keyboardMap = AppPreferences.getKeyboardPreferences(this);//读键盘配置
            inputCheckBox.setChecked((Boolean) keyboardMap.get("ServerInput"));//显示服务器输入选择
            // Listeners are attached after setChecked, so restoring the stored state does not
            // trigger them.
            inputCheckBox.setOnCheckedChangeListener(new InputCheckListener(this));
            //显示拓展键盘选择
            expandKeyboardCheckBox.setChecked((Boolean) keyboardMap.get("expand_keyboard"));
            expandKeyboardCheckBox.setOnCheckedChangeListener(new ExpandKeyboardCheckListener(this));
            expandSetLayout.setOnClickListener(new ExpandSetClickListener(this));
            //当选择不显示键盘时，相关设置也不应显示且无法点击
            if (!expandKeyboardCheckBox.isChecked()) {
                expandSetLayout.setEnabled(false);
                expandSetText.setTextColor(Color.GRAY);
            }
            titleBar.setLeftBackground();
            titleBar.setLeftText(R.string.back);
            titleBar.hideRightButton();
            titleBar.setTitleRes(R.string.keyboard);
            titleBar.setTitleBarListener(new KeyboardTitleBarListener(this));
            rootLayout = (LinearLayout) findViewById(R.id.keyBoard_root);
            layoutAdapter = new LayoutHelper(this);
            layoutAdapter.adjustLayout(rootLayout, false);
        }
}
