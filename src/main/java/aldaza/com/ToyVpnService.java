/*
 * Runs a VPN service that a bound client drives through the binder stub: play logs in through the
 * socket object from MainActivity.GetInstance, polls until the login settles, then shows a
 * foreground notification and starts a worker thread on this service. The worker's run derives the
 * route address and prefix length from the assigned address and netmask, builds the tunnel with
 * VpnService.Builder, and forwards each packet read from it to WriteByStun while GetStopFlag stays
 * true. State is shared between binder calls and the worker through plain fields: m_strIP, the
 * handshake and bind codes, the error record and the socket object. stop clears the stop flag,
 * joins the worker and uninitialises the socket, so it must come after a successful play to have
 * anything to end.
 */
package aldaza.com;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Enumeration;

public class ToyVpnService extends VpnService implements Runnable {
	private static final String TAG = "ToyVpnService";
    /**
     * Set by play from MainActivity.GetInstance and cleared in onDestroy; a null value makes
     * getBindState report 0 and get report "-1".
     */
    private MainActivity mSocketInteface=null;
    /**
     * Chooses between the reflective foreground helpers and direct calls; it starts false and
     * nothing in this class assigns it.
     */
    private boolean mReflectFlg=false;
    /**
     * Exception text from the worker, appended as " [ text ] " per failure, handed out once by get
     * and then reset to empty.
     */
    private 	String m_errorRecord="";
	/**
	 * m_strIP is the address returned after login, m_strRouteIP the network address derived from
	 * it, and m_strNetMask the prefix length as a decimal string.
	 */
	protected String m_strIP="";
	protected String m_strRouteIP="";
	protected String m_strNetMask="";
    private boolean m_bConnect=true;
    /**
     * Handshake code read by clients: 0 when idle or stopped, 1 once the worker has started, 2
     * when the tunnel was established and -1 when establish gave no interface.
     */
    private int m_iHandleShake=0;
    /**
     * Bind code: 1 on bind or play, -1 after unbind, 0 after stop or when no socket object is
     * held.
     */
    private int m_iBindState=0;
    private NotificationManager m_NotificationManager=null;
    private Notification m_Notification=null;
    private Notification.Builder m_Builder=null;
    
