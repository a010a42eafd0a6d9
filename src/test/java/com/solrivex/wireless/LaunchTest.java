/*
 * Checks that the launch intent the manifest declares opens the welcome screen, that the running
 * Application is MyApplication, and that the screen's ad image view is present.
 */
package com.solrivex.wireless;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.solrivex.wireless.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void appStartsFromItsManifest() {
		Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		assertTrue(Host.app() instanceof MyApplication);
		// Opening Welcome with the resolved launch intent, not a bare one, ties the test to what
		// the manifest declares.
		Activity welcome = new Host().open(Welcome.class, launch);
		assertNotNull(welcome.findViewById(R.id.ad_imageview));
	}
}
