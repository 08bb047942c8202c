/*
 * Runs the splash screen through AppHost: a good settings reply stores the currency, tax, order
 * limit and store hours in the app and starts the tab screen, each kind of failure stops there
 * with a dialog, and a downloaded logo is reused on the next start.
 */
package com.briteVan.restaurantapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: launch from the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void settingsLandInTheAppAndTheTabsOpen() throws Exception {
		// A leftover cart entry from an earlier run must be cleared by the launch.
		host.write("cart_file_Tandoor_app", "{\"id\":\"101\",\"itemquanno\":\"1\"}");
		SplashActivity splash = host.splash();
		// The 2 s timer runs while the server holds its reply, showing that the settings request
		// does not block the UI thread.
		host.withoutWaitingForTheServer(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000)));
		Intent next = host.afterSplash(splash);
		assertEquals("", host.file("cart_file_Tandoor_app"));
		assertEquals(TandoorofIndiaActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("$", host.app.getCurrencySym());
		assertEquals(2, host.app.getTaxTypeId());
		assertEquals("200", host.app.getMaxOrderAmount());
		assertEquals(Arrays.asList("11:00 AM"), host.app.getfromTimeArray());
		assertEquals(Arrays.asList("10:00 PM"), host.app.getToTimeArray());
		assertEquals("0.00", host.app.getTotal());
	}

	@Test
	public void errorsStopTheLaunchWithADialog() throws Exception {
		host.server.setSetting("status", "inactive");
		host.server.setSetting("statusmessage", "Closed for renovation");
		// afterSplash returns null here because the splash started no next activity.
		assertNull(host.afterSplash(host.splash()));
		assertEquals("Closed for renovation", AppHost.dialogMessage());

		host.app.rootpath = host.server.base() + "/not-json?";
		assertNull(host.afterSplash(host.splash()));
		assertEquals("Unable  to connect to server, check after sometime", AppHost.dialogMessage());

		host.app.rootpath = "http://127.0.0.1:1/?";
		assertNull(host.afterSplash(host.splash()));
		assertEquals("No Internet Connection", shadowOf(AppHost.dialog()).getTitle());

		// With no active network the fourth attempt fails too; each of the four attempts added
		// exactly one alert.
		host.goOffline();
		assertNull(host.afterSplash(host.splash()));
		assertEquals(4, AppHost.dialogMessages().size());
		assertEquals("No Internet Connection", shadowOf(AppHost.dialog()).getTitle());
	}

	@Test
	public void aLogoDownloadedOnOneLaunchIsShownOnTheNext() {
		SplashActivity first = host.splash();
		assertEquals(View.VISIBLE, first.splashLogo1.getVisibility());
		host.afterSplash(first);
		// The download runs in the background, so the test waits for logo1.png to be non-empty
		// before starting the splash again.
		AppHost.waitUntil("the logo file", () -> host.app.getFileStreamPath("logo1.png").length() > 0);

		SplashActivity second = host.splash();
		assertNotNull(second.splashLogo.getDrawable());
		assertEquals(View.GONE, second.splashLogo1.getVisibility());
	}
}
