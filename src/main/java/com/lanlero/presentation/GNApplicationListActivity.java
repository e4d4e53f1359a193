/*
 * Lists the applications held by the GNAppUtil singleton and acts on row clicks. onCreate reads
 * the title and conRef from the intent extras, may finish early, starts icon caching for lists
 * without a pid, and binds the adapter. A name click stores device parameters in the chosen app
 * and asks appUtil for fresh script content; on success it starts SessionFormActivity. A shortcut
 * click shows a progress dialog and runs two handler steps: delete the old shortcut, then after 2
 * s build a new one on a worker thread. shortcutindex carries the chosen row between those steps.
 */
package com.lanlero.presentation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import aldaza.rdp.activity.SessionFormActivity;
import aldaza.rdp.util.Rdp;
import com.lanlero.Utils.GNAppObj;
import com.lanlero.Utils.GNAppUtil;
import aldaza.rdp.util.AppPreferences;
import com.lanlero.adapter.GNApplicationListAdapter;

import aldaza.rdp.R;

public class GNApplicationListActivity extends Activity 
{
	private static final String TAG = GNApplicationListActivity.class.getSimpleName();
	
	private static final int	APP_PRE_CREATE_SHORTCUT	        = 10002;
	private static final int	APP_CREATE_SHORTCUT		        = 10003;
	private GNApplicationListAdapter 	adapter 	= null;
    private ListView 					listView  	= null;
    private GNTitleBar 					titleBar 	= null;
    private GNAppUtil					appUtil		= null;
    /**
     * Filled from the "conRef" extra and passed on to the session screen and to createShortCut.
     */
    private String						curRef     	= "";
	private ProgressDialog 				progressDialog	=null;	
	private int 						shortcutindex	=0;	
    
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        int orientation	= AppPreferences.getOrientation();
        
