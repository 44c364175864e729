/*
 * Plays quiz rounds and checks scoring, stars, saved scores and unlocking, plus the serialized
 * question data in the assets. Answer buttons carry an Integer tag, 1 for the right choice and 0
 * for a wrong one, which answer() uses to pick. The times passed to idle() step the main looper
 * past the screen's delays.
 */
package com.dalsalin.easychinese.cigame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalsalin.easychinese.cigame2_l1_tc_yn.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	private static final int[] ANSWERS = { R.id.button1, R.id.button2, R.id.button3, R.id.button4 };

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Throws AssertionError when no button has the tag; a button with no tag makes the unboxing
	 * throw NullPointerException.
	 */
	static View answer(PlayActivity play, int right) {
		for (int id : ANSWERS) {
			View b = play.findViewById(id);
			if ((Integer) b.getTag() == right) {
				return b;
			}
		}
		throw new AssertionError("no answer tagged " + right);
	}

	/**
	 * Parses the score label, and negative scores such as -250 parse too.
	 */
	static int score(PlayActivity play) {
		return Integer.parseInt(((TextView) play.findViewById(R.id.textView2)).getText().toString());
	}

	@Test
	public void wholeLevelZeroRoundUnlocksTheNextLevel() throws Exception {
		AlphabetSelectionActivity selection = Robolectric.buildActivity(AlphabetSelectionActivity.class).setup().get();
		selection.findViewById(R.id.rankButton).performClick();
		// rankButton starts play after a delay, hence the 1100 ms before reading the intent; with
		// nothing stored, level 0 is chosen.
		idle(1100);
		Intent started = shadowOf(selection).getNextStartedActivity();
		assertEquals(0, started.getIntExtra("level", -1));
		PlayActivity play = Host.start(started);
		// 4100 ms lets the start delay pass before the first question is answered.
		idle(4100);
		for (int question = 1; question <= 20; question++) {
			assertTrue(answer(play, 1).isEnabled());
			answer(play, 1).performClick();
			// Each right answer adds 500, so 20 answers give 10000, and that score shows all five
			// stars.
			assertEquals(question * 500, score(play));
			// 1600 ms covers the pause before the next question appears.
			idle(1600);
		}
		for (int star = 0; star < 5; star++) {
			assertEquals(View.VISIBLE, play.findViewById(R.id.starStart1 + star).getVisibility());
		}
		SharedPreferences sp = play.getSharedPreferences("PlayActivity", 0);
		assertEquals(10000, sp.getInt("score_0", 0));
		assertEquals(10000, sp.getInt("score", 0));
		// newlevel records the level just earned; level itself is checked at 1 only once the
		// result has gone back to the selection screen.
		assertEquals(1, sp.getInt("newlevel", 0));
		AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(play.getString(R.string.play_complete_updated, 10000), shadowOf(end).getMessage().toString());
		end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertTrue(play.isFinishing());

		// Hands the play result back to the selection screen; 3600 ms lets its unlock handling
		// run, which shows the unlock dialog and slot 1 as new.
		Host.finish(selection, play);
		idle(3600);
		assertEquals(selection.getString(R.string.as_new), ((TextView) selection.findViewById(R.id.buttonTextView3)).getText().toString());
		assertEquals("10000", ((TextView) selection.findViewById(R.id.buttonTextView2)).getText().toString());
		assertEquals(selection.getString(R.string.as_unlock_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(1, sp.getInt("level", 0));
		selection.findViewById(R.id.button3).performClick();
		assertTrue(selection.findViewById(R.id.rankButton).isEnabled());
	}

	@Test
	public void dataItemsSurviveWritingAndReadingBack() throws Exception {
		List<Question2Item> items;
		// data.imy holds a Java-serialized list of Question2Item; a write and read back must keep
		// all 80 items, checked on item 19 for name, phonetics, image and voice bytes.
		try (ObjectInputStream in = new ObjectInputStream(RuntimeEnvironment.getApplication().getAssets().open("data.imy"))) {
			items = (List<Question2Item>) in.readObject();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(items);
		}
		List<Question2Item> back = (List<Question2Item>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(80, back.size());
		assertEquals(items.get(19).name, back.get(19).name);
		assertEquals(items.get(19).phonetics, back.get(19).phonetics);
		assertArrayEquals(items.get(19).image, back.get(19).image);
		assertArrayEquals(items.get(19).voice, back.get(19).voice);
	}

	@Test
	public void levelOneWrongAnswerCostsAndBackAsksFirst() throws Exception {
		// Level 1 is started straight from an intent with the level extra, without going through
		// the selection screen.
		PlayActivity play = Host.start(new Intent(Robolectric.setupActivity(MainMenuActivity.class), PlayActivity.class).putExtra("level", 1));
		idle(4100);
		assertTrue(((TextView) answer(play, 1)).getText().length() > 0);
		// A wrong answer costs 250.
		answer(play, 0).performClick();
		assertEquals(-250, score(play));
		assertEquals(View.INVISIBLE, play.findViewById(R.id.starStart1).getVisibility());
		// every wrong answer of eight questions takes the score past -2000, where no star shows
		for (int question = 1; question <= 8; question++) {
			for (int id : ANSWERS) {
				View b = play.findViewById(id);
				// Skipping disabled buttons is what keeps the tally at -2500 below; the wrong
				// button clicked before the loop is expected to be disabled by then.
				if ((Integer) b.getTag() == 0 && b.isEnabled()) {
					b.performClick();
				}
			}
			// Question 1 starts at -250, two more wrong answers make -750 and the right one gives
			// -250; questions 2 to 7 each net 3 × -250 + 500 = -250, reaching -1750; question 8
			// takes three wrong answers and no right one, ending at -2500.
			if (question < 8) {
				answer(play, 1).performClick();
				idle(1600);
			}
		}
		assertEquals(-2500, score(play));
		assertEquals(View.INVISIBLE, play.findViewById(R.id.starStart1).getVisibility());

		// Back is sent to onKeyDown directly; the screen must ask first and finish only on the
		// positive answer.
		play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(play.getString(R.string.play_back_title), shadowOf(ask).getTitle().toString());
		assertTrue(!play.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertTrue(play.isFinishing());
	}
}
