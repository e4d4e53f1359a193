/*
 * Binds to ToyVpnService through IRemoteService and drives a VPN login from a domain name, keeping
 * one shared instance. LoginVPN starts a background thread that queries a lookup server, falling
 * back to a second one, and parses the reply into a group name. It then sets the user name to
 * Build.SERIAL and the password to an MD5 of a salted string, and arms a one-shot timer that posts
 * message 6. The handler answers that with startLoginService, which requests VPN consent or calls
 * onVPNPrepared. onVPNPrepared starts the service, calls play, and lets a handshake timer post
 * message 5 until login succeeds or the attempt gives up. A separate one-second timer posts
 * message 1 to poll the service and logs out when the bind state is -1.
 */
package com.lanlero.Utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import aldaza.com.IRemoteService;
import aldaza.com.ToyVpnService;

import java.security.MessageDigest;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class VPNUtil {

	// VPN connection and watcher timer.
	protected Timer m_timer = null;
	protected Timer m_timerHandleShake = null;
	protected Timer m_timerLogin = null;
	protected Handler m_uiHandler = null;
	/**
	 * Set by the handler's message 5 branch and read by the handshake timer thread to stop its
	 * polling.
	 */
	private boolean m_bTimerHandleCancel = false;
	private IRemoteService mService = null;
	private boolean isBinded = false;

	private Activity m_Activity;
	private String m_sGroupName;
	private String m_sUserName;
	private String m_sPassword;
	private boolean m_bLogined=false;
	/**
	 * Group that the last successful handshake recorded; LoginVPNThread compares against it to
	 * skip logging in to the same group twice.
	 */
	private String m_sLoginedGroupName;

	private static VPNUtil m_vpnutil = null;

	private static final String TAG = "VPNUtil";
	public static final String ACTION = "android.net.VpnService";

	private VPNUtil(Activity activity) {
		// bindService is asynchronous, so isBinded and mService stay false and null until
		// onServiceConnected runs; until then every branch of the handler sees an unbound service
		// and does nothing.
		m_Activity = activity;
		doBind(m_Activity.getApplicationContext());
		// The no-argument Handler attaches to the calling thread's Looper, so the first
		// getInstance call must come from a thread with a Looper, such as the UI thread.
		m_uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msgPlay) {
				switch (msgPlay.what) {
				case 1: // 轮询VPN状态
				{
					String vpnConState = "";
					int vpnHandleShake = 0;
					int nTunnelSta = 0;
					try {
						if (isBinded && mService != null) {
							vpnConState = mService.get();
							vpnHandleShake = mService.getHandleShake();
							nTunnelSta = mService.getBindState();
						}
					} catch (RemoteException e) {
						e.printStackTrace();
						// A remote failure skips the log line and the logout check for this tick.
						break;
					}

					Log.i("login_state", vpnConState + " " + vpnHandleShake
							+ " " + nTunnelSta);
					if (vpnConState.equals("6"))
						Toast.makeText(m_Activity.getApplicationContext(),
								"你的账号在其他地方登陆", Toast.LENGTH_SHORT).show();
					if (nTunnelSta == -1) {
						LogoutVPN();
					}
					break;
				}
				case 4: // VPN服务请求失败
				{
					Log.i(TAG, "service is failed!");
					LogoutVPN();
					break;
				}
				case 5: // 检查VPN握手状态
				{
					Log.i(TAG, "check");
					String vpnConState = "";
					int vpnHandleShake2 = 0;
					try {
						if (isBinded && mService != null) {
							vpnConState = mService.get();
							vpnHandleShake2 = mService.getHandleShake();
						}
					} catch (RemoteException e) {
						e.printStackTrace();
						break;
					}

					// If the service is unbound, the state stays "" and the handshake stays 0, so
					// no branch matches and the timer keeps polling.
					if (vpnHandleShake2 == -1) {
						Log.i(TAG, "check-1");
						m_bTimerHandleCancel = true;
						Toast.makeText(
								m_Activity.getApplicationContext(),
								"创建网络接口失败：请确定系统在4.0以上并重新登录",
								Toast.LENGTH_SHORT).show();
					} else if (vpnHandleShake2 == 2 && vpnConState.equals("2")) {
						m_bTimerHandleCancel = true;
						m_sLoginedGroupName=m_sGroupName;
						m_bLogined=true;
					} else if (vpnConState.equals("-1")) {
						m_bTimerHandleCancel = true;
					}
					break;
				}
				case 6:
				{
					startLoginService();
					// There is no break here, but this is the last case, so control simply leaves
					// the switch.
					m_timerLogin.cancel();
					m_timerLogin = null;
				}
				}
			}
		};
		// 开启定时器,根据状态更新
		if (m_timer == null) {
			// The timer runs as a daemon thread and first fires after 1 s, then once every second
			// for the life of the instance.
			m_timer = new Timer(true);
			TimerTask task = new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 1;
					m_uiHandler.sendMessage(message);
				}
			};
			m_timer.schedule(task, 1000, 1000);
		}

	}

	public void doBind(Context ctx) {
		if (!isBinded) {
			Log.i(TAG, "doBind");
			Intent intent = new Intent(ctx, ToyVpnService.class);
			intent.setAction("ToyVpnService");
			intent.setPackage(ctx.getPackageName());
			try {
				ctx.bindService(intent, conn, Context.BIND_AUTO_CREATE);
			} catch (SecurityException e) {
				Log.i("doBind", "exception:" + e.getMessage());
			}
		}

	}

	public void doUnbind(Context ctx) {
		if (isBinded) {
			ctx.unbindService(conn);
			mService = null;
			isBinded = false;
		}
	}

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
			mService = null;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			    mService = IRemoteService.Stub.asInterface(service);
			    isBinded = true;
		}
	};

	public static VPNUtil getInstance(Activity activity) {
		if (m_vpnutil == null) {
			// With no instance yet, a null activity yields null; once an instance exists, a
			// non-null activity replaces the stored one.
			if (activity == null) {
				return null;
			}
			m_vpnutil = new VPNUtil(activity);
		} else if (activity != null) {
			m_vpnutil.m_Activity = activity;
		}
		return m_vpnutil;

	}

	public static String string2MD5(String inStr) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			return "";
		}
		// Each char is cast to byte, which keeps only its low 8 bits.
		char[] charArray = inStr.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];
		byte[] md5Bytes = md5.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking turns a negative byte into 0..255: for example -1 becomes 255 and gives
			// "ff", while 10 is below 16, gets padded and gives "0a", so the result is always 32
			// lower-case hex characters.
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		String s = hexValue.toString();
		return s;
	}

	public String doHttpGet(String uriAPI) {
		String result = "";
		HttpGet httpRequst = new HttpGet(uriAPI);
		HttpResponse httpResponse = null;
		HttpClient client = new DefaultHttpClient();
		try {
			httpResponse = client.execute(httpRequst);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The body is decoded as GB2312. Any non-200 status or exception leaves the result
				// as "", which callers treat as failure.
				result = EntityUtils.toString(httpResponse.getEntity(), "GB2312");
			} else {
				httpRequst.abort();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each call builds its own client and shuts it down here, so no connections are reused
			// between calls.
			client.getConnectionManager().shutdown();
		}

		return result;
	}

	// VPN prepared
	public boolean onVPNPrepared() {
		Message msgVPNDone = new Message();
		// The message starts as 4, a logout. It becomes 5 only after play returns "2". When the
		// service already reports "2" and m_bLogined is set, play is skipped and this message 4 is
		// what gets sent.
		msgVPNDone.what = 4;
		
		Intent intent = new Intent(m_Activity.getApplicationContext(),
					ToyVpnService.class);
		intent.setAction("ToyVpnService");
		intent.setPackage(m_Activity.getPackageName());
		m_Activity.getApplicationContext().startService(intent);
		try {
			if (isBinded && mService != null) {
				if (!mService.get().equals("2") || !m_bLogined) 
					if (isBinded && mService != null) {
						Log.i(TAG, "play start 4");
						String sPlay = mService.play(m_sGroupName, m_sUserName,
								m_sPassword);
						if (!sPlay.equals("2")) {
							Toast.makeText(m_Activity.getApplicationContext(),
									"VPN登录失败", Toast.LENGTH_SHORT).show();
							return false;
						}
						
						msgVPNDone.what = 5;
						if (m_timerHandleShake == null) {
							m_bTimerHandleCancel = false;
							m_timerHandleShake = new Timer(true);
							TimerTask taskHandleShake = new TimerTask() {
								int iCount = 0;

								public void run() {
									Message messageHandleShake = new Message();
									// The check runs before the increment, so ticks with counts 0
									// through 10 post message 5. The twelfth tick, about 2.1 s
									// after start given the 1000 ms delay and 100 ms period, posts
									// 4 instead.
									if (iCount > 10) {
										m_timerHandleShake.cancel();
										m_timerHandleShake = null;
										messageHandleShake.what = 4;
										m_uiHandler.sendMessage(messageHandleShake);
										return;
									}
									if (!m_bTimerHandleCancel) {
										messageHandleShake.what = 5;
										m_uiHandler.sendMessage(messageHandleShake);
									} else {
										m_timerHandleShake.cancel();
										m_timerHandleShake = null;
									}
									iCount++;
								}
							};
							m_timerHandleShake.schedule(taskHandleShake, 1000,
									100);
						} else {
							// A handshake timer is already running, so one immediate check is
							// posted instead of starting a second one.
							m_uiHandler.sendMessage(msgVPNDone);
						}
					}
				if (msgVPNDone.what==4)
					m_uiHandler.sendMessage(msgVPNDone);
				return true;
			}
			return false;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}


    private void startLoginService() {
        // prepare returns null when consent is already granted; otherwise the returned intent
        // opens the system consent screen with request code 0.
        Intent intent = VpnService.prepare(m_Activity.getApplicationContext());
        if (intent != null) {
        	m_Activity.startActivityForResult(intent, 0);
        } else {
        	onVPNPrepared();
        }
    }
	
	
	public void LoginVPN(String sLoginDomain) {
		// Empty domains are ignored. The lookup runs on its own thread because doHttpGet blocks on
		// the network.
		if (sLoginDomain.isEmpty())
			return;
		new LoginVPNThread(sLoginDomain).start();
	}

	
	public void LogoutVPN() {
		if (isBinded && mService != null) {
			try {
				mService.stop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		m_bLogined = false;
		m_sLoginedGroupName="";
	}

	public boolean IsVpnLogined() {
		return m_bLogined;
	}

	
	private class LoginVPNThread extends Thread {
		private String m_sDomain;

		public LoginVPNThread(String sDomain) {
			m_sDomain = sDomain;
		}

		@Override
		public void run() {

			String sUrl = "http://ddns.primary-lookup.example:5353/client_getNatDomainList.php?DomainNames="
					+ m_sDomain + "&ptype=tkpro";
			String sResult = doHttpGet(sUrl);
			Log.v(TAG, sUrl + sResult);
			if (sResult.isEmpty()) {
				sUrl = "http://ddns.backup-lookup.example:5353/client_getNatDomainList.php?DomainNames="
						+ m_sDomain + "&ptype=tkpro";
				sResult = doHttpGet(sUrl);
			}
			
			// Example: "APIResult;a,b" is 13 characters and passes. Splitting on ";" gives field
			// "a,b", and splitting that on "," gives "b", so the group becomes "gn_ddns" followed
			// by "b".
			if ((!sResult.contains("APIResult;")) || (sResult.length() <= 10)) {
				LogoutVPN();
				return;
			}
			
			String[] sArr = sResult.split(";");
			if (sArr.length < 2 || sArr[1].isEmpty()) {
				LogoutVPN();
				return;
			}
			sArr = sArr[1].split(",");
			if (sArr.length < 2 || sArr[1].isEmpty()) {
				LogoutVPN();
				return;
			}

			String sTemp = "gn_ddns" + sArr[1];
			// Re-login to the group already logged in is a no-op; a different group logs out
			// first.
			if (m_bLogined)
				if (sTemp.equals(m_sLoginedGroupName)) 
					return;
				else
					LogoutVPN();
			m_sGroupName = sTemp;
			m_sUserName = Build.SERIAL;
			sTemp = "PASSWORD_SALT_PLACEHOLDER" + m_sUserName;
			m_sPassword = VPNUtil.string2MD5(sTemp);
			
			// If a login timer is still pending, no new one is armed, but the credential fields
			// above have already been overwritten, so the pending timer uses them.
			if (m_timerLogin == null) {
				m_timerLogin = new Timer(true);
					TimerTask taskCheck = new TimerTask() {
					public void run() {
						Message message = new Message();
						message.what = 6;
						m_uiHandler.sendMessage(message);
					}
				};
				m_timerLogin.schedule(taskCheck,300);
			}		
		
		}
	}
}
