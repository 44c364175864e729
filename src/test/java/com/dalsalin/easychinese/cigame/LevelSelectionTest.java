/*
 * Tests the level picker against the progress and purchase entries in the PlayActivity
 * preferences. Each test writes the preferences first and then builds the screen, since the screen
 * reads them at setup. A level counts as playable when selecting its slot enables rankButton.
 */
package com.dalsalin.easychinese.cigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.dalsalin.easychinese.cigame2_l1_tc_yn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LevelSelectionTest {
	/**
	 * Slot i maps to SLOTS[i] and its caption to LABELS[i]; there are eight slots, indices 0 to 7.
	 */
	private static final int[] SLOTS = { R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };
	private static final int[] LABELS = { R.id.buttonTextView2, R.id.buttonTextView3, R.id.buttonTextView4, R.id.buttonTextView5,
			R.id.buttonTextView6, R.id.buttonTextView7, R.id.buttonTextView8, R.id.buttonTextView9 };
	private SharedPreferences sp;
	private String xtralvl;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		sp = RuntimeEnvironment.getApplication().getSharedPreferences("PlayActivity", 0);
		xtralvl = RuntimeEnvironment.getApplication().getPackageName() + ".iap.xtralvl";
	}

	/**
	 * The click changes which level is selected, so each call leaves the screen on that slot.
	 */
	private static boolean playable(AlphabetSelectionActivity selection, int slot) {
		selection.findViewById(SLOTS[slot]).performClick();
		return selection.findViewById(R.id.rankButton).isEnabled();
	}

	static String label(AlphabetSelectionActivity selection, int slot) {
		return ((TextView) selection.findViewById(LABELS[slot])).getText().toString();
	}

	@Test
	public void playFollowsUnlockedLevelAndExtraLevelPurchase() {
		// With level 5 stored, slot 3 is the last one checked as playable; slot 4 needs the
		// purchase, and its caption offers it for sale.
		sp.edit().putInt("level", 5).commit();
		AlphabetSelectionActivity selection = Robolectric.setupActivity(AlphabetSelectionActivity.class);
		assertTrue(playable(selection, 3));
		assertFalse(playable(selection, 4));
		assertEquals(selection.getString(R.string.as_buy), label(selection, 4));

		sp.edit().putString(xtralvl, "order-1").commit();
		// A new screen is built so the stored purchase is read again at setup; then slot 5 opens
		// while slot 6 stays locked.
		selection = Robolectric.setupActivity(AlphabetSelectionActivity.class);
		assertTrue(playable(selection, 5));
		assertFalse(playable(selection, 6));
		assertEquals(selection.getString(R.string.as_locked), label(selection, 6));
	}

	@Test
	public void resetClearsProgressButKeepsPurchases() {
		// Seeds progress, score, name and the purchase so the reset can be checked on each kind of
		// entry.
		sp.edit().putInt("level", 2).putInt("score", 3000).putInt("score_0", 3000).putString("name", "Lin")
				.putString(xtralvl, "order-1").commit();
		AlphabetSelectionActivity selection = Robolectric.setupActivity(AlphabetSelectionActivity.class);
		assertEquals("3000", label(selection, 0));
		// button02 asks for confirmation first; the positive button confirms, and the looper is
		// idled so any work posted by the reset has run before the checks.
		selection.findViewById(R.id.button02).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Progress goes back to zero but the purchase entry must survive, and the screen is
		// expected to refresh in place without being rebuilt.
		assertEquals(0, sp.getInt("level", 0));
		assertEquals(0, sp.getInt("score_0", 0));
		assertFalse(sp.contains("score") || sp.contains("name"));
		assertEquals("order-1", sp.getString(xtralvl, ""));
		assertEquals("0", ((TextView) selection.findViewById(R.id.textView2)).getText().toString());
		assertEquals(selection.getString(R.string.as_new), label(selection, 0));
		assertFalse(playable(selection, 1));
	}
}
