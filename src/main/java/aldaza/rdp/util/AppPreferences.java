/*
 * Static helpers that keep app settings in several private SharedPreferences files, one file per
 * group, each named by one of the String constants below. Setters write one key and commit it.
 * Getters read the whole file with getAll and then put each known key with its default, so callers
 * find every expected key even before anything was saved. Orientation is the one group with shared
 * in-memory state: getOrientationSettings fills the static orientationMap cache and the
 * orientation code, and setOrientationData updates both, so it needs getOrientationSettings to
 * have run first.
 */
package aldaza.rdp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Environment;

import aldaza.rdp.R;

import java.io.File;
import java.util.Map;

/**
 * 描述 ：设置项和保存数据设置工具类
 */
public class AppPreferences{

	/**
	 * Resolution choices written as width x height, from 800x600 up to 1920x1440.
	 */
	public static String[] ResolutionList = new String[]{"800x600","1024x768","1280x960","1280x1024","1440x900","1920x1080","1920x1440"};
	public final static String ResolutionDataFile = "ResolutionDataFile"; 
	public final static String ZoomDataFile = "ZoomDataFile";
	public final static String OrientationDataFile = "OrientationDataFile";
	public final static String ToolBarSiteFile = "ToolBarSiteFile";
	/**
	 * Every file below is opened with MODE_PRIVATE, so only this app's uid can read it.
	 */
	public final static int MODEL = Context.MODE_PRIVATE;
	/**
	 * Besides auto, getOrientationSettings and setOrientationData use 0 for landscape and 1 for
	 * portrait.
	 */
	public static int orientation = 4; //取值来自OrientationDataFile，设置auto时为4
	public final static String ConversationStatusFile = "ConversationStatus";
	/**
	 * Filled once by getOrientationSettings and not reloaded from disk afterwards;
	 * setOrientationData patches it in place.
	 */
	public static Map<String,Boolean> orientationMap;  //OrientationDataFile的缓存
	public final static String AddUserDataFile = "AddUserDataFile";
	public final static String UpdateCfgFile = "UpdateCfgFile";  //更新配置
	public final static String ExpandComponentDataFile = "ExpandComponentDataFile";  //扩展组件
	public final static String SyncFilePath = "SyncFilePath"; //文件同步路径
	public final static String KeyboardDataFile = "KeyboardDataFile";  //键盘设置
	public final static String ExpandKeyDataFile = "ExpandKeyDataFile";  //扩展键
	/**
	 * Names of the expand keys, in the order the session shows them.
	 */
	public static String[] ExpandKeyList = new String[]{"key_ctrl", "key_alt", "key_shift", "key_windows",
			"key_f1", "key_f2", "key_f3", "key_f4", "key_f5", "key_f6",
			"key_f7", "key_f8", "key_f9", "key_f10", "key_f11", "key_f12",
			"key_esc", "key_backspace", "key_delete",
			"key_up", "key_down", "key_left", "key_right", "key_home", "key_end", "key_pageup", "key_pagedown", "key_insert",
			"key_alt_f4", "key_ctrl_x", "key_ctrl_c", "key_ctrl_v", "key_ctrl_space", "key_ctrl_alt_del"};

	/**
	 * 描述 ：读取文件同步的路径
	 * @param context
	 * @return
	 */
	public static String getSyncFilePath(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(SyncFilePath, MODEL);		
		String strDefaultPath = "";
		// When the key has never been stored, the default folder GNESL/SyncFile under the external
		// storage root is built and saved at once, so later calls read the same path.
		if(!sp.contains(SyncFilePath))
		{
			File SDCardRoot = Environment.getExternalStorageDirectory();
			strDefaultPath = SDCardRoot.toString() + "/GNESL/SyncFile";
			setSyncFilePath(context, strDefaultPath);
		}else
		{
			strDefaultPath = sp.getString(SyncFilePath,"");
		}

		// The directory and any missing parents are created here, so the returned path normally
		// exists when the caller writes into it.
		File newPath = new File(strDefaultPath);
		if(!newPath.exists())
			newPath.mkdirs();

		return strDefaultPath;
	}
	
