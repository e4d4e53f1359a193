/*
 * Confirm button of the exit prompt: it logs off the session in the background through
 * ToolbarClickListener.logoffInBackground.
 */
package aldaza.rdp.activity;

import android.content.DialogInterface;

//确认退出：注销会话，会话随后关闭
class ExitOkListener implements DialogInterface.OnClickListener {
	private final SessionFormActivity activity;

	ExitOkListener(SessionFormActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ToolbarClickListener.logoffInBackground(activity);
	}
}
