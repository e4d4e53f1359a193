/*
 * Keeps one binding to ToyVpnService and turns timer ticks into handler messages, so login,
 * handshake checks and logout all run on the handler's thread. LoginVPN stores the credentials and
 * arms a one-shot 300 ms timer. Its what=6 message calls startLoginService, and if play returns
 * "2" a 100 ms handshake timer posts what=5 checks until m_bTimerHandleCancel is set, or posts
 * what=4 to log out. A 1 s timer started in the constructor posts what=1 status reads for the life
 * of the process. Every service call is skipped until onServiceConnected has set mService and
 * isBinded.
 */
package aldaza.com;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton that binds to ToyVpnService and drives login, status polling and logout
 * through m_uiHandler. Created on first getInstance with a non-null activity; a later activity
 * replaces the stored one, so prompts open over a live screen.
 */
public class VPNUtil {
	 public static final String ACTION = "android.net.VpnService";
	private static final String TAG = "VPNUtil"; 
	protected Timer m_timer = null;
	protected Timer m_timerHandleShake = null;
	protected Timer m_timerLogin = null;
    protected Handler  m_uiHandler = null;
    /**
     * Set by the what=5 handler once the handshake ends; the handshake timer task reads it on its
     * next tick and cancels itself.
     */
    private boolean m_bTimerHandleCancel = false;
	private IRemoteService mService = null; 
	private boolean isBinded = false;
	/**
	 * Becomes true only when a what=5 check sees handshake 2 and state "2", and LogoutVPN clears
	 * it; startLoginService uses it to skip a second play call.
	 */
	private boolean m_bLogined = false;
	private Activity m_Activity;
	private static VPNUtil m_vpnutil = null;
	private String m_sGroupName;
	private String m_sUserName;
	private String m_sPassword;
	private String m_remoteIp;
	private VPNUtil(Activity activity){   
		m_Activity = activity;    
		// Binding is asynchronous, so mService stays null and the first status ticks read nothing
		// until onServiceConnected runs.
		doBind(m_Activity.getApplicationContext());
		// The no-argument Handler attaches to the constructing thread's looper, so getInstance
		// must first be called on a looper thread such as the UI thread.
		m_uiHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1:
					// If the service is unbound, state stays empty and iBindState stays 0, so
					// neither check below matches and the tick does nothing.
					String state = "";
					int iHanldeShake = 0;
					int iBindState = 0;
					try {
						if(isBinded && mService != null){
							state = mService.get();
							iHanldeShake = mService.getHandleShake();
							iBindState = mService.getBindState();
							m_remoteIp = mService.getIp();
						}
					} catch (RemoteException e) {
						e.printStackTrace();
						// A failed remote call drops only this tick; the poll runs again a second
						// later.
						break;
					}
					Log.i("login_state", state + " " + iHanldeShake + " " + iBindState);
					if(state.equals("6")){
						Toast.makeText(m_Activity.getApplicationContext(), "你的账号在其他地方登陆", Toast.LENGTH_SHORT).show(); 	 					   	 				   
					}
					// A bind state of -1 from the service forces a logout, which stops the session
					// and clears the login flag and IP.
					if(iBindState == -1)
					{	 					   	  
						LogoutVPN();
					}
					break;
				case 4:
				 Log.i(TAG, "service is failed!");	
				 LogoutVPN();
				 break;
				case 5:
					Log.i(TAG, "check");
					state = "";
					iHanldeShake = 0;
					try {
						if(isBinded && mService != null){
							state = mService.get();
							iHanldeShake = mService.getHandleShake();
						}
					} catch (RemoteException e) {
						e.printStackTrace();	
						break;
					}
					// Handshake -1 or state "-1" stops polling, and -1 also shows a toast.
					// Handshake 2 with state "2" ends polling and sets m_bLogined.
					if(iHanldeShake == -1){
						Log.i(TAG, "check-1");
						m_bTimerHandleCancel = true;
				    	Toast.makeText(m_Activity.getApplicationContext(), "创建网络接口失败：请确定系统在4.0以上并重新登录", Toast.LENGTH_SHORT).show(); 	         	
					}
					else if(iHanldeShake == 2 && state.equals("2")){
						m_bTimerHandleCancel = true;
						m_bLogined = true;
						break;
					}
					if(state.equals("-1")){
						m_bTimerHandleCancel = true;
					}
					break;
				case 6:
					startLoginService(m_sGroupName,m_sUserName,m_sPassword);
					// Clearing m_timerLogin lets the next LoginVPN arm a new timer; left non-null,
					// every later login would be ignored.
					m_timerLogin.cancel();
					m_timerLogin = null;
					break;
				default:
					break;
				}
			}
		};
		
		if(m_timer == null)
		{
			m_timer = new Timer(true);
			// First what=1 after 1 s, then every second; this daemon timer is never cancelled in
			// this class.
			m_timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					m_uiHandler.sendMessage(message);
				}
			}, 1000, 1000);
		}
	}
	

	public void doBind(Context cxt) {
	    if (!isBinded) {
			Log.i(TAG, "doBind");	

	        Intent service = new Intent(cxt,ToyVpnService.class);  
	        service.setAction("ToyVpnService");  
	                                                              
	        try {
	            cxt.bindService(service, conn, Context.BIND_AUTO_CREATE);  
	        }
	        catch (SecurityException e) {
	        	Log.i("doBind", "exception:" + e.getMessage());	
	        }  
	        
	    }
	}

	public void doUnbind(Context cxt) {
	    // The flags are cleared here because onServiceDisconnected is not called when the client
	    // itself unbinds.
	    if (isBinded) {
	        cxt.unbindService(conn);  
	        mService = null;  
	        isBinded = false;  
	    }
	}


	private ServiceConnection conn = new ServiceConnection() {  
	    public void onServiceDisconnected(ComponentName name) {  
	    	isBinded = false;  
	    	mService = null;  
	    }  

	    public void onServiceConnected(ComponentName name, IBinder service) {  
	    	mService = IRemoteService.Stub.asInterface(service);  
	    	isBinded = true;  
	    }  
	}; 
	
	public static VPNUtil getInstance(Activity activity){
		if(m_vpnutil == null)
		{
			if(activity == null)
				return null;
			else
				m_vpnutil = new VPNUtil(activity);
		}
		else if(activity != null)
			m_vpnutil.m_Activity = activity;
		return m_vpnutil;
	}
	
	private boolean startLoginService(String strGroup,String strUser,String strPassword){
		boolean bRetVal = false;
		Message message0 = new Message();
		message0.what = 4;
		// An empty credential skips everything and returns false. Null strings are not allowed,
		// since isEmpty is called on them.
		if(!strGroup.isEmpty() && !strUser.isEmpty() && !strPassword.isEmpty()
				){
			// prepare returns an Intent while user consent is still needed, and the consent screen
			// then opens over m_Activity. The code calls play either way, without waiting for the
			// result.
			Intent intent = VpnService.prepare(m_Activity.getApplicationContext());
			
			if (intent != null) {
				m_Activity.startActivityForResult(intent, 0);
			} else {
				Intent serviceIntent = new Intent(m_Activity.getApplicationContext(), ToyVpnService.class);
				m_Activity.getApplicationContext().startService(serviceIntent);
			}
			
			try {
				if(isBinded && mService != null){
					// Already logged in with state "2" means play is skipped and the method
					// returns true.
					if(!(mService.get().equals("2") && m_bLogined)){
						if(isBinded && mService != null){
							Log.i(TAG, "play start 4");
							if(mService.play(strGroup, strUser, strPassword).equals("2")){
								// Reused below when a handshake timer already exists: one
								// immediate what=5 check is sent instead of starting a second
								// timer.
								message0.what = 5;

								if(m_timerHandleShake == null){
									m_bTimerHandleCancel = false;
									m_timerHandleShake = new Timer(true);
									m_timerHandleShake.schedule(new TimerTask() {
										int iCount = 0;
										@Override
										public void run() {
											Message message = new Message();
											// After more than 10 ticks (about 1.1 s at 100 ms
											// after the 1 s delay) a what=4 message makes the
											// handler call LogoutVPN, and the task ends there.
											if(iCount > 10){
												m_timerHandleShake.cancel();
												m_timerHandleShake = null;
												message.what = 4;
												m_uiHandler.sendMessage(message);
												return;
											}
											if(m_bTimerHandleCancel)
											{
												m_timerHandleShake.cancel();
												m_timerHandleShake = null;
											}
											else
											{
												message.what = 5;
												m_uiHandler.sendMessage(message);
											}
											iCount+=1;
										}
									}, 1000, 100);
								}
								else
									m_uiHandler.sendMessage(message0);
							}
								
							else{	
								Toast.makeText(m_Activity.getApplicationContext(), "VPN登录失败", Toast.LENGTH_SHORT).show();
								return false;
							}
						}
					}
					bRetVal = true;
				}else
				{
					return false;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
		}
		return bRetVal;
	}
	
	/**
	 * The what=6 handler reads these fields 300 ms later. A call while that timer is pending
	 * overwrites them but schedules nothing new.
	 */
	public void LoginVPN(String sGroup,String sUser,String sPwd){
		if(!sGroup.isEmpty() && !sUser.isEmpty() && !sPwd.isEmpty()
				){ 
			m_sGroupName = sGroup;
			m_sUserName = sUser;
			m_sPassword = sPwd;
			
			if(m_timerLogin == null){
				m_timerLogin = new Timer(true);
				m_timerLogin.schedule(new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 6;
						m_uiHandler.sendMessage(message);
					}
				}, 300);
			}
				 
		}
	}
	
	public void LogoutVPN(){
		if(isBinded && mService != null){
    		try {
    			mService.stop();
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
        }
		// Local state is cleared even when the service is unbound or stop throws, so IsVpnLogined
		// reports false afterwards.
		m_bLogined = false;
		m_remoteIp = "";
	}
    
    public boolean IsVpnLogined(){
    	return m_bLogined;
    }
    
    /**
     * Returns the IP from the last bound status poll, an empty string after LogoutVPN, or null
     * before either has happened.
     */
    public String GetIP(){
    	return m_remoteIp;
    }
	
}
