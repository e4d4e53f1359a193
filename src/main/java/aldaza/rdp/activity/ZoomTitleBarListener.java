/*
 * On back, writes all four zoom radio states to preferences, one boolean per key, before the
 * inherited back action runs.
 */
package aldaza.rdp.activity;

import aldaza.rdp.util.AppPreferences;

//缩放界面返回时保存所选的缩放
class ZoomTitleBarListener extends BackTitleBarListener {
    private final ZoomActivity zoomActivity;

    ZoomTitleBarListener(ZoomActivity activity) {
        super(activity);
        this.zoomActivity = activity;
    }

    @Override
    public void onLeftButtonClick() {
        // These keys are read by SessionHandler.onConnected. The 100% key is stored, but a scale
        // of 1 comes from none of the other three being true.
        AppPreferences.setZoomData(zoomActivity, "autoscale", zoomActivity.autoButton.isChecked());
        AppPreferences.setZoomData(zoomActivity, "200%", zoomActivity.largeButton.isChecked());
        AppPreferences.setZoomData(zoomActivity, "100%", zoomActivity.normalButton.isChecked());
        AppPreferences.setZoomData(zoomActivity, "50%", zoomActivity.littleButton.isChecked());
        super.onLeftButtonClick();
    }
}
