/*
 * Shows the settings screen, applying the stored orientation before the layout is built. One
 * shared click listener maps each settings row to another screen, or opens a web link, by view id.
 * The display screen is started for a result, so when any result comes back the orientation is
 * applied again and the cache path text is refreshed from preferences. String resources decide
 * whether the help row and its separator are shown.
 */
package com.lanlero.presentation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aldaza.rdp.util.AppPreferences;

import aldaza.rdp.R;

public class GNSetActivity extends Activity
{
	private GNTitleBar titleBar;

	private RelativeLayout layout_display;
	private RelativeLayout layout_conversation;
	private RelativeLayout layout_cache;
	private RelativeLayout layout_help;
	private RelativeLayout layout_about;
	private RelativeLayout layout_comanyapp;

	private LinearLayout root;

	private TextView textview_path_value;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		//添加设置界面的屏幕切换
		int orientation = AppPreferences.getOrientation();
		// 4 means the orientation is left to the system
		if( 4 != orientation)
		{
			// Applied before super.onCreate and setContentView, so the screen is built in the
			// stored orientation.
			this.setRequestedOrientation( orientation );
		}

		super.onCreate( savedInstanceState );
		setContentView( R.layout.gn_set_activity );

		titleBar = (GNTitleBar)findViewById( R.id.set_titleBar );
		layout_display = (RelativeLayout)findViewById( R.id.set_display );
		layout_conversation = (RelativeLayout)findViewById( R.id.set_conversation );
		layout_cache = (RelativeLayout)findViewById( R.id.set_cache );
		layout_help = (RelativeLayout)findViewById( R.id.set_help );

		textview_path_value = (TextView)findViewById( R.id.cache_value_textview );

		String sEnableThird = this.getResources().getString( R.string.enablethirdpartyauth );
		String sEnableDemo = this.getResources().getString( R.string.enabledemo );

		// The flags are compared as literal strings, so a value such as "False" or "TRUE" leaves
		// the help row visible.
		if( sEnableDemo.equals( "false" ) || sEnableThird.equals( "true" ) )
		{
			layout_help.setVisibility( View.GONE );
			TextView tx;
			tx = (TextView)findViewById( R.id.set_help_seg );
			tx.setVisibility( View.GONE );
		}

		layout_about = (RelativeLayout)findViewById( R.id.set_about );

		// One listener serves all six rows and picks the target in onClick by the clicked view's
		// id.
		ListClickListener list_click_listener = new ListClickListener();
		layout_display.setOnClickListener( list_click_listener );
		layout_conversation.setOnClickListener( list_click_listener );
		layout_cache.setOnClickListener( list_click_listener );
		layout_help.setOnClickListener( list_click_listener );
		layout_about.setOnClickListener( list_click_listener );
		layout_comanyapp = (RelativeLayout)findViewById( R.id.set_app );
		layout_comanyapp.setOnClickListener( list_click_listener );

		// Only the left button stays visible, and it closes this screen.
		titleBar.setRightButtonGone();
		titleBar.setTitleText( R.string.set );
		titleBar.setOnTitleClickListener( new GNTitleBar.OnTitleClickListener()
		{
			public void rightOnClick( View v )
			{
			}

			public void leftOnClick( View v )
			{
				finish();
			}
		} );

		// Fills the cache path text from preferences and runs again whenever a result returns.
		RefreshView();
		root = (LinearLayout)findViewById( R.id.set_root );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Unlike onCreate, this passes the stored value straight through, including 4.
		this.setRequestedOrientation( AppPreferences.getOrientation() );
		RefreshView();
		super.onActivityResult( requestCode, resultCode, data );
	}

	class ListClickListener implements View.OnClickListener
	{

		public void onClick( View v )
		{
			Intent intent = new Intent();

			switch( v.getId() )
			{
			case R.id.set_display: {
				intent.setClass( GNSetActivity.this, GNDisplayActivity.class );
				// Request code 100 is not checked in onActivityResult; any returning result
				// triggers the refresh.
				GNSetActivity.this.startActivityForResult( intent, 100 );
				break;
			}
			case R.id.set_conversation: {
				intent.setClass( GNSetActivity.this, GNConversationActivity.class );
				startActivity( intent );
				break;
			}
			case R.id.set_cache: {
				intent.setClass( GNSetActivity.this, GNExplorerActivity.class );
				startActivity( intent );
				break;
			}
			case R.id.set_help: {
				intent.setClass( GNSetActivity.this, GNHelpActivity.class );
				startActivity( intent );
				break;
			}
			case R.id.set_about: {
				intent.setClass( GNSetActivity.this, GNAboutActivity.class );
				startActivity( intent );
				break;
			}
			case R.id.set_app: {
				// Hands the company_app_url string to the system as a view action, so the system
				// picks which app opens it.
				intent.setAction( Intent.ACTION_VIEW );
				intent.setData( Uri.parse( GNSetActivity.this.getResources().getString( R.string.company_app_url ) ) );
				startActivity( intent );
				break;
			}
			}
		}
	}

	private void RefreshView()
	{
		// Shows the alias stored in preferences rather than a path worked out here.
		String sPath = AppPreferences.getSyncFilePathAlias( this );

		textview_path_value.setText( sPath );
	}

}
