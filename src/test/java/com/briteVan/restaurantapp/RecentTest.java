/*
 * Tests the Recent tab. Its list is built from the recent-orders file with statuses from the
 * server, newest first. An order's detail screen shows the stored items and contact, and
 * reordering merges those items into the cart file and switches to the Home tab. Changed or
 * removed menu items hide the reorder button. Names with accents and quotes must survive the round
 * trip, and an order whose item file is missing still opens.
 */
package com.briteVan.restaurantapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 10 and 11: the Recent tab, an order's details and reordering it. */
@RunWith(RobolectricTestRunner.class)
public class RecentTest {
	/**
	 * Name of the file holding the cart's entries as JSON objects.
	 */
	private static final String CART = "cart_file_Tandoor_app";

	@Rule
	public final AppHost host = new AppHost();

	/** Places order 1001 (one samosa), then saves an order of one salad, through the Home tab. */
	private void placeAndSave() {
		host.launch();
		CheckoutActivity checkout = host.checkout(host.addToCart(0, 0));
		checkout.btnSubmitorder.performClick();
		AppHost.awaitSubmit(checkout);
		((ConfirmOrderActivity) AppHost.home()).btnOk.performClick();
		AppHost.awaitCategories();
		host.checkout(host.addToCart(0, 2)).btnSaveOrder.performClick();
	}

	/**
	 * Clicks a list row and returns the screen RecentGroup then shows, which is expected to be the
	 * order's details.
	 */
	private RecentOrderDetailActivity open(ListView list, int position) {
		AppHost.click(list, position);
		return (RecentOrderDetailActivity) AppHost.current(RecentGroup.group);
	}

	@Test
	public void theListIsNewestFirstWithTheServersStatus() throws Exception {
		placeAndSave();
		// The status is changed after placing, so the "Ready" in the row must come from the server
		// when the tab opens.
		host.server.setOrderStatus("1001", "Ready");
		host.withoutWaitingForTheServer(() -> TandoorofIndiaActivity.tabHosts.setCurrentTab(1));
		ListView list = AppHost.recentOrders();
		assertEquals(2, list.getAdapter().getCount());
		// The saved order is newer, so it is row 0 and order 1001 is row 1; rows read "orderId |
		// date | status".
		assertTrue(AppHost.text(AppHost.row(list, 0), R.id.tv_recent_order).startsWith("Saved Order | "));
		assertTrue(AppHost.text(AppHost.row(list, 1), R.id.tv_recent_order).matches("1001 \\| [0-9/]+ \\| Ready"));
	}

	@Test
	public void reorderMergesTheItemsIntoTheCartInHome() throws Exception {
		placeAndSave();
		RecentOrderDetailActivity details = open(AppHost.recentOrders(), 1);
		assertEquals("1001", details.tvOrderNo.getText().toString());
		assertEquals("Vegetable Samosa (Medium)", AppHost.screenText(details.cartMainContainer).split("\n")[0]);
		assertEquals("$ 0.36", details.tvTax.getText().toString());
		assertEquals("$ 4.86", details.tvTotal.getText().toString());
		assertEquals("Asha Rao", details.tbCusName.getText().toString());
		assertEquals("No", details.ckboxState.getText().toString());
		// A placed order's button reads "Re Order", while a saved order's reads "Order".
		assertEquals("Re Order", details.btnReOrder.getText().toString());

		// Reordering switches to tab 0 and appends the samosa (id 101) after the entry already in
		// the cart, giving two entries.
		details.btnReOrder.performClick();
		assertEquals(0, TandoorofIndiaActivity.tabHosts.getCurrentTab());
		JSONArray cart = host.list(CART);
		assertEquals(2, cart.length());
		assertEquals("101", cart.getJSONObject(1).getString("id"));
		assertEquals(2, host.app.getItemno());
		assertEquals("8.10", host.app.getTotal());
		// The Home group's content view now holds the cart list, so Home shows the cart.
		View shown = ((android.view.ViewGroup) FirstGroup.group.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shown.findViewById(R.id.cart_list) != null);
	}

	@Test
	public void changedItemsBlockReordering() throws Exception {
		placeAndSave();
		// A new price for item 101 hides the placed order's reorder button and shows its status
		// block instead.
		host.server.changeItem("101", "5.00");
		ListView list = AppHost.recentOrders();
		RecentOrderDetailActivity placed = open(list, 1);
		assertEquals(View.GONE, placed.btnReOrder.getVisibility());
		assertEquals(View.VISIBLE, placed.statusLayout.getVisibility());
		placed.onBackPressed();
		// Back removes the detail window from the group while the list's window stays attached.
		assertNull(placed.getWindow().getDecorView().getParent());
		assertNotNull(((Activity) list.getContext()).getWindow().getDecorView().getParent());

		RecentOrderDetailActivity saved = open(list, 0);
		assertEquals("Order", saved.btnReOrder.getText().toString());
		saved.onBackPressed();
		// Removing item 103 blocks the saved order too, as seen once its details are opened again.
		host.server.removeItem("103");
		saved = open(list, 0);
		assertEquals(View.GONE, saved.btnReOrder.getVisibility());
		assertEquals(View.VISIBLE, saved.statusLayout.getVisibility());
	}

	@Test
	public void namesWithAccentsAndQuotesSurviveTheOrderAndTheReorder() throws Exception {
		// The item is renamed before ordering, so the accented, quoted name goes through the
		// order, the recent file and the cart.
		host.server.renameItem("101", "Crème \"Samosa\"");
		placeAndSave();
		RecentOrderDetailActivity details = open(AppHost.recentOrders(), 1);
		assertEquals("Crème \"Samosa\" (Medium)", AppHost.screenText(details.cartMainContainer).split("\n")[0]);
		details.btnReOrder.performClick();
		// A second reorder of the same item raises its quantity to "2" instead of adding a third
		// entry.
		details.btnReOrder.performClick();
		JSONArray cart = host.list(CART);
		assertEquals(2, cart.length());
		assertEquals("Crème \"Samosa\"", cart.getJSONObject(1).getString("name"));
		assertEquals("2", cart.getJSONObject(1).getString("itemquanno"));

		// A cart file that cannot be parsed is kept rather than replaced by the reordered items.
		String unreadable = "{\"id\":\"103\",\"name\":\"Garden \"Salad\"\"}";
		host.write(CART, unreadable);
		details.btnReOrder.performClick();
		assertEquals(unreadable, host.file(CART));
	}

	@Test
	public void anOrderWhoseFileIsMissingOpensWithoutItsDetails() throws Exception {
		// The list names an item file that was never written.
		host.write("RecentFileLemmefoodnew", "{\"orderId\":\"1001\",\"recentFilename\":\"RecentFileLemmefoodnew1001\",\"orderDate\":\"1/2/2026\",\"type\":\"R\",\"status\":\"Placed\"}");
		host.launch();
		RecentOrderDetailActivity details = open(AppHost.recentOrders(), 0);
		assertEquals("1001", details.tvOrderNo.getText().toString());
		// Without that file the details open with an empty total instead of failing.
		assertEquals("", details.tvTotal.getText().toString());
	}
}
