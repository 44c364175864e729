/*
 * Base activity that adds a banner ad to the top of the window unless the extra-levels purchase is
 * recorded. A subclass calls setHasAd during onCreate, and onStart then builds the AdView once and
 * loads it. onDestroy releases the AdView, and backButtonClick closes the activity.
 */
package com.dalsalin.easychinese.cigame;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdActivity extends Activity {
	/**
	 * Created only once: onStart checks it for null, so later onStart calls do not add a second
	 * banner.
	 */
	private AdView _adView;	
	/**
	 * Stays false unless a subclass calls setHasAd before onStart runs.
	 */
	private boolean _hasAd = false;
	
	@Override
	protected void onStart() {
		super.onStart();
		getWindow().setWindowAnimations(0);		
		if(_hasAd)
		{
			// Used only as a null check; the banner itself is always added to the decor view.
			ViewGroup vg =(ViewGroup)findViewById(android.R.id.widget_frame);
			if(vg == null)
			{
				Log.i("CIGame2-AA","vg not found #1");
				vg = (ViewGroup) getWindow().getDecorView();
			}
			if(vg != null)
			{
				SharedPreferences sp = getSharedPreferences("PlayActivity",Context.MODE_PRIVATE);
				// The purchase is recorded as a non-empty string under a key prefixed with the
				// package name, so any non-empty value suppresses ads.
				if(sp.getString(getPackageName()+".iap.xtralvl", "").length()==0 && _adView==null)
				{
					// Only if they have not purchased should we display ads.
					runOnUiThread(new Runnable() {

						public void run() {
							// Create an ad.
							_adView = new AdView(AdActivity.this);
							// The ad unit is picked by a substring of the package name; if none of
							// the three substrings matches, loadAd runs without an ad unit set.
							if(getPackageName().contains("_tc_yn")) 
							{
								Log.i("CIGame2-AA", "VERSION=======================> tc_yn");
								_adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
							}
							if(getPackageName().contains("_tc_cn")) 
							{	
								Log.i("CIGame2-AA", "VERSION=======================> tc_cn");
								_adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
							}
							if(getPackageName().contains("_sc_cn")) 
							{	
								Log.i("CIGame2-AA", "VERSION=======================> sc_cn");
								_adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
							}
							_adView.setAdSize(AdSize.BANNER);
							((FrameLayout)getWindow().getDecorView()).addView(_adView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
							
							AdRequest adRequest = new AdRequest.Builder().build();
							_adView.loadAd(adRequest);		
						}
					});
				}
			}
		}				
	}
	

	@Override
	protected void onDestroy() {		
		// Destroy the AdView.
		if (_adView != null) {
			_adView.destroy();
		}
		super.onDestroy();
	}
	
	public void backButtonClick(View v)
	{
		finish();
	}

	/**
	 * Must be called before onStart, normally from the subclass's onCreate, or no banner is
	 * created.
	 */
	protected void setHasAd()
	{
		_hasAd = true;
	}
}