	/**
	 * 描述 ：读取文件同步路径的别名
	 * @param context
	 * @return
	 */
	public static String getSyncFilePathAlias(Context context)
	{
		// Going through getSyncFilePath means this call also saves the default path and creates
		// the folder on first use.
		String strDefaultPath = getSyncFilePath(context); 
		// Swaps the external storage root for the text of R.string.sdcard, e.g.
		// "<root>/GNESL/SyncFile" becomes "<sdcard text>/GNESL/SyncFile"; a stored path outside
		// that root comes back unchanged.
		String strAliasPath = strDefaultPath.replace(Environment.getExternalStorageDirectory().toString(), context.getResources().getString(R.string.sdcard));
		return strAliasPath;
	}

	/**
	 * 描述 ：保存文件同步的路径
	 * @param context
	 */
	public static void setSyncFilePath(Context context, String Path)
	{
		SharedPreferences sp = context.getSharedPreferences(SyncFilePath, MODEL);

        SharedPreferences.Editor edit = sp.edit();
        edit.putString(SyncFilePath, Path);
        // commit writes to disk synchronously on the calling thread; its boolean result is not
        // used.
        edit.commit();
	}



	/**
	 * 获取会话状态
	 * @param context
	 * @return
	 */
	public static Map<String,String> getPreferences(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(ConversationStatusFile, MODEL);
        Map<String,String> map = (Map<String, String>) sp.getAll();
        
        // getString throws ClassCastException when a key holds a non-String value; the catch then
        // overwrites all six keys with their defaults.
        try{
        	// Flags are kept as the strings "true" or "false" and scalerate as text such as "3",
        	// so callers must parse them.
        	map.put("audio", sp.getString("audio","false"));
        	map.put("exit_before", sp.getString("exit_before","true"));
        	map.put("start_clipboard", sp.getString("start_clipboard", "false"));
        	map.put("auto_keyboard", sp.getString("auto_keyboard", "false"));
        	map.put("clickscale", sp.getString("clickscale","false"));
        	map.put("scalerate", sp.getString("scalerate","3"));
        }catch(Exception ex)
        {
        	map.put("audio", "false");
        	map.put("exit_before", "true");
        	map.put("start_clipboard", "false");
        	map.put("auto_keyboard", "false");
        	map.put("clickscale", "false");
        	map.put("scalerate", "3");
        }
        
        return map;
	}
	
