/*
 * Listener for the connecting progress dialog that ends the session through
 * SessionFormActivity.closeSession, whichever button it is attached to.
 */
package aldaza.rdp.activity;

import android.content.DialogInterface;

//连接进度框的取消：关闭会话
class CancelClickListener implements DialogInterface.OnClickListener {
	private final SessionFormActivity activity;

	CancelClickListener(SessionFormActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.closeSession();
	}
}
