package aldaza.rdp.util;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aldaza.rdp.widget.TitleBar;

//按屏幕尺寸等级调整设置界面的行高和字号
public class LayoutHelper {
	private final Activity activity;

	public LayoutHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The size class that TitleBar.updateSizeClass worked out: 0 small, 1 up to 854x480, 3 larger,
	 * -1 before it ran.
	 */
	public int getSizeClass() {
		return TitleBar.getSizeClass();
	}

	public int getScreenLevel() {
		return getSizeClass();
	}

	/**
	 * Gives each row of the group a minimum height of a tenth of the screen's current height (it
	 * changes with the orientation, so again re-applies it), and on the first call sets the text
	 * size of every TextView below the group for the size class: 22 px for class 1, 26 px above.
	 */
	public void adjustLayout(ViewGroup root, boolean again) {
		// A screen 1280 px tall gives rows of at least 128 px.
		int rowHeight = activity.getResources().getDisplayMetrics().heightPixels / 10;
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			// Other kinds of views keep their own minimum height.
			if (child instanceof ViewGroup || child instanceof TextView) {
				child.setMinimumHeight(rowHeight);
			}
			if (!again) {
				setTextSize(child);
			}
		}
	}

	private void setTextSize(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setTextSize(group.getChildAt(i));
			}
		} else if (view instanceof TextView && getSizeClass() > 0) {
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getSizeClass() == 1 ? 22 : 26);
		}
	}
}
