/*
 * Level selection screen with eight level slots, built from progress kept in the "PlayActivity"
 * preferences: the "level", "score" and "score_N" keys, plus purchase flags. rebuildInterface sets
 * the layout, labels each slot as new, scored, locked or for sale, and wires a shared selection
 * listener. If a "newlevel" value is waiting, onCreate plays a fade-to-white unlock sequence,
 * saves the new level and clears the key. The rank button fades in a mask, then starts
 * PlayActivity for the selected slot. Results from play or purchase rebuild the screen by calling
 * onCreate(null) again.
 */
package com.dalsalin.easychinese.cigame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalsalin.easychinese.cigame2_l1_tc_yn.R;

public class AlphabetSelectionActivity extends AdActivity {
	/**
	 * Index 0 to 7 into the per-slot id arrays; it is taken from the tag that rebuildInterface
	 * sets on each button.
	 */
	private int _selectedButton = 0;
	private static String LOGTAG = "ASA";
	/**
	 * Highest unlocked slot index, used to enable the rank button; rebuildInterface sets it to
	 * Config.LEVELS when the play-all purchase is present.
	 */
	private int _level = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before onStart so AdActivity adds its banner.
		setHasAd();
		rebuildInterface();
		SharedPreferences sp = getSharedPreferences("PlayActivity", Context.MODE_PRIVATE);		
    	final int newlevel = sp.getInt("newlevel", 0);
    	if(newlevel >0)
    	{	    		
    		Log.i(LOGTAG, "Advance to new level: "+newlevel);
    		_level = newlevel;
    		SharedPreferences.Editor ed = sp.edit();
    		// The key is removed in the same edit that stores the new level, so the unlock
    		// sequence plays only once.
    		ed.remove("newlevel");
    		// A value equal to Config.LEVELS (8) has no slot to unlock, so only the completion
    		// alert is shown.
    		if(newlevel==Config.LEVELS)
    		{
    			// Show last level unlocked alert.
    			ed.putInt("level", newlevel);
    			new AlertDialog.Builder(this)
		    	.setTitle(R.string.as_complete_title)
		    	.setMessage(R.string.as_complete_msg)    	
				.setPositiveButton(android.R.string.ok, null).show();
    		}    		
    		else
    		{
	    		// New level unlocked.
    			// 1 - fade screen to white
    			// 2 - unlock new level.
    			// 3 - fade out screen and scroll to new level.
    			
	    		// #1 - Fade screen to white over 1 second.
	    		final View v = findViewById(R.id.maskview);
	    		// The mask goes white, then fades in over 1 s after a 1.5 s delay; fillAfter keeps
	    		// it opaque until step 3 fades it out.
	    		v.setBackgroundColor(0xFFFFFFFF);
	    		v.setVisibility(View.VISIBLE);
	       	 	AlphaAnimation aa = new AlphaAnimation(0.0f,1.0f);
	       	 	aa.setFillAfter(true);
	       	 	aa.setDuration(1000);
	       	 	aa.setStartOffset(1500);
	       	 	aa.setAnimationListener(new AnimationListener() {						
					public void onAnimationStart(Animation animation) {}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationEnd(Animation animation) {
						// #2 - unlock a new level. 
		    			int[] buttons = new int[]{R.id.button2,R.id.button3,R.id.button4,R.id.button5,R.id.button6,R.id.button7,R.id.button8,R.id.button9};
		    			// Here newlevel is 1 to 7, so it indexes the arrays directly; for example
		    			// newlevel 3 picks button5 and buttonTextView5.
		    			View v2 = findViewById(buttons[newlevel]);
		    			v2.getBackground().setAlpha(255);
		    			v2.setEnabled(true);		    		
		    			int[] tvs = new int[]{R.id.buttonTextView2,R.id.buttonTextView3,R.id.buttonTextView4,R.id.buttonTextView5,R.id.buttonTextView6,R.id.buttonTextView7,R.id.buttonTextView8,R.id.buttonTextView9};
		    			TextView tv = (TextView)findViewById(tvs[newlevel]);
		    			tv.setText(R.string.as_new);
		    			tv.setTextColor(0xFFFFFF00);		    			
		    			// #3 - fade out the mask and scroll to the new level.
		    			AlphaAnimation aa = new AlphaAnimation(1.0f,0.0f);		       	 	
		       	 		aa.setDuration(1000);
		       	 		aa.setFillAfter(true);
		       	 		aa.setAnimationListener(
		       	 				new AnimationListener() {									
									public void onAnimationStart(Animation animation) {}
									public void onAnimationRepeat(Animation animation) {}
									public void onAnimationEnd(Animation animation) {										
										// The mask is returned to black, hidden and made
										// non-clickable so touches reach the level buttons again.
										v.setBackgroundColor(0xFF000000);
										v.setVisibility(View.GONE);
										v.setClickable(false);
										new AlertDialog.Builder(AlphabetSelectionActivity.this)
								    	.setTitle(R.string.as_unlock_title)
								    	.setMessage(R.string.as_unlock_msg).setPositiveButton(android.R.string.ok, null).show();
									}
								});
		       	 		v.startAnimation(aa);
		       	 		int[] frameLayouts = new int[]{R.id.frameLayout1, R.id.frameLayout2, R.id.frameLayout3, R.id.frameLayout4, 
		    	    			R.id.frameLayout5, R.id.frameLayout6, R.id.frameLayout7, R.id.frameLayout8};
		    			// The scroll is repeated here because the views have been laid out by now,
		    			// so getLeft gives a real position.
		    			v2 = findViewById(frameLayouts[newlevel]);
		    			Log.i(LOGTAG, "scroll to:"+v2.getLeft()+","+v2.getTop());		    			
		    			HorizontalScrollView hs = (HorizontalScrollView) findViewById(R.id.scrollView);
		    			hs.scrollTo(v2.getLeft(),v2.getTop());		    			
					}
				});
	       	 	Log.i(LOGTAG, "Before startAnimation");
	       	 	v.startAnimation(aa);
	    			int[] frameLayouts = new int[]{R.id.frameLayout1, R.id.frameLayout2, R.id.frameLayout3, R.id.frameLayout4, 
	    	    			R.id.frameLayout5, R.id.frameLayout6, R.id.frameLayout7, R.id.frameLayout8};
	    			// In onCreate the layout has not been measured yet, so getLeft can still be 0
	    			// here; the scroll in the animation end listener uses the laid-out position.
	    			View v2 = findViewById(frameLayouts[newlevel]);
	    			HorizontalScrollView hs = (HorizontalScrollView) findViewById(R.id.scrollView);
	    			hs.scrollTo(v2.getLeft(),v2.getTop());		    			
	    		ed.putInt("level", newlevel);
    		}
    		// The removal of "newlevel" and the new "level" value are written together by this
    		// single commit.
    		ed.commit();
    	}

