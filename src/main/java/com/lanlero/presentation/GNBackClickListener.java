package com.lanlero.presentation;

import android.app.Activity;
import android.view.View;

/**
 * Title bar listener of a screen whose left button goes back and whose right button is hidden.
 */
class GNBackClickListener implements GNTitleBar.OnTitleClickListener
{
	private final Activity activity;

	GNBackClickListener( Activity activity )
	{
		this.activity = activity;
	}

	public void leftOnClick( View v )
	{
		activity.finish();
	}

	/**
	 * Left empty because the screens using this listener hide the right button.
	 */
	public void rightOnClick( View v )
	{
	}
}
