package com.solrivex.wireless;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): the app under Robolectric from its launcher, with the hotspot in range and joined,
 * the backend stand-in up, for app.seconds seconds (30 unless set). Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		Host host = new Host().backend().device(true, true);
		host.startActivity(Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName()));
		host.run(Long.getLong("app.seconds", 30) * 1000);
	}
}
