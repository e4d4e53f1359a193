/*
 * On a long press, shows a short toast naming the session's current mode, zoom or fixed, and
 * returns true so no click follows.
 */
package aldaza.rdp.activity;

import android.view.View;
import android.widget.Toast;

import aldaza.rdp.R;

//长按“切换”：显示当前模式
class ToolbarLongClickListener implements View.OnLongClickListener {
	private final SessionFormActivity activity;

	ToolbarLongClickListener(SessionFormActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		Toast.makeText(activity, activity.mode == SessionMode.ZoomModle ? R.string.zoom_mode : R.string.fix_mode,
				Toast.LENGTH_SHORT).show();
		return true;
	}
}
