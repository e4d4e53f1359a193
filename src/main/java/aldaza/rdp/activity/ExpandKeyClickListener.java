package aldaza.rdp.activity;

import android.view.View;

import aldaza.rdp.ExpandKeyIds;
import aldaza.rdp.util.Rdp;

/**
 * An expand key of the session: presses its Windows virtual keys in order and lets them go in
 * reverse, so Ctrl+Alt+Del holds Ctrl and Alt while Del goes down.
 */
class ExpandKeyClickListener implements View.OnClickListener {
	// view id, then the virtual keys
	static final int[][] KEYS = {
		{ ExpandKeyIds.expand_key_ctrl, 0x11 },
		{ ExpandKeyIds.expand_key_alt, 0x12 },
		{ ExpandKeyIds.expand_key_shift, 0x10 },
		{ ExpandKeyIds.expand_key_windows, 0x5B },
		{ ExpandKeyIds.expand_key_f1, 0x70 },
		{ ExpandKeyIds.expand_key_f2, 0x71 },
		{ ExpandKeyIds.expand_key_f3, 0x72 },
		{ ExpandKeyIds.expand_key_f4, 0x73 },
		{ ExpandKeyIds.expand_key_f5, 0x74 },
		{ ExpandKeyIds.expand_key_f6, 0x75 },
		{ ExpandKeyIds.expand_key_f7, 0x76 },
		{ ExpandKeyIds.expand_key_f8, 0x77 },
		{ ExpandKeyIds.expand_key_f9, 0x78 },
		{ ExpandKeyIds.expand_key_f10, 0x79 },
		{ ExpandKeyIds.expand_key_f11, 0x7A },
		{ ExpandKeyIds.expand_key_f12, 0x7B },
		{ ExpandKeyIds.expand_key_esc, 0x1B },
		{ ExpandKeyIds.expand_key_backspace, 0x08 },
		{ ExpandKeyIds.expand_key_delete, 0x2E },
		{ ExpandKeyIds.expand_key_up, 0x26 },
		{ ExpandKeyIds.expand_key_down, 0x28 },
		{ ExpandKeyIds.expand_key_left, 0x25 },
		{ ExpandKeyIds.expand_key_right, 0x27 },
		{ ExpandKeyIds.expand_key_home, 0x24 },
		{ ExpandKeyIds.expand_key_end, 0x23 },
		{ ExpandKeyIds.expand_key_pageup, 0x21 },
		{ ExpandKeyIds.expand_key_pagedown, 0x22 },
		{ ExpandKeyIds.expand_key_insert, 0x2D },
		{ ExpandKeyIds.expand_key_alt_f4, 0x12, 0x73 },
		{ ExpandKeyIds.expand_key_ctrl_x, 0x11, 0x58 },
		{ ExpandKeyIds.expand_key_ctrl_c, 0x11, 0x43 },
		{ ExpandKeyIds.expand_key_ctrl_v, 0x11, 0x56 },
		{ ExpandKeyIds.expand_key_ctrl_space, 0x11, 0x20 },
		{ ExpandKeyIds.expand_key_ctrl_alt_del, 0x11, 0x12, 0x2E },
	};
	private final SessionFormActivity activity;

	ExpandKeyClickListener(SessionFormActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Linear search of KEYS by view id; a view whose id is not in the table sends nothing.
		for (int[] key : KEYS) {
			if (key[0] == v.getId()) {
				// Presses from index 1 on, since index 0 holds the view id. The Ctrl+Alt+Del row
				// {expand_key_ctrl_alt_del, 0x11, 0x12, 0x2E} sends down 0x11, then 0x12, then
				// 0x2E.
				for (int i = 1; i < key.length; i++) Rdp.nativeRdpKey(key[i], true);
				// Releases in reverse, 0x2E then 0x12 then 0x11, so the modifiers are still held
				// while the last key goes up. A one-key row gives one down and one up.
				for (int i = key.length - 1; i >= 1; i--) Rdp.nativeRdpKey(key[i], false);
				// Stops at the first match, so a repeated id would only ever use its first row.
				return;
			}
		}
	}
}
