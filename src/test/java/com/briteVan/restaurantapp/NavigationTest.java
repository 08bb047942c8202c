/*
 * Tests where Back leads inside the tab groups, that the menu-items screen and tabs 1 to 3 show
 * the no-internet dialog when offline, and how RestClient.connect behaves. The navigation tests
 * drive screens through the AppHost rule and its static helpers. The client tests call connect
 * directly and check three things: the body and Basic Authorization header, null for a refused
 * connection or a cut-off reply, and unmixed bodies when several threads call at once.
 */
package com.briteVan.restaurantapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 14 and 15: back navigation, offline screens and the HTTP client. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	/**
	 * JUnit 4 builds a new NavigationTest for every test method, so each test gets its own AppHost
	 * instance.
	 */
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void backAfterAConfirmationOpensTheCategoriesEvenAfterARecentOrderWasViewed() {
		host.launch();
		CheckoutActivity checkout = host.checkout(host.addToCart(0, 0));
		checkout.btnSubmitorder.performClick();
		AppHost.awaitSubmit(checkout);
		assertTrue(AppHost.home() instanceof ConfirmOrderActivity);
		// Opening a recent order in tab 1 must not change where Back leads in tab 0, so Back from
		// the confirmation still has to reach the categories.
		AppHost.click(AppHost.recentOrders(), 0);
		TandoorofIndiaActivity.tabHosts.setCurrentTab(0);
		FirstGroup.group.onBackPressed();
		AppHost.awaitCategories();
		// The empty-cart prompt on the categories screen shows the submit left the cart empty.
		assertEquals("Select an item to order", ((MenuCategoryActivity) AppHost.home()).tvcartEmpty.getText().toString());
	}

	@Test
	public void firstScreensAskBeforeClosing() {
		host.launch();
		MenuCategoryActivity categories = (MenuCategoryActivity) AppHost.home();
		categories.onBackPressed();
		assertTrue(AppHost.dialogMessage().startsWith("You are in the first screen of the current selected tab"));
		// Declining keeps the categories screen open, while accepting on the Recent tab below
		// finishes that screen.
		AppHost.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.waitUntil("the answer", () -> !AppHost.dialog().isShowing());
		assertTrue(!categories.isFinishing());

		TandoorofIndiaActivity.tabHosts.setCurrentTab(1);
		RecentorderActivity recent = (RecentorderActivity) AppHost.current(RecentGroup.group);
		recent.onBackPressed();
		AppHost.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitUntil("the app to close", () -> recent.isFinishing());
	}

	@Test
	public void offlineScreensShowTheNoInternetDialog() {
		TandoorofIndiaActivity tabs = host.launch();
		host.goOffline();
		// Starting the menu-items screen inside the Home group while offline raises its dialog
		// without any tab switch.
		FirstGroup.group.getLocalActivityManager().startActivity("MenuItemsActivity",
				new Intent(FirstGroup.group, MenuItemsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		assertEquals("No Internet Connection", shadowOf(AppHost.dialog()).getTitle());
		for (int tab = 1; tab <= 3; tab++) {
			// Counting messages around each switch shows every tab change adds a new dialog rather
			// than leaving the old one as the latest.
			int shown = AppHost.dialogMessages().size();
			TandoorofIndiaActivity.tabHosts.setCurrentTab(tab);
			assertEquals(shown + 1, AppHost.dialogMessages().size());
			assertEquals("No Internet Connection", shadowOf(AppHost.dialog()).getTitle());
		}
		AppHost.dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppHost.waitUntil("the screen to close", () -> AppHost.current(tabs).isFinishing());
	}

	@Test
	public void theHttpClientGetsTheBodyWithBasicAuthorizationOrNull() {
		String body = RestClient.connect(host.server.rootpath() + "method=showCredits");
		assertEquals("Menu photos: <i>placeholders</i>", body);
		// The expected header is "Basic " plus Base64 of "user:password" in UTF-8, the standard
		// Basic scheme.
		assertEquals("Basic " + Base64.getEncoder().encodeToString("API_USER:API_PASSWORD_PLACEHOLDER".getBytes(StandardCharsets.UTF_8)),
				host.server.authorization());
		// Nothing normally listens on loopback port 1, so the connection is refused and connect
		// must give null instead of throwing.
		assertNull(RestClient.connect("http://127.0.0.1:1/"));
	}

	@Test
	public void aReplyCutOffMidBodyIsNoReply() throws Exception {
		try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket socket = dropping.accept()) {
					// Reading the request first lets the client finish sending before the reply
					// starts.
					socket.getInputStream().read(new byte[4096]);
					// The header promises 100 bytes, but only the start of a JSON array follows.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n[{\"msg\":".getBytes(StandardCharsets.UTF_8));
					Thread.sleep(300);
					// Linger on with a zero timeout makes the close at the end of the try send a
					// reset, after the sleep has let the partial body arrive.
					socket.setSoLinger(true, 0);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}).start();
			assertNull(RestClient.connect("http://127.0.0.1:" + dropping.getLocalPort() + "/"));
		}
	}

	@Test
	public void requestsOnSeveralThreadsKeepTheirOwnBodies() throws Exception {
		// Baseline bodies come from one thread first, one for each startrow from 0 to 3.
		String[] urls = new String[4];
		String[] bodies = new String[4];
		for (int c = 0; c < 4; c++) {
			urls[c] = host.server.rootpath() + "method=showMenu&cat=3&startrow=" + c;
			bodies[c] = RestClient.connect(urls[c]);
		}
		List<Thread> threads = new ArrayList<Thread>();
		List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
		// Eight threads make 20 requests each, cycling with r % 4, so each URL is requested 40
		// times concurrently; any mismatch is recorded in the synchronized list.
		for (int t = 0; t < 8; t++) {
			Thread thread = new Thread(() -> {
				for (int r = 0; r < 20; r++) {
					int c = r % 4;
					if (!bodies[c].equals(RestClient.connect(urls[c]))) {
						wrong.add(urls[c]);
					}
				}
			});
			threads.add(thread);
			thread.start();
		}
		for (Thread thread : threads) {
			// Joining every thread before asserting makes sure all 160 requests have finished.
			thread.join();
		}
		assertEquals(Collections.emptyList(), wrong);
	}
}
