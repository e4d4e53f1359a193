/*
 * Shows a splash screen. It first reads the orientation settings into AppPreferences and applies
 * them, then plays one start animation on the logo and the description. When the animation ends it
 * opens the home screen and finishes itself.
 */
package com.lanlero.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import aldaza.rdp.activity.HomeActivity;
import aldaza.rdp.util.AppPreferences;

import aldaza.rdp.R;

public class GNStartActivity extends Activity {
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{		
		// Reads the orientation settings using this context, ahead of the getOrientation call
		// below.
		AppPreferences.getOrientationSettings( this );
		int orientation = AppPreferences.getOrientation();
		// 4 means the orientation is left to the system
		if( 4 != orientation )
		{
			this.setRequestedOrientation( orientation );
		}
		
		super.onCreate( savedInstanceState );

		setContentView( R.layout.start_activity );
		Animation anim = AnimationUtils.loadAnimation( GNStartActivity.this, R.anim.start_anim );
		anim.setAnimationListener( new Animation.AnimationListener()
		{
			public void onAnimationStart( Animation animation )
			{
			}

			public void onAnimationRepeat( Animation animation )
			{		
			}

			public void onAnimationEnd( Animation animation )
			{
				Intent intent = new Intent( GNStartActivity.this, HomeActivity.class );
				startActivity( intent );
				// Finishing takes the splash out of the back stack, so Back from the home screen
				// does not return here.
				GNStartActivity.this.finish();
			}
		} );

		View viewDesc = findViewById( R.id.start_desc );
		View viewLogo = findViewById( R.id.start_logo );

		// Both views share one Animation object, whose end listener opens the home screen.
		viewDesc.setAnimation( anim );
		viewLogo.setAnimation( anim );
	}
}
