/*
 * Shows a full-screen main menu with a dimmed background image. One shared listener plays a click
 * sound and then routes each button to its action: close, open a selection screen for a result,
 * open help, or view a web page. When a selection screen returns RESULT_OK, the menu closes as
 * well.
 */
package com.dalsalin.easychinese.cigame;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalsalin.easychinese.cigame2_l1_tc_yn.R;

public class MainMenuActivity extends AdActivity {
	private static String LOGTAG = "MMA";

	/**
	 * Each click creates its own MediaPlayer, and its completion listener releases it.
	 */
	private View.OnClickListener _ocl = new View.OnClickListener() {
		public void onClick(View v) {
			MediaPlayer mp = MediaPlayer.create(MainMenuActivity.this, R.raw.click);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mp.start();

			switch (v.getId())
			{
			case R.id.backButton:
				// The overridden finish below runs.
				finish();
				break;
			case R.id.button1:
				startActivityForResult(new Intent(MainMenuActivity.this, AlphabetSelectionActivity.class), 0);
				break;
			case R.id.button2:
				startActivity(new Intent(MainMenuActivity.this, HelpActivity.class));
				break;
			case R.id.button3:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-home.example")));
				break;
			case R.id.button4:
				startActivityForResult(new Intent(MainMenuActivity.this, LearningSelectionActivity.class), 0);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		setHasAd();
		// Window features must be requested before setContentView, so this order matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.mainmenu);

		ImageView imageView = (ImageView)findViewById(R.id.imageview);
		imageView.setBackgroundResource(R.drawable.background);
		// An alpha of 63 out of 255 leaves the background at about a quarter opacity.
		imageView.getBackground().setAlpha(63);

		findViewById(R.id.button1).setOnClickListener(_ocl);
		findViewById(R.id.button2).setOnClickListener(_ocl);
		findViewById(R.id.button3).setOnClickListener(_ocl);
		findViewById(R.id.button4).setOnClickListener(_ocl);
		findViewById(R.id.backButton).setOnClickListener(_ocl);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(LOGTAG, "onActivityResult: " + requestCode);

		// Only RESULT_OK from a child closes the menu. Any other result keeps it open.
		if (resultCode == RESULT_OK) finish();
	}

	@Override
	public void finish()
	{
		((ImageView)findViewById(R.id.imageview)).getBackground().setAlpha(255);
		getWindow().setWindowAnimations(0);
		super.finish();
	}
}
