package com.lanlero.Utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import aldaza.rdp.activity.SessionFormActivity;

/**
 * The logged-in GN server and its applications: login and app list, icons fetched in the
 * background, the connection data of an app, and home screen shortcuts that open a session.
 */
public class GNAppUtil
{
	private static GNAppUtil instance = null;

	private String address = "";
	private List<GNAppObj> apps = new ArrayList<GNAppObj>();
	private int currentAppIndex = 0;
	private Thread iconThread = null;

	/**
	 * The first call creates the one shared instance and later calls return it. The context is
	 * neither kept nor read.
	 */
	public static synchronized GNAppUtil getInstance( Context context )
	{
		if( instance == null )
			instance = new GNAppUtil();
		return instance;
	}

	/**
	 * The server's base address, e.g. "http://host:port"; "" before a login.
	 */
	public String getAddress()
	{
		return address;
	}

	public List<GNAppObj> getObjApps()
	{
		return apps;
	}

	public GNAppObj getObjApp( int index )
	{
		return apps.get( index );
	}

	public void setCurrentAppIndex( int index )
	{
		currentAppIndex = index;
	}

	public int getCurrentAppIndex()
	{
		return currentAppIndex;
	}

	/**
	 * Logs in to the server at address and loads its app list; returns null on success, or the
	 * server's or the connection's error text. A failed login keeps no apps.
	 */
	public String login( String address, String user, String password )
	{
		// Stops the icon thread before the list is replaced. Otherwise that thread would keep
		// fetching icons for the previous server's apps.
		terminateGetIcons();
		// The address and list are cleared first, so a failed login leaves "" and no apps.
		this.address = "";
		apps = new ArrayList<GNAppObj>();
		String answer;
		try
		{
			answer = get( address + "/GNRemote.dll?GNFunction=GetAppList&user=" + Uri.encode( user )
					+ "&password=" + Uri.encode( password ) );
		}
		catch( Exception e )
		{
			return e.toString();
		}
		// Reply format: the first line is "OK", then one app per line as "a|b|c|params". Anything
		// else on the first line is an error.
		String[] lines = answer.split( "\n" );
		if( !lines[0].trim().equals( "OK" ) )
			return error( answer );
		for( int i = 1; i < lines.length; i++ )
		{
			// The -1 limit keeps trailing empty fields, so "a|b|" still has fields[2] = "". Each
			// line needs at least three fields.
			String[] fields = lines[i].split( "\\|", -1 );
			GNAppObj app = new GNAppObj( fields[0], fields[1], fields[2] );
			if( fields.length > 3 && !fields[3].isEmpty() )
			{
				for( String pair : fields[3].split( "&" ) )
				{
					// The limit of 2 keeps any later '=' in the value: "q=a=b" gives q -> "a=b",
					// and a bare "w" gives w -> "".
					String[] kv = pair.split( "=", 2 );
					app.setParam( kv[0], kv.length > 1 ? kv[1] : "" );
				}
			}
			apps.add( app );
		}
		// The address is set only after the whole list has been parsed.
		this.address = address;
		return null;
	}

	/**
	 * Fetches the missing icons on a background thread, sending what 0 to the handler after each.
	 */
	public void getAllIcons( final Handler handler )
	{
		terminateGetIcons();
		// The thread keeps this list, so a later login's new list is not touched by it.
		final List<GNAppObj> list = apps;
		iconThread = new Thread( new Runnable()
		{
			public void run()
			{
				for( GNAppObj app : list )
				{
					// Interruption is checked only between icons, so a fetch already running
					// completes.
					if( Thread.currentThread().isInterrupted() )
						return;
					if( app.getBitmap() == null )
					{
						app.setBitmap( getBitmapFromUrl( app.getIconUri() ) );
						// Sent after every attempt, even when the fetch gave null.
						handler.sendEmptyMessage( 0 );
					}
				}
			}
		} );
		iconThread.start();
	}

