/*
 * Closes the sync choice dialog and opens the file explorer for a result tagged
 * SYNC_SELECT_REQUEST, so the session activity can tell a picked file apart from a taken photo.
 */
package aldaza.rdp.activity;

import android.content.Intent;
import android.view.View;

import com.lanlero.presentation.GNExplorerActivity;

//同步文件：从文件列表选择
class SelectFileClickListener implements View.OnClickListener {
	private final SessionFormActivity activity;

	SelectFileClickListener(SessionFormActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		activity.startActivityForResult(new Intent(activity, GNExplorerActivity.class), SessionFormActivity.SYNC_SELECT_REQUEST);
	}
}
