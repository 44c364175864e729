package com.dalsalin.easychinese.cigame;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** Lets bindService take the app's implicit billing intent, as a device does for a target below 21. */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ImplicitServiceIntentShadow extends ShadowContextImpl {
	@Implementation
	protected void validateServiceIntent(Intent intent) {
	}
}
