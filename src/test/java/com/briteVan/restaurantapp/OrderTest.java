/*
 * Tests the checkout screen with one samosa in the cart. Covered cases: a submit the server
 * accepts, which empties the cart, records the order and shows the confirmation; submits refused
 * for a changed menu, a holiday or a bad pickup time; local validation and pickers that stop
 * anything from being sent; the no-connection and unreadable-reply warnings; the maximum-amount
 * warning; and saving to the recent list. Most tests start from checkoutOneSamosa, then inspect
 * the server's orders and the app's files through the AppHost rule.
 */
package com.briteVan.restaurantapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 to 9: checkout, submitting or saving an order, and its confirmation. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * Name of the recent-orders list file; each entry's recentFilename names another file holding
	 * that order's items.
	 */
	private static final String RECENT = "RecentFileLemmefoodnew";

	@Rule
	public final AppHost host = new AppHost();

	/**
	 * Launches the app, adds item 0 of category 0 to the cart and opens checkout for it.
	 */
	private CheckoutActivity checkoutOneSamosa() {
		host.launch();
		return host.checkout(host.addToCart(0, 0));
	}

	@Test
	public void aValidOrderIsConfirmedAndRecorded() throws Exception {
		// The contact file holds form-encoded values: "+" for a space, %2B for a literal plus and
		// %2C for a comma.
		host.write("contactme_file", "{\"fullName\":\"Asha+Rao\",\"address\":\"Unit+3%2B4%2C+Hill+Rd\",\"pincode\":\"560001\",\"phoneNo\":\"5550199\",\"email\":\"asha@example.com\"}");
		CheckoutActivity checkout = checkoutOneSamosa();
		assertEquals("$ 4.86", checkout.cktTotal.getText().toString());
		assertEquals("* Pickup Timings", checkout.tvStoredataheaderMsg.getText().toString());
		checkout.btnSubmitorder.performClick();
		AppHost.awaitSubmit(checkout);

		ConfirmOrderActivity confirm = (ConfirmOrderActivity) AppHost.home();
		assertEquals("Order No     : 1001", confirm.tvOrderNo.getText().toString());
		assertEquals("Order total   : $ 4.86", confirm.tvOrderTotal.getText().toString());
		// After a successful submit the cart file is emptied and the item count drops to 0.
		assertEquals("", host.file("cart_file_Tandoor_app"));
		assertEquals(0, host.app.getItemno());
		JSONObject sent = host.server.order("1001").getJSONObject("order");
		// Pluses are turned into spaces before comparing, so the name passes whether it was sent
		// form-encoded or plain.
		assertEquals("Asha Rao", sent.getString("customerName").replace('+', ' '));
		assertEquals("101", sent.getJSONArray("OrderDetails").getJSONObject(0).getString("id"));
		JSONObject recent = host.list(RECENT).getJSONObject(0);
		assertEquals("1001", recent.getString("orderId"));
		// "R" marks a placed order; a saved one gets "S".
		assertEquals("R", recent.getString("type"));
		assertTrue(host.file(recent.getString("recentFilename")).contains("Vegetable Samosa"));
		JSONObject contact = new JSONObject(host.file("contactme_file"));
		// The contact file was written back by the submit, and its address still decodes to "Unit
		// 3+4, Hill Rd", so the literal plus was kept apart from the encoded spaces.
		assertEquals("Unit 3+4, Hill Rd", URLDecoder.decode(contact.getString("address"), "UTF-8"));

		confirm.btnOk.performClick();
		AppHost.awaitCategories();
	}

	@Test
	public void theServerCanRefuseTheOrder() throws Exception {
		CheckoutActivity checkout = checkoutOneSamosa();
		// The new price no longer matches the cart line, so the submit is refused with a message
		// naming the item, and checkout stays on screen.
		host.server.changeItem("101", "5.00");
		checkout.btnSubmitorder.performClick();
		AppHost.awaitSubmit(checkout);
		assertEquals("The Order cannot be Submitted,there is a change in Menu item(s) Vegetable Samosa.", AppHost.dialogMessage());
		assertTrue(AppHost.home() instanceof CheckoutActivity);
	}

	@Test
	public void holidaysAndInvalidPickupsAreRefusedWithTheirMessage() throws Exception {
		CheckoutActivity checkout = checkoutOneSamosa();
		host.server.setSetting("isholiday", "Y");
		host.server.setSetting("holidayreason", "Closed for <b>Diwali</b>");
		checkout.btnSubmitorder.performClick();
		AppHost.awaitSubmit(checkout);
		// The holiday reason's HTML tags are dropped: "Closed for <b>Diwali</b>" is shown as
		// "Closed for Diwali".
		assertEquals("Closed for Diwali", AppHost.dialogMessage());

		host.server.setSetting("isholiday", "N");
		// With the holiday cleared, the refusal now comes from the pickup check against the 6:00
		// PM to 10:00 PM window.
		host.server.setStoreTiming("6:00 PM", "10:00 PM");
		checkout.btnSubmitorder.performClick();
		AppHost.awaitSubmit(checkout);
		assertEquals("the pickup time is outside the store timings", AppHost.dialogMessage());
		// Neither refused submit left an order on the server.
		assertEquals(0, host.server.orderCount());
	}

	@Test
	public void missingFieldsAndBadEmailsAreMarkedAndNothingIsSent() {
		CheckoutActivity checkout = checkoutOneSamosa();
		checkout.tbCustomerName.setText("");
		checkout.btnSubmitorder.performClick();
		// String.valueOf turns a null error into "null", so a missing error mark fails the
		// comparison instead of throwing.
		assertEquals("Required field", String.valueOf(checkout.tbCustomerName.getError()));
		assertEquals("You have to enter all fields", ShadowToast.getTextOfLatestToast());

		checkout.tbCustomerName.setText("Asha Rao");
		checkout.tbCusemailAddr.setText("asha@");
		checkout.btnSubmitorder.performClick();
		assertEquals("Email not in correct format", String.valueOf(checkout.tbCusemailAddr.getError()));
		// A null progress dialog shows no submit was started.
		assertNull(checkout.progressDialog);
		assertEquals(0, host.server.orderCount());
	}

	@Test
	public void thePickersRefuseThePast() {
		CheckoutActivity checkout = checkoutOneSamosa();
		String date = checkout.tvPickDate.getText().toString(), time = checkout.tvPickTime.getText().toString();
		checkout.btnPickDate.performClick();
		DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so (2020, 0, 1) is 1 January 2020.
		dates.updateDate(2020, 0, 1);
		dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitUntil("the toast", () -> "You cannot Pick a Past Date".equals(ShadowToast.getTextOfLatestToast()));
		checkout.btnPickTime.performClick();
		TimePickerDialog times = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Midnight today lies in the past at any later time of day.
		times.updateTime(0, 0);
		times.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitUntil("the toast", () -> "You cannot Pick a Past time".equals(ShadowToast.getTextOfLatestToast()));
		// Rejected picks leave the shown date and time as they were.
		assertEquals(date, checkout.tvPickDate.getText().toString());
		assertEquals(time, checkout.tvPickTime.getText().toString());
	}

	@Test
	public void noReplyOrAnUnreadableOneShowsAWarning() {
		CheckoutActivity checkout = checkoutOneSamosa();
		// Nothing normally listens on loopback port 1, so the submit gets no reply at all.
		host.app.rootpath = "http://127.0.0.1:1/?";
		checkout.btnSubmitorder.performClick();
		AppHost.awaitSubmit(checkout);
		assertEquals("No Internet Connection", shadowOf(AppHost.dialog()).getTitle());

		// This path gives a reply that is not the expected JSON, which leads to the server-failure
		// message instead.
		host.app.rootpath = host.server.base() + "/not-json?";
		checkout.btnSubmitorder.performClick();
		AppHost.awaitSubmit(checkout);
		assertEquals("Unable to connect to server, Try after some time.", AppHost.dialogMessage());
	}

	@Test
	public void atTheMaxAmountAWarningComesFirstAndItsOkStillSubmits() throws Exception {
		// The limit equals the $ 4.86 total of one samosa, so this order sits exactly at the
		// maximum; the in-page notice stays hidden and the warning comes as a dialog on submit.
		host.server.setSetting("maxorderamount", "4.86");
		CheckoutActivity checkout = checkoutOneSamosa();
		assertEquals(View.GONE, checkout.layoutMaxOrderMessage.getVisibility());
		checkout.btnSubmitorder.performClick();
		assertEquals("Orders of $ 200 or more: please call the restaurant to confirm.", AppHost.dialogMessage());
		// The submit waits for the warning's answer, and its neutral button goes on to submit and
		// confirm.
		assertNull(checkout.progressDialog);
		AppHost.dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppHost.awaitSubmit(checkout);
		assertTrue(AppHost.home() instanceof ConfirmOrderActivity);
		assertEquals(1, host.server.orderCount());
	}

	@Test
	public void savingKeepsTheNewestOrdersUpToTheLimit() throws Exception {
		CheckoutActivity checkout = checkoutOneSamosa();
		host.app.recentOrderListLimit = 3;
		String old = "{\"orderId\":\"%s\",\"recentFilename\":\"RecentFileLemmefoodnew%s\",\"orderDate\":\"1/1/2026\",\"type\":\"R\",\"status\":\"Done\"}";
		// Entries are joined by commas without enclosing brackets, oldest first: orders 1, 2 and
		// 3.
		host.write(RECENT, String.format(old, "1", "1") + "," + String.format(old, "2", "2") + "," + String.format(old, "3", "3"));
		checkout.btnSaveOrder.performClick();
		assertEquals("Your order Saved Sucessfully", ShadowToast.getTextOfLatestToast());
		// A successful save disables the save button.
		assertFalse(checkout.btnSaveOrder.isEnabled());
		JSONArray recent = host.list(RECENT);
		// A fourth entry against a limit of 3 drops the oldest: 1, 2, 3 plus the new one becomes
		// 2, 3 and the saved order.
		assertEquals(3, recent.length());
		assertEquals("2", recent.getJSONObject(0).getString("orderId"));
		// A saved order gets the fixed id "Saved Order", and its items go to the file its entry
		// names.
		assertEquals("Saved Order", recent.getJSONObject(2).getString("orderId"));
		assertEquals("S", recent.getJSONObject(2).getString("type"));
		assertTrue(host.file(recent.getJSONObject(2).getString("recentFilename")).contains("Vegetable Samosa"));
		// Saving sends nothing to the server.
		assertEquals(0, host.server.orderCount());
	}

	@Test
	public void savingAnEmptyCartLeadsBackToTheMenu() throws Exception {
		CheckoutActivity checkout = checkoutOneSamosa();
		// Deleting the cart file under the open checkout makes the save find an empty cart.
		host.app.deleteFile("cart_file_Tandoor_app");
		checkout.btnSaveOrder.performClick();
		assertEquals("The Order cannot be saved . Cart is Empty !", AppHost.dialogMessage());
		AppHost.dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppHost.awaitCategories();
		// The failed save adds nothing to the recent list.
		assertEquals("", host.file(RECENT));
	}
}
