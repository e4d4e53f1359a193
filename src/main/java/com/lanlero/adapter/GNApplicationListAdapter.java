/*
 * Binds a list of GNAppObj entries to list rows for GNApplicationListActivity. An entry whose
 * "pid" parameter is non-empty gets a row whose icon is a WebView drawing the icon URI as a CSS
 * background. Any other entry gets an ImageView with its bitmap plus a shortcut button. Clicks on
 * the name and on the shortcut go through one shared ItemClickListener. It recovers the row
 * position from the view id offset (APPLISTBASE or SHORTCUTLISTBASE) and the click kind from the
 * view tag, then calls the activity's OnListItemClick.
 */
package com.lanlero.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlero.Utils.GNAppObj;
import aldaza.rdp.util.LayoutHelper;
import com.lanlero.presentation.GNApplicationListActivity;

import aldaza.rdp.R;

import java.util.List;

public class GNApplicationListAdapter extends BaseAdapter 
{
	private List<GNAppObj> 				list;
	private GNApplicationListActivity	activity;
	private ItemClickListener 			clickListener;
	private LayoutHelper				adjust;
	/**
	 * Added to a row position to form the name view's id, and ItemClickListener subtracts it back;
	 * row 3 gets id 10003.
	 */
	public  static final int 			APPLISTBASE = 10000;
	/**
	 * Same scheme for the shortcut button: row 3 gets id 20003. Positions must stay below 10000
	 * for the two id ranges not to overlap.
	 */
	public  static final int 			SHORTCUTLISTBASE = 20000;

	/**
	 * Hands one URL to its WebView; the loadUrl call itself is posted so it runs on the view's UI
	 * thread.
	 */
	private class LoadUrlThread extends Thread
	{
		private WebView iconview;
		private String  iconurl;
		public LoadUrlThread(WebView view, String url)
		{
			super();
			this.iconview = view;
			this.iconurl = url;
		}
		public void run()
		{
			synchronized (this) {
				// WebView methods belong to the UI thread.
				iconview.post(new Runnable()
				{
					public void run()
					{
						iconview.loadUrl(iconurl);
					}
				});
			}
		}
	}
	
