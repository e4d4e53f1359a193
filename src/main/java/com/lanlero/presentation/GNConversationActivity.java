/*
 * Binds each session checkbox to its preference key through the view tag, loads the saved values
 * from AppPreferences, and writes every change back at once; the seek bar does the same for the
 * key "scalerate". The orientation is requested before super.onCreate, so the screen opens in the
 * saved orientation.
 */
package com.lanlero.presentation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import aldaza.rdp.R;
import aldaza.rdp.util.AppPreferences;

import java.util.Map;

/**
 * Conversation settings: the session switches, saved as "true"/"false", and the zoom rate of a
 * click, saved as a number.
 */
public class GNConversationActivity extends Activity implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener
{
	/**
	 * KEYS and IDS are parallel: entry i of each pairs a preference key with its checkbox, so both
	 * need the same length and order.
	 */
	private static final String[] KEYS = { "exit_before", "auto_keyboard", "clickscale", "audio", "start_clipboard" };
	private static final int[] IDS = { R.id.conversation_exit_before, R.id.conversation_auto_keyboard,
			R.id.conversation_clickscale, R.id.conversation_audio, R.id.conversation_start_clipboard };

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		this.setRequestedOrientation( AppPreferences.getOrientation() );
		super.onCreate( savedInstanceState );
		setContentView( R.layout.conversation_activity );

		GNTitleBar titleBar = (GNTitleBar)findViewById( R.id.titleBar );
		titleBar.setRightButtonGone();
		titleBar.setLeftButtonText( R.string.back );
		titleBar.setTitleText( R.string.conversation );
		titleBar.setOnTitleClickListener( new GNBackClickListener( this ) );

		// Values are strings; Boolean.parseBoolean gives false for a missing key or any text other
		// than "true", ignoring case.
		Map<String, String> status = AppPreferences.getPreferences( this );
		for( int i = 0; i < KEYS.length; i++ )
		{
			CheckBox box = (CheckBox)findViewById( IDS[i] );
			// The tag carries the key, so one onCheckedChanged serves every box.
			box.setTag( KEYS[i] );
			box.setChecked( Boolean.parseBoolean( status.get( KEYS[i] ) ) );
			// The listener is attached after setChecked, so loading the saved state writes nothing
			// back.
			box.setOnCheckedChangeListener( this );
		}
		SeekBar rate = (SeekBar)findViewById( R.id.conversation_scalerate );
		// Integer.parseInt throws if "scalerate" is missing or not a number.
		rate.setProgress( Integer.parseInt( status.get( "scalerate" ) ) );
		rate.setOnSeekBarChangeListener( this );
	}

	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
	{
		AppPreferences.setConversationStatus( this, (String)buttonView.getTag(), String.valueOf( isChecked ) );
	}

	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
	{
		// Saves on every step of a drag, not only on release, since fromUser is not checked.
		AppPreferences.setConversationStatus( this, "scalerate", String.valueOf( progress ) );
	}

	public void onStartTrackingTouch( SeekBar seekBar )
	{
	}

	public void onStopTrackingTouch( SeekBar seekBar )
	{
	}
}
