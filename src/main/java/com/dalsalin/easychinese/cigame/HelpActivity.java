/*
 * Shows the help layout with no title bar and ads turned on; the window feature is requested
 * before setContentView, as Android requires.
 */
package com.dalsalin.easychinese.cigame;

import android.os.Bundle;
import android.view.Window;

import com.dalsalin.easychinese.cigame2_l1_tc_yn.R;

public class HelpActivity extends AdActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasAd();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
	}
}
