package aldaza.rdp.activity;

import android.text.Editable;
import android.text.TextWatcher;

import aldaza.rdp.util.AppPreferences;
import aldaza.rdp.util.Rdp;

/**
 * Text that lands in the input field goes to the remote session and the field is emptied again;
 * the "server input" setting is sent as the flag.
 */
class InputTextWatcher implements TextWatcher {
	private final SessionFormActivity activity;

	InputTextWatcher(SessionFormActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// s.clear() below calls this again with empty text; returning here keeps it from sending
		// anything more.
		if (s.length() == 0) return;
		// Code points, not chars, so a character outside the BMP goes as one value.
		int[] codes = s.toString().codePoints().toArray();
		// Unboxed: a missing setting throws NullPointerException.
		boolean serverInput = AppPreferences.getKeyboardPreferences(activity).get("ServerInput");
		Rdp.nativeRdpTextInput(codes, codes.length, serverInput ? 1 : 0);
		s.clear();
	}
}
