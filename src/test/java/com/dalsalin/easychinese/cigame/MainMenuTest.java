/*
 * Checks where each main-menu button leads and that the back buttons finish their screens. Each
 * click is followed by reading the next started intent, which also takes it off the shadow's
 * queue, so each check sees only the intent from its own click.
 */
package com.dalsalin.easychinese.cigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsalin.easychinese.cigame2_l1_tc_yn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private MainMenuActivity menu;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
	}

	/**
	 * Returns null if the click started nothing, which makes the caller's getComponent throw.
	 */
	private Intent click(int button) {
		menu.findViewById(button).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void buttonsReachTheirScreensAndBackCloses() {
		assertEquals(AlphabetSelectionActivity.class.getName(), click(R.id.button1).getComponent().getClassName());
		assertEquals(HelpActivity.class.getName(), click(R.id.button2).getComponent().getClassName());
		Intent web = click(R.id.button3);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The web button opens a view intent on a fixed web address, not an app screen.
		assertEquals("http://www.app-home.example", web.getDataString());
		assertEquals(LearningSelectionActivity.class.getName(), click(R.id.button4).getComponent().getClassName());
		menu.findViewById(R.id.backButton).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void helpShowsItsTextAndBackCloses() throws Exception {
		HelpActivity help = Host.start(click(R.id.button2));
		// The help text is found by position, as the first child of the first child of the back
		// button's parent, so layout changes there break this lookup.
		ViewGroup page = (ViewGroup) help.findViewById(R.id.backButton).getParent();
		TextView text = (TextView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
		assertEquals(help.getString(R.string.help_text), text.getText().toString());
		help.findViewById(R.id.backButton).performClick();
		assertTrue(help.isFinishing());
	}
}