    /**
     * Looked up in onCreate; a null entry means the method was not found.
     */
    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;
    /**
     * Argument arrays are reused on every reflective call, so each call overwrites the previous
     * values.
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
 
    private static final Class<?>[] mSetForegroundSignature = new Class[] {
        boolean.class};
    private static final Class<?>[] mStartForegroundSignature = new Class[] {
        int.class, Notification.class};
    private static final Class<?>[] mStopForegroundSignature = new Class[] {
        boolean.class};
    private static final int NOTIFICATION_ID = 1;
    /**
     * Points to this service and is used as the Runnable for the worker thread that play creates.
     */
    private ToyVpnService serviceHandle=null;
    private String get3GIpAddress(){
    	String hehe="";
		try {
		    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		        NetworkInterface intf = en.nextElement();
		        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
		            InetAddress inetAddress = enumIpAddr.nextElement();
		            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
		        		hehe+=inetAddress.getHostAddress().toString();
		        		hehe+=",";
		            }
		        }
		    }
		} catch (Exception e) {
		e.printStackTrace();
		}
    	return  hehe;
    }
    
    /**
     * WifiInfo stores the address with its first octet in the low byte, so 0x0100A8C0 prints as
     * 192.168.0.1.
     */
    private String getWIFIIpAddress(){
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
    	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    	int ipAddress = wifiInfo.getIpAddress();
    	String ip = String.format(
    	"%d.%d.%d.%d",
    	(ipAddress & 0xff), (ipAddress >> 8 & 0xff),
    	(ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff));
    	return ip;
    }
    
    /**
     * Binder that clients call across processes; its methods run on binder threads, not on the
     * worker thread.
     */
    private final IRemoteService.Stub mBinder = new IRemoteService.Stub() {
    	public String getIp() {
    		return m_strIP;
    	}

    	public void stopLogin() {
    		m_bConnect=false;
    	}

    	public int getHandleShake() {
    		return m_iHandleShake;
    	}

    	// Resets the stored code to 0 whenever no socket object is held, so a stale 1 is not
    	// reported.
    	public int getBindState() {
    		if(mSocketInteface==null)
    		{
    			m_iBindState=0;
    		}
    		return m_iBindState;
    	}

    	public void setBindState(int state) {
    		m_iBindState = state;
    	}
       
    	// Clearing the stop flag before the join lets the forwarding loop in runio end, so the
    	// join can return before the socket is uninitialised.
    	@Override
    	public void stop() throws RemoteException {
    		try {
    			Log.i(TAG,"service stop");
    			m_bConnect=false;
    			m_iHandleShake=0;
    			m_iBindState=0;
    			if(mSocketInteface!=null)
    			{
    				mSocketInteface.SetStopFlag(false);
    				if (mThread != null) {
    					mThread.join(); 
    				}
    				mSocketInteface.UnInitSocket();
    			}
    			ToyVpnService.this.stopForegroundCompat(NOTIFICATION_ID);
    			ToyVpnService.this.stopSelf();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}

    	// Returns pending error text first and clears it; otherwise the current IsSocketLogin
    	// state as a string, or "-1" when no socket object is held or the call throws.
    	@Override
    	public String get() throws RemoteException {
    		String hehe="-1";
    		if(!m_errorRecord.isEmpty()){
    			hehe=m_errorRecord;
    			m_errorRecord="";
    		}
    		else{
    			try {
    				if(mSocketInteface!=null){
    					int ret=mSocketInteface.IsSocketLogin();
    					hehe=Integer.toString(ret);						
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		return hehe;
    	}

		// Returns "2" on success, "state address" on a definite failure, the last polled state on
		// timeout or on cancellation through stopLogin, "-1" without a socket object and "-2" on
		// any exception.
		@Override
		public String play(String groupName, String userName, String passWord)
				throws RemoteException {
	    	Log.i("sdk", "enter Service-->play");
			m_bConnect=true;
			m_iBindState=1;
	   		// The device's Android ID is passed to InitSocket along with the credentials and the
	   		// local IPv4 list.
	   		String android_ID=Settings.Secure.getString(ToyVpnService.this.getContentResolver(),Settings.Secure.ANDROID_ID);
			int retCode=-1;
			try {
				mSocketInteface=MainActivity.GetInstance();
		    	Log.i("sdk", "Service-->play");
		    	Log.i("sdk", groupName);
		    	Log.i("sdk", userName);
				if (mSocketInteface != null) {
					String localiplist=get3GIpAddress();
					// Clears any output stream left from an earlier session before the new login
					// starts.
					mSocketInteface.setOutput(null);
					mSocketInteface.InitSocket(groupName, userName, passWord,localiplist,android_ID);
					Log.i(TAG,"Login start");
					// Polls at most 30 times; states 4 and 1 wait one second each, state 2 stops
					// polling, and any other state uninitialises the socket and returns the state
					// with GetResultAddr. A login still pending after the last poll has failed.
					for(int i=0;i<30;i++){
						if(!m_bConnect){
							return Integer.toString(retCode);
						}
						int state= mSocketInteface.IsSocketLogin();
						if(state==2){
							retCode=2;
							Log.i(TAG,"Login succeed");
							break;
						}else{
							if(state==4||state==1){
								retCode=state;
								Log.i(TAG,"Logining");
								Thread.sleep(1000);	
								
								continue;
							}

							Log.i(TAG,"Login failed");
							retCode=state;
							String retCode1=mSocketInteface.GetResultAddr();
							mSocketInteface.UnInitSocket();
							return Integer.toString(retCode)+" "+retCode1;	
						}
					}
					// Reached after 30 polls of state 4 or 1, about 30 seconds; the socket is
					// uninitialised and that last state is returned.
					if(retCode!=2){
						mSocketInteface.UnInitSocket();
						return Integer.toString(retCode);
					}
					
					// The address reported after login becomes the tunnel address used by
					// handshake and setSession.
					m_strIP=mSocketInteface.GetResultAddr();
					m_Builder.setContentText("Teamlink VPN "+m_strIP);
					// build is used from API 16 and getNotification from API 11; below 11
					// m_Notification keeps its earlier value.
					if (Build.VERSION.SDK_INT >= 16)
					{
						m_Notification = m_Builder.build();
		            }
					else if(Build.VERSION.SDK_INT >= 11)
					{
						m_Notification = m_Builder.getNotification();
					}
					ToyVpnService.this.startForegroundCompat(NOTIFICATION_ID,m_Notification);
					// The thread runs this service's synchronized run method; m_iHandleShake is
					// set to 1 before it starts.
					mThread = new Thread(serviceHandle, "ToyVpnThread");
					m_iHandleShake=1;
					mThread.start();
				}				
			} catch (Exception e) {
				e.printStackTrace();
				retCode=-2;
			}
	    	return Integer.toString(retCode);
		}
    };

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG,"service onbind");
		m_iBindState=1;
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i(TAG,"service onRebind");
	}

	@Override
	public void onTaskRemoved(Intent intent) {
		Log.i(TAG,"service onTaskRemoved");
	}

	/**
	 * Resolves the foreground methods by reflection and prepares a notification builder that opens
	 * MainActivity; play later fills in its text.
	 */
	@Override
	public void onCreate() {
		// Set before any client can call play, which needs it as the worker's Runnable.
		serviceHandle=this;
		super.onCreate();
		m_NotificationManager =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		try {
			mStartForeground = ToyVpnService.class.getMethod("startForeground", mStartForegroundSignature);
			mStopForeground = ToyVpnService.class.getMethod("stopForeground", mStopForegroundSignature);
			
		} catch (NoSuchMethodException e) {
			mStopForeground = mStartForeground = null;
		}
		try {
			mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
		} catch (NoSuchMethodException e) {
			// onCreate fails only when neither startForeground nor setForeground can be found.
			if (mStartForeground == null)
				throw new IllegalStateException(
						"OS doesn't have Service.startForeground OR Service.setForeground!");
		}
		
		m_Builder=new Notification.Builder(this);
		Intent notificationIntent=new Intent(this,MainActivity.class);
		PendingIntent contentIntent=PendingIntent.getActivity(this, 0, notificationIntent, 0); 
		m_Builder.setContentIntent(contentIntent); 
		m_Builder.setTicker("Foreground Service Start"); 
		m_Builder.setContentTitle("Foreground Service"); 
	}
	
    /**
     * Reflection errors are logged and swallowed, so a failed foreground change does not stop the
     * caller.
     */
    void invokeMethod(Method method, Object[] args){
        try {
        	method.invoke(this, args);
        } catch (InvocationTargetException e) {
        	Log.w("ApiDemos", "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
        	Log.w("ApiDemos", "Unable to invoke method", e);
        }
    }
    
    /**
     * With reflection enabled it prefers startForeground and falls back to setForeground(true)
     * plus a manual notify; otherwise it calls startForeground directly on API 5 and above.
     */
    void startForegroundCompat(int id, Notification notification){
        if (mReflectFlg) {
            if (mStartForeground != null) {
                mStartForegroundArgs[0] = Integer.valueOf(id);
                mStartForegroundArgs[1] = notification;
                invokeMethod(mStartForeground, mStartForegroundArgs);
                return;
            }

            // Fall back on the old API.
    		 mSetForegroundArgs[0] = Boolean.TRUE;
             invokeMethod(mSetForeground, mSetForegroundArgs);
             m_NotificationManager.notify(id, notification);
        }else{
        	if (Build.VERSION.SDK_INT>=5) {
            	startForeground(id, notification);
            } else {
        		 mSetForegroundArgs[0] = Boolean.TRUE;
                 invokeMethod(mSetForeground, mSetForegroundArgs);
                 m_NotificationManager.notify(id, notification);
            }
        }    	
    }

    /**
     * This is a wrapper around the new stopForeground method, using the older
     * APIs if it is not available.
     */
    void stopForegroundCompat(int id) {
        if (mReflectFlg) {
            if (mStopForeground != null) {
                mStopForegroundArgs[0] = Boolean.TRUE;
                invokeMethod(mStopForeground, mStopForegroundArgs);
                return;
            }

            // Fall back on the old API; cancel before changing the foreground state.
            m_NotificationManager.cancel(id);
            mSetForegroundArgs[0] = Boolean.FALSE;
            invokeMethod(mSetForeground, mSetForegroundArgs);
        }else{
        	if (Build.VERSION.SDK_INT>=5) {
        		stopForeground(true);
            } else {
            	// Fall back on the old API; cancel before changing the foreground state.
                m_NotificationManager.cancel(id);
                mSetForegroundArgs[0] = Boolean.FALSE;
                invokeMethod(mSetForeground, mSetForegroundArgs);
            }
        } 	
    }
	/**
	 * Interrupting the worker ends a sleep in runio, and uninitialising the socket follows so
	 * nothing keeps writing to it; the foreground notification is removed last.
	 */
	@Override
	public void onDestroy() {
		Log.i(TAG,"service onDestroy");
        if (mThread != null) {
            mThread.interrupt();
            mThread=null;
        }
  		if (mSocketInteface!=null)
   		{
  			mSocketInteface.UnInitSocket();
   		}
   		mSocketInteface=null;
        stopForegroundCompat(NOTIFICATION_ID);
	}
	
    private int convertIpToInt(String strIP) {
        int byte3, byte2, byte1, byte0;
        int intAddress = 0;
        try{
        	InetAddress addr = InetAddress.getByName(strIP);
        	byte[] byAddr = addr.getAddress();
        	byte3 = byAddr[3] & 0x000000FF;
        	byte3 = byte3 << 24;
        	byte2 = byAddr[2] & 0x000000FF;
        	byte2 = byte2 << 16;
        	byte1 = byAddr[1] & 0x000000FF;
        	byte1 = byte1 << 8;
        	byte0 = byAddr[0] & 0x000000FF;
        	intAddress = byte3 | byte2 | byte1 | byte0;
        }catch (Exception e){
        }
        return intAddress;
    }
 
    private String convertIpToString(int intIP){
        int byte3, byte2, byte1, byte0;
        String strIP="";
        try{
        	byte3 = intIP >> 24;
        	byte2 = intIP >> 16;
        	byte1 = intIP >> 8;
        	byte0 = intIP >> 0;
        	StringBuffer strBuffer=new StringBuffer();
        	strBuffer.append(String.valueOf(byte0&0xFF)+".");
        	strBuffer.append(String.valueOf(byte1&0xFF)+".");
        	strBuffer.append(String.valueOf(byte2&0xFF)+".");
        	strBuffer.append(byte3&0xFF);
        	strIP=strBuffer.toString();
        }catch (Exception e){
        }
        return strIP;
    }
    
    
	 // Counts the set bits of a dotted netmask to get its prefix length.
	 private String ConvertNetMask(String strMask)
	 {
		 int netmask=0;
		 String[] netmasks = strMask.replace('.', ';').split(";");
		 for (int i = 0; i < 4; i++){
			 int count=0;
			 String tempmask0 = netmasks[i];
	        Integer tempmask = Integer.parseInt(tempmask0);
			 if(tempmask==0)
				 count=0;
			 else{
				 while(true)
				 {
					 int id = tempmask&1;
					 if(1==id)
					 {
						 count++;
					 }
					 // Masking to eight bits keeps the shift within one octet, so each octet adds
					 // at most 8 set bits.
					 tempmask = tempmask>>1;
				     tempmask = tempmask&0xff;
					 if(tempmask==0)
						 break;
				 }
			 }

			 netmask+=count;
		 }
		 
		 return Integer.toString(netmask);
	 }

	
	/**
	 * Marks the service as unbound with -1; getBindState returns that until play, stop or a new
	 * bind changes it.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG,"service onUnbind");
    		m_iBindState=-1;
		return super.onUnbind(intent);
	}

    private Thread mThread;

    /**
     * The tunnel's file descriptor; it is closed and cleared when run ends, and configure replaces
     * it when the parameters change.
     */
    private ParcelFileDescriptor mInterface;
    private String mParameters;
    private PendingIntent mConfigureIntent;

    /**
     * Decodes a read-only view so the buffer's own position is left unchanged; malformed UTF-8
     * makes the decoder throw and an empty string is returned.
     */
    public static String getString(ByteBuffer buffer) {
	    String data = "";
        try {
            Charset charset = Charset.forName("UTF-8");
            CharsetDecoder decoder = charset.newDecoder();
            CharBuffer charBuffer = decoder.decode(buffer.asReadOnlyBuffer());
            data = charBuffer.toString();
        } catch (Exception ex) {
	        ex.printStackTrace();
        }

        return data;
    }

    /**
     * Synchronized on the service, so a second worker would wait for the first run to finish.
     */
    @Override
	public synchronized void run() {

    			   try {
    				   Log.i(TAG, "Starting");
    					String strNetMask= mSocketInteface.GetResultNetMask();
    					int uIP=convertIpToInt(m_strIP);
    					int uMask=convertIpToInt(strNetMask);
    					int uResultIP=uIP&uMask;
    					m_strRouteIP=convertIpToString(uResultIP);
    					m_strNetMask=ConvertNetMask(strNetMask);
	    			 runio();
                    Log.i(TAG, "Giving up");
			} catch (Exception e) {
					m_errorRecord+=" [ ";
    				m_errorRecord+=e.toString();
    				m_errorRecord+=" ] ";
                    Log.i(TAG, "Got " + e.toString());
			} finally {
			 try {
				// Closing and clearing mInterface, and forgetting mParameters, forces the next
				// configure to build a fresh interface.
				if(mInterface != null)
				    mInterface.close();
			} catch (Exception e) {
			}
			mInterface = null;

			mParameters = null;

            Log.i(TAG, "Exiting");
		}
    }

    /**
     * Returns true once the handshake completed and an interface exists, false when establish gave
     * none; run ignores the result.
     */
    private boolean runio() throws Exception{
		Log.i(TAG, "service run server");
    	 FileInputStream in=null;
         FileOutputStream out=null;
          boolean state=false;
		try{
		    handshake();
		    state=true;
		    if(mInterface != null){
		            in = new FileInputStream(mInterface.getFileDescriptor());
		             out = new FileOutputStream(mInterface.getFileDescriptor());
		             mSocketInteface.setOutput(out);
		            // Each read fills the backing array from offset 0, so one buffer of 32767
		            // bytes holds one packet at a time.
		            ByteBuffer packet = ByteBuffer.allocate(32767);
		            ByteBuffer outbuff = ByteBuffer.allocate(32767);

		            // Forward packets read from the tunnel until the stop flag is cleared.
		            while (mSocketInteface.GetStopFlag()) {
		                // A read of zero or less makes the loop sleep 10 ms before polling the
		                // stop flag again.
		                int length = in.read(packet.array());

			            if (length > 0) {
			            		((Buffer) packet).limit(length);
			            		Log.i("Sending paket", ""+length);		            		
		            			// Only the first length bytes of the array are handed to
		            			// WriteByStun; clearing afterwards restores the full capacity for
		            			// the next read.
		            			mSocketInteface.WriteByStun("",1,packet.array(), length);
			            			((Buffer) packet).clear();			       
			            } else {
			                Thread.sleep(10);
			            }
		            }

		    }else{
		    	state=false;
		    }
		}catch (InterruptedException e) {
		} catch (Exception e) {
			m_errorRecord+=" [ ";
			m_errorRecord+=e.toString();
			m_errorRecord+=" ] ";
            Log.i(TAG, "Got " + e.toString());
		}
		// An interrupt from onDestroy is swallowed silently, while other exceptions are appended
		// to m_errorRecord for get to return.
		return state;
    }


    private void handshake() throws Exception {
    	String strParam="m,1280";
    	strParam+=" ";
    	strParam+="a,";
    	strParam+=m_strIP;
    	strParam+=",";
    	strParam+=m_strNetMask;

    	strParam+=" ";
    	strParam+="r,";
    	strParam+=m_strRouteIP;
    	strParam+=",";
    	strParam+=m_strNetMask;

                      configure(strParam);
    }

    /**
     * Rebuilds the interface only when none is open or the parameter string differs from the last
     * one; any parse error in an entry is rethrown as IllegalArgumentException naming that entry.
     */
    private void configure(String parameters) throws Exception {
        if (mInterface == null || !parameters.equals(mParameters)) {
            Builder builder = new Builder();

            // Parameters are space separated, each as "type,value[,value]".
            for (String parameter : parameters.split(" ")) {
                // fields[0] is the type letter; an empty entry from a doubled space makes charAt
                // throw and is reported as a bad parameter.
                String[] fields = parameter.split(",");

                try {
                    switch (fields[0].charAt(0)) {
                        case 'm':
                            builder.setMtu(Short.parseShort(fields[1]));
                            break;
                        case 'a':
                            builder.addAddress(fields[1], Integer.parseInt(fields[2]));
                            break;
                        case 'r':
                            builder.addRoute(fields[1], Integer.parseInt(fields[2]));
                            break;
                        case 'd':
                            builder.addDnsServer(fields[1]);
                            break;
                        case 's':
                            builder.addSearchDomain(fields[1]);
                            break;
                        default:
            			// Unknown parameters are ignored.
            			break;
                    }

                } catch (Exception e) {
                    throw new IllegalArgumentException("Bad parameter: " + parameter);
                }
            }

            // Close the old interface since the paramaters have been changed.
            try {
            	if(mInterface != null)
               	 mInterface.close();
            } catch (Exception e) {
                // Ignore.
            }
            // Errors from establish are only logged; the outcome is read afterwards from whether
            // mInterface is null.
            try{
            // Create a new interface using the builder and save the parameters.
            	mInterface = builder.setSession(m_strIP)
            			.setConfigureIntent(mConfigureIntent)
            			.establish();

            }catch (IllegalArgumentException e) {
        		Log.i(TAG, "build exception:"+e.toString());
            } catch (IllegalStateException e) {
            	Log.i(TAG, "build exception:"+e.toString());
            } catch (SecurityException e) {
            	Log.i(TAG, "build exception:"+e.toString());
            }
            // establish returns null when the app has not been prepared for VPN use, which sets
            // the handshake code to -1.
            if(mInterface!=null)
            {
            	m_iHandleShake=2;
            }
            else
            {
            	m_iHandleShake=-1;
            }
            // Stored even when no interface was built; the null mInterface still forces a rebuild
            // on the next call.
            mParameters = parameters;
            Log.i(TAG, "New interface: " + parameters);
        } else {
            Log.i(TAG, "Using the previous interface");
        }
    }
}
