/*
 * Walks the Home tab's menu flow through AppHost: paged item lists, the empty-category message,
 * back and menu navigation inside FirstGroup, the spiciness picker, dine-out items, and how
 * repeated adds merge in the cart file.
 */
package com.briteVan.restaurantapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4 and 5: a category's items, item details and adding to the cart, inside FirstGroup. */
@RunWith(RobolectricTestRunner.class)
public class MenuFlowTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void itemsComeInPagesOf25WithRoundedPrices() {
		host.launch();
		// Category 2 holds 30 items; the first page shows 25 of them plus a 26th row that offers
		// more.
		MenuItemsActivity items = host.openCategory(2);
		ListView list = items.menuList;
		assertEquals(26, list.getAdapter().getCount());
		assertEquals("Plain Naan", AppHost.text(AppHost.row(list, 0), R.id.menuname));
		assertEquals("$ 2.50", AppHost.text(AppHost.row(list, 0), R.id.price));
		assertEquals("$ 3.00", AppHost.text(AppHost.row(list, 1), R.id.price));
		assertEquals(View.VISIBLE, AppHost.row(list, 25).findViewById(R.id.layerPressMore_menu).getVisibility());

		// Tapping the more row fetches the next page; the wait ends once the list is visible, and
		// it then holds 25 plus the last 5 rows.
		AppHost.click(list, 25);
		AppHost.waitUntil("the next page", () -> list.getVisibility() == View.VISIBLE);
		assertEquals(30, list.getAdapter().getCount());
		assertEquals("Coconut Naan", AppHost.text(AppHost.row(list, 29), R.id.menuname));
	}

	@Test
	public void aCategoryWithoutItemsSaysSo() throws Exception {
		// With items 101 to 103 removed on the server, the first category has none to list.
		for (String id : new String[] {"101", "102", "103"}) {
			host.server.removeItem(id);
		}
		host.launch();
		MenuItemsActivity items = host.openCategory(0);
		assertEquals(0, items.menuList.getAdapter().getCount());
		assertEquals("No Menu Items Available!", items.txtResultempty.getText().toString());
	}

	@Test
	public void menuButtonAndBackReturnToThePreviousScreen() {
		host.launch();
		View categories = AppHost.home().getWindow().getDecorView();
		MenuItemsActivity items = host.openCategory(0);
		MenuDetailsActivity details = host.openItem(items, 0);
		// Going back detaches the details view from the group and shows the items view again; the
		// menu button then does the same for the items screen.
		details.onBackPressed();
		assertNull(details.getWindow().getDecorView().getParent());
		assertNotNull(items.getWindow().getDecorView().getParent());
		items.btnMenu.performClick();
		assertNull(items.getWindow().getDecorView().getParent());
		assertNotNull(categories.getParent());
	}

	@Test
	public void detailsDefaultToTheSecondSpicinessAndTheDialogChangesIt() throws Exception {
		host.launch();
		MenuItemsActivity items = host.openCategory(0);
		// The item is opened while the server holds its reply, so opening the details must not
		// wait on the UI thread.
		host.withoutWaitingForTheServer(() -> AppHost.click(items.menuList, 0));
		MenuDetailsActivity details = (MenuDetailsActivity) AppHost.home();
		AppHost.waitUntil("the details", () -> details.menuName.getText().length() > 0);
		assertEquals("Vegetable Samosa", details.menuName.getText().toString());
		assertEquals(" $ 4.50", details.priceDetail.getText().toString());
		// The default is the second of the three levels; choosing position 2 picks the third, Hot,
		// whose id is the string 3.
		assertEquals("Medium", details.spicenessText.getText().toString());

		details.spicenessFrame.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView levels = (ListView) dialog.findViewById(R.id.listview);
		assertEquals(3, levels.getAdapter().getCount());
		AppHost.click(levels, 2);
		assertEquals("Hot", details.spicenessText.getText().toString());
		assertEquals("3", details.spicenessIdData);
	}

	@Test
	public void aDineOutItemHidesTheAddButton() {
		host.launch();
		// Item 3 of the second category is served in the restaurant only, so its details hide the
		// add button and the spiciness choice and show the note instead.
		MenuDetailsActivity details = host.openItem(host.openCategory(1), 3);
		assertEquals(View.GONE, details.cartBtnLayout.getVisibility());
		assertEquals(View.VISIBLE, details.tvDineOut.getVisibility());
		assertEquals("The tasting menu is served in the restaurant only.", details.tvDineOut.getText().toString());
		assertEquals(View.GONE, details.spicenessLayout.getVisibility());
	}

	@Test
	public void addingMergesTheSameItemAndSpicinessAndOpensTheCart() throws Exception {
		host.launch();
		MenuDetailsActivity details = host.openItem(host.openCategory(0), 0);
		// One increment makes the quantity 2; the add stores a single entry and opens the cart.
		details.numberPicker.findViewById(R.id.increment).performClick();
		details.addtoCart.performClick();
		assertTrue(AppHost.home() instanceof ShopingCartActivity);
		JSONArray cart = host.list("cart_file_Tandoor_app");
		assertEquals(1, cart.length());
		assertEquals("101", cart.getJSONObject(0).getString("id"));
		assertEquals("2", cart.getJSONObject(0).getString("itemquanno"));
		assertEquals("Medium", cart.getJSONObject(0).getString("spiceness"));

		// The same item and spiciness merge: the picker still reads 2, so the entry grows from 2
		// to 4.
		details.addtoCart.performClick();
		cart = host.list("cart_file_Tandoor_app");
		assertEquals(1, cart.length());
		assertEquals("4", cart.getJSONObject(0).getString("itemquanno"));

		details.spicenessFrame.performClick();
		AppHost.click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview), 2);
		// A different spiciness makes a second entry with its own quantity of 2, appended after
		// the first.
		details.addtoCart.performClick();
		cart = host.list("cart_file_Tandoor_app");
		assertEquals(2, cart.length());
		assertEquals("Hot", cart.getJSONObject(1).getString("spiceness"));
		assertEquals("2", cart.getJSONObject(1).getString("itemquanno"));
	}
}
