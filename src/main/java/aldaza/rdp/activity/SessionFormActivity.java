/*
 * Runs one remote desktop session screen. onCreate reads preferences and intent extras, builds the
 * toolbar, mini keyboard, sliding menu, app list and expand-key row, and binds an Rdp connection
 * to the RdpView. It then starts the connection: a delayed GET_GNR_DATA message in shortcut mode,
 * or a ConnectThread otherwise. Session callbacks (onEvent, onProgress, onStatus, onMessage) do no
 * UI work themselves; they post Message objects to the SessionHandler in `handler`. sessionState
 * is the shared lifecycle flag: 1 allows logoff and -1 marks the session closed. onActivityResult
 * feeds scanned text into native input, sets the Bluetooth printer address and starts file sync
 * with a progress bar.
 */
package aldaza.rdp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.TextKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lanlero.Utils.GNAppUtil;

import aldaza.rdp.ExpandKeyIds;
import aldaza.rdp.KeyCodes;
import aldaza.rdp.R;
import aldaza.rdp.bluetooth.BluetoothPrinter;
import aldaza.rdp.util.AppPreferences;
import aldaza.rdp.util.LayoutHelper;
import aldaza.rdp.util.Logger;
import aldaza.rdp.util.Rdp;
import aldaza.rdp.util.SessionEventListener;
import aldaza.rdp.widget.DrawerEventListener;
import aldaza.rdp.widget.ProgressDialog2;
import aldaza.rdp.widget.RdpView;
import aldaza.rdp.widget.WrapSlidingDrawer;
import aldaza.rdp.widget.adjustLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Acts as the listener for both the session and the drawer. onCreate passes `this` to new
 * Rdp(this) and to layout.setEventListener(this), so those objects call back into the methods
 * below.
 */
public class SessionFormActivity  extends Activity implements SessionEventListener, DrawerEventListener {
	/**
	 * Created in onCreate before rdpView.attach; closeSession still checks it for null before
	 * disconnecting.
	 */
	public Rdp rdp;
	public RdpView rdpView;
	
	/**
	 * Refreshed from `metrics` in onCreate and onConfigurationChanged; used to size the sync
	 * dialog buttons and the RdpView touch slop.
	 */
	public int screenWidth;
	public int screenHeight;
	    
	public WrapSlidingDrawer menuDrawer;
	LinearLayout toolbar; 

	
	private int state = 0;
	Dialog dialog;
	AlertDialog alertDialog;
	/**
	 * Stays empty until BlueToothActivity returns an address to onActivityResult under
	 * REQUEST_ENABLE_BT.
	 */
	String btAddress = "";
	/**
	 * Holds data to print while a device is being chosen; onActivityResult prints it once an
	 * address arrives and then resets it to empty.
	 */
	String pendingPrint = "";
	BluetoothPrinter printer = null;
	AlertDialog.Builder dialogBuilder;

	adjustLayout layout = null;
	/**
	 * Null until the first showKeyboard call binds it. onKeyDown, onKeyUp and
	 * onConfigurationChanged test for null before using it.
	 */
	EditText inputEdit = null;
	String inputText = "";
	private InputMethodManager inputMethodManager;
	
	RelativeLayout keyboardBg;
	LinearLayout keyListBg;
	private LinearLayout keyList;
	LinearLayout appList;
	private ImageView keyboardLeft;
	ImageView menuHandler, toolbarScan, toolbarBluetooth, toolbarPrintlist, toolbarLock, toolbarSyncfile;
	private ImageView toolbarKeyboard, toolbarMax, toolbarClose, toolbarSwitch, toolbarPointer;
	LinearLayout miniKeyboard;
	private ImageView miniLeftmouse, miniRightmouse, miniLeftarrow, miniRightarrow, miniUparrow, miniDownarrow;
	
	/**
	 * Both menus are inflated once in onCreate. Only one is attached to menuContent at a time:
	 * singleMenu when width exceeds height, otherwise multiMenu.
	 */
	private View singleMenu, multiMenu; 
	private LinearLayout menuContent,
							menuKeyboard, menuShortcut, menuLock, 
							menuMax,  menuSwitch, menuPointer, 
							menuClose, menuApplist, menuLogoff, menuGesture;
	ImageView menuShortcutImage, menuLockImage, menuPointerImage, menuSwitchImage;
	TextView menuShortcutText, menuLockText, menuPointerText;
	/**
	 * onEvent dismisses progressDialog and sets it to null, so only the first event closes it.
	 */
	ProgressDialog2 progressDialog = null, loadingDialog;
	private LinearLayout singleKeyboard, singleShortcut, singleLock, 
					singleMax, singleSwitch, singlePointer, 
					singleClose, singleApplist, singleLogoff, singleGesture;
	ImageView singleShortcutImage, singleLockImage, singlePointerImage, singleSwitchImage;
	TextView singleShortcutText, singleLockText, singlePointerText;
	ProgressBar syncProgress;
	private ToolbarClickListener toolbarListener;
	private ToolbarLongClickListener toolbarLongListener;
	/**
	 * One DisplayMetrics instance, refilled by getMetrics whenever the configuration changes.
	 */
	public DisplayMetrics metrics;
	
