package com.lanlero.Utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * One published application of the logged-in server: its name, icon, the address of its
 * connection data, the params sent with that request, and the connection data once fetched.
 */
public class GNAppObj
{
	private final String appName;
	private final String iconUri;
	private final String gnrUri;
	/**
	 * One value per name; setting a name again replaces its value.
	 */
	private final Map<String, String> params = new HashMap<String, String>();
	private Bitmap bitmap;
	private String gnrContent;

	public GNAppObj( String appName, String iconUri, String gnrUri )
	{
		this.appName = appName;
		this.iconUri = iconUri;
		this.gnrUri = gnrUri;
	}

	public String getAppName()
	{
		return appName;
	}

	public String getIconUri()
	{
		return iconUri;
	}

	public String getGnrUri()
	{
		return gnrUri;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public void setBitmap( Bitmap bitmap )
	{
		this.bitmap = bitmap;
	}

	/**
	 * The value of a param, "" when it is not set.
	 */
	public String getParam( String name )
	{
		// A param set to null also reads as "".
		String value = params.get( name );
		return value == null ? "" : value;
	}

	public void setParam( String name, String value )
	{
		params.put( name, value );
	}

	/**
	 * This returns the live map, so changes made through it change this object's params.
	 */
	Map<String, String> getParams()
	{
		return params;
	}

	public String getGnrContent()
	{
		return gnrContent;
	}

	/**
	 * Null until code in this package stores the fetched connection data.
	 */
	void setGnrContent( String gnrContent )
	{
		this.gnrContent = gnrContent;
	}
}
