/*
 * An adapter over the caller's list of ServerItem, which it keeps by reference. The caller changes
 * that list and must then call notifyDataSetChanged for the rows to follow.
 */
package aldaza.rdp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import aldaza.rdp.R;
import aldaza.rdp.model.ServerItem;

import java.util.List;

//服务器列表的适配器：每行显示服务器名
public class ServerAdapter extends BaseAdapter {
    private final Context context;
    private final List<ServerItem> list;

    public ServerAdapter(Context context, List<ServerItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ServerItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when earlier rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list offers one, and a new row is inflated only
        // otherwise. attachToRoot is false because the list adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.server_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.server_item_name)).setText(list.get(position).getName());
        return convertView;
    }
}
