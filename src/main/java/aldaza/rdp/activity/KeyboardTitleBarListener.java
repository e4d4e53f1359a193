/*
 * Title bar listener for the keyboard settings screen, behaving exactly as BackTitleBarListener:
 * back finishes the screen.
 */
package aldaza.rdp.activity;

class KeyboardTitleBarListener extends BackTitleBarListener {

    KeyboardTitleBarListener(KeyboardLayoutActivity activity) {
        super(activity);
    }
}
