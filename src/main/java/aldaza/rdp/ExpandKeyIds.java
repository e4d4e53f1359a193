/*
 * Gives each expand key a constant equal to its view id, copied from the generated R.id class and
 * named expand_ plus the key's key_* name. ExpandKeyClickListener's KEYS table pairs these ids
 * with the virtual keys to send, so a clicked view whose id has no row there sends nothing. Each
 * constant reads R.id directly, so a key can only be added once a view with that id exists in the
 * resources. Adding a key also takes a field here and a row in KEYS.
 */
package aldaza.rdp;

/**
 * The view id of each expand key of the session, as expand_ plus its key_* name.
 */
public final class ExpandKeyIds {
    public static final int expand_key_ctrl = R.id.expand_key_ctrl;
    public static final int expand_key_alt = R.id.expand_key_alt;
    public static final int expand_key_shift = R.id.expand_key_shift;
    public static final int expand_key_windows = R.id.expand_key_windows;
    /**
     * F1 to F12 in order; their KEYS rows send 0x70 up to 0x7B, one step per key.
     */
    public static final int expand_key_f1 = R.id.expand_key_f1;
    public static final int expand_key_f2 = R.id.expand_key_f2;
    public static final int expand_key_f3 = R.id.expand_key_f3;
    public static final int expand_key_f4 = R.id.expand_key_f4;
    public static final int expand_key_f5 = R.id.expand_key_f5;
    public static final int expand_key_f6 = R.id.expand_key_f6;
    public static final int expand_key_f7 = R.id.expand_key_f7;
    public static final int expand_key_f8 = R.id.expand_key_f8;
    public static final int expand_key_f9 = R.id.expand_key_f9;
    public static final int expand_key_f10 = R.id.expand_key_f10;
    public static final int expand_key_f11 = R.id.expand_key_f11;
    public static final int expand_key_f12 = R.id.expand_key_f12;
    public static final int expand_key_esc = R.id.expand_key_esc;
    public static final int expand_key_backspace = R.id.expand_key_backspace;
    public static final int expand_key_delete = R.id.expand_key_delete;
    public static final int expand_key_up = R.id.expand_key_up;
    public static final int expand_key_down = R.id.expand_key_down;
    public static final int expand_key_left = R.id.expand_key_left;
    public static final int expand_key_right = R.id.expand_key_right;
    public static final int expand_key_home = R.id.expand_key_home;
    public static final int expand_key_end = R.id.expand_key_end;
    public static final int expand_key_pageup = R.id.expand_key_pageup;
    public static final int expand_key_pagedown = R.id.expand_key_pagedown;
    public static final int expand_key_insert = R.id.expand_key_insert;
    /**
     * The last six ids are key combinations. Their KEYS rows hold two keys each, or three for
     * Ctrl+Alt+Del, instead of one.
     */
    public static final int expand_key_alt_f4 = R.id.expand_key_alt_f4;
    public static final int expand_key_ctrl_x = R.id.expand_key_ctrl_x;
    public static final int expand_key_ctrl_c = R.id.expand_key_ctrl_c;
    public static final int expand_key_ctrl_v = R.id.expand_key_ctrl_v;
    public static final int expand_key_ctrl_space = R.id.expand_key_ctrl_space;
    public static final int expand_key_ctrl_alt_del = R.id.expand_key_ctrl_alt_del;
}
