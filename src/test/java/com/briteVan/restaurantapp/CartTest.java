/*
 * Drives the cart end to end through AppHost: items are added from the category list, then the
 * rows, totals, removal dialogs and the private cart file are checked, along with the default
 * percent tax, a flat tax and names that need escaping.
 */
package com.briteVan.restaurantapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the shopping cart. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
	/**
	 * Name of the private file that holds the cart; AppHost.list reads it as comma-separated JSON
	 * objects.
	 */
	private static final String CART = "cart_file_Tandoor_app";

	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void rowsAndTotalsWithAPercentTaxAndRemove() throws Exception {
		host.launch();
		host.continueShopping(host.addToCart(0, 0));
		MenuCategoryActivity categories = (MenuCategoryActivity) AppHost.home();
		assertEquals("1 item(s)", categories.cartItemNo.getText().toString());
		// With the default settings the tax is a percentage: 4.50 plus 0.36 gives 4.86, and 7.50
		// below plus 0.60 gives 8.10, both at 8%.
		assertEquals("$ 4.86", categories.cartPrice.getText().toString());
		ShopingCartActivity cart = host.addToCart(0, 2);
		ListView list = cart.cartListview;
		assertEquals("Vegetable Samosa", AppHost.text(AppHost.row(list, 0), R.id.crt_menu_name));
		assertEquals("$ 4.50", AppHost.text(AppHost.row(list, 0), R.id.crt_price));
		assertEquals("Medium", AppHost.text(AppHost.row(list, 0), R.id.crt_spiceness));
		assertEquals("1", AppHost.text(AppHost.row(list, 0), R.id.crt_quantity));
		assertEquals("2 item(s)", cart.cartItemNo.getText().toString());
		assertEquals("$ 7.50", cart.orderSubtotal.getText().toString());
		assertEquals("$ 0.60", cart.tvTax.getText().toString());
		assertEquals("$ 8.10", cart.cartMaintotal.getText().toString());
		assertEquals("8.10", host.app.getTotal());

		// Tapping a row opens a dialog titled with the item's name; its first choice removes that
		// row, which leaves the salad alone at 3.00 plus 8%.
		AppHost.click(list, 0);
		assertEquals("Vegetable Samosa", shadowOf(AppHost.dialog()).getTitle());
		shadowOf(AppHost.dialog()).clickOnItem(0);
		assertEquals(1, host.list(CART).length());
		assertEquals("Garden Salad", AppHost.text(AppHost.row(cart.cartListview, 0), R.id.crt_menu_name));
		assertEquals("$ 3.24", cart.cartMaintotal.getText().toString());
		assertEquals(1, host.app.getItemno());

		// The row's delete button asks the same way; removing the last row empties the file and
		// swaps the list for the empty-cart layout.
		AppHost.row(cart.cartListview, 0).findViewById(R.id.crt_deletecart).performClick();
		shadowOf(AppHost.dialog()).clickOnItem(0);
		assertEquals("", host.file(CART));
		assertEquals(View.VISIBLE, cart.emptyCartLayout.getVisibility());
		assertEquals(View.GONE, cart.cartListview.getVisibility());
		assertEquals(0, host.app.getItemno());
	}

	@Test
	public void namesWithAccentsAndQuotesKeepTheCartReadable() throws Exception {
		// Quotes and an accent must survive being written to the cart file and read back; the two
		// adds of item 2 merge into one row with quantity 2.
		host.server.renameItem("103", "Crème \"Garden\" Salad");
		host.launch();
		host.continueShopping(host.addToCart(0, 2));
		host.continueShopping(host.addToCart(0, 2));
		ShopingCartActivity cart = host.addToCart(0, 0);
		assertEquals("Crème \"Garden\" Salad", AppHost.text(AppHost.row(cart.cartListview, 0), R.id.crt_menu_name));
		assertEquals("2", AppHost.text(AppHost.row(cart.cartListview, 0), R.id.crt_quantity));
		AppHost.row(cart.cartListview, 1).findViewById(R.id.crt_deletecart).performClick();
		shadowOf(AppHost.dialog()).clickOnItem(0);
		assertEquals(1, host.list(CART).length());
		CheckoutActivity checkout = host.checkout(cart);
		assertEquals("Crème \"Garden\" Salad (NA)", AppHost.screenText(checkout.cartMainContainer).split("\n")[0]);
	}

	@Test
	public void aCartFileThatCannotBeParsedIsKept() throws Exception {
		host.launch();
		// The quotes inside the name are not escaped, so this text is not valid JSON; the add must
		// leave it untouched.
		String unreadable = "{\"id\":\"103\",\"name\":\"Garden \"Salad\"\"}";
		host.write(CART, unreadable);
		host.addToCart(0, 0);
		assertEquals(unreadable, host.file(CART));
	}

	@Test
	public void aFlatTaxIsAddedAsIs() throws Exception {
		// Tax type 1 adds taxvalue as a fixed amount: 4.50 plus 2.00 gives 6.50.
		host.server.setSetting("taxtypeid", "1");
		host.server.setSetting("taxvalue", "2");
		host.launch();
		ShopingCartActivity cart = host.addToCart(0, 0);
		assertEquals("$ 4.50", cart.orderSubtotal.getText().toString());
		assertEquals("$ 2.00", cart.tvTax.getText().toString());
		assertEquals("$ 6.50", cart.cartMaintotal.getText().toString());
	}
}
