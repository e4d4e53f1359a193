/*
 * Closes the file-sync choice dialog held in the session activity's dialog field, and does nothing
 * else.
 */
package aldaza.rdp.activity;

import android.view.View;

//同步文件：取消
class SelectFileCancelListener implements View.OnClickListener {
	private final SessionFormActivity activity;

	SelectFileCancelListener(SessionFormActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
	}
}
