/*
 * Title bar handling for the settings screen, inheriting BackTitleBarListener unchanged.
 */
package aldaza.rdp.activity;

class SetTitleBarListener extends BackTitleBarListener {

    SetTitleBarListener(SetActivity activity) {
        super(activity);
    }
}
