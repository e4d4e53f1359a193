package com.lanlero.Utils;

import java.io.File;

/**
 * File extensions with their MIME type and the name of their explorer icon (drawable
 * "explorer_" + name).
 */
public class MIME_TYPE
{
	/**
	 * Rows are extension with its dot, MIME type, icon name. Lookup is exact and case sensitive,
	 * and the first match wins.
	 */
	private static final String[][] TABLE = {
		{ ".txt", "text/plain", "text" }, { ".log", "text/plain", "text" },
		{ ".htm", "text/html", "text" }, { ".html", "text/html", "text" },
		{ ".jpg", "image/jpeg", "image" }, { ".jpeg", "image/jpeg", "image" },
		{ ".png", "image/png", "image" }, { ".gif", "image/gif", "image" }, { ".bmp", "image/bmp", "image" },
		{ ".mp3", "audio/mpeg", "audio" }, { ".wav", "audio/x-wav", "audio" },
		{ ".mp4", "video/mp4", "video" }, { ".3gp", "video/3gpp", "video" }, { ".avi", "video/x-msvideo", "video" },
		{ ".pdf", "application/pdf", "pdf" },
		{ ".doc", "application/msword", "office" }, { ".xls", "application/vnd.ms-excel", "office" },
		{ ".ppt", "application/vnd.ms-powerpoint", "office" },
		{ ".zip", "application/zip", "archive" }, { ".rar", "application/x-rar-compressed", "archive" },
	};

	/**
	 * The text after the last '.', in lower case; "" when the name has none.
	 */
	public static String getExt( File file )
	{
		String name = file.getName();
		int dot = name.lastIndexOf( '.' );
		// "a.tar.gz" gives "gz", ".bashrc" gives "bashrc", "name." gives "". The result has no
		// dot, so callers prepend one before lookup.
		return dot < 0 ? "" : name.substring( dot + 1 ).toLowerCase();
	}

	/**
	 * The icon name of an extension given with its dot, e.g. ".jpg" gives "image"; unknown
	 * extensions give "unknown".
	 */
	public static String getIconTypeByFileType( String fileType )
	{
		String[] row = find( fileType );
		return row == null ? "unknown" : row[2];
	}

	/**
	 * The MIME type of an extension given with its dot; unknown extensions give the any-type wildcard.
	 */
	public static String getMIMEType( String fileType )
	{
		String[] row = find( fileType );
		return row == null ? "*/*" : row[1];
	}

	private static String[] find( String fileType )
	{
		for( String[] row : TABLE )
		{
			// Exact match, so ".JPG" is not found; getExt lower-cases for this reason.
			if( row[0].equals( fileType ) )
				return row;
		}
		return null;
	}
}
