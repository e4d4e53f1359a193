/*
 * Sends Backspace and Enter from the session's input field straight to the remote session as key
 * presses. Every other key is left to the field.
 */
package aldaza.rdp.activity;

import android.view.KeyEvent;
import android.view.View;

import aldaza.rdp.util.Rdp;

//输入框的按键：退格和回车直接发给远程
class EditKeyListener implements View.OnKeyListener {
	/**
	 * Windows virtual-key codes for Backspace and Enter; EditorActionListener reuses VK_RETURN.
	 */
	static final int VK_BACK = 0x08, VK_RETURN = 0x0D;
	private final SessionFormActivity activity;

	EditKeyListener(SessionFormActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		int vk;
		if (KeyEvent.KEYCODE_DEL == keyCode) vk = VK_BACK;
		else if (KeyEvent.KEYCODE_ENTER == keyCode) vk = VK_RETURN;
		else return false;
		// Down and up events both pass through, so the remote key is pressed and then released.
		// Returning true keeps the field from handling the key itself.
		Rdp.nativeRdpKey(vk, KeyEvent.ACTION_DOWN == event.getAction());
		return true;
	}
}
