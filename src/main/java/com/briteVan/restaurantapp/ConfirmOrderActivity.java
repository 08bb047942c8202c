/*
 * Shows the result of an order submission held in the shared TandoorApp state. On a "success"
 * status it empties the saved cart file and resets the app's cart total and item count. It then
 * shows the order number, pickup date and time, total and restaurant contact; any other status
 * shows only a failure message. The menu button, the OK button and the back key all do the same
 * thing: they start MenuCategoryActivity inside FirstGroup's activity manager with
 * FLAG_ACTIVITY_CLEAR_TOP and push its view through FirstGroup.replaceView.
 */
package com.briteVan.restaurantapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONException;

public class ConfirmOrderActivity extends Activity {
	TextView conformMesage;
	ImageView btnMenu;
	TextView tvPickupDate,tvPickupTime,tvOrderNo,tvOrderTotal,tvCancelOrderPhno,tvThankyouMsg;
	TandoorApp appState;
	Button btnOk;
	/**
	 * Name of the private app file that holds the cart; clearCart reads it and then overwrites it.
	 */
	String FILENAME = "cart_file_Tandoor_app";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appState = (TandoorApp) this.getApplicationContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_order);
		conformMesage = (TextView) findViewById(R.id.confirm_text);
		btnMenu = (ImageView) findViewById(R.id.menu_button_cfm);
		tvPickupDate = (TextView) findViewById(R.id.pickup_date);
		tvPickupTime = (TextView) findViewById(R.id.pickup_time);
		tvOrderNo = (TextView) findViewById(R.id.order_no);
		tvOrderTotal = (TextView) findViewById(R.id.ordertotal_text);
		tvCancelOrderPhno = (TextView) findViewById(R.id.cancelorderphno_text);
		tvThankyouMsg = (TextView) findViewById(R.id.thankyoumsg_text);
		btnOk = (Button) findViewById(R.id.btnok);
		// compareTo returns 0 only for an exact, case-sensitive match, so a status of "Success"
		// takes the failure branch.
		if(appState.getOrdercnfrmMsg().compareTo("success")==0)
		{ 
		  // The cart is emptied only on success, so after a failed submission the cart file and
		  // the app's total and item count stay unchanged.
		  clearCart();
		  appState.setTotal("");
		  appState.setItemno(0); 
		  conformMesage.setText("Your order has been placed successfully ,");
		  tvOrderNo.setText("Order No     : "+appState.getOrderId());
		  tvPickupDate.setText("Pickup date  : "+appState.getPickupDate());
		  tvPickupTime.setText("Pickup time : "+appState.getPickupTime());
		  tvOrderTotal.setText("Order total   : "+appState.getCurrencySym()+" "+appState.getOrderTotal());
		  tvCancelOrderPhno.setText("To change or cancel order ,\ncontact : "+appState.getRestaurantPhno());
          tvThankyouMsg.setText("Thank you for your order\n\n"+appState.getRestaurantName()+"\n\n"+appState.getRestaurantWeburl());
		}
		else
		{
			conformMesage.setText(" Sorry ,Failed to Submit the order !");	
		}
		btnMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(ConfirmOrderActivity.this,
						MenuCategoryActivity.class);

				// Relies on FirstGroup.group having been set by FirstGroup.onCreate; replaceView
				// adds the new view on top of that group's history.
				final View view = FirstGroup.group
						.getLocalActivityManager()
						.startActivity(
								"MenuCategoryActivity",
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				FirstGroup.group.replaceView(view);
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(ConfirmOrderActivity.this,MenuCategoryActivity.class);

				final View view = FirstGroup.group.getLocalActivityManager().startActivity("MenuCategoryActivity",i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				FirstGroup.group.replaceView(view);
			}
		});
	}

	@Override
	protected void onResume() {		
		super.onResume();		
	}

	@Override
	public void onBackPressed() {

		// Back does not pop to the previous screen; like the two buttons, it pushes the menu
		// categories.
		Intent j = new Intent(ConfirmOrderActivity.this,MenuCategoryActivity.class);

		final View view1 = FirstGroup.group.getLocalActivityManager()
				.startActivity("MenuCategoryActivity",j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();

		FirstGroup.group.replaceView(view1);

	}

	/**
	 * Reads the cart file, wrapping its text in brackets so the comma-separated objects parse as
	 * one JSON array, then rewrites the file.
	 */
	public void clearCart() {
		FileInputStream fis;
		String prepjson = "";
		try {
			fis = openFileInput(FILENAME);
			InputStreamReader isr = new InputStreamReader(fis);
			char[] inputBuffer = new char[fis.available()];
			isr.read(inputBuffer);
			isr.close();
			fis.close();

			String deljson = new String(inputBuffer);

			// For a file holding {"id":"3"},{"id":"7"} this parses a two-element array; read or
			// parse errors are only printed, and the rewrite below still runs.
			JSONArray myarr = new JSONArray("[" + deljson + "]");
			for (int r = 0; r < myarr.length(); r++) {

				myarr.getJSONObject(r).getString("id");
				

				if (prepjson.length() > 0) {
					prepjson = prepjson + "";
				}

			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		FileOutputStream fos;
		try {
			// prepjson is still empty here on every path, so this always leaves an empty cart
			// file, with MODE_PRIVATE replacing any previous content.
			fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			osw.write(prepjson);
			osw.flush();
			osw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
