package com.briteVan.restaurantapp;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import restaurantserver.RestaurantServer;

/**
 * The host's part, shared by the tests and the start as a JUnit rule: it runs the stand-in server,
 * points the app at it, and launches and drives the app the way a device would.
 */
public class AppHost extends ExternalResource {
	public RestaurantServer server;
	public TandoorApp app;
	private TimeZone zone;

	@Override
	protected void before() throws Exception {
		// The device's clock reads about noon, inside the store timings, whenever the tests run.
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
		server = new RestaurantServer();
		app = (TandoorApp) RuntimeEnvironment.getApplication();
		app.rootpath = server.rootpath();
	}

	@Override
	protected void after() {
		server.stop();
		TimeZone.setDefault(zone);
	}

	public void goOffline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Creates the splash screen, with its logo URL pointed at the stand-in server. */
	public SplashActivity splash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.logoUrlPath = server.logoUrlPath();
		return splash;
	}

	/**
	 * Lets the 2 s splash timer run, waits for the settings reply, and returns the activity the
	 * splash screen started, if any.
	 */
	public Intent afterSplash(SplashActivity splash) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		waitUntil("the settings reply", () -> splash.isFinishing() || showsDialog(splash));
		return shadowOf(splash).getNextStartedActivity();
	}

	/** Whether a dialog that the activity built is showing. */
	public static boolean showsDialog(Activity activity) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs a step, and then what it posted to the main looper, while the server holds its replies:
	 * the step must not wait for them on the UI thread.
	 */
	public void withoutWaitingForTheServer(Runnable step) throws InterruptedException {
		server.hold();
		long start = System.currentTimeMillis();
		try {
			step.run();
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			server.release();
		}
		assertTrue("the UI thread waited for the server", System.currentTimeMillis() - start < 4000);
	}

	/** Launches from the splash screen into the tabs and waits for the category list. */
	public TandoorofIndiaActivity launch() {
		Intent next = afterSplash(splash());
		TandoorofIndiaActivity tabs = Robolectric.buildActivity(TandoorofIndiaActivity.class, next).setup().get();
		awaitCategories();
		return tabs;
	}

	/** Waits until the category list on top of the Home tab has loaded. */
	public static void awaitCategories() {
		waitUntil("the category list", () -> home() instanceof MenuCategoryActivity
				&& ((MenuCategoryActivity) home()).categoryList.getAdapter() != null);
	}

	/** Opens the Recent tab and waits for its list. */
	public static ListView recentOrders() {
		TandoorofIndiaActivity.tabHosts.setCurrentTab(1);
		ListView list = ((RecentorderActivity) current(RecentGroup.group)).recentOrderList;
		waitUntil("the recent orders", () -> list.getAdapter() != null);
		return list;
	}

	/** Taps a category of the launched category list and waits for its items. */
	public MenuItemsActivity openCategory(int position) {
		click(((MenuCategoryActivity) home()).categoryList, position);
		MenuItemsActivity items = (MenuItemsActivity) home();
		waitUntil("the items", () -> items.menuList.getAdapter() != null);
		return items;
	}

	/** Taps an item of the shown items and waits for its details. */
	public MenuDetailsActivity openItem(MenuItemsActivity items, int position) {
		click(items.menuList, position);
		MenuDetailsActivity details = (MenuDetailsActivity) home();
		waitUntil("the details", () -> details.menuName.getText().length() > 0);
		return details;
	}

	/** Adds an item with its default spiciness and quantity 1 from the category list; the cart opens. */
	public ShopingCartActivity addToCart(int category, int item) {
		openItem(openCategory(category), item).addtoCart.performClick();
		return (ShopingCartActivity) home();
	}

	/** Leaves the cart for a fresh category list. */
	public void continueShopping(ShopingCartActivity cart) {
		cart.btnContinueShopping.performClick();
		awaitCategories();
	}

	/** Opens the checkout from the cart and fills the contact fields. */
	public CheckoutActivity checkout(ShopingCartActivity cart) {
		cart.btnCheckout.performClick();
		CheckoutActivity checkout = (CheckoutActivity) home();
		checkout.tbCustomerName.setText("Asha Rao");
		checkout.tbCusphoneno.setText("555 0199");
		checkout.tbCusemailAddr.setText("asha@example.com");
		return checkout;
	}

	/** Waits for the order's worker thread and its reply, after a submit that started one. */
	public static void awaitSubmit(CheckoutActivity checkout) {
		waitUntil("the order reply", () -> checkout.progressDialog != null && !checkout.progressDialog.isShowing());
	}

	/** The private file the app keeps under this name, or "" when there is none. */
	public String file(String name) throws Exception {
		File file = app.getFileStreamPath(name);
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	public void write(String name, String text) throws Exception {
		try (OutputStream out = app.openFileOutput(name, Context.MODE_PRIVATE)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A bracket-less list file of the app (cart, recent index) as a JSON array. */
	public JSONArray list(String name) throws Exception {
		return new JSONArray("[" + file(name) + "]");
	}

	/** Runs the main looper until the condition holds, while worker threads do their network calls. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	public static Activity current(ActivityGroup group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** The screen on top of the Home tab. */
	public static Activity home() {
		return current(FirstGroup.group);
	}

	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String dialogMessage() {
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	/** The messages of every alert dialog shown so far, oldest first. */
	public static List<String> dialogMessages() {
		List<String> messages = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
				messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
			}
		}
		return messages;
	}

	/** The row view the list's adapter makes for a position, as the list would show it. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	public static void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The texts of the shown TextViews under a view, one per line. */
	public static String screenText(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			return text.isEmpty() ? "" : text + "\n";
		}
		StringBuilder out = new StringBuilder();
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				out.append(screenText(list.getAdapter().getView(i, null, list)));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(screenText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