	public void terminateGetIcons()
	{
		if( iconThread != null )
		{
			iconThread.interrupt();
			iconThread = null;
		}
	}

	/**
	 * The image at url, or null when it cannot be fetched or decoded.
	 */
	public Bitmap getBitmapFromUrl( String url )
	{
		try
		{
			byte[] data = EntityUtils.toByteArray( new DefaultHttpClient().execute( new HttpGet( url ) ).getEntity() );
			return BitmapFactory.decodeByteArray( data, 0, data.length );
		}
		catch( Exception e )
		{
			return null;
		}
	}

	/**
	 * Fetches the connection data of an app with its params; false when the server refuses or
	 * cannot be reached.
	 */
	public boolean requestGnrContent( int index )
	{
		GNAppObj app = apps.get( index );
		// Params are joined with '&', so the gnr URI is taken to already carry a query. Their
		// order follows the map's iteration.
		StringBuilder url = new StringBuilder( app.getGnrUri() );
		for( Map.Entry<String, String> param : app.getParams().entrySet() )
			url.append( '&' ).append( Uri.encode( param.getKey() ) ).append( '=' ).append( Uri.encode( param.getValue() ) );
		String content = fetchGnr( url.toString() );
		// Stored even when null, which replaces earlier content.
		app.setGnrContent( content );
		return content != null;
	}

	/**
	 * The connection data behind a GN link (shortcut mode), or null.
	 */
	public static String requestGnrByLink( String address, String gnLink )
	{
		return fetchGnr( address + "/GNRemote.dll?GNFunction=GetGnrByLink&link=" + Uri.encode( gnLink ) );
	}

	private static String fetchGnr( String url )
	{
		try
		{
			String content = get( url );
			// A reply starting with "ERROR" counts as a refusal.
			return content.startsWith( "ERROR" ) ? null : content;
		}
		catch( Exception e )
		{
			return null;
		}
	}

	/**
	 * Puts a shortcut on the home screen that opens the session of gnLink on the server conRef.
	 */
	public void createShortCut( Context context, String name, Bitmap bitmap, String gnLink, String conRef )
	{
		Intent shortcut = new Intent( "com.android.launcher.action.INSTALL_SHORTCUT" );
		shortcut.putExtra( Intent.EXTRA_SHORTCUT_NAME, name );
		shortcut.putExtra( Intent.EXTRA_SHORTCUT_ICON, bitmap );
		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra( "duplicate", false );
		shortcut.putExtra( Intent.EXTRA_SHORTCUT_INTENT, sessionIntent( context, name, gnLink ) );
		context.sendBroadcast( shortcut );
	}

	public void deleteShortCut( Context context, String name )
	{
		Intent shortcut = new Intent( "com.android.launcher.action.UNINSTALL_SHORTCUT" );
		shortcut.putExtra( Intent.EXTRA_SHORTCUT_NAME, name );
		// Built by the same method as on install, but with an empty link.
		shortcut.putExtra( Intent.EXTRA_SHORTCUT_INTENT, sessionIntent( context, name, "" ) );
		context.sendBroadcast( shortcut );
	}

	private Intent sessionIntent( Context context, String name, String gnLink )
	{
		Intent intent = new Intent( Intent.ACTION_MAIN );
		intent.setClassName( context, SessionFormActivity.class.getName() );
		intent.putExtra( "shortcutgnlink", gnLink );
		intent.putExtra( "linkname", name );
		// Holds the address at the time the intent is built; this is "" before a login.
		intent.putExtra( "address", address );
		return intent;
	}

	public static String get( String url ) throws Exception
	{
		return EntityUtils.toString( new DefaultHttpClient().execute( new HttpGet( url ) ).getEntity(), "UTF-8" );
	}

	private static String error( String answer )
	{
		// The text after the first '|': "ERR|Bad password\n" gives "Bad password". A reply with no
		// '|' is returned whole, trimmed.
		int bar = answer.indexOf( '|' );
		return bar < 0 ? answer.trim() : answer.substring( bar + 1 ).trim();
	}
}
