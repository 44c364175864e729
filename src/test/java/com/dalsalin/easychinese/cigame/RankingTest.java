/*
 * Drives the online ranking screen against the local ranking server that Host.setUp starts, with
 * the JVM's HTTP proxy pointed at it so the app's requests reach it. Each test opens the ranking
 * screen from the level picker, answers the name dialog, and waits with Host.await for the
 * background request to fill the lists.
 */
package com.dalsalin.easychinese.cigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsalin.easychinese.cigame2_l1_tc_yn.R;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
	private SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		sp = RuntimeEnvironment.getApplication().getSharedPreferences("PlayActivity", 0);
	}

	/** Another player submits through the same server, as the app does. */
	private static void submit(String name, int score) throws Exception {
		// Goes through the same proxy as the app, so it lands in the same server; the checksum is
		// the bitwise complement of the score, so 9000 sends -9001, and reading the stream makes
		// the request actually go out.
		HttpURLConnection uc = (HttpURLConnection) new URL("http://www.ranking.example/_atvn/cigame_ranking.asp?gid=1").openConnection();
		uc.addRequestProperty("Name", name);
		uc.addRequestProperty("Score", Integer.toString(score));
		uc.addRequestProperty("Checksum", Integer.toString(~score));
		uc.getInputStream().close();
	}

	private InternetRankingActivity open() throws Exception {
		AlphabetSelectionActivity selection = Robolectric.setupActivity(AlphabetSelectionActivity.class);
		// rankingButton starts the ranking screen, and Host.next builds it from the started
		// intent.
		selection.findViewById(R.id.rankingButton).performClick();
		return Host.next(selection);
	}

	private static void answerName(String name, int button) {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(name);
		ask.getButton(button).performClick();
		// Idling lets the dialog's click handling run before the caller checks preferences or
		// views.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Joins a row's column texts with |, so rank 2, name Mei and score 4500 give 2|Mei|4500; each
	 * column must be a TextView.
	 */
	private static String row(LinearLayout list, int line) {
		ViewGroup cols = (ViewGroup) list.getChildAt(line);
		StringBuilder row = new StringBuilder();
		for (int i = 0; i < cols.getChildCount(); i++) {
			row.append(i > 0 ? "|" : "").append(((TextView) cols.getChildAt(i)).getText());
		}
		return row.toString();
	}

	@Test
	public void enteredNameIsSubmittedAndRankedAmongOthers() throws Exception {
		// Another player's higher score goes in first, so Mei's 4500 ranks second in both the own
		// row and the top list.
		submit("Wei", 9000);
		sp.edit().putInt("score", 4500).commit();
		InternetRankingActivity ranking = open();
		answerName("Mei", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Mei", sp.getString("name", ""));
		LinearLayout own = (LinearLayout) ranking.findViewById(R.id.linearLayout3);
		// Waits up to about 5 s, 500 rounds of 10 ms, for the own-rank list to fill.
		Host.await(() -> own.getChildCount() > 0);
		assertEquals("2|Mei|4500", row(own, 0));
		LinearLayout top = (LinearLayout) ranking.findViewById(R.id.linearLayout2);
		assertEquals("1|Wei|9000", row(top, 0));
		assertEquals("2|Mei|4500", row(top, 1));
	}

	@Test
	public void emptyNameIsNotStoredAndCancelStillShowsRanking() throws Exception {
		open();
		// A name of only spaces is not stored; a fresh screen then answers the dialog with cancel.
		answerName("  ", DialogInterface.BUTTON_POSITIVE);
		assertFalse(sp.contains("name"));
		InternetRankingActivity ranking = open();
		answerName("", DialogInterface.BUTTON_NEGATIVE);
		LinearLayout top = (LinearLayout) ranking.findViewById(R.id.linearLayout2);
		// The wait ends once the first child of the top list is no longer a TextView, that is,
		// once a row has replaced it.
		Host.await(() -> !(top.getChildAt(0) instanceof TextView));
		assertNotNull(row(top, 0));
		assertFalse(sp.contains("name"));
	}

	@Test
	public void unreachableServerShowsFailure() throws Exception {
		// The port is bound and released at once, so the app's connection through it fails;
		// Host.setUp sets the proxy port again before every test, so this lasts only for this
		// test.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		}
		// With a name and score stored, the screen goes on to the request, and the latest dialog
		// is then expected to carry the failure text.
		sp.edit().putString("name", "Mei").putInt("score", 500).commit();
		InternetRankingActivity ranking = open();
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(ranking.getString(R.string.ir_fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
