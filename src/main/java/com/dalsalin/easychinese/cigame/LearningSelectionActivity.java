/*
 * Shows a paged grid of sixteen image buttons per page, five pages in all, filled from a
 * serialized list of question items read from the asset "data.imy". populate runs on every onStart
 * and on every page change, and it reads the whole file again each time. _page is the state shared
 * by populate, the two click handlers and the title. Tapping a button fades a white mask over the
 * window, then opens LearningContentActivity with that item's absolute index. onResume removes the
 * mask again.
 */
package com.dalsalin.easychinese.cigame;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalsalin.easychinese.cigame2_l1_tc_yn.R;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class LearningSelectionActivity extends AdActivity {

	private final static String LOGTAG = "CI-LSA";
	/**
	 * Zero-based page index; the enabled state of the nav buttons keeps it within 0..4.
	 */
	private int _page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.learningselection);
		setHasAd();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The grid is rebuilt here, so it is refreshed each time the activity becomes visible.
		populate();
	}

	private void populate()
	{
		try {
			// The prev button is disabled on page 0 and next on page 4, so navButtonClick cannot
			// move _page out of 0..4.
			findViewById(R.id.prevPageButton).setEnabled(_page > 0);
			findViewById(R.id.nextPageButton).setEnabled(_page < 4);

			AssetManager am = getAssets();
			// Read or class errors are caught below and only printed, which leaves the grid and
			// title unchanged.
			ObjectInputStream ois = new ObjectInputStream(am.open("data.imy"));
			ArrayList<Question2Item> questionsArray = (ArrayList<Question2Item>) ois.readObject();
			ois.close();
			Log.i(LOGTAG, "" + questionsArray.size() + " questions read from data file #" + getIntent().getIntExtra("l", 1));

			// 16 image buttons per page, laid out in frames with consecutive ids
			for (int i=_page * 16, j=0; i<(_page + 1) * 16; i++, j++)
			{
				// The list must hold at least (_page + 1) * 16 items; for example, page 4 reads
				// indices 64 to 79.
				Question2Item q = questionsArray.get(i);

				// This assumes ButtonLayout1 to ButtonLayout16 have consecutive resource ids, so j
				// = 3 resolves to the fourth frame.
				FrameLayout fl = (FrameLayout)findViewById(R.id.ButtonLayout1 + j);
				ImageButton ib = (ImageButton)fl.getChildAt(0);

				Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(q.image));

				BitmapDrawable bd = new BitmapDrawable(bmp);
				ib.setBackgroundDrawable(bd);
				// FILL stretches the bitmap over the whole button background.
				bd.setGravity(Gravity.FILL);

			}

			((TextView)findViewById(R.id.textView1)).setText(getString(R.string.ll2_title) + " (" + (_page + 1) + "/5)");

		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void buttonClick(View v)
	{
		final View parent = (View)v.getParent();
		// This uses the same consecutive-id rule in reverse to get the button's offset 0..15 on
		// the page.
		final int id = parent.getId() - R.id.ButtonLayout1;

		// white mask fades in before the content screen is opened; removed again in onResume
		View mask = new View(this);
		mask.setBackgroundColor(Color.WHITE);
		// With a fixed id, onResume can find this mask and remove it.
		mask.setId(91);
		((ViewGroup) getWindow().getDecorView()).addView(mask);
		mask.setVisibility(View.VISIBLE);

		AlphaAnimation aa = new AlphaAnimation(0f, 1f);
		aa.setDuration(1000);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Intent i = new Intent(LearningSelectionActivity.this, LearningContentActivity.class);
		        // This is the absolute item index; for example, page 2 and offset 5 give 37.
		        i.putExtra("n", _page * 16 + id);
		        startActivity(i);
		        Log.i(LOGTAG, "onAnimationEnd: id=" + (_page * 16 + id));
			}
		});
		// The mask stays fully white after the fade, until onResume removes it.
		aa.setFillAfter(true);
		mask.startAnimation(aa);
	}

	public void navButtonClick(View v)
	{
		// Any view other than prevPageButton moves one page forward.
		_page += (v.getId() == R.id.prevPageButton) ? -1 : 1;
		populate();
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.i(LOGTAG, "onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i(LOGTAG, "onResume");

		View mask = findViewById(91);
		// The mask is null when no button was tapped before this resume.
		if (mask != null) ((ViewGroup) getWindow().getDecorView()).removeView(mask);
	}
}
