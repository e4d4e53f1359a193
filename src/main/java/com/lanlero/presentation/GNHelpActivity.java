/*
 * Sets the saved orientation before super.onCreate, then sets up the title bar with the help
 * title, a back button that finishes the screen, and no right button.
 */
package com.lanlero.presentation;

import android.app.Activity;
import android.os.Bundle;

import aldaza.rdp.R;
import aldaza.rdp.util.AppPreferences;

/**
 * Help screen: a title bar and the help text.
 */
public class GNHelpActivity extends Activity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		this.setRequestedOrientation( AppPreferences.getOrientation() );
		super.onCreate( savedInstanceState );
		setContentView( R.layout.help_activity );

		GNTitleBar titleBar = (GNTitleBar)findViewById( R.id.titleBar );
		titleBar.setRightButtonGone();
		titleBar.setLeftButtonText( R.string.back );
		titleBar.setTitleText( R.string.set_help );
		titleBar.setOnTitleClickListener( new GNBackClickListener( this ) );
	}
}
