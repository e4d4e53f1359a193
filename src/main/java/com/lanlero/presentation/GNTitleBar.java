/*
 * A title bar view built from the title_bar layout, with a left button, a right button and title
 * text. Button clicks go to one optional listener that callers set. Text sizes come from a static
 * resolution tier that SetResolution computes from the display metrics. initView reads that tier
 * only when a bar is constructed, so SetResolution has to run before bars are created for the
 * sizes to take effect.
 */
package com.lanlero.presentation;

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

public class GNTitleBar extends LinearLayout
{

	private Button leftButton;
	private Button rightButton;
	private TextView titleText;

	private OnTitleClickListener onTitleClickListener;

	private Context context;

	/**
	 * Stays -1 until SetResolution runs; -1 matches no case in initView, so the sizes set by the
	 * layout are kept.
	 */
	private static int resolutioin = -1;

	public static void SetResolution( DisplayMetrics matrix )
	{
		// For 800x480 the longer side is 800 and the shorter 480, so the first test fails and the
		// second passes, giving tier 1; 1280x720 passes neither and gives tier 3.
		int max_len = Math.max( matrix.widthPixels, matrix.heightPixels );
		int min_len = Math.min( matrix.widthPixels, matrix.heightPixels );

		// up to 480 * 320
		if( max_len <= 480 || min_len <= 320 )
		{
			resolutioin = 0;
			return;
		}

		// up to 854 * 480
		if( max_len <= 854 || min_len <= 480 )
		{
			resolutioin = 1;
			return;
		}

		resolutioin = 3;
	}

	public interface OnTitleClickListener {
		void leftOnClick(View v);

		void rightOnClick(View v);
	}

	public GNTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public GNTitleBar(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates into this view, so the buttons and title become children of the bar itself.
		View view = inflater.inflate(R.layout.title_bar, this);
		leftButton = (Button) view.findViewById(R.id.left_button);
		rightButton = (Button) view.findViewById(R.id.right_button);
		titleText = (TextView) view.findViewById(R.id.titleText);

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// If no listener is set, clicks on either button do nothing.
				if( onTitleClickListener != null )
				{
					onTitleClickListener.leftOnClick( v );
				}
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onTitleClickListener != null)
					onTitleClickListener.rightOnClick(v);
			}
		});

		// Sizes are in raw pixels. Tier 0 keeps the layout sizes, and tier 2 is never set
		// by SetResolution but is sized like tier 3.
		switch( resolutioin )
		{
		case 0: {
			break;
		}
		case 1: {
			leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22f);
			rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22f);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24);
			break;
		}
		case 2:
		case 3: {
			rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26f);
			leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26f);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
			break;
		}
		} //end of switch

	}

	public void setTitleText(int resid) {
		titleText.setText(resid);
	}

	public void setTitleText(String text) {
		titleText.setText(text);
	}

	public void setLeftButtonGone() {
		leftButton.setVisibility(View.GONE);
	}

	public void setLeftButtonText(int resid) {
		leftButton.setText(resid);
	}

	public void setLeftButtonBg(int resid) {
		// Loads the drawable through the context saved by the constructor.
		leftButton.setBackgroundDrawable(context.getResources().getDrawable(
				resid));
	}

	public void setRightButtonGone() {
		rightButton.setVisibility(View.GONE);
	}

	public void setRightButtonText(int resid) {
		rightButton.setText(resid);
	}

	public void setRightButtonBg(int resid) {
		rightButton.setBackgroundDrawable(context.getResources().getDrawable(
				resid));
	}

	public void setOnTitleClickListener(
			OnTitleClickListener onTitleClickListener) {
		// Replaces any earlier listener; passing null makes both buttons do nothing.
		this.onTitleClickListener = onTitleClickListener;
	}

}
