/*
 * Gives the label of each expand key, one public static int string resource id per key name.
 * ExpandKeyActivity looks these fields up by reflection using the names in
 * AppPreferences.ExpandKeyList, so every name there needs a field here of exactly that name. The
 * fields must also stay public and static. A name with no matching field makes that settings
 * screen throw IllegalStateException when it opens.
 */
package aldaza.rdp;

/**
 * The label of each expand key: per key_* name, the id of its string resource.
 */
public final class KeyCodes {
    /**
     * Renaming a field breaks only at run time, since the reflective lookup goes by the field's
     * name as a string.
     */
    public static final int key_ctrl = R.string.key_ctrl;
    public static final int key_alt = R.string.key_alt;
    public static final int key_shift = R.string.key_shift;
    public static final int key_windows = R.string.key_windows;
    public static final int key_f1 = R.string.key_f1;
    public static final int key_f2 = R.string.key_f2;
    public static final int key_f3 = R.string.key_f3;
    public static final int key_f4 = R.string.key_f4;
    public static final int key_f5 = R.string.key_f5;
    public static final int key_f6 = R.string.key_f6;
    public static final int key_f7 = R.string.key_f7;
    public static final int key_f8 = R.string.key_f8;
    public static final int key_f9 = R.string.key_f9;
    public static final int key_f10 = R.string.key_f10;
    public static final int key_f11 = R.string.key_f11;
    public static final int key_f12 = R.string.key_f12;
    public static final int key_esc = R.string.key_esc;
    public static final int key_backspace = R.string.key_backspace;
    public static final int key_delete = R.string.key_delete;
    public static final int key_up = R.string.key_up;
    public static final int key_down = R.string.key_down;
    public static final int key_left = R.string.key_left;
    public static final int key_right = R.string.key_right;
    public static final int key_home = R.string.key_home;
    public static final int key_end = R.string.key_end;
    public static final int key_pageup = R.string.key_pageup;
    public static final int key_pagedown = R.string.key_pagedown;
    public static final int key_insert = R.string.key_insert;
    /**
     * Combination labels; ExpandKeyClickListener presses the keys of each combination together.
     */
    public static final int key_alt_f4 = R.string.key_alt_f4;
    public static final int key_ctrl_x = R.string.key_ctrl_x;
    public static final int key_ctrl_c = R.string.key_ctrl_c;
    public static final int key_ctrl_v = R.string.key_ctrl_v;
    public static final int key_ctrl_space = R.string.key_ctrl_space;
    public static final int key_ctrl_alt_del = R.string.key_ctrl_alt_del;
}