	/**
	 * Escapes quotes, parentheses, backslash, angle brackets and control or space characters as
	 * %XX, then HTML-encodes, so the URI cannot break out of the url(...) in the inline style. A
	 * space becomes "%20"; a null URI becomes the text "null". Every '%' is written once more as
	 * "%25", because loadData percent-decodes its data before the page is parsed.
	 */
	private static String encodeStyleUrl(String uri)
	{
		String value = String.valueOf(uri);
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '"' || c == '\'' || c == '(' || c == ')' || c == '\\' || c == '<' || c == '>' || c <= ' ')
			{
				// Writes the char code as two uppercase hex digits, so ')' becomes %29 and a tab
				// becomes %09.
				sb.append(String.format("%%%02X", (int) c));
			}
			else
			{
				sb.append(c);
			}
		}
		// Escaping runs before the %25 step, so a space ends as "%2520", which loadData turns back
		// into "%20" inside url(). HTML encoding comes last, so characters such as '&' are
		// entity-escaped in the attribute.
		return TextUtils.htmlEncode(sb.toString().replace("%", "%25"));
	}
	
	public GNApplicationListAdapter(GNApplicationListActivity activity, List<GNAppObj> list)
	{
		super();
		this.list = list;
		this.activity = activity;
		adjust = new LayoutHelper(activity);
		clickListener = new ItemClickListener();
	}
	
	@Override
	public int getCount() 
	{
		return list.size();
	}

	@Override
	public GNAppObj getItem(int arg0) 
	{
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) 
	{
		// The row id is simply the position.
		return arg0;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) 
	{
		// arg1 is never reused, so every call inflates a fresh row and repeats the WebView setup.
		View view;
		// A non-empty pid selects the layout with a WebView icon and no shortcut button.
		if (!list.get(arg0).getParam("pid").isEmpty())
		{
			//qmapp
			view = LayoutInflater.from(this.activity).inflate(R.layout.application_qm_list_view_adapter, null);
		}
		else //icon,appname,shortcut
		{
			view = LayoutInflater.from(this.activity).inflate(R.layout.application_list_view_adapter, null);
		}
	
		TextView openAPP = (TextView) view.findViewById(R.id.application_listView_textView);
		
		// The same test decides how the icon is shown, so it must match the layout chosen above:
		// the image view id is cast to WebView here and to ImageView below.
		if (!list.get(arg0).getParam("pid").isEmpty())
		{
			WebView iv = (WebView) view.findViewById(R.id.application_listView_image);
			iv.setBackgroundColor(Color.TRANSPARENT);
			WebSettings webSettings = iv.getSettings();
			webSettings.setJavaScriptEnabled(true);//支持js  
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
			webSettings.setAppCacheEnabled(true);
			webSettings.setLoadsImagesAutomatically(true);  
			iv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			iv.requestFocusFromTouch();
			iv.requestFocus();
			try
			{
				// The page only paints the icon URI as a vertically repeating, centred background;
				// GBK is passed as the encoding.
				iv.loadData("<html><body style=\"background-image:url(" + encodeStyleUrl(list.get(arg0).getIconUri()) + ");background-position:center; background-repeat:repeat-y\"></body></html>", "text/html","GBK");
				iv.refreshDrawableState();				
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// Every navigation is claimed by returning true, so the WebView does not follow it
			// itself. A LoadUrlThread loads the URL instead, but if the previous thread is still
			// alive the request is dropped.
			iv.setWebViewClient(new WebViewClient()
			{
				private LoadUrlThread				loadUrlThread = null;
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,String url) 
				{
					if (loadUrlThread == null || false == loadUrlThread.isAlive())
					{
						loadUrlThread = null;
						loadUrlThread = new LoadUrlThread(view, url);
						loadUrlThread.start();
					}
					return true;
				}
				
			    @Override
			    public void onPageFinished(WebView view, String url)  
			    {
			    	// Clearing the reference when a page finishes lets the next navigation start a
			    	// new thread.
			    	loadUrlThread = null;
			    }
			    @Override
			    public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) 
			    {
			    }

			    @Override
			    public void onUnhandledKeyEvent(WebView view, KeyEvent event)
			    {
			    	
			    }
			    
				@Override
				public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) 
				{
					// Returning true keeps the WebView from processing any key event.
					return true;
				}

				@Override
				public void onReceivedSslError(WebView view,android.webkit.SslErrorHandler handler, android.net.http.SslError error) 
				{
					handler.cancel();  //拒绝无效证书  
				};				
			});
		}
		else
		{
			ImageView iv = (ImageView) view.findViewById(R.id.application_listView_image);
			iv.setImageBitmap(list.get(arg0).getBitmap());
		}
		
		openAPP.setText(list.get(arg0).getAppName());
		// setId overwrites the layout id with the position-based one, so the view can no longer be
		// found by its layout id after this.
		openAPP.setId(arg0 + APPLISTBASE);
		// The tag keeps the kind of view, because the id now holds the position.
		openAPP.setTag(Integer.valueOf(R.id.application_listView_textView));
		openAPP.setOnClickListener(clickListener);
		// Only rows of the second layout have a shortcut button.
		if (list.get(arg0).getParam("pid").isEmpty())
		{
			ImageButton shortcut = (ImageButton) view.findViewById(R.id.application_listView_shortcut);
			shortcut.setId(arg0 + SHORTCUTLISTBASE);
			shortcut.setTag(Integer.valueOf(R.id.application_listView_shortcut));
			shortcut.setOnClickListener(clickListener);
		}
		
		return view;
	}
	
	class ItemClickListener implements View.OnClickListener 
	{
        @Override
        public void onClick(View v) 
        {        	
        	// Any tag other than the name view's id is treated as a shortcut click.
        	Integer type = (Integer)v.getTag();
        	
        	if (type.intValue() == R.id.application_listView_textView)
        	{
        		GNApplicationListAdapter.this.activity.OnListItemClick(v.getId() - APPLISTBASE, R.id.application_listView_textView);
        	}
        	else
        	{
        		GNApplicationListAdapter.this.activity.OnListItemClick(v.getId() - SHORTCUTLISTBASE, R.id.application_listView_shortcut) ;
        	}
        }
	}
}
