/*
 * Shows a start screen with the home layout visible and the server list layout gone. The list
 * holds a single default ServerItem, and list taps, long taps and the add button go to their own
 * listeners. Three seconds after creation, StartHideTask runs on the handler.
 */
package aldaza.rdp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import aldaza.rdp.R;
import aldaza.rdp.adapter.ServerAdapter;
import aldaza.rdp.model.ServerItem;
import aldaza.rdp.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends Activity {
    private TitleBar titleBar;
    private ListView serverListView;
    private Button addButton;
    /**
     * Created while the activity is constructed on the main thread, so tasks posted to it run
     * there.
     */
    private Handler handler = new Handler();
    /**
     * Held in a field, so onDestroy removes the same instance that onCreate posted.
     */
    private Runnable hideSplashTask = new StartHideTask(this);
    RelativeLayout serverListLayout;
    RelativeLayout homeLayout;

    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.start_activity);//设本activity的view
            titleBar = (TitleBar) findViewById(R.id.serverList_titleBar);
            serverListView = (ListView) findViewById(R.id.serverList_listView);
            addButton = (Button) findViewById(R.id.serverList_add_button);
            serverListLayout = (RelativeLayout) findViewById(R.id.start_serverList);
            homeLayout = (RelativeLayout) findViewById(R.id.start_home);
            homeLayout.setVisibility(View.VISIBLE);//可见
            serverListLayout.setVisibility(View.GONE);//不可见
            titleBar.hideLeftButton();
            titleBar.hideRightButton();
            titleBar.setTitleRes(R.string.server_list);
            List<ServerItem> serverList = new ArrayList<ServerItem>();
            ServerItem serverItem;
            serverItem = new ServerItem();
            serverItem.init();
            // The list holds this one item, prepared by init() and given no name.
            serverList.add(serverItem);
            serverListView.setCacheColorHint(0);
            ServerAdapter adapter = new ServerAdapter(this, serverList);
            serverListView.setAdapter(adapter);
            serverListView.setOnItemLongClickListener(new StartLongClickListener(this));
            serverListView.setOnItemClickListener(new StartItemClickListener(this));
            addButton.setOnClickListener(new StartAddClickListener(this));
            // onDestroy removes the task if the activity finishes first.
            handler.postDelayed(hideSplashTask,3000);
        }

    @Override
        protected void onDestroy() {
            handler.removeCallbacks(hideSplashTask);
            super.onDestroy();
        }
}
