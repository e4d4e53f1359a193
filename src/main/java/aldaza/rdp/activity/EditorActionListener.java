/*
 * Sends Enter to the remote session for any editor action from the input field, such as the soft
 * keyboard's done key, and marks the action handled.
 */
package aldaza.rdp.activity;

import android.view.KeyEvent;
import android.widget.TextView;

//软键盘的完成键发回车
class EditorActionListener implements TextView.OnEditorActionListener {
	private final SessionFormActivity activity;

	EditorActionListener(SessionFormActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		ToolbarClickListener.key(EditKeyListener.VK_RETURN);
		return true;
	}
}
