/*
 * Checks the tab host and the Home tab's category list against the server: the tab labels, item
 * counts in the row names, the loaded photo, the error text and dialog for bad or missing replies,
 * settings fetched again when absent, and a holiday notice shown only once.
 */
package com.briteVan.restaurantapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TabWidget;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2 and 3: the tabs and the category list. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void fourTabsWithTheMenuFlowInHome() {
		TandoorofIndiaActivity tabs = host.launch();
		TabWidget widget = TandoorofIndiaActivity.tabHosts.getTabWidget();
		assertEquals(4, widget.getTabCount());
		assertEquals("Home\nRecent\nProfile\nAbout\n", AppHost.screenText(widget));
		assertEquals(0, TandoorofIndiaActivity.tabHosts.getCurrentTab());
		// The static FirstGroup.group must be the very activity the tab host runs under Home,
		// since AppHost.home reads screens through it.
		assertSame(FirstGroup.group, tabs.getLocalActivityManager().getActivity("Home"));
	}

	@Test
	public void categoriesShowTheirItemCounts() {
		host.launch();
		MenuCategoryActivity categories = (MenuCategoryActivity) AppHost.home();
		assertEquals(3, categories.categoryList.getAdapter().getCount());
		assertEquals("Starters (3)", AppHost.text(AppHost.row(categories.categoryList, 0), R.id.category_name));
		assertEquals("Main Course (4)", AppHost.text(AppHost.row(categories.categoryList, 1), R.id.category_name));
		assertEquals("Breads (30)", AppHost.text(AppHost.row(categories.categoryList, 2), R.id.category_name));
		assertEquals("Select an item to order", categories.tvcartEmpty.getText().toString());
		ImageView photo = (ImageView) AppHost.row(categories.categoryList, 0).findViewById(R.id.category_image);
		// Photos arrive on a worker thread through ImageLoader, so the test waits for one instead
		// of checking at once.
		AppHost.waitUntil("the photo", () -> photo.getDrawable() != null);
	}

	@Test
	public void anUnreadableReplySaysSoAndNoReplyShowsTheNoInternetDialog() {
		host.launch();
		// Appending a path to the root gives a reply that is not JSON; port 1 below refuses the
		// connection, so nothing replies at all.
		host.app.rootpath = host.server.base() + "/not-json?";
		reloadCategories();
		AppHost.awaitCategories();
		assertEquals("Unable  to connect to server, check after sometime!", MenuCategoryActivity.txtResultempty.getText().toString());

		host.app.rootpath = "http://127.0.0.1:1/?";
		reloadCategories();
		AppHost.waitUntil("the dialog", () -> "No Internet Connection".equals(shadowOf(AppHost.dialog()).getTitle()));
	}

	@Test
	public void settingsMissingAtTheCategoriesAreFetchedThere() throws Exception {
		host.launch();
		host.app.setCurrencySym(null);
		// The reload must fetch the missing settings without blocking the UI thread while the
		// server holds its reply.
		host.withoutWaitingForTheServer(CategoryTest::reloadCategories);
		AppHost.awaitCategories();
		assertEquals("$", host.app.getCurrencySym());
	}

	private static void reloadCategories() {
		// Restarting under the same id with CLEAR_TOP makes the group's activity manager create
		// the category screen anew, which reruns its loading.
		FirstGroup.group.getLocalActivityManager().startActivity("MenuCategoryActivity",
				new Intent(FirstGroup.group, MenuCategoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	@Test
	public void theHolidayNoticeShowsOncePerLaunch() throws Exception {
		host.server.setSetting("isholiday", "Y");
		host.server.setSetting("holidayreason", "Closed for <b>Diwali</b>");
		host.launch();
		// The markup in the reason is stripped, and the reload adds no second dialog.
		assertEquals(Collections.singletonList("Closed for Diwali"), AppHost.dialogMessages());

		reloadCategories();
		AppHost.awaitCategories();
		assertEquals(Collections.singletonList("Closed for Diwali"), AppHost.dialogMessages());
	}
}
