/*
 * Splash sequence that fades the first image out after 2 s, swaps in a second logo and fades it
 * in, then after 3 s fades out the whole frame and finishes with RESULT_OK. A single listener
 * drives the steps, using _phase to choose the next one. Any touch jumps straight to the final
 * fade, which the same listener then ends.
 */
package com.dalsalin.easychinese.cigame;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsalin.easychinese.cigame2_l1_tc_yn.R;

public class CompanySplashActivity extends Activity {

	/**
	 * 0 while the first image is showing, 1 once the second logo is in, and 2 during the final
	 * fade, after which the listener finishes the activity.
	 */
	private int _phase = 0;
	/**
	 * Kept in a field so that dispatchTouchEvent can reuse the same listener and reach the
	 * finishing step.
	 */
	private Animation.AnimationListener _al = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(0);
		setContentView(R.layout.companysplash);
		final ImageView iv = ((ImageView) findViewById(R.id.imageview01));
		TextView tv = ((TextView) findViewById(R.id.textview01));
		tv.setTextSize(16);
		tv.setTextColor(0xFF000000);

		// Get app name and version numbers to display.
		PackageManager packageManager = getPackageManager();
		String packageName = getPackageName();
		try {
			PackageInfo info = packageManager.getPackageInfo(packageName, 0);
			// Shows the last segment of the package name plus the version name; for example,
			// package "a.b.demo" with version "2.1" shows "demo 2.1".
			tv.setText(packageName.substring(packageName.lastIndexOf(".")+1)+" "+info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// Not expected, but if it happens display something.
			tv.setText(packageName+" ?.??");
		}			
		
		// Set the alpha to invisible.
		AlphaAnimation a = new AlphaAnimation(1.0f,0.0f);
		a.setDuration(500);
		a.setStartOffset(2000);
		a.setFillAfter(true);
		a.setAnimationListener(_al=new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {}
			
			public void onAnimationRepeat(Animation animation) {}
			
			public void onAnimationEnd(Animation animation) {
				switch(_phase)
				{
					case 0:
					{						
						// Set the new image.
						_phase++;
						iv.setImageResource(R.drawable.logo2);
						// Set the alpha to visible.
						AlphaAnimation a = new AlphaAnimation(0.0f,1.0f);
						a.setDuration(500);
						a.setFillAfter(true);
						a.setAnimationListener(this);
						iv.startAnimation(a);							
						break;
					}
					case 1:
					{						
						AlphaAnimation a = new AlphaAnimation(1.0f,0.0f);
						a.setDuration(500);
						a.setStartOffset(3000);
						a.setFillAfter(true);
						a.setAnimationListener(this);
						findViewById(android.R.id.widget_frame).startAnimation(a);							
						// After this the phase is 2, so the end of the frame fade reaches the
						// default branch and finishes.
						_phase++;						
						break;
					}					
					default:
						// Complete.
						setResult(Activity.RESULT_OK);
						finish();
				}				 				 
			}
		});				
		
		iv.startAnimation(a);		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the first touch starts the skip; once the phase is 2, later touches do nothing.
		if (_phase != 2) {
			// Complete this animation and proceed to the main menu.
			_phase = 2;
			Animation a = new AlphaAnimation(1.0f, 0.0f);
			a.setDuration(500);
			a.setFillAfter(true);
			a.setAnimationListener(_al);
			findViewById(android.R.id.widget_frame).startAnimation(a);
		}
		// Returning true consumes every touch, so no view on the splash ever receives one.
		return true;
	}	
}
