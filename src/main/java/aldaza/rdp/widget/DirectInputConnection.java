package aldaza.rdp.widget;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import aldaza.rdp.util.Rdp;

/**
 * Input connection of the session's edit field: text the IME commits goes straight to the remote
 * session instead of into the field, and a deletion sends Backspace.
 */
public class DirectInputConnection extends BaseInputConnection {
	static final int VK_BACK = 0x08;

	public DirectInputConnection(View targetView, DirectEditText editText) {
		super(targetView, false);
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		String s = text.toString();
		// Code points, so a character outside the basic plane is sent as one code, not two
		// surrogates.
		int[] codes = s.codePoints().toArray();
		if (codes.length > 0) {
			Rdp.nativeRdpTextInput(codes, codes.length, 0);
		}
		return true;
	}

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		// afterLength is ignored. Each character before the cursor costs one Backspace press and
		// release.
		for (int i = 0; i < beforeLength; i++) {
			Rdp.nativeRdpKey(VK_BACK, true);
			Rdp.nativeRdpKey(VK_BACK, false);
		}
		return true;
	}
}
