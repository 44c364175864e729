/*
 * Checks that the menu and help screens each carry one ad banner until the extra-levels purchase
 * is stored, after which the menu shows none.
 */
package com.dalsalin.easychinese.cigame;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/**
	 * Counts only direct children of the decor view, so an AdView nested deeper in the layout
	 * would not be counted.
	 */
	static int banners(Activity screen) {
		ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
		int count = 0;
		for (int i = 0; i < decor.getChildCount(); i++) {
			if (decor.getChildAt(i) instanceof AdView) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void bannerOnAdScreensUntilExtraLevelsBought() {
		assertEquals(1, banners(Robolectric.buildActivity(MainMenuActivity.class).setup().get()));
		assertEquals(1, banners(Robolectric.buildActivity(HelpActivity.class).setup().get()));
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// Writes the purchase entry straight into the preferences the app reads, and commit stores
		// it before the next menu is built.
		app.getSharedPreferences("PlayActivity", 0).edit()
				.putString(app.getPackageName() + ".iap.xtralvl", "order-1").commit();
		assertEquals(0, banners(Robolectric.buildActivity(MainMenuActivity.class).setup().get()));
	}
}
