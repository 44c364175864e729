package com.dalsalin.easychinese.cigame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalsalin.easychinese.cigame2_l1_tc_yn.R;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app under Robolectric, runs the company splash through and saves the title screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	@Test
	public void start() throws Exception {
		Host.setUp();
		SplashActivity splash = Host.launch();
		Activity company = Host.next(splash);
		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
		Host.finish(splash, company);
		ShadowLooper.idleMainLooper();
		View screen = splash.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Robolectric draws no frames of its own, so the start text's blink never advances: shoot it at rest.
		splash.findViewById(R.id.startgame).clearAnimation();
		screen.draw(new Canvas(shot));
		try (OutputStream out = new FileOutputStream("target/title.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Title screen saved as target/title.png");
	}
}
