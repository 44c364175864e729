/*
 * Walks the learning flow: page through the picture selection, open a picture's word screen, step
 * to the next word and play its voice. Host.setUp runs before each test, so MediaPlayer gets the
 * fixed media info that it sets.
 */
package com.dalsalin.easychinese.cigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalsalin.easychinese.cigame2_l1_tc_yn.R;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LearningTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	private static String text(LearningContentActivity content, int id) {
		return ((TextView) content.findViewById(id)).getText().toString();
	}

	@Test
	public void pictureOnPageTwoOpensItsWordThenNext() throws Exception {
		// On the first page the previous-page button is disabled, and one next-page click moves to
		// page 2 of 5.
		LearningSelectionActivity pages = Robolectric.setupActivity(LearningSelectionActivity.class);
		assertFalse(pages.findViewById(R.id.prevPageButton).isEnabled());
		pages.findViewById(R.id.nextPageButton).performClick();
		assertEquals(pages.getString(R.string.ll2_title) + " (2/5)", ((TextView) pages.findViewById(R.id.textView1)).getText().toString());
		((FrameLayout) pages.findViewById(R.id.ButtonLayout4)).getChildAt(0).performClick();
		// The click starts the word screen only after a delay, so the main looper is advanced 1100
		// ms before the started intent is read.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		Intent opened = shadowOf(pages).getNextStartedActivity();
		// With 80 words on 5 pages there are 16 per page, so page two starts at index 16; this
		// picture is expected at 19, which the word screen shows one-based as 20 / 80.
		assertEquals(19, opened.getIntExtra("n", -1));

		LearningContentActivity content = Host.start(opened);
		assertEquals("20 / 80", text(content, R.id.textView1));
		assertEquals("車站", text(content, R.id.button3));
		assertEquals("chēzhàn", text(content, R.id.textView2));
		// button2 steps forward one word, from 20 to 21 of 80.
		content.findViewById(R.id.button2).performClick();
		assertEquals("21 / 80", text(content, R.id.textView1));
		assertEquals("馬路", text(content, R.id.button3));
		content.findViewById(R.id.button3).performClick();
		// Tapping the word plays its voice; the player is read by reflection from the private
		// field _mp, and after 100 ms it should be in the STARTED state.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Field voice = LearningContentActivity.class.getDeclaredField("_mp");
		voice.setAccessible(true);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) voice.get(content)).getState());
	}
}
