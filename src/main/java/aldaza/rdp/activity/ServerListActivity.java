/*
 * Main screen listing saved servers. onResume rebuilds the list from the stored server map each
 * time the screen returns. Item clicks, long clicks, the add button and the title bar's settings
 * button each go to their own listener. showMyDialog and showDeleteDialog open the server and
 * delete dialogs; onSaveInstanceState cancels whichever is open and records a flag that onCreate
 * reads to show it again. A refresh message goes to ServerListHandler 300 ms after creation, and
 * the back key is swallowed while popup is set.
 */
package aldaza.rdp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.lanlero.Utils.GNAppUtil;

import aldaza.rdp.R;
import aldaza.rdp.adapter.ServerAdapter;
import aldaza.rdp.model.ServerItem;
import aldaza.rdp.util.AppPreferences;
import aldaza.rdp.util.LayoutHelper;
import aldaza.rdp.widget.ProgressDialog2;
import aldaza.rdp.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//服务器列表
public class ServerListActivity extends Activity {
    private TitleBar titleBar;
    ListView serverListView;
    private Button addButton;
    String selectedServer;
    Map serverMap;
    private MyServerDialog myDialog;
    private AlertDialog deleteDialog;
    String selectedName;
    AlertDialog.Builder deleteDialogBuilder;
    LayoutHelper layoutAdapter;
    ProgressDialog2 popup;
    GNAppUtil appSettings;
    String host;
    String port;
    BluetoothAdapter bluetoothAdapter;
    private final int msgShowDialog = 1001;
    private final int msgRefresh = 1002;
    boolean isEditing = false;
    String searchText = "";

    Handler handler = new ServerListHandler(this);

    //显示一个自定义对话框
    final void showMyDialog() {
        // The dialog is shown before its window attributes are changed, and the reference is kept
        // so onSaveInstanceState can cancel it.
        myDialog = new MyServerDialog(ServerListActivity.this, this);
        Window dlgWindow = myDialog.getWindow();
        dlgWindow.setBackgroundDrawable(null);
        myDialog.show();
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        lp.x = -1000;//设置对话框位置
        lp.y = 1000;
        Display display = dlgWindow.getWindowManager().getDefaultDisplay();
        lp.width = display.getWidth();  //设置宽度
        dlgWindow.setAttributes(lp);
    }

    //显示删除账号对话框
    final void showDeleteDialog() {
        // The positive button is cancel and the negative is confirm, so DeleteConfirmListener sits
        // on the negative slot. The shown dialog is kept in deleteDialog for onSaveInstanceState.
        AlertDialog.Builder dialog = new AlertDialog.Builder(
                ServerListActivity.this);
        dialog.setIcon(R.drawable.icon);
        dialog.setTitle(R.string.delete_account);
        dialog.setMessage(R.string.message);
        dialog.setPositiveButton(R.string.cancel,
                new DeleteCancelListener(this));
        dialog.setNegativeButton(R.string.go_on,
                new DeleteConfirmListener(this));
        deleteDialog = dialog.show();
    }

    @Override
        public void onConfigurationChanged(Configuration newConfig) {//横屏、竖屏切换函数
            if(myDialog!=null && myDialog.isShowing()) {
            }
            super.onConfigurationChanged(newConfig);
        }

    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            appSettings = GNAppUtil.getInstance(this);//配置文件设置
            layoutAdapter = new LayoutHelper(this);
            setContentView(R.layout.server_list_activity);//设本activity的view
            titleBar = (TitleBar) findViewById(R.id.serverList_titleBar);
            serverListView = (ListView) findViewById(R.id.serverList_listView);
            addButton = (Button) findViewById(R.id.serverList_add_button);
            titleBar.hideLeftButton();
            titleBar.setRightBackground();
            titleBar.setRightText(R.string.set);
            titleBar.setTitleRes(R.string.server_list);
            titleBar.setTitleBarListener(new ServerListTitleBarListener(this));
            // Keys must match those written in onSaveInstanceState, including the capital D of
            // DeleteDialogShow. Both dialogs are reopened if both were open.
            if (savedInstanceState != null) {
                if (savedInstanceState.getBoolean("myDialogShow")) {
                    showMyDialog();
                }
                if (savedInstanceState.getBoolean("DeleteDialogShow")) {
                    showDeleteDialog();
                }
            }
            addButton.setOnClickListener(new AddServerClickListener(this));
            float btnTextSize;
            // Size classes 2 and 3 give 24, class 1 gives 22 and any other value gives 18. The
            // size is set in raw pixels, so screen density does not scale it.
            switch (layoutAdapter.getSizeClass()) {
                case 1:
                    btnTextSize = 22f;
                    break;
                case 2:
                case 3:
                    btnTextSize = 24f;
                    break;
                default:
                    btnTextSize = 18f;
                    break;
            }

            addButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
            handler.sendEmptyMessageDelayed(msgRefresh,300);//延时300毫秒
        }

    @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {//按键处理
            // While popup is non-null, the back key is consumed and the activity stays open.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (popup != null)) {//弹出框显示时屏蔽回退键
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }

    //当前Activity重新获得焦点
    @Override
        protected void onResume() {
            //读配置文件,设置屏幕方向
            setRequestedOrientation(AppPreferences.getOrientation());
            super.onResume();
            // The list and adapter are rebuilt on every resume, so changes to the stored servers
            // show up. The empty-name key is removed first, so it never becomes a row.
            List<ServerItem> serverList = new ArrayList<ServerItem>();
            String value;
            serverMap = AppPreferences.getServers(this);//读服务器配置
            serverMap.remove("");
            for (Object serverName : serverMap.keySet()) {
                value = (String) serverMap.get(serverName);
                // Only the part before the first | becomes the row name, e.g. a value A|B|C shows
                // as A; a value without | shows whole.
                String[] args = value.split("\\|");
                ServerItem serverItem = new ServerItem();
                serverItem.init();
                serverItem.setName(args[0]);
                serverList.add(serverItem);
            }
            serverListView.setCacheColorHint(0);//透明缓存背景色
            ServerAdapter adapter = new ServerAdapter(this, serverList);
            serverListView.setAdapter(adapter);
            serverListView.setOnItemLongClickListener(new ServerLongClickListener(this));
            // The click listener gets this same list, so its positions match the rows shown.
            serverListView.setOnItemClickListener(new ServerItemClickListener(this,serverList));
        }

    @Override
        protected void onSaveInstanceState(Bundle savedInstanceState) {
            //保存对象状态
            if (myDialog != null && myDialog.isShowing()) {
                // Canceling here keeps the dialog from outliving the activity; onCreate rebuilds
                // it from the flag.
                myDialog.cancel();
                savedInstanceState.putBoolean("myDialogShow", true);
            }
            //保存对象状态
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.cancel();
                savedInstanceState.putBoolean("DeleteDialogShow", true);
            }
            super.onSaveInstanceState(savedInstanceState);
        }
}
