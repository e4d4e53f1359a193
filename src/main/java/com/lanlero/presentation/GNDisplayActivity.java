/*
 * Shows the saved zoom, resolution and orientation, and opens an option screen for each of the
 * three rows. When an option screen returns, it reapplies the saved orientation and reloads all
 * three values from AppPreferences, whatever the request or result code.
 */
package com.lanlero.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import aldaza.rdp.R;
import aldaza.rdp.activity.OrientationActivity;
import aldaza.rdp.activity.ResolutionActivity;
import aldaza.rdp.activity.ZoomActivity;
import aldaza.rdp.util.AppPreferences;

import java.util.Map;

/**
 * Display settings: rows for zoom, resolution and orientation, each showing its saved value and
 * opening its option screen.
 */
public class GNDisplayActivity extends Activity implements View.OnClickListener
{
	private TextView zoomValue;
	private TextView resolutionValue;
	private TextView orientationValue;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		this.setRequestedOrientation( AppPreferences.getOrientation() );
		super.onCreate( savedInstanceState );
		setContentView( R.layout.display_activity );

		GNTitleBar titleBar = (GNTitleBar)findViewById( R.id.titleBar );
		titleBar.setRightButtonGone();
		titleBar.setLeftButtonText( R.string.back );
		titleBar.setTitleText( R.string.display );
		titleBar.setOnTitleClickListener( new GNBackClickListener( this ) );

		findViewById( R.id.display_zoom ).setOnClickListener( this );
		findViewById( R.id.display_resolution ).setOnClickListener( this );
		findViewById( R.id.display_orientation ).setOnClickListener( this );
		zoomValue = (TextView)findViewById( R.id.display_zoom_value );
		resolutionValue = (TextView)findViewById( R.id.display_resolution_value );
		orientationValue = (TextView)findViewById( R.id.display_orientation_value );
		RefreshView();
	}

	public void onClick( View v )
	{
		Intent intent = new Intent();
		// Any view other than the zoom or resolution row falls to the orientation screen; only
		// these three rows have this listener.
		switch( v.getId() )
		{
		case R.id.display_zoom:
			intent.setClass( this, ZoomActivity.class );
			intent.putExtra( "title_zoom", getString( R.string.zoom ) );
			break;
		case R.id.display_resolution:
			intent.setClass( this, ResolutionActivity.class );
			intent.putExtra( "title_resolution", getString( R.string.resolution ) );
			break;
		default:
			intent.setClass( this, OrientationActivity.class );
			intent.putExtra( "title_orientation", getString( R.string.orientation ) );
			break;
		}
		// The row's id doubles as the request code; onActivityResult ignores it and refreshes
		// everything.
		startActivityForResult( intent, v.getId() );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Reapplied on every return, so a changed orientation setting takes effect without
		// restarting this screen.
		this.setRequestedOrientation( AppPreferences.getOrientation() );
		RefreshView();
		super.onActivityResult( requestCode, resultCode, data );
	}

	private void RefreshView()
	{
		Map<String, Boolean> zoom = AppPreferences.getZoomSettings( this );
		String sZoom = "";
		// Later keys win: if several flags are true, the last true one in the order 200%, 100%,
		// 50% is shown, e.g. 200% and 50% both true shows 50%; none true leaves the text empty.
		for( String key : new String[] { "200%", "100%", "50%" } )
		{
			// get returns a Boolean that is unboxed, so a missing key throws NullPointerException.
			if( zoom.get( key ) )
				sZoom = key;
		}
		// A true autoscale flag overrides any percentage.
		zoomValue.setText( zoom.get( "autoscale" ) ? getString( R.string.autoscale ) : sZoom );

		String sResolution = AppPreferences.getResolution( this );
		// "auto" in any letter case shows the localized autosize text; any other value is shown as
		// stored.
		resolutionValue.setText( sResolution.equalsIgnoreCase( "auto" ) ? getString( R.string.autosize ) : sResolution );

		Map<String, Boolean> orientation = AppPreferences.getOrientationSettings( this );
		// Landscape is checked before portrait, so if both are set landscape is shown; neither
		// gives auto.
		int resid = R.string.auto;
		if( orientation.get( "landscape" ) )
			resid = R.string.landscape;
		else if( orientation.get( "portrait" ) )
			resid = R.string.portrait;
		orientationValue.setText( resid );
	}
}