    	findViewById(R.id.rankButton).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// A new player is created per click and frees itself in its completion listener.
				MediaPlayer mp = MediaPlayer.create(AlphabetSelectionActivity.this, R.raw.camera);
				mp.setOnCompletionListener(new OnCompletionListener() {					
					public void onCompletion(MediaPlayer mp) {
						// Release the media player.
						mp.release();
					}
				});
				mp.start();				
				AlphaAnimation aa = new AlphaAnimation(0.0f,1.0f);
	       	 	aa.setDuration(1000);
				aa.setFillAfter(true);
				aa.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation animation) {}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationEnd(Animation animation) {
						// PlayActivity starts only after the 1 s mask fade ends; request code 0 is
						// handled in onActivityResult.
						Intent i = new Intent(AlphabetSelectionActivity.this,PlayActivity.class);
						i.putExtra("level", _selectedButton);
						AlphabetSelectionActivity.this.startActivityForResult(i,0);
					}
				});			
				View v2 = findViewById(R.id.maskview);
				v2.setVisibility(View.VISIBLE);
				v2.startAnimation(aa);
			}});
		
		int[] levels = new int[]{R.id.frameLayout1, R.id.frameLayout2, R.id.frameLayout3, R.id.frameLayout4, 
    			R.id.frameLayout5, R.id.frameLayout6, R.id.frameLayout7, R.id.frameLayout8};
		// Hide the level slots beyond the configured number of levels.
		for(int c=Config.LEVELS;c<Const.LEVELS;c++)
			findViewById(levels[c]).setVisibility(View.GONE);
	}
	
	// General interface builder that can be called on startup and reset.
	void rebuildInterface()
	{
		// Replacing the whole content view is what lets onCreate(null) reset the screen without
		// leftover listeners or labels.
		setContentView(R.layout.alphabetselection);		

		findViewById(R.id.backButton).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				AlphabetSelectionActivity.this.finish();
			}});
	
		findViewById(R.id.button02).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
					new AlertDialog.Builder(AlphabetSelectionActivity.this).setTitle(R.string.reset_title)
					.setMessage(R.string.reset_msg)       		
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.reset_yes, new DialogInterface.OnClickListener() {
		
						public void onClick(DialogInterface dialog, int which) {
							// Only progress keys are removed; the purchase flags stay, so
							// purchases survive a reset.
							SharedPreferences.Editor e = getSharedPreferences("PlayActivity", Context.MODE_PRIVATE).edit();
							e.remove("completeFlag");
							e.remove("level");
							e.remove("score");
							for(int c=0;c<Config.LEVELS;c++)
								e.remove("score_"+c);
							e.remove("name");
							e.commit();
							((ViewGroup)findViewById(android.R.id.widget_frame)).removeAllViews();
							// Re-running onCreate rebuilds the screen from the cleared
							// preferences.
							AlphabetSelectionActivity.this.onCreate(null);
						}})
						.setNegativeButton(R.string.reset_no, null).show();
			}});
					
		final SharedPreferences sp = getSharedPreferences("PlayActivity", Context.MODE_PRIVATE);
		((TextView)findViewById(R.id.textView2)).setText(Integer.toString(sp.getInt("score", 0)));
		final boolean playAll;
		// As in AdActivity, any non-empty string under the package-prefixed key counts as
		// purchased.
		if(sp.getString(getPackageName()+".iap.playall", "").length()>0)
			playAll = true;
		else
			playAll = false;
		if(playAll)
		{			
			_level = Config.LEVELS;
		}
		else
		{
			_level = sp.getInt("level", 0);
		}
		
		final boolean xtralvl;
		if(sp.getString(getPackageName()+".iap.xtralvl", "").length()>0)
			xtralvl = true;
		else
			xtralvl = false;

		final int[] btns = new int[]{R.id.button2,R.id.button3,R.id.button4,R.id.button5,R.id.button6,R.id.button7,R.id.button8,R.id.button9};
		final int[] tvs = new int[]{R.id.buttonTextView2,R.id.buttonTextView3,R.id.buttonTextView4,R.id.buttonTextView5,R.id.buttonTextView6,R.id.buttonTextView7,R.id.buttonTextView8,R.id.buttonTextView9};
		final int[] fls = new int[]{R.id.frameLayout1, R.id.frameLayout2, R.id.frameLayout3, R.id.frameLayout4, 
				R.id.frameLayout5, R.id.frameLayout6, R.id.frameLayout7, R.id.frameLayout8};
		
    	// Shared by all eight buttons: it clears the old selection, reads the slot index from the
    	// tag, shows that slot's info text and marks the button selected. The rank button is
    	// enabled only if the slot is unlocked and either is one of the first four or extra levels
    	// are bought. For example, with _level 5, slot 4 stays disabled without the extra-levels
    	// purchase.
    	final OnClickListener ocl = new OnClickListener(){
		public void onClick(View v) {
			((ImageButton)findViewById(btns[_selectedButton])).setSelected(false);
			_selectedButton = (Integer)v.getTag();
			TextView tv = (TextView)findViewById(R.id.infoTextView);
			tv.setText(new int[]{R.string.info_1, R.string.info_2, R.string.info_3, R.string.info_4, R.string.info_5, R.string.info_6, R.string.info_7, R.string.info_8}[_selectedButton]);
			((ImageButton)v).setSelected(true);	
			Button b = (Button)findViewById(R.id.rankButton);			
			b.setEnabled(_selectedButton<=_level && (_selectedButton<4 || sp.getString(getPackageName()+".iap.xtralvl", "").length()>0));
		}};
		
		for(int c=0;c<btns.length;c++)
    	{
    		TextView tv = (TextView)findViewById(tvs[c]);
    		// A stored score of 0 is treated the same as never played, so the slot shows the "new"
    		// label.
    		int score = sp.getInt("score_"+c, 0);
    		if(score==0)
    		{
    			tv.setText(R.string.as_new);    			
    			tv.setTextColor(Color.rgb(255, 255, 0));    			
    		}
    		else
    		{
    			tv.setText(Integer.toString(score));    			
    			tv.setTextColor(Color.rgb(0, 128, 0));    			
    		}
    		ImageButton b = (ImageButton) findViewById(btns[c]);    			
    		b.setOnClickListener(ocl);
			// The checks are ordered so the purchase label wins over the locked label for slots 4
			// to 7.
			if (c > 3 && !xtralvl) {
				// Show option to purchase extra levels.
				tv.setText(R.string.as_buy);
				tv.setTextColor(0xFFFF0000);    			
			} else if (_level < c) {
				// Lock them out.
				tv.setText(R.string.as_locked);
				tv.setTextColor(0xFFFF0000);    			
			} else if (_level == c) {
				if (c > 0) {
					HorizontalScrollView hs = (HorizontalScrollView) findViewById(R.id.scrollView);
					// Scrolls so the slot before the current level sits at the left edge, taking
					// each slot as the button width plus a 20 px gap.
					hs.smoothScrollTo((b.getLayoutParams().width+20)*(c-1),0);
				}
			}

    		// The tag must be set before the initial click below, because onClick reads it.
    		b.setTag(c);
	    	// Each slot slides in from 480 px to the right over 0.5 s, staggered 200 ms apart;
	    	// slot 3, for example, starts after 600 ms.
	    	TranslateAnimation ta = new TranslateAnimation(480,0,0,0);
	    	ta.setDuration(500);
	    	ta.setStartOffset(c*200);
	    	findViewById(fls[c]).setAnimation(ta);
	    	ta.startNow();
    	}
	    	
    	// Select the first level.
		ocl.onClick(findViewById(R.id.button2));
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(LOGTAG, "onActivityResult: "+requestCode);
		// Code 0 comes from PlayActivity: on RESULT_OK the screen is rebuilt, and on any other
		// result this screen closes as well.
		if(requestCode==0)
		{
			if(resultCode==Activity.RESULT_OK)
			{
			// Rebuild since the level or score may have changed.
			((ViewGroup)findViewById(android.R.id.widget_frame)).removeAllViews();
			onCreate(null);
			}
			else
			{
				finish();
			}
		}
		else if(requestCode==1)
		{
			// Result from in-app purchase.
			((ViewGroup)findViewById(android.R.id.widget_frame)).removeAllViews();
			// After a purchase attempt the screen is rebuilt whatever the result, so any new flag
			// takes effect.
			onCreate(null);			
		}
	}
	/**
	 * Request code 1 routes the result to the purchase branch of onActivityResult.
	 */
	public void iapButtonClick(View v) {		
		startActivityForResult(new Intent(this, InAppPurchaseActivity.class),1);
	}
	public void rankingButtonClick(View v) {
		startActivity(new Intent(this, InternetRankingActivity.class));
	}
}
