package com.briteVan.restaurantapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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

	@Override
	protected void before() throws Exception {
		server = new RestaurantServer();
		app = (TandoorApp) RuntimeEnvironment.getApplication();
		app.rootpath = server.rootpath();
	}

	@Override
	protected void after() {
		server.stop();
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

	/** Lets the 2 s splash timer run and returns the activity the splash screen started, if any. */
	public Intent afterSplash(SplashActivity splash) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		return shadowOf(splash).getNextStartedActivity();
	}

	/** Launches from the splash screen into the tabs and waits for the category list. */
	public TandoorofIndiaActivity launch() {
		Intent next = afterSplash(splash());
		TandoorofIndiaActivity tabs = Robolectric.buildActivity(TandoorofIndiaActivity.class, next).setup().get();
		waitUntil("the category list", () -> ((MenuCategoryActivity) home()).categoryList.getAdapter() != null);
		return tabs;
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