    /**
     * Gives the sync folder under external storage, creating it and its parents if missing;
     * with create false, or when storage is unmounted or throws, the literal string "null" comes
     * back instead of a path.
     */
    private static String getSyncDirectory(boolean create)
    {
    	String path = "null";
    	if(create) {
	    	try {
		    	if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED ) ){
		    		path = Environment.getExternalStorageDirectory().getPath() + "/app-data/aldaza.rdp";	    		
		    		File dir = new File(path);
		    		if(!dir.exists()){
		    			dir.mkdirs();
		    		}
		    	} else {
		    		path = "null";
		    	}
	    	} catch(Exception e) {
	    		path = "null";
	    	}
    	}
    	return path;
    }


	/**
	 * Set once in onCreate as width "x" height in pixels, for example "1280x720"; it is not
	 * refreshed on rotation.
	 */
	String resolution;
	/**
	 * Build.MODEL after trimming, with each space turned into an underscore; "Some Model " becomes
	 * "Some_Model".
	 */
	String deviceModel;
	/**
	 * onCreate always starts it at SessionMode.ZoomModle.
	 */
	public SessionMode mode;
	public boolean menuOpen;
	GNAppUtil settings;
	
	// shortcut call mode
	String serverAddress;
	/**
	 * Set only in shortcut mode, from the "shortcutgnlink" extra.
	 */
	public String gnLink;
	public boolean shortcutMode, closing;
	boolean expandKeyboard;
	public boolean keyboardShow, autoKeyboard;
	public boolean showCursor = true;
	public boolean sessionOpen, clickScale;
	/**
	 * Default before onCreate replaces it with the parsed "scalerate" preference.
	 */
	public float scaleRate = 3.0f;
	
	// sync with server parameters
	SyncThread syncThread;
	/**
	 * Count returned by Rdp.nativeSyncFile, used as the progress bar maximum. A count of 1 is
	 * raised to 100.
	 */
	int syncCount;
	/**
	 * While false, showSyncFileDialog shows only an informational dialog instead of the file
	 * choice.
	 */
	boolean syncReady;
	String infoText;
	String detailText;
	
	// keeps the mini keyboard above the opened menu drawer
	void updateMiniKeyboardPosition() {
		int bottom = menuDrawer.isOpened() ? menuDrawer.getHeight() : 0;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		// With the drawer open and 120 px tall, the margin is 120 and the keyboard sits just above
		// the drawer; when the drawer is closed it is 0.
		lp.bottomMargin = bottom;
		miniKeyboard.setLayoutParams(lp);
	}

	/**
	 * When syncReady is false, only an informational message is shown. Otherwise a three-button
	 * dialog offers choosing existing files, taking a photo or cancelling, with each button bound
	 * to its own listener.
	 */
	void showSyncFileDialog() {
		int width = 240;
		if(!syncReady) {
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(R.string.app_name);
			dialogBuilder.setIcon(R.drawable.icon);
			dialogBuilder.setMessage(R.string.syncuninit);
			dialogBuilder.setNegativeButton(R.string.okbutton, null);
			dialogBuilder.show();
		} else {
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.session_select_file);
			Button existButton = (Button) dialog.findViewById(R.id.session_select_file_exist);
			Button photoButton = (Button) dialog.findViewById(R.id.session_select_file_paint);
			Button cancelButton = (Button) dialog.findViewById(R.id.session_select_file_cancle);
			existButton.setText(R.string.filemanager_filelist);
			photoButton.setText(R.string.filemanager_camera);
			cancelButton.setText(R.string.filemanager_cancle);
			// In landscape, buttons get a third of the width but no less than 240; 1920 gives 640,
			// while 600 gives 200 and is raised to 240. In portrait, half the width is used only
			// if it exceeds 240: 720 gives 360 and 400 stays at 240. A screen narrower than 240
			// gets its width minus 40, so 200 gives 160.
			if(screenWidth > screenHeight) {
				width = screenWidth / 3;
				if(width <= 240) width = 240;
			} else {
				int half = screenWidth / 2;
				if(half > 240) width = half;
				if(width > screenWidth) width = screenWidth - 40;
			}
			existButton.setWidth(width);
			photoButton.setWidth(width);
			cancelButton.setWidth(width);
			existButton.setOnClickListener(new SelectFileClickListener(this));
			photoButton.setOnClickListener(new TakePhotoClickListener(this));
			cancelButton.setOnClickListener(new SelectFileCancelListener(this));
			dialog.setTitle(R.string.choice);
			dialog.show();
		}
	}

	/**
	 * Runs only while keyboardShow is false, so repeated taps do nothing until
	 * onConfigurationChanged clears the flag. It focuses the hidden EditText and hides the mini
	 * keyboard and drawer. The expand-key bar is shown only when initExpandKeys found at least one
	 * checked key.
	 */
	void openKeyboard() {
		if(!keyboardShow) {
			keyboardShow = true;
			showKeyboard("");
			miniKeyboard.setVisibility(View.GONE);
			menuDrawer.setVisibility(View.GONE);
			if(expandKeyboard) keyboardBg.setVisibility(View.VISIBLE);
			Logger.log("SessionFormActivity", "time:" + System.currentTimeMillis() + "--show keyboard");
			// Asks for the keyboard once more 1.2 s later, through the session handler.
			handler.sendEmptyMessageDelayed(SessionHandler.SHOW_KEYBOARD_AGAIN, 1200);
			if(syncThread.isAlive()) syncThread.reset();
		}
	}

	/**
	 * Locking on the activity plus the -1 sentinel make teardown happen at most once. A second
	 * call, or a call racing the first, finds sessionState already -1 and returns without
	 * disconnecting or finishing again.
	 */
	void closeSession() {
		synchronized(this) {
			if(-1 != sessionState) {
				sessionState = -1;
				// Drops any pending CLOSE_AFTER_LOGOFF message so it cannot act on the session after
				// it is torn down.
				handler.removeMessages(SessionHandler.CLOSE_AFTER_LOGOFF);
				if(rdp != null) rdp.disconnect();
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}
	}

	/**
	 * The chosen device comes back through onActivityResult under REQUEST_ENABLE_BT, carrying the
	 * address extra.
	 */
	void selectBluetoothDevice() {
		Intent intent = new Intent();
		intent.setClass(this, BlueToothActivity.class);
		startActivityForResult(intent, REQUEST_ENABLE_BT);
	}
	
	/**
	 * Acts only on an open session (sessionState 1) with non-empty sessionInfo. The text is split
	 * at its last comma: "a,b,42" gives key "a,b" and id "42". sessionInfo must contain a comma,
	 * because with none lastIndexOf returns -1 and substring(0, -1) throws.
	 */
	final void logoff() {
		if(1 == sessionState && null!= rdp.sessionInfo && rdp.sessionInfo.length() > 0) {
			int p = rdp.sessionInfo.lastIndexOf(',');
			String key = rdp.sessionInfo.substring(0, p);
			String id = rdp.sessionInfo.substring(p+1);
			String request;
			// serverAddress is filled from the "address" extra in shortcut mode; otherwise the
			// address comes from the GNAppUtil settings.
			if(null != serverAddress)
				request = serverAddress + "/GNRemote.dll"
					+ "?GNFunction=LogoffSession"
					+ "&sessionkey=" + key
					+ "&id="+id;
			else
				request = settings.getAddress() + "/GNRemote.dll"
					+ "?GNFunction=LogoffSession"
					+ "&sessionkey=" + key
					+ "&id="+id;
			// The GET runs on the calling thread and its response is not read. A failure is only
			// logged, and CLOSE_AFTER_LOGOFF is still posted one second later either way.
			try {
				Logger.log("SessionFormActivity", "logoff SessionInfo:id=" + id);
				(new DefaultHttpClient()).execute(new HttpGet(request));
			} catch(Exception e) {
				Logger.log("SessionFormActivity", "Logoff session by http fail:"+e.toString());
			}
			handler.sendEmptyMessageDelayed(SessionHandler.CLOSE_AFTER_LOGOFF, 1000);			
		}
	}

	// bluetooth printer 
	private void showBluetoothMessage(int state) {
		// A state not matched below leaves the message empty, yet the dialog is still shown.
		String message = "";
		switch(state) {
		case BluetoothPrinter.DISCONNECTED:
			message = getResources().getString(R.string.bluetooth_disconnect);
			break;
		case BluetoothPrinter.SOCKET_FAIL:
			message = getResources().getString(R.string.bluetooth_connect_fail) + "(Socket)";
			break;
		case BluetoothPrinter.CONNECT_FAIL:
			message = getResources().getString(R.string.bluetooth_connect_fail) + "(Connect)";
			break;
		case BluetoothPrinter.STREAM_FAIL:
			message = getResources().getString(R.string.bluetooth_connect_fail) + "(OutputStream)";
			break;
		case 5:	// print failed
			message = getResources().getString(R.string.bluetooth_print_fail);
			break;
		case 6:	// print succeeded
			message = getResources().getString(R.string.bluetooth_print_success);
			break;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.information);
		builder.setIcon(R.drawable.icon);
		builder.setMessage(message);
		builder.setNegativeButton(R.string.okbutton, null);
		builder.show();
	}

	/**
	 * Reads the "expand_keyboard" preference. When it is on, expandKeyboard is recomputed so that
	 * it stays true only if at least one expand key is checked. For each checked name N,
	 * reflection reads the static int fields ExpandKeyIds.expand_N (the view id) and KeyCodes.N
	 * (passed to setText(int), so it is used as a string resource id). A key whose lookup throws
	 * is logged and left out, and the remaining keys are still added.
	 */
	private void initExpandKeys() {
		// create expend keyboards
    	String keyNames[] = AppPreferences.ExpandKeyList;
		expandKeyboard  = (Boolean)AppPreferences.getKeyboardPreferences(this).get("expand_keyboard");
		if(expandKeyboard) {
			ExpandKeyClickListener listener = new ExpandKeyClickListener(this);
			expandKeyboard = false;
			Map expandKeys = AppPreferences.getExpandKeyPreferences(this);
			for(String keyName : keyNames) {
				boolean checed = (Boolean)expandKeys.get(keyName);
				Log.i("SessionFormActivity", "name=" + keyName + ",checed=" + checed);
				if(checed) {
					expandKeyboard = true; 
					try {
						// maybe throw NoSuchFieldException
						int id = ExpandKeyIds.class.getField("expand_"+keyName).getInt(ExpandKeyIds.class);
						int keyCode = KeyCodes.class.getField(keyName).getInt(KeyCodes.class);
						TextView tv = new TextView(this);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(2, 1, 2, 1);
						lp.gravity = Gravity.CENTER;
						tv.setId(id);
						tv.setGravity(Gravity.CENTER);
						tv.setText(keyCode);
						tv.setTextSize(20);
						tv.setTextColor(Color.WHITE);
						// Names longer than ten characters get the wider button background.
						if(keyName.length() > 10)
							tv.setBackgroundResource(R.drawable.keyboardbuttonlen);
						else 
							tv.setBackgroundResource(R.drawable.keyboardbutton);
						tv.setPadding(3, 1, 3, 1);
						tv.setOnClickListener(listener);
						keyList.addView(tv, lp);					
					} catch(Exception e) {
						Logger.log("SessionFormActivity", "key list add " + keyName + " fial:"+e.toString());
					}
				}
			}
		}
	}
    
    /**
     * `printer` must be non-null here; this method dereferences it without a check.
     */
    final void printData(String data) {		
		// Any state but CONNECTED is shown through showBluetoothMessage, where 6 and 5 mean print
		// success and failure.
		int state = printer.getState();
		if(BluetoothPrinter.CONNECTED != state) {
			showBluetoothMessage(state);
			return;
		}
		
		boolean success = printer.print(data);
		showBluetoothMessage(success ? 6 : 5);    	
    }
    
    // exit

    public final void exit() {
		// Asks before leaving only when "exit_before" equals "true" ignoring case; otherwise it
		// logs off in the background without finishing the activity here.
		if(AppPreferences.getPreferences(this).get("exit_before").compareToIgnoreCase("true") == 0) {
			// Uses ExitOkListener and ExitCancelListener for the two buttons, so the actual exit
			// is decided in those listeners.
			dialogBuilder = new AlertDialog.Builder(SessionFormActivity.this);
			dialogBuilder.setTitle(R.string.app_name);
			dialogBuilder.setMessage(R.string.exitmsg);
			dialogBuilder.setIcon(R.drawable.icon);
			dialogBuilder.setNegativeButton(R.string.canclebutton, new ExitCancelListener(this));
			dialogBuilder.setPositiveButton(R.string.okbutton, new ExitOkListener(this));
			dialogBuilder.show();
		} else {
			ToolbarClickListener.logoffInBackground(this);
		}
    }

	// SessionEventListener
	@Override
    public final void onEvent(int code) {
		// Dismisses the connection progress dialog on the first event, then forwards the code
		// unchanged as the message's `what`.
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		handler.sendEmptyMessage(code);
    }
    
    
	@Override
	public final void onProgress(int progress, int direction) {
		Message msg;
		// PROGRESS_SYNC_STEP and every other value go to two message codes, UPDATE_PROGRESS and
		// UPDATE_PROGRESS + 1 (12001); 12002 is taken by UPDATE_MESSAGE, so the two ranges must
		// not overlap.
		if(Rdp.PROGRESS_SYNC_STEP == progress) {
			msg = handler.obtainMessage(SessionFormActivity.UPDATE_PROGRESS);
		} else
			msg = handler.obtainMessage(SessionFormActivity.UPDATE_PROGRESS + 1);
		// The direction value rides in arg1 for the handler to read.
		msg.arg1 = direction;
		handler.sendMessage(msg);
		
	}

    
	@Override
	public final void onStatus(int code, String status) {
		// The status code goes in arg1 and the text in obj, all under one message code.
		Message msg = handler.obtainMessage(SessionFormActivity.UPDATE_MESSAGE);
		msg.arg1 = code;
		msg.obj = status;
		handler.sendMessage(msg);
	}

	
	@Override
	public final void onMessage(String msg) {
		// The remote text goes to the handler as obj under REMOTE_MESSAGE.
		Message message = handler.obtainMessage(SessionFormActivity.REMOTE_MESSAGE);
		message.obj = msg;
		handler.sendMessage(message);
	}
	
	
	/**
	 * The first call binds the EditText, attaches key, focus, text-change and editor-action
	 * listeners, disables the fullscreen extract UI and looks up the input method service. Only
	 * that first call records `s` into inputText and the field. Later calls just make the field
	 * visible, focus it and force the soft keyboard up.
	 */
	public final void showKeyboard(String s) {
		if(null==inputEdit) {
			inputText = s;
			inputEdit = (EditText)findViewById(R.id.session_input);
			inputEdit.setVisibility(View.VISIBLE);
			inputEdit.setOnKeyListener(new EditKeyListener(this));
			inputEdit.setFocusable(true);
			inputEdit.setText(s);
			Window window = getWindow();
			inputEdit.setOnFocusChangeListener(new FocusChangeListener(this, window));
			inputEdit.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, false));
			inputEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			inputEdit.addTextChangedListener(new InputTextWatcher(this));
			inputEdit.setOnEditorActionListener(new EditorActionListener(this));
			inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);//获取当前窗口的输入法对象
		}
		inputEdit.setVisibility(View.VISIBLE);
		inputEdit.requestFocus();
		inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);//动态显示软键盘
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(49374 == requestCode) { // barcode scan result
			// parseActivityResult returns null when the data is not a scan result, and getContents
			// is null on a cancelled scan. Both cases send nothing.
			IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			if(null != result) {
				String s = result.getContents();
				if(null != s) {
					// The array is sized in code points, not chars. "a😀" has three chars but two
					// code points, so value holds two ints.
					int value[] = new int[s.codePointCount(0, s.length())];
					// One value per code point, so a surrogate pair is sent as one character.
					for(int i=0, j=0; j<value.length; i+=Character.charCount(value[j++])) value[j] = s.codePointAt(i);
					Rdp.nativeRdpTextInput(value, value.length, 1);
				}
			}
		} else if(REQUEST_ENABLE_BT==requestCode) {
    		if(Activity.RESULT_OK == resultCode) { // return read address
    			// The device address is read from the result extra and handed to the printer
    			// before any queued print is flushed.
    			btAddress = data.getStringExtra(BlueToothActivity.BLUETOOTH_ADDRESS_KEY);
    			printer.setAddress(btAddress);
    			if(pendingPrint.length() > 0) {
    				printData(pendingPrint);
    				pendingPrint = "";
    			}
    		}
		} else if(SYNC_SELECT_REQUEST == requestCode) {
			if(Activity.RESULT_OK == resultCode) {
				// The chosen paths arrive as a string list inside the "PATHBUNDLE" bundle extra
				// under "PATHARRAY".
				Bundle bundle = data.getBundleExtra("PATHBUNDLE");
				ArrayList<String> alist=bundle.getStringArrayList("PATHARRAY");
				syncCount = Rdp.nativeSyncFile(alist);
				// The progress bar is shown only when the native side accepted at least one file.
				// It is made non-clickable and restarted at zero.
				if(syncCount > 0) {
					syncProgress.setVisibility(View.VISIBLE);
					syncProgress.setClickable(false);
					if(1==syncCount) syncCount = 100;
					syncProgress.setMax(syncCount);
					syncProgress.setProgress(0);
				}
			}
		} else if(SYNC_TAKE_PHOTO==requestCode) {
			if (resultCode == RESULT_OK) {
				// The camera returns its picture as a Bitmap under the "data" extra, and no file
				// path is returned. The picture is written as a JPEG at quality 100 into the sync
				// folder.
				if (data.getExtras().get("data") != null) {
					String syncFolder = getSyncDirectory(true);
					try {
						Bitmap photo = (Bitmap) data.getExtras().get("data"); // 得到bitmap对象
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());//设置日期格式
						// The file name is the current local time in the yyyy-MM-dd-HH-mm-ss
						// pattern plus ".jpg", so two photos in the same second map to the same
						// name.
						String file = syncFolder + "/" + df.format(Calendar.getInstance().getTime()) + ".jpg";// 新建图片文件名
						Logger.log("SessionFormActivity", file);				
						File newFile = new File(file);
						if (!newFile.exists()) newFile.createNewFile();
						
						FileOutputStream fos = new FileOutputStream(newFile);
						 photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);//将图片压入到流中
						 fos.flush();
						 fos.close();
						 ArrayList<String> list = new ArrayList<String>();
						 list.add(file);
						syncCount = Rdp.nativeSyncFile(list);
						// A single photo always uses a progress maximum of 100 when the native
						// side accepts it.
						if(syncCount > 0) {
							syncCount = 100;
							syncProgress.setVisibility(View.VISIBLE);
							syncProgress.setClickable(false);
							syncProgress.setMax(syncCount);
							syncProgress.setProgress(0);
						}
						Logger.log("SessionFormActivity", "new photo to sync:" + file);
					} catch (Exception e) {
						e.printStackTrace();
						Logger.log("SessionFormActivity", "get photo:" + e.toString());
					}
				}
			}
		} else super.onActivityResult(requestCode, resultCode, data);
	}
		
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		Logger.log("SessionFormActivity", "onConfigurationChanged");

		// Requires onCreate to have finished, since metrics, menuContent, syncThread and keyListBg
		// are all used here.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// Removes whichever menu is attached and attaches the one matching the new orientation, so
		// only one menu is ever a child of menuContent.
		menuContent.removeAllViews();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		if(metrics.widthPixels > metrics.heightPixels) menuContent.addView(singleMenu, lp);
		else menuContent.addView(multiMenu, lp);
		
		// Clearing keyboardShow lets openKeyboard show the keyboard again after rotation, since
		// the EditText and soft input are hidden below.
		keyboardShow = false;
		syncThread.reset();
		ViewGroup.LayoutParams kblp = keyListBg.getLayoutParams();
		// The key bar spans the screen minus two arrow widths and 10 px. At 1280 px with 48 px
		// arrows it becomes 1280 - 96 - 10 = 1174.
		kblp.width = metrics.widthPixels - keyboardLeft.getWidth()*2- 10;
		keyListBg.setLayoutParams(kblp);
		keyboardBg.setVisibility(View.GONE);
		menuDrawer.setVisibility(View.VISIBLE);

		if(inputEdit != null) {
			inputEdit.setVisibility(View.GONE);
			inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
		}
		rdpView.computeTouchSlop(screenWidth, screenHeight);
	}

	
   @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why the window setup comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE ); //隐去标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //隐去状态栏
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.session_form_activity);
        
		Map preferencesMap = AppPreferences.getPreferences(this);
		// These flags are true only for the exact lowercase "true". A "scalerate" value that is
		// not a number makes parseFloat throw and stops onCreate.
		autoKeyboard = (((String)preferencesMap.get("auto_keyboard")).compareTo("true") == 0);
		clickScale = (((String)preferencesMap.get("clickscale")).compareTo("true") == 0);
		scaleRate = Float.parseFloat((String)preferencesMap.get("scalerate"));
		this.setRequestedOrientation(AppPreferences.getOrientation());
		
		// Set up shortcut mode
		Bundle b =  getIntent().getExtras();
		
		int index = 0;
		this.shortcutMode = false;
		String linkName = "";
		if(b.containsKey("shortcutgnlink")) {
			this.shortcutMode = true;
			gnLink = b.getString("shortcutgnlink");
			linkName = b.getString("linkname");
			serverAddress = b.getString("address");
			// A missing "Demo" flag defaults to true, which posts DEMO_LIMIT to fire after 125 s.
			if(b.getBoolean("Demo", true)) {
				handler.sendEmptyMessageDelayed(SessionHandler.DEMO_LIMIT, 125000);
			}
		} else {
			index = b.getInt("index");
		}
		

    	toolbarListener = new ToolbarClickListener(this);
    	
		layout = (adjustLayout) findViewById(R.id.session_frame_layout);
		layout.setEventListener(this);
		
        metrics = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
		rdpView = (RdpView)findViewById(R.id.session_RdpView);
		keyboardBg = (RelativeLayout) findViewById(R.id.session_keyboard_bg);
		keyboardLeft = (ImageView) findViewById(R.id.session_keyboardleft);
		keyListBg = (LinearLayout) findViewById(R.id.session_keylist_bg);
		keyList =  (LinearLayout) findViewById(R.id.session_form_keylist);
		appList = (LinearLayout) findViewById(R.id.session_applist);
        // The Rdp object must exist before attach, which binds the view to this activity and
        // connection.
        rdp = new Rdp(this);
        rdpView.attach(this, this.rdp);

        syncProgress = (ProgressBar)findViewById(R.id.session_sync_progress);
		toolbar = (LinearLayout) findViewById(R.id.session_toolbar);
		toolbarKeyboard = (ImageView)findViewById(R.id.toolbar_keyboard);
		toolbarMax = (ImageView)findViewById(R.id.toolbar_max);
		toolbarClose = (ImageView)findViewById(R.id.toolbar_close);
		toolbarScan = (ImageView)findViewById(R.id.toolbar_scan);
		toolbarBluetooth = (ImageView)findViewById(R.id.toolbar_bluetooth);
		toolbarPrintlist = (ImageView)findViewById(R.id.toolbar_printlist);
		toolbarLock = (ImageView)findViewById(R.id.toolbar_lock);
		toolbarSwitch = (ImageView)findViewById(R.id.toolbar_switch);
		toolbarPointer = (ImageView)findViewById(R.id.toolbar_pointer);
		toolbarSyncfile = (ImageView)findViewById(R.id.toolbar_syncfile);
		toolbarKeyboard.setOnClickListener(toolbarListener);
		toolbarMax.setOnClickListener(toolbarListener);
		toolbarClose.setOnClickListener(toolbarListener);
		toolbarScan.setOnClickListener(toolbarListener);
		toolbarBluetooth.setOnClickListener(toolbarListener);
		toolbarPrintlist.setOnClickListener(toolbarListener);
		toolbarLock.setOnClickListener(toolbarListener);
		toolbarSwitch.setOnClickListener(toolbarListener);
		toolbarPointer.setOnClickListener(toolbarListener);
		toolbarSyncfile.setOnClickListener(toolbarListener);

		// mini keyboard
		miniKeyboard = (LinearLayout) findViewById(R.id.mini_keyboard);
		miniLeftmouse = (ImageView)findViewById(R.id.mini_leftmouse);
		miniRightmouse = (ImageView)findViewById(R.id.mini_rightmouse);
		miniLeftarrow = (ImageView)findViewById(R.id.mini_leftarrow);
		miniRightarrow = (ImageView)findViewById(R.id.mini_rightarrow);
		miniUparrow = (ImageView)findViewById(R.id.mini_uparrow);
		miniDownarrow = (ImageView)findViewById(R.id.mini_downarrow);
		miniLeftmouse.setOnClickListener(toolbarListener);
		miniRightmouse.setOnClickListener(toolbarListener);
		miniLeftarrow.setOnClickListener(toolbarListener);
		miniRightarrow.setOnClickListener(toolbarListener);
		miniUparrow.setOnClickListener(toolbarListener);
		miniDownarrow.setOnClickListener(toolbarListener);

		menuDrawer = (WrapSlidingDrawer) findViewById(R.id.menu);
		menuHandler = (ImageView)findViewById(R.id.menuhandler);
		menuContent = (LinearLayout) findViewById(R.id.menucontent);
    	// The drawer open and close listeners receive the activity, so drawer state changes can
    	// update the layout.
    	menuDrawer.setOnDrawerOpenListener(new DrawerOpenListener(this));
		menuDrawer.setOnDrawerCloseListener(new DrawerCloseListener(this));
		singleMenu = LayoutInflater.from(this).inflate(R.layout.session_menu_single, null);
		multiMenu = LayoutInflater.from(this).inflate(R.layout.session_menu_multy, null);		
		menuKeyboard = (LinearLayout) multiMenu.findViewById(R.id.menu_keyboard);
		menuShortcut = (LinearLayout) multiMenu.findViewById(R.id.menu_shortcut);
		menuLock = (LinearLayout) multiMenu.findViewById(R.id.menu_lock);
		menuMax = (LinearLayout) multiMenu.findViewById(R.id.menu_max);
		menuSwitch = (LinearLayout) multiMenu.findViewById(R.id.menu_switch);
		menuPointer = (LinearLayout) multiMenu.findViewById(R.id.menu_pointer);
		menuClose = (LinearLayout) multiMenu.findViewById(R.id.menu_close);		
		menuApplist = (LinearLayout) multiMenu.findViewById(R.id.menu_applist);
		menuLogoff = (LinearLayout) multiMenu.findViewById(R.id.menu_logoff);
		menuGesture = (LinearLayout) multiMenu.findViewById(R.id.menu_gesture);
		menuShortcutImage = (ImageView) multiMenu.findViewById(R.id.menu_shortcut_image);
		menuLockImage = (ImageView) multiMenu.findViewById(R.id.menu_lock_image);
		menuPointerImage = (ImageView) multiMenu.findViewById(R.id.menu_pointer_image);
		menuShortcutText = (TextView) multiMenu.findViewById(R.id.menu_shortcut_text);
		menuLockText = (TextView) multiMenu.findViewById(R.id.menu_lock_text);
		menuPointerText = (TextView) multiMenu.findViewById(R.id.menu_pointer_text);
		menuSwitchImage = (ImageView) multiMenu.findViewById(R.id.menu_switch_image);
		singleKeyboard = (LinearLayout) singleMenu.findViewById(R.id.menu_keyboard);
		singleShortcut = (LinearLayout) singleMenu.findViewById(R.id.menu_shortcut);
		singleLock = (LinearLayout) singleMenu.findViewById(R.id.menu_lock);
		singleMax = (LinearLayout) singleMenu.findViewById(R.id.menu_max);
		singleSwitch = (LinearLayout) singleMenu.findViewById(R.id.menu_switch);
		singlePointer = (LinearLayout) singleMenu.findViewById(R.id.menu_pointer);
		singleClose = (LinearLayout) singleMenu.findViewById(R.id.menu_close);		
		singleApplist = (LinearLayout) singleMenu.findViewById(R.id.menu_applist);
		singleLogoff = (LinearLayout) singleMenu.findViewById(R.id.menu_logoff);
		singleGesture = (LinearLayout) singleMenu.findViewById(R.id.menu_gesture);
		singleShortcutImage = (ImageView) singleMenu.findViewById(R.id.menu_shortcut_image);
		singleLockImage = (ImageView) singleMenu.findViewById(R.id.menu_lock_image);
		singlePointerImage = (ImageView) singleMenu.findViewById(R.id.menu_pointer_image);
		singleShortcutText = (TextView) singleMenu.findViewById(R.id.menu_shortcut_text);
		singleLockText = (TextView) singleMenu.findViewById(R.id.menu_lock_text);
		singlePointerText = (TextView) singleMenu.findViewById(R.id.menu_pointer_text);
		singleSwitchImage = (ImageView) singleMenu.findViewById(R.id.menu_switch_image);
		
		menuKeyboard.setOnClickListener(toolbarListener);
		menuShortcut.setOnClickListener(toolbarListener);
		menuLock.setOnClickListener(toolbarListener);
		menuMax.setOnClickListener(toolbarListener);
		menuSwitch.setOnClickListener(toolbarListener);
		menuPointer.setOnClickListener(toolbarListener);
		menuClose.setOnClickListener(toolbarListener);
		menuApplist.setOnClickListener(toolbarListener);
		menuLogoff.setOnClickListener(toolbarListener);
		menuGesture.setOnClickListener(toolbarListener);
		singleKeyboard.setOnClickListener(toolbarListener);
		singleShortcut.setOnClickListener(toolbarListener);
		singleLock.setOnClickListener(toolbarListener);
		singleMax.setOnClickListener(toolbarListener);
		singleSwitch.setOnClickListener(toolbarListener);
		singlePointer.setOnClickListener(toolbarListener);
		singleClose.setOnClickListener(toolbarListener);
		singleApplist.setOnClickListener(toolbarListener);
		singleLogoff.setOnClickListener(toolbarListener);
		singleGesture.setOnClickListener(toolbarListener);
    	
    	toolbarLongListener = new ToolbarLongClickListener(this);
		// Only the two switch entries get the long-click listener; every other control shares the
		// single click listener.
		singleSwitch.setOnLongClickListener(toolbarLongListener);
		menuSwitch.setOnLongClickListener(toolbarLongListener);
    			
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		int progressWidth;
		// The sync bar takes half of the shorter side with a floor of 160 px. 1280x720 gives 360,
		// and a 300 px short side gives 150, raised to 160.
		if(metrics.widthPixels > metrics.heightPixels) {
			menuContent.addView(singleMenu, lp);
			progressWidth = screenHeight / 2;
		} else {
			menuContent.addView(multiMenu, lp); 	
			progressWidth = screenWidth / 2;
		}
		if(progressWidth <= 160) progressWidth = 160;	
		syncProgress.getLayoutParams().width = progressWidth;
				
		// app list UI
		settings = GNAppUtil.getInstance(this);
		int count = settings.getObjApps().size();
		int appNameTextSize;
		LayoutHelper helper = new LayoutHelper(this);
		// Screen levels below 2 get 20 sp names with 32 px icons; higher levels get 28 sp names
		// with 64 px icons.
		if(helper.getScreenLevel()<2) appNameTextSize = 20;
		else appNameTextSize = 28;
		
		int imageWidth = appNameTextSize==20?32:64;
		ViewGroup.LayoutParams imageLayoutParams = new ViewGroup.LayoutParams(imageWidth, imageWidth);
		// Row ids are consecutive from R.id.session_appitem0, so a row's app index is its id minus
		// that base. A 1 px gray separator follows every row but the last.
		for (int i = 0; i < count; i++) {
			// add app image and name
			LinearLayout ll = new LinearLayout(this);
			ll.setId(R.id.session_appitem0+i);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setPadding(10, 8, 10, 8);
			ImageView iv = new ImageView(this);
			iv.setImageBitmap(settings.getObjApp(i).getBitmap());
			ll.addView(iv, imageLayoutParams);
			TextView tv = new TextView(this);
			tv.setText(settings.getObjApp(i).getAppName());
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(appNameTextSize);
			tv.setPadding(10, 2, 2, 2);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			ll.addView(tv);
			appList.addView(ll);
			if(i < count-1) {
				tv = new TextView(this);
				tv.setBackgroundColor(Color.GRAY);
				ViewGroup.LayoutParams flp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
				tv.setPadding(0, 1, 0, 1);
				appList.addView(tv, flp);				
			}
			
			ll.setOnClickListener(new AppItemClickListener(this));
		}
		// Runs after keyList is bound, because the keys are added to it. The sync thread is
		// constructed here but not started in this method.
		initExpandKeys();
		syncThread = new SyncThread(this);
		
		//UI..., end
		resolution = Integer.toString(metrics.widthPixels) + "x"+Integer.toString(metrics.heightPixels);
		deviceModel = Build.MODEL;
		deviceModel = deviceModel.trim();		
		deviceModel = deviceModel.replace(' ', '_');
		
		mode = SessionMode.ZoomModle;				
		
        try {
        	System.loadLibrary("application");
        } catch(Exception e) {
        	Logger.log("SessionFormActivity", "load libapplication.so fail:" + e.getMessage());
        }

        // The prepared alert dialog's OK button carries an ALERT_DIALOG message, which the
        // framework sends to `handler` when the button is pressed.
        dialogBuilder = new AlertDialog.Builder(this);        
        alertDialog = dialogBuilder.create();
		Drawable icon = getResources().getDrawable(R.drawable.icon);
		alertDialog.setIcon(icon);
        alertDialog.setTitle(R.string.information);
        
        Message msg = handler.obtainMessage(ALERT_DIALOG);
        alertDialog.setButton(getResources().getText(R.string.okbutton), msg);
        progressDialog = new ProgressDialog2(this);
		// Shortcut mode greys out and disables both app list entries and asks the handler for
		// connection data after 20 ms. Otherwise the dialog shows the chosen app's icon and name,
		// and a ConnectThread is started at once.
		if(shortcutMode) {
			progressDialog.setTitle(linkName);
			menuApplist.setEnabled(false);
			singleApplist.setEnabled(false);	
			menuApplist.setBackgroundColor(Color.DKGRAY);
			singleApplist.setBackgroundColor(Color.DKGRAY);
		
			handler.sendEmptyMessageDelayed(GET_GNR_DATA, 20);
		} else {
			BitmapDrawable bmpDraw=new BitmapDrawable(settings.getObjApp(index).getBitmap());  
			progressDialog.setIcon(bmpDraw); 
			progressDialog.setTitle(settings.getObjApp(index).getAppName());
			menuApplist.setEnabled(true);
			singleApplist.setEnabled(true);
	    	(new ConnectThread(this)).start();
		}
    	// The dialog is configured here but shown 200 ms later through DISPLAY_PROGRESS_DIALOG.
    	// Its cancel button goes to CancelClickListener.
    	progressDialog.setIndeterminate(true);
    	progressDialog.setMessage(getResources().getString(R.string.get_gnr));
    	progressDialog.setCancelable(true);
    	DialogInterface.OnClickListener listener = new CancelClickListener(this);
    	progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), listener);
    	progressDialog.setCanceledOnTouchOutside(false);
   	
    	handler.sendEmptyMessageDelayed(DISPLAY_PROGRESS_DIALOG, 200);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		// Back closes one layer at a time in this order: app list, open drawer, expand-key bar.
		// Only when none of these is showing does it reach exit().
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			if(appList.getVisibility() == View.VISIBLE) {
				appList.setVisibility(View.GONE);
			} else if (menuDrawer.isOpened()){
				menuDrawer.animateClose();
			} else if(keyboardBg.getVisibility() == View.VISIBLE) {
				keyboardBg.setVisibility(View.GONE);
				menuDrawer.setVisibility(View.VISIBLE);
			} else {
				exit();
			}
		} else if(82 == keyCode) { // Menu
			ret = super.onKeyDown(keyCode, event);
		} else if(inputEdit != null) {
			inputEdit.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	
	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event) {
		boolean ret = true;
		
		if(82 == keyCode) { // Menu
			ret = super.onKeyDown(keyCode, event);
		} else if(inputEdit != null) inputEdit.onKeyUp(keyCode, event);
		
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Frees the RdpView's cached bitmap when the activity leaves the screen.
		rdpView.destroyDrawingCache();
		super.onStop();
	}

	/**
	 * Handler message codes and activity request codes are separate int spaces. UPDATE_PROGRESS
	 * also covers 12001, and the scan request code is handled separately from these request codes.
	 */
	final static int ALERT_DIALOG = 0;
	final static int UPDATE_PROGRESS = 12000;
	final static int UPDATE_MESSAGE = 12002;
    final static int GET_GNR_DATA = 11001;
    final static int REMOTE_MESSAGE = 10010;
    final static int DISPLAY_PROGRESS_DIALOG = 11006;
    final static int REQUEST_ENABLE_BT = 10011;
    final static int SYNC_SELECT_REQUEST = 10000;
    final static int SYNC_TAKE_PHOTO = 10012;
    
    /**
     * Set to 1 for an open session, which makes logoff possible; -1 marks it closed, after which
     * closeSession does nothing.
     */
    public int sessionState = 0;
    
	/**
	 * Built as an instance field, so it exists before onCreate posts delayed messages to it.
	 */
	Handler handler = new SessionHandler(this);
}
