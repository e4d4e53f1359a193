/*
 * Settings menu with six rows: display, connection, keyboard, component, help and about. All six
 * share one SetItemClickListener, and the title bar has only a back button. After any activity
 * started from here returns, onActivityResult reapplies the stored orientation and readjusts the
 * layout. An open AboutDialog is canceled when state is saved and rebuilt in onCreate from the
 * aboutDialogShow flag.
 */
package aldaza.rdp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import aldaza.rdp.R;
import aldaza.rdp.util.AppPreferences;
import aldaza.rdp.util.LayoutHelper;
import aldaza.rdp.widget.TitleBar;

//设置界面
public class SetActivity extends Activity {
    private TitleBar titleBar;
    private RelativeLayout displayLayout;
    private RelativeLayout conversationLayout;
    private RelativeLayout keyboardLayout;
    private RelativeLayout componentLayout;//组件界面
    private RelativeLayout helpLayout;//帮助界面
    private RelativeLayout aboutLayout;//版权界面
	/**
	 * Null until an about dialog is created; onSaveInstanceState checks for null before using it.
	 */
	AboutDialog aboutDialog;
    private LinearLayout rootLayout;
    private LayoutHelper layoutAdapter;

    @Override
        protected void onActivityResult(int requestCode, int resultCode,
                Intent data)
        {
            // Runs for every returning activity regardless of requestCode or resultCode.
            // layoutAdapter is already set because onCreate has run, and adjustLayout receives
            // true here where onCreate passes false.
            setRequestedOrientation(AppPreferences.getOrientation());
            layoutAdapter.adjustLayout(rootLayout, true);
            super.onActivityResult(requestCode, resultCode, data);
        }

    @Override
        protected void onCreate(Bundle savedInstanceState) {
            //read orientation settings
            setRequestedOrientation(AppPreferences.getOrientation());
            super.onCreate(savedInstanceState);
            setContentView(R.layout.set_activity);//设本activity的view

            titleBar = (TitleBar) findViewById(R.id.set_titleBar);
            displayLayout = (RelativeLayout) findViewById(R.id.set_display);
            conversationLayout = (RelativeLayout) findViewById(R.id.set_conversation);
            keyboardLayout = (RelativeLayout) findViewById(R.id.set_keyboard);
            componentLayout = (RelativeLayout) findViewById(R.id.set_component);//组件界面布局
            helpLayout = (RelativeLayout) findViewById(R.id.set_help);//帮助界面布局
            aboutLayout = (RelativeLayout) findViewById(R.id.set_about);//版权界面布局
            // One listener instance serves all six rows, so it receives the clicked view to tell
            // them apart.
            SetItemClickListener setItemClickListener = new SetItemClickListener(
                    this);

            //“显示”、“连接”、“键盘”、“组件”、“帮助”、“关于”按钮点击监听
            displayLayout.setOnClickListener(setItemClickListener);
            conversationLayout.setOnClickListener(setItemClickListener);
            keyboardLayout.setOnClickListener(setItemClickListener);
            componentLayout.setOnClickListener(setItemClickListener);//组件
            helpLayout.setOnClickListener(setItemClickListener);//帮助
            aboutLayout.setOnClickListener(setItemClickListener);//关于

            titleBar.setLeftBackground();
            titleBar.setLeftText(R.string.back);
            titleBar.hideRightButton();
            titleBar.setTitleRes(R.string.set);//设置标题栏属性，包括TitleBarListener
            titleBar.setTitleBarListener(new SetTitleBarListener(this));
            if (savedInstanceState != null) {
                if (savedInstanceState.getBoolean("aboutDialogShow")) {
                    //show about dialog.
                    aboutDialog = new AboutDialog(this, this);
                    // Shown before its window attributes are read and changed. Both x and y are
                    // set to -1000 as window offsets, and the width is set to the full display
                    // width.
                    aboutDialog.show();
                    Window dlgWindow = this.aboutDialog.getWindow();
                    WindowManager.LayoutParams lp = dlgWindow.getAttributes();
                    lp.x = -1000;
                    lp.y = -1000;
                    Display display = dlgWindow.getWindowManager().getDefaultDisplay();
                    lp.width = display.getWidth();  //设置宽度
                    dlgWindow.setAttributes(lp);
                }
            }
            rootLayout = (LinearLayout) findViewById(R.id.set_root);
            layoutAdapter = new LayoutHelper(this);
            layoutAdapter.adjustLayout(rootLayout, false);
        }

    @Override
        protected void onSaveInstanceState(Bundle savedInstanceState) {
            if (aboutDialog != null && aboutDialog.isShowing()) {
                // Canceled so the dialog does not outlive the activity; the aboutDialogShow flag
                // lets onCreate rebuild it.
                aboutDialog.cancel();
                savedInstanceState.putBoolean("aboutDialogShow", true);
            }
            super.onSaveInstanceState(savedInstanceState);
        }
}
