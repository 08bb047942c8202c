/*
 * Tests the Profile tab and the About tab. The Profile tab is filled from the contact file,
 * refuses blank or badly formed fields, and on a valid submit posts the customer, saves the file
 * and shows a toast. The About tab shows the restaurant's profile, hours and credits once the
 * server answers.
 */
package com.briteVan.restaurantapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 and 13: the Profile and About tabs. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAboutTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void theProfileIsPrefilledCheckedSavedAndPosted() throws Exception {
		host.write("contactme_file", "{\"fullName\":\"Asha+Rao\",\"address\":\"12+Main+St\",\"pincode\":\"560001\",\"phoneNo\":\"5550199\",\"email\":\"asha@example.com\"}");
		TandoorofIndiaActivity tabs = host.launch();
		// Tab 2 is Profile; tab 3 is About.
		TandoorofIndiaActivity.tabHosts.setCurrentTab(2);
		ProfileActivity profile = (ProfileActivity) AppHost.current(tabs);
		// Pluses stored in the contact file appear as spaces in the fields.
		assertEquals("Asha Rao", profile.tbCustomerName.getText().toString());
		assertEquals("12 Main St", profile.tbAddress.getText().toString());
		assertEquals("asha@example.com", profile.tbCusemailAddr.getText().toString());

		// A single space counts as a missing pincode.
		profile.tbPincode.setText(" ");
		profile.tbCusemailAddr.setText("asha@");
		profile.btnSubmit.performClick();
		assertEquals("Required field", String.valueOf(profile.tbPincode.getError()));
		assertEquals("Email not in corect format", String.valueOf(profile.tbCusemailAddr.getError()));
		// A failed check posts nothing to the server.
		assertNull(host.server.customer());

		profile.tbPincode.setText("560002");
		profile.tbCusemailAddr.setText("asha.rao@example.com");
		host.withoutWaitingForTheServer(profile.btnSubmit::performClick);
		AppHost.waitUntil("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Your Contact Information Saved", ShadowToast.getTextOfLatestToast());
		JSONObject posted = host.server.customer();
		assertEquals("Asha Rao", posted.getString("customerName"));
		assertEquals("560002", posted.getString("pincode"));
		// The saved file keeps the email's @ as is.
		assertTrue(host.file("contactme_file").contains("\"email\":\"asha.rao@example.com\""));

		// With nothing listening on loopback port 1, the submit ends in the no-internet dialog.
		host.app.rootpath = "http://127.0.0.1:1/?";
		profile.btnSubmit.performClick();
		AppHost.waitUntil("the warning", () -> AppHost.dialog() != null && "No Internet Connection".equals(shadowOf(AppHost.dialog()).getTitle()));
	}

	@Test
	public void aboutShowsTheRestaurantsProfileHoursAndCredits() throws Exception {
		TandoorofIndiaActivity tabs = host.launch();
		host.withoutWaitingForTheServer(() -> TandoorofIndiaActivity.tabHosts.setCurrentTab(3));
		AboutActivity about = (AboutActivity) AppHost.current(tabs);
		// The profile arrives from the server later, so the test waits until the name view is
		// filled.
		AppHost.waitUntil("the profile", () -> about.restName.getText().length() > 0);
		assertEquals("Indian food from the tandoor", about.restName.getText().toString());
		assertEquals("Phone no: 555-0100", about.phoneData.getText().toString());
		assertEquals("Email: orders@restaurant-host.example", about.emailData.getText().toString());
		assertEquals("Web: www.restaurant-host.example", about.tvWeburl.getText().toString());
		assertEquals("Open daily\n11:00 AM to 10:00 PM", about.tvhourOfOperation.getText().toString());
		// The credits' <i> tags are dropped: "Menu photos: <i>placeholders</i>" becomes "Menu
		// photos: placeholders".
		assertEquals("Menu photos: placeholders", about.tvCredits.getText().toString());
		// The description is loaded into the restDetails web view as data rather than set as text.
		assertTrue(shadowOf(about.restDetails).getLastLoadData().data.contains("North Indian dishes"));
	}
}
