/*
 * Cancel button of the exit prompt: it only closes the dialog, so the session continues.
 */
package aldaza.rdp.activity;

import android.content.DialogInterface;

//取消退出：留在会话
class ExitCancelListener implements DialogInterface.OnClickListener {
	private final SessionFormActivity activity;

	ExitCancelListener(SessionFormActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
