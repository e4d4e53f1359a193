/*
 * Answers a long press on any placeholder row with the same short no_server toast, whatever the
 * position.
 */
package aldaza.rdp.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import aldaza.rdp.R;

//示例列表的空行：没有服务器可删除
class StartLongClickListener implements AdapterView.OnItemLongClickListener {
    private final StartActivity activity;

    StartLongClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Toast.makeText(activity, R.string.no_server, Toast.LENGTH_SHORT).show();
        // True consumes the press, so no item click follows it.
        return true;
    }
}
