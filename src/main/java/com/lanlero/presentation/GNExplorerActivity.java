package com.lanlero.presentation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lanlero.Utils.MIME_TYPE;
import com.lanlero.adapter.GNExplorerListAdapter;

import aldaza.rdp.R;
import aldaza.rdp.util.AppPreferences;

import java.io.File;
import java.util.ArrayList;

/**
 * Explorer of the sync folder. The right title button switches edit mode, where rows are selected
 * and the bottom bar selects all or deletes. Started for a result it is a file picker: leaving
 * edit mode returns the selected paths as the Bundle "PATHBUNDLE" holding "PATHARRAY".
 */
public class GNExplorerActivity extends Activity implements View.OnClickListener, GNTitleBar.OnTitleClickListener
{
	private GNTitleBar titleBar;
	private View editBar;
	private GNExplorerListAdapter adapter;
	private boolean bEdit = false;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		this.setRequestedOrientation( AppPreferences.getOrientation() );
		super.onCreate( savedInstanceState );
		setContentView( R.layout.explorer_activity );

		titleBar = (GNTitleBar)findViewById( R.id.titleBar );
		titleBar.setLeftButtonText( R.string.back );
		titleBar.setRightButtonText( R.string.edit );
		titleBar.setTitleText( AppPreferences.getSyncFilePathAlias( this ) );
		titleBar.setOnTitleClickListener( this );

		editBar = findViewById( R.id.explorer_edit_bar );
		findViewById( R.id.explorer_select_all ).setOnClickListener( this );
		findViewById( R.id.explorer_delete ).setOnClickListener( this );

		ListView listView = (ListView)findViewById( R.id.explorer_list );
		// listFiles gives null when the folder does not exist or is not a directory.
		adapter = new GNExplorerListAdapter( new File( AppPreferences.getSyncFilePath( this ) ).listFiles(), this );
		adapter.setListView( listView );
		listView.setAdapter( adapter );
	}

	public void leftOnClick( View v )
	{
		finish();
	}

	public void rightOnClick( View v )
	{
		bEdit = !bEdit;
		// Only in picker mode, pressing Done returns the selection. Otherwise it just leaves edit
		// mode.
		if( !bEdit && getCallingActivity() != null )
		{
			ArrayList<String> paths = new ArrayList<String>();
			for( GNExplorerListAdapter.ListData data : adapter.getListData() )
			{
				if( data.mSelected )
					paths.add( data.mFile.getPath() );
			}
			Bundle bundle = new Bundle();
			bundle.putStringArrayList( "PATHARRAY", paths );
			setResult( RESULT_OK, new Intent().putExtra( "PATHBUNDLE", bundle ) );
			finish();
			return;
		}
		titleBar.setRightButtonText( bEdit ? R.string.done : R.string.edit );
		editBar.setVisibility( bEdit ? View.VISIBLE : View.GONE );
		adapter.setEdit( bEdit );
		// Entering or leaving edit mode always clears the selection.
		adapter.setSelectAll( false );
	}

	public void onClick( View v )
	{
		// Any other clicked id deletes.
		if( v.getId() == R.id.explorer_select_all )
			adapter.setSelectAll( true );
		else
			adapter.delete();
	}

	/**
	 * Opens a file of the sync folder with a viewer for its MIME type.
	 */
	public void open( String filename )
	{
		File file = new File( AppPreferences.getSyncFilePath( this ), filename );
		Intent intent = new Intent( Intent.ACTION_VIEW );
		intent.setDataAndType( Uri.fromFile( file ), MIME_TYPE.getMIMEType( "." + MIME_TYPE.getExt( file ) ) );
		startActivity( intent );
	}
}
