/*
 * Follows the launch path: the title screen starts the company splash, a touch closes it, and then
 * a tap on the title opens the main menu. It also checks that a second tap during the fade starts
 * no second menu, and that after onResume a tap works again.
 */
package com.dalsalin.easychinese.cigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dalsalin.easychinese.cigame2_l1_tc_yn.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/**
	 * A single ACTION_DOWN at (10, 10) stamped with the current uptime, which is enough for both
	 * screens under test here.
	 */
	static MotionEvent touch() {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
	}

	@Test
	public void touchSkipsCompanySplashThenTitleTouchOpensMainMenu() throws Exception {
		SplashActivity splash = Host.launch();
		CompanySplashActivity company = Host.next(splash);
		assertEquals("cigame2_l1_tc_yn 1.37", ((TextView) company.findViewById(R.id.textview01)).getText().toString());
		company.dispatchTouchEvent(touch());
		// 600 ms lets the close that the touch triggers run before isFinishing is checked.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertTrue(company.isFinishing());

		Host.finish(splash, company);
		assertEquals(splash.getString(R.string.ver_tc_yn), ((TextView) splash.findViewById(android.R.id.text1)).getText().toString());
		assertEquals(splash.getString(R.string.copyright), ((TextView) splash.findViewById(android.R.id.text2)).getText().toString());
		// a second tap during the fade opens no second menu; back on the title, a tap opens it again
		splash.findViewById(android.R.id.widget_frame).dispatchTouchEvent(touch());
		splash.findViewById(android.R.id.widget_frame).dispatchTouchEvent(touch());
		// 1100 ms covers the fade before the menu intent is sent; the following null proves only
		// one start was made for the two taps.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals(MainMenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// onResume is called directly to put the title back in its tappable state.
		splash.onResume();
		splash.findViewById(android.R.id.widget_frame).dispatchTouchEvent(touch());
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals(MainMenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