	/**
	 * Writes one string into the file getPreferences reads; flags must be stored as text because
	 * getPreferences reads them with getString.
	 */
	public static void setConversationStatus(Context context,String key,String val)
	{
		SharedPreferences sp = context.getSharedPreferences(ConversationStatusFile, MODEL);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, val);
        edit.commit();
	}

	/**
	 * 获取Adduser的存储配置
	 * @param context
	 * @return
	 */
	public static Map<String,String> getServers(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(AddUserDataFile, MODEL);
        Map<String,String> map = (Map<String, String>) sp.getAll();

		// When the vendor string equals "aldaza" in any letter case, a demo entry keyed by
		// R.string.demo with value R.string.demoserver is added to the returned map on every call;
		// it is never written to the file.
		if(context.getResources().getString(R.string.vendor).compareToIgnoreCase("aldaza")==0)
		{
			map.put(context.getResources().getString(R.string.demo),context.getResources().getString(R.string.demoserver));
		}
        
        return map;
	}
	/**
	 * 存储adduser的配置信息
	 * @param context
	 * @param key
	 * @param val
	 */
	public static void setAddUserData(Context context,String key,String val)
	{
		// Each stored key becomes one entry of the map getServers returns; putting an existing key
		// replaces its value.
		SharedPreferences sp = context.getSharedPreferences(AddUserDataFile, MODEL);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, val);
        edit.commit();
	}
	
	/**
	 * 删除adduser的一项配置
	 */
	public static void deleteAddUserData(Context context,String key)
	{
		SharedPreferences sp = context.getSharedPreferences(AddUserDataFile, MODEL);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(key);
        edit.commit();
	}

	/**
	 * 获取扩展组件的配置情况
	 * @param context
	 * @return
	 */
	public static Map<String,String> getExpandComponentData(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(ExpandComponentDataFile, MODEL);
        Map<String,String> map = (Map<String, String>) sp.getAll();
        
        // As in getPreferences, a non-String stored value makes getString throw and all eight keys
        // fall back to the defaults in the catch.
        try{
	        map.put("scan", sp.getString("scan", "false"));
	        map.put("accelerate", sp.getString("accelerate","false"));
	        map.put("print", sp.getString("print","false"));
	        map.put("cloud_disk", sp.getString("cloud_disk","false"));
	        // disk_path defaults to "/" and printname to an empty string; the other keys are
	        // "true" or "false" text.
	        map.put("disk_path", sp.getString("disk_path","/"));
            map.put("bluetooth_print", sp.getString("bluetooth_print","false"));
	        map.put("server_prints", sp.getString("server_prints", "false"));
	        map.put("printname",sp.getString("printname", ""));
        }catch(Exception ex)
        {
        	map.put("scan", "false");
	        map.put("accelerate", "false");
	        map.put("print", "false");
	        map.put("cloud_disk", "false");
	        map.put("disk_path","/");
            map.put("bluetooth_print", "false");
	        map.put("server_prints", "false");
	        map.put("printname", "");
        }
        
        return map;
	}
	
	/**
	 * 存储扩展组件的配置
	 */
	public static void setExpandComponentData(Context context,String key,String val)
	{
		SharedPreferences sp = context.getSharedPreferences(ExpandComponentDataFile, MODEL);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, val);
        edit.commit();
	}
	
	/**
	 * 获取分辨率信息
	 * @param context
	 * @return
	 */
	public static String getResolution(Context context)
	{
        // Returns "auto" while setResolutionData has never run.
        String Resolution = context.getSharedPreferences(ResolutionDataFile, MODEL).getString("Resolution", "auto");
		return Resolution;
	}

	/**
	 * 存储分辨率信息
	 */
	public static void setResolutionData(Context context,String key,String Resolution)
	{
		SharedPreferences sp = context.getSharedPreferences(ResolutionDataFile, MODEL);
        SharedPreferences.Editor edit = sp.edit();
        // Always stored under the fixed key "Resolution", the one getResolution reads.
        edit.putString("Resolution", Resolution);
        edit.commit();
	}
	
	/**
	 * 获取旋转信息
	 * @return
	 */
	public static int getOrientation()
	{
		return orientation;
		
	}
	
	public static Map<String,Boolean> getOrientationSettings(Context context)
	{
		
		// Only the first call reads disk; later calls return the same cached map even when another
		// context is passed.
		if(orientationMap==null)
		{

			SharedPreferences sp = context.getSharedPreferences(OrientationDataFile, MODEL);
			orientationMap = (Map<String, Boolean>) sp.getAll();
			
			// auto defaults to true and the other two to false, so with nothing stored orientation
			// stays at its start value of 4.
			orientationMap.put("auto", sp.getBoolean("auto", true));//默认自动
			orientationMap.put("landscape", sp.getBoolean("landscape",false));
			orientationMap.put("portrait", sp.getBoolean("portrait",false));

			//设置orientation值
			if(orientationMap.get("landscape")==true)
			{
				// Landscape wins when both flags are true; if neither is true, orientation keeps
				// its current value. Example: landscape=false, portrait=true gives 1.
				orientation = 0;
			}else if(orientationMap.get("portrait")==true)
			{
				orientation = 1;
			}

		}
		return orientationMap;
	}
	
	/**
	 * 存储旋转信息
	 */
	public static void setOrientationData(Context context,String key,boolean b)
	{
		SharedPreferences sp = context.getSharedPreferences(OrientationDataFile, MODEL);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, b);

        edit.commit();
        
        // orientationMap must be non-null, so getOrientationSettings has to run before the first
        // call; only the named key changes, so switching another mode off takes a separate call.
        orientationMap.put(key, b);
        // The code follows the key alone, not b: e.g. a call with the literal "portrait" and false
        // still sets orientation to 1.
        if(key=="auto")
        	orientation = 4;
        if(key=="landscape")
        	orientation = 0;
        if(key=="portrait")
        	orientation = 1;
	}
	
	/**
	 * 获取缩放信息
	 * @param context
	 * @return
	 */
	public static Map<String,Boolean> getZoomSettings(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(ZoomDataFile, MODEL);
        Map<String,Boolean> map = (Map<String, Boolean>) sp.getAll();
        
        // All four zoom flags default to false; nothing here keeps them mutually exclusive.
        map.put("autoscale", sp.getBoolean("autoscale",false));
        map.put("200%", sp.getBoolean("200%",false));
        map.put("100%", sp.getBoolean("100%",false));
        map.put("50%", sp.getBoolean("50%",false));
        
        return map;
	}
	
	/**
	 * 存储缩放信息
	 */
	public static void setZoomData(Context context,String key,boolean b)
	{
		SharedPreferences sp = context.getSharedPreferences(ZoomDataFile, MODEL);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, b);
        edit.commit();
	}


	/**
	 * 描述 ：设置工具条位置信息
	 * @param context
	 */
	public static void setToolbarSiteData(Context context,Point site)
	{
		SharedPreferences sp = context.getSharedPreferences(ToolBarSiteFile, MODEL);

        SharedPreferences.Editor edit = sp.edit();
        // x and y go into one commit, so both are saved together.
        edit.putInt("x", site.x);
        edit.putInt("y", site.y);
        edit.commit();
	}
	
	/**
	 * 描述 ：读取工具条的位置信息
	 * @param context
	 */
	public static void getToolbarSiteData(Context context,Point site)
	{
		SharedPreferences sp = context.getSharedPreferences(ToolBarSiteFile, MODEL);
        
        // Fills the caller's Point instead of returning one; with nothing stored it becomes (0,
        // 0).
        site.set(sp.getInt("x", 0), sp.getInt("y", 0));
	}

	/**
	 *
	 * @param context
	 * @param key
	 * @param val
	 */
	public static void setUpdateData(Context context,String key,String val)
	{
		SharedPreferences sp = context.getSharedPreferences(UpdateCfgFile, MODEL);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, val);
		edit.commit();
	}

	/**
	 *
	 * @param context
	 * @return
	 */
	public static Map<String,String> getUpdateData(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(UpdateCfgFile, MODEL);
		Map<String,String> map = (Map<String, String>) sp.getAll();

		// CheckUpdate is kept as a string and defaults to "10000"; the caller parses it.
		map.put("CheckUpdate", sp.getString("CheckUpdate", "10000"));

		return map;
	}
	
	/**
	 * 获取键盘设置: "ServerInput" defaults to false, "expand_keyboard" to true.
	 */
	public static Map<String,Boolean> getKeyboardPreferences(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(KeyboardDataFile, MODEL);
		Map<String,Boolean> map = (Map<String, Boolean>) sp.getAll();

		map.put("ServerInput", sp.getBoolean("ServerInput", false));
		map.put("expand_keyboard", sp.getBoolean("expand_keyboard", true));

		return map;
	}

	/**
	 * Values must be real booleans: getKeyboardPreferences reads them with getBoolean and has no
	 * catch, so a key written as a string would throw ClassCastException there.
	 */
	public static void setKeyboardPreferences(Context context,String key,boolean b)
	{
		SharedPreferences sp = context.getSharedPreferences(KeyboardDataFile, MODEL);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(key, b);
		edit.commit();
	}

	/**
	 * 获取扩展键设置: every key of ExpandKeyList, shown by default.
	 */
	public static Map<String,Boolean> getExpandKeyPreferences(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(ExpandKeyDataFile, MODEL);
		Map<String,Boolean> map = (Map<String, Boolean>) sp.getAll();

		// Keys missing from the file come back true, i.e. shown; stored keys not in ExpandKeyList
		// still pass through from getAll.
		for (String key : ExpandKeyList) {
			map.put(key, sp.getBoolean(key, true));
		}

		return map;
	}

	/**
	 * Keys outside ExpandKeyList are still saved and returned by getAll, but get no default in
	 * getExpandKeyPreferences.
	 */
	public static void setExpandKeyPreferences(Context context,String key,boolean b)
	{
		SharedPreferences sp = context.getSharedPreferences(ExpandKeyDataFile, MODEL);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(key, b);
		edit.commit();
	}

}
