/*
 * Title bar handling for the orientation screen, keeping BackTitleBarListener's behaviour
 * unchanged.
 */
package aldaza.rdp.activity;

class OrientationTitleBarListener extends BackTitleBarListener {

    OrientationTitleBarListener(OrientationActivity activity) {
        super(activity);
    }
}
