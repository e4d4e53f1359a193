/*
 * Switches the session to the app whose item was tapped in the app list, showing a progress dialog
 * while new connection data is fetched.
 */
package aldaza.rdp.activity;

import android.view.View;

import com.lanlero.Utils.GNAppUtil;

import aldaza.rdp.R;
import aldaza.rdp.widget.ProgressDialog2;

//会话中的应用列表：切换到另一个应用
class AppItemClickListener implements View.OnClickListener {
	private final SessionFormActivity activity;

	AppItemClickListener(SessionFormActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.appList.setVisibility(View.GONE);
		// Item ids are taken as consecutive from session_appitem0, so the item with id
		// session_appitem0 + 2 gives index 2.
		int index = v.getId() - R.id.session_appitem0;
		GNAppUtil util = GNAppUtil.getInstance(activity);
		// Tapping the app already running only hides the list.
		if (index == util.getCurrentAppIndex()) return;
		util.setCurrentAppIndex(index);
		activity.sessionState = 0;
		activity.progressDialog = new ProgressDialog2(activity);
		activity.progressDialog.setTitle(util.getObjApp(index).getAppName());
		activity.progressDialog.setMessage(activity.getString(R.string.get_gnr));
		activity.progressDialog.show();
		// Passing true makes ConnectThread request fresh connection data for the newly chosen app.
		new ConnectThread(activity, true).start();
	}
}
