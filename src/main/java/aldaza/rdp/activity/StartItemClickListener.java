/*
 * Answers a tap on any row of the placeholder list with a short no_server toast, whatever the
 * position; no server is opened.
 */
package aldaza.rdp.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import aldaza.rdp.R;

//示例列表的空行：没有服务器可登录，提示先添加
class StartItemClickListener implements AdapterView.OnItemClickListener {
    private final StartActivity activity;

    StartItemClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Toast.makeText(activity, R.string.no_server, Toast.LENGTH_SHORT).show();
    }
}
