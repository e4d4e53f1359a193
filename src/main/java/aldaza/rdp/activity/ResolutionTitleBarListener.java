/*
 * Title bar handling for the resolution screen, using BackTitleBarListener's behaviour as is.
 */
package aldaza.rdp.activity;

class ResolutionTitleBarListener extends BackTitleBarListener {

    ResolutionTitleBarListener(ResolutionActivity activity) {
        super(activity);
    }
}
