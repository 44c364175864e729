package com.dalsalin.easychinese.cigame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.sun.net.httpserver.HttpServer;

import example.ranking.RankingServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part under Robolectric, shared by the start example and the tests: media info for
 * MediaPlayer, the billing stand-in for the app's billing intent, the JVM's HTTP proxy pointed at
 * the ranking-server replacement, and starting the screens that the app asks for.
 */
public final class Host {
	public static final String BILLING = "com.android.vending.billing.InAppBillingService.BIND";
	public static InAppBillingServiceStandIn billing;
	private static HttpServer ranking;

	public static void setUp() throws IOException {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		Application app = RuntimeEnvironment.getApplication();
		billing = new InAppBillingServiceStandIn(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BILLING),
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
		if (ranking == null) {
			ranking = RankingServer.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(ranking.getAddress().getPort()));
	}

	/** The app as its launcher icon starts it. */
	public static SplashActivity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts the screen that the caller started last. */
	public static <T extends Activity> T next(Activity caller) throws ClassNotFoundException {
		return start(shadowOf(caller).getNextStartedActivity());
	}

	/** Runs the main looper until a background thread's work has come back to it. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	public static void finish(Activity caller, Activity callee) {
		ShadowActivity done = shadowOf(callee);
		shadowOf(caller).receiveResult(callee.getIntent(), done.getResultCode(), done.getResultIntent());
	}
}
