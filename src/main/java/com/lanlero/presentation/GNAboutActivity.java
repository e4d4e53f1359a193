/*
 * Shows the about screen. It applies the saved orientation and gives the title bar a left button
 * that finishes the activity. It hides the contact row when the enabledemo string resource is
 * "false". A tap on the contact row starts a call intent built from the telphone string resource.
 */
package com.lanlero.presentation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import aldaza.rdp.util.AppPreferences;

import aldaza.rdp.R;

public class GNAboutActivity extends Activity implements View.OnClickListener
{

	private RelativeLayout 	mContack;
	private GNTitleBar 		mTitleBar;
	private ImageView		mLogo;
	private ViewGroup 		mExt;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		int orientation	= AppPreferences.getOrientation();
		
		// Any saved value other than 4 is applied; with 4 the activity keeps the default
		// orientation.
		if(4 != orientation)
        {
        	setRequestedOrientation(orientation);
        }
		
		// The orientation is requested before super.onCreate and before the layout is set.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_activity);
		
		mTitleBar 	= (GNTitleBar) findViewById(R.id.titleBar);
		mContack   	= (RelativeLayout) findViewById(R.id.about_contack_layout);
		
		//判断是否为正式版本
		if(getResources().getString(R.string.enabledemo).equals("false"))
		{
			// With the row gone it can no longer be tapped, so onClick's contact case is
			// unreachable.
			mContack.setVisibility(View.GONE);
		}
		
		mTitleBar.setRightButtonGone();
		mTitleBar.setTitleText(R.string.set_about);
		mTitleBar.setOnTitleClickListener(new 
				GNTitleBar.OnTitleClickListener(){
			@Override
			public void rightOnClick(View v) 
			{
				return ;
			}

			@Override
			public void leftOnClick(View v) 
			{
				GNAboutActivity.this.finish();
			}
			
		});
		mLogo       = (ImageView) findViewById(R.id.about_logo); 
		mExt        = (ViewGroup) findViewById(R.id.about_ext); 
		mContack.setOnClickListener(this);
	
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.about_contack_layout:
					{
						String sTelphone = getResources().getString(R.string.telphone);
						// The resource string is parsed as the Uri as-is. ACTION_CALL dials
						// immediately and needs the CALL_PHONE permission, or startActivity throws
						// SecurityException.
						Intent intent = new Intent("android.intent.action.CALL", Uri.parse(sTelphone));
						startActivity(intent);						
					}
					break;

			default:
				break;
			
		}		
	}
}