        if(4 != orientation)
        {
        	setRequestedOrientation(orientation);
        }
        
    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.application_list_activity);
        
        titleBar       = (GNTitleBar) findViewById(R.id.application_list_titleBar);
        listView       = (ListView)   findViewById(R.id.application_list_listView);
        
        //获取当前选中的tag
        Intent intent = getIntent();
        if(intent == null)	
        {
        	finish();
        	return;
        }
        
        Bundle bundle = intent.getExtras();
        
        String titleText = bundle.getString("itemName");
        
        curRef 		    = bundle.getString("conRef");
        
        titleBar.setLeftButtonText(R.string.logout);
        titleBar.setTitleText(titleText);
        titleBar.setRightButtonGone();
        
        appUtil = GNAppUtil.getInstance(this);
        
        // If the first app has an empty pid and appUtil has no address, icon fetching is stopped
        // and the screen closes before any adapter is made.
        if ( appUtil.getObjApps().size() > 0 && ((GNAppObj) appUtil.getObjApps().get(0)).getParam("pid").isEmpty() && appUtil.getAddress().isEmpty())
        {
        	appUtil.terminateGetIcons();
        	adapter = null;
        	finish();
        	return;
        }
        
        // Icons are cached only when the first entry has an empty pid; the handler's message 0
        // refreshes the rows.
        if (appUtil != null && appUtil.getObjApps().size() > 0 && ((GNAppObj) appUtil.getObjApps().get(0)).getParam("pid").isEmpty())
        {
        	//缓存图标
        	appUtil.getAllIcons(handler);
        }                
		
        if (null == adapter)
        {
        	// Built over the list returned by getObjApps, the same one appUtil.getObjApp indexes
        	// into.
        	adapter = new GNApplicationListAdapter(this,appUtil.getObjApps());	
        }        
        
		listView.setCacheColorHint(50);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,	int index, long id) 
			{
				// A click anywhere on the row is treated like a click on the name.
				OnListItemClick(index,R.id.application_listView_textView);
			}
		});
		
        
        titleBar.setOnTitleClickListener(new GNTitleBar.OnTitleClickListener() 
        {		
        	@Override
        	public void rightOnClick(View v) 
        	{
        		return ;
        	}
        	
        	@Override
        	public void leftOnClick(View v) 
        	{
        		// The left button is logout: icon fetching stops before the screen finishes.
        		appUtil.terminateGetIcons();
        		finish();
        	}
        });
    }
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case 0:  // 刷新UI
					{
		    			if (adapter != null)
		    			{
		    				adapter.notifyDataSetChanged();
		    			}	
		    	    }
					break;
					
				case APP_PRE_CREATE_SHORTCUT:  
				{
					// Strips the last extension: "A.b.c" becomes "A.b". A name with no dot, or
					// only a leading one, stays whole because nIndex must be above 0.
					String sAppName = appUtil.getObjApp(shortcutindex).getAppName();
        			
	            	int nIndex = sAppName.lastIndexOf('.');
	            	if( nIndex > 0 )
	            	{
	            		sAppName = sAppName.substring(0, nIndex);
	            	}
        			
        			appUtil.deleteShortCut(GNApplicationListActivity.this,sAppName);
	            	// Creation is scheduled 2000 ms after the delete request.
	            	sendEmptyMessageDelayed(APP_CREATE_SHORTCUT,2000);
	    		}
				break;
				case APP_CREATE_SHORTCUT:  
					{
						// The link and the icon come over the network, so not on the UI thread.
						new Thread()
						{
							public void run()
							{
								String sMobileID = Settings.Secure.getString(getContentResolver(),  Settings.Secure.ANDROID_ID); 
						
								// A link of 32 characters or fewer is fetched again. The first
								// longer link ends the loop after a single create attempt, whether
								// or not an icon was found.
								for (int i=0;i<3;i++)    // 循环尝试获取gnr链接, 总计尝试3次
				    			{
				    				String sGNRLink = Rdp.getGNLink(appUtil.getObjApp(shortcutindex).getGnrUri(),sMobileID);
		    				
				    				if( sGNRLink.length() <= 32 )
				    				{
				    					//重新获取链接
				    					continue;
				    				}
		    				
				    				// The cached bitmap is preferred; if there is none, the icon
				    				// is downloaded up to three times.
				    				Bitmap bitmap = appUtil.getObjApp(shortcutindex).getBitmap();
				    				if( bitmap == null )
				    				{
				    					for( int k = 0; k < 3; k++ )
						    			{
						    				//获取应用图标	
						    				bitmap = appUtil.getBitmapFromUrl(appUtil.getObjApp(shortcutindex).getIconUri());
						    				if(bitmap != null) 
						    					break;
						    			}	
				    				}
		    				
				    				if( bitmap != null )
				    				{
				    					String sAppName = appUtil.getObjApp(shortcutindex).getAppName();
			        			
				    	            	int nIndex = sAppName.lastIndexOf('.');
				    	            	if( nIndex > 0 )
				    	            	{
				    	            		sAppName = sAppName.substring(0, nIndex);
				    	            	}
		    	            	
				    	            	//明确了脚本和应用图标,则可建立快捷方式
				    	            	appUtil.createShortCut(GNApplicationListActivity.this,sAppName,bitmap,sGNRLink,curRef);
				    				}
				    				break;		    				
				    			}//end for
						
					            // Also reached when all three attempts fail, so the dialog closes
					            // whether or not a shortcut was made.
					            progressDialog.dismiss();					
							}
						}.start();
		    		}
					break;
			}//end switch
		}//end handleMessage
	};
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// A cancelled result from the session screen closes this list as well.
    	if(resultCode == RESULT_CANCELED)	finish();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    public void OnListItemClick(int index,int type) 
    {
      	Boolean bret = false;
 
      	if (type == R.id.application_listView_textView)
      	{
	      	//设置当前选中的
	      	appUtil.setCurrentAppIndex(index);
	      	
	      	String android_ID = Settings.Secure.getString(getContentResolver(),  Settings.Secure.ANDROID_ID); 
	      	// Spaces are removed from the model name, so "A B" becomes "AB".
	      	String android_Name = android.os.Build.MODEL.replace(" ", "");
	      	String android_Version = getResources().getString(R.string.CurrVersion);
	      	
				      
	      	appUtil.getObjApp(index).setParam("android_id", android_ID);
	      	appUtil.getObjApp(index).setParam("android_name", android_Name);
	      	appUtil.getObjApp(index).setParam("android_version", android_Version);
	      	
	      	//重新生成脚本
	      	bret = appUtil.requestGnrContent(index);
	      	
	      	if(bret)
	      	{
	      		Intent intent = new Intent();
			    Bundle bundle = new Bundle();
			    bundle.putInt("index", index);
			    bundle.putString("conRef", curRef);
			    intent.putExtras(bundle);
			    intent.setClass(this,  SessionFormActivity.class);
			    // Request code 0; the result comes back through onActivityResult.
			    startActivityForResult(intent, 0);
	      	}
      	}
        else
        {
        	appUtil.setCurrentAppIndex(index);
        	// Read later by the handler and by the worker thread, so it must be set before the
        	// message is sent.
        	shortcutindex = index;
        	        	 
       	 	// Created on the first shortcut click and reused for later ones.
       	 	if(progressDialog == null)
    		{
    			progressDialog = new ProgressDialog(this);
        		progressDialog.setCancelable(false);
        		progressDialog.setCanceledOnTouchOutside(false);
        		progressDialog.setIndeterminate(true);		
        		progressDialog.setMessage(getResources().getString(R.string.onprogress));
    		}
    		progressDialog.show();	
    		  		
    		handler.sendEmptyMessage(APP_PRE_CREATE_SHORTCUT);        	
        }
	}
}
