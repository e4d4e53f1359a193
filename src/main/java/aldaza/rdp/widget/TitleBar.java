/*
 * A title bar that inflates the title_bar layout into itself, exposes a title and two buttons, and
 * hands this bar to their click listeners. Text sizes come from a static size class shared by all
 * instances, and they are read only in the constructor. updateSizeClass must therefore run before
 * a bar is built for the sizes to apply.
 */
package aldaza.rdp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import aldaza.rdp.R;

public class TitleBar extends LinearLayout {

	/**
	 * Starts at -1; updateSizeClass sets 0, 1 or 3.
	 */
	private static int sizeClass = -1;

	private Context context;

	private Button leftButton;
	private Button rightButton;
	private TextView titleView;
	TitleBarListener listener;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(this.context);
		View view = inflater.inflate(R.layout.title_bar, this);

		leftButton = (Button) view.findViewById(R.id.left_button);
		rightButton = (Button) view.findViewById(R.id.right_button);
		titleView = (TextView) view.findViewById(R.id.titleText);

		leftButton.setOnClickListener(new LeftButtonClickListener(this));
		rightButton.setOnClickListener(new RightButtonClickListener(this));

		// Sizes are set in raw pixels; in class 0 or -1 the layout's own sizes are kept.
		switch (sizeClass) {
		case 1:
			leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22);
			rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24);
			break;
		case 2:
		case 3:
			rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26);
			leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the long and short sides, so the result does not depend on orientation. The bounds are
	 * strict. For example, 800x480 gives class 1, 1280x720 gives 3, and 480x320 gives 0.
	 */
	public static void updateSizeClass(DisplayMetrics displayMetrics) {
		int w = Math.max(displayMetrics.widthPixels,
				displayMetrics.heightPixels);
		int h = Math
				.min(displayMetrics.widthPixels, displayMetrics.heightPixels);

		if (w > 480 && h > 320) {
			if (w > 854 && h > 480) {
				sizeClass = 3;
			} else {
				sizeClass = 1;
			}
		} else {
			sizeClass = 0;
		}
	}

	public static int getSizeClass() {
		return sizeClass;
	}

	public final void hideLeftButton() {
		leftButton.setVisibility(View.GONE); // 不可见，不占空间
	}

	public final void setTitleRes(int p_resId) {
		titleView.setText(p_resId);
	}

	public final void setTitleBarListener(TitleBarListener p_listener) {
		this.listener = p_listener;
	}

	public final void setTitle(String p_title) {
		titleView.setText(p_title);
	}

	public final void setLeftBackground() {
		leftButton.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.button_left));
	}

	public final void setLeftText(int p_id) {
		leftButton.setText(p_id);
	}

	public final void hideRightButton() {
		rightButton.setVisibility(View.GONE); // 不可见，不占空间
	}

	public final void setRightText(int p_id) {
		rightButton.setText(p_id);
	}

	public final void setRightBackground() {
		rightButton.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.button_right));
	}

}
