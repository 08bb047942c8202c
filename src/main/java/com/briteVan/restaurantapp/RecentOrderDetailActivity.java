/*
 * Shows the details of one recent or saved order and can copy its items into the shopping cart.
 * onCreate fills the header from the shared application state, then createRecentOrderlist reads
 * the order record from a private file, fills parallel per-item arrays and builds one row per
 * item. For a saved order it first asks the server, through getMenuStatus and postData, whether
 * the items are still current. The result of that check, or the stored reorder flag, decides
 * whether the order button is shown. A click runs isItemExists and then addItemtoCart for each
 * item in turn; the first records the matching cart entry in fields that the second and
 * getJSonOfListItem read, so the two calls must stay paired and in that order.
 */
package com.briteVan.restaurantapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.iharder.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs inside the RecentGroup activity group: back presses and the start of the cart screen go
 * through RecentGroup.group, and the cart view is then shown in FirstGroup on tab 0.
 */
public class RecentOrderDetailActivity extends Activity{
	
	Button btnReOrder;
	
	LinearLayout cartMainContainer,statusLayout;
	/**
	 * Application-wide state that supplies the order id, date, status, reorder flag, file name and
	 * currency symbol, and holds the cart total and item count that addItemtoCart updates.
	 */
	TandoorApp appState;
	/**
	 * recentOrderArray holds the records of the recent order file; cartArray holds the items of
	 * that order's OrderDetails array.
	 */
	JSONArray cartArray,recentArray,recentOrderArray;
	int cartLength,recentOrderlength;
	/**
	 * Parallel per-item arrays, each of length cartLength and indexed by the item's position in
	 * cartArray; previousSpiceness is instead sized and filled by isItemExists from the cart file.
	 */
	String[] id,name,price,photoUrl,itemQuanno,versionid,spicenessData,spicenessIdData,previousSpiceness,subTotalarray,menuType;
	/**
	 * Order-level values read from the recent order file; when the file holds several records,
	 * each one overwrites these, so the last record wins.
	 */
	String tax="",mainTotal="",OrderDetails,cusName,cusPhoneno,cusEmailId,PickupDate,PickupTime,sendOffers,specialInstructions,prevjson="";
	
	//variables to store user details
	TextView tvOrderNo,tvOrderDate,tvOrderStatus,tbCusName,tbPhoneno,tbEmailId,tvPickupDate,tvPickupTime,tbSpecialInstrn,tvTax,tvTotal,ckboxState,tvreOrderStatus;
	/**
	 * FILENAME names the recent order file and is set from appState in createRecentOrderlist;
	 * FILENAMECART is the private cart file that isItemExists reads and addItemtoCart rewrites.
	 */
	String FILENAME,FILENAMECART="cart_file_Tandoor_app";
	
	/**
	 * Quantity string of the last cart entry whose id matched in isItemExists; getJSonOfListItem
	 * adds it to the order quantity when the item is merged.
	 */
	String itemQuanPrevious;
	/**
	 * Display density, used to turn dp sizes into pixels; at a density of 1.5 a 20 dp column
	 * becomes 30 px.
	 */
	float scale;
	String[] menuData;
	/**
	 * Set by isItemExists before each addItemtoCart call; true means the item's quantity is merged
	 * into an existing cart entry rather than added as a new entry.
	 */
	boolean isIteminCart=false;
	/**
	 * Last "msg" value from the menu status reply, where "error" hides the order button. It stays
	 * empty when the request or the parsing fails, and the Order button is then shown.
	 */
	String strMenuStatusResponse="";

	
	/**
	 * createRecentOrderlist must run before the button checks, because for saved orders it sets
	 * strMenuStatusResponse through getMenuStatus.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_order_detail);
		
		appState = ((TandoorApp)getApplicationContext());
	
		scale = this.getApplicationContext().getResources().getDisplayMetrics().density;
		cartMainContainer = (LinearLayout)findViewById(R.id.recentmenucontainer);
		
		tvTax = (TextView)findViewById(R.id.tax_recent);
		tvTotal = (TextView)findViewById(R.id.total_recent);
		tvPickupDate = (TextView)findViewById(R.id.txtpicpup_date_recent);
		tvPickupTime = (TextView)findViewById(R.id.txtpicpup_time_recent);
		tbCusName = (TextView)findViewById(R.id.cus_fullname_recent);		
		tbPhoneno = (TextView)findViewById(R.id.cus_phoneno_recent);
		tbEmailId = (TextView)findViewById(R.id.cus_email_recent);
		tbSpecialInstrn = (TextView)findViewById(R.id.spl_instn_recent);  
		ckboxState = (TextView)findViewById(R.id.chkboxstate);
		
		btnReOrder = (Button)findViewById(R.id.btnreorder);	
		statusLayout =  (LinearLayout)findViewById(R.id.staus_layout);
		tvreOrderStatus = (TextView)findViewById(R.id.tvreorder_status);
		
		tvOrderNo = (TextView)findViewById(R.id.detail_order_no);
		tvOrderDate = (TextView)findViewById(R.id.detail_ordr_date);
		tvOrderStatus = (TextView)findViewById(R.id.detail_ordr_status);
		
		// Header values come straight from appState, not from the order file.
		tvOrderNo.setText(appState.getOrderId());
		tvOrderDate.setText(appState.getOrderDate());
		tvOrderStatus.setText(appState.getOrderStatus());
		
		createRecentOrderlist();	
	
		// The order id "Saved Order" marks a saved order whose button depends on the server check;
		// any other order depends on the stored reorder flag instead.
		if (appState.getOrderId().equalsIgnoreCase("Saved Order"))
		{	
			if(strMenuStatusResponse.equalsIgnoreCase("error")){
				statusLayout.setVisibility(View.VISIBLE);
				tvreOrderStatus.setText("There has been a change in the product price or the product has been removed since the time you have saved this \u00a0order and hence you cannot order. \nPlease go to the home tab and browse through our catalogue to create your order .");
				btnReOrder.setVisibility(View.GONE);
			}
			else{
				btnReOrder.setText("Order");
			}
			
			
		}else {
		if (appState.getReorderStatus().equalsIgnoreCase("Yes"))
		{	
			statusLayout.setVisibility(View.VISIBLE);
			tvreOrderStatus.setText("There has been a change in the product price or the product has been removed since the time you have made this \u00a0order and hence you cannot reorder. \nPlease go to the home tab and browse through our catalogue to create your order .");
			btnReOrder.setVisibility(View.GONE);
		}
		else
		{		
			btnReOrder.setText("Re Order");
		}
		}
		
		btnReOrder.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			
					// Each item goes through isItemExists first, so that isIteminCart,
					// itemQuanPrevious and previousSpiceness describe the current cart before
					// addItemtoCart rewrites it for that item.
					for(int q=0;q<cartLength;q++)
					{	
						isIteminCart=isItemExists(q);
						addItemtoCart(q);	
					}
					Toast toast = Toast.makeText(getApplicationContext(), "Your Recent orders added to cart", Toast.LENGTH_SHORT);
					toast.show();

					//go to shopping cart
					Intent myIntent = new Intent(RecentOrderDetailActivity.this, ShopingCartActivity.class);
					// The cart activity is started in RecentGroup's local activity manager, but
					// its window is shown in FirstGroup, and tab 0 is then selected so that the
					// cart becomes visible.
					Window w = RecentGroup.group.getLocalActivityManager().startActivity("ShopingCartActivity", myIntent);	
					View view = w.getDecorView();
					FirstGroup.group.replaceView(view);
					TandoorofIndiaActivity.tabHosts.setCurrentTab(0);
			
			}
			
		});
		
	}
	/**
	 * Rounds a decimal string to two places with HALF_DOWN, so "2.345" gives "2.34", "2.346" gives
	 * "2.35" and "5" gives "5.00"; a non-numeric or empty string throws NumberFormatException.
	 */
	String roundTo2DecimalPoint(String g)
	{
		 BigDecimal before =new BigDecimal(g);
		 BigDecimal after = before.setScale(2, RoundingMode.HALF_DOWN) ;
		 return after.toString();
	}
	
	@Override
	public void onBackPressed() {
		  // Back navigation is handed to the activity group that hosts this screen.
		  RecentGroup.group.back();
		 }
	
	/**
	 * Reads the order record and builds one display row per item; it also fills the per-item
	 * arrays that the order button later uses.
	 */
	public void createRecentOrderlist(){
		
		
		FILENAME = appState.getRecentOrderFileName();

		// Clearing first keeps rows from piling up if the list is built again.
		cartMainContainer.removeAllViews();
		//getting data from the file 
		try {

			FileInputStream fis = openFileInput(FILENAME);

			InputStreamReader isr = new InputStreamReader(fis);

			// The buffer is sized by available() and filled with a single read, which takes in the
			// whole of a small local file.
			char[] inputBuffer = new char[fis.available()];

			// Fill the Buffer with data from the file
			int charsRead = isr.read(inputBuffer);

			isr.close();
			fis.close();
			prevjson = new String(inputBuffer, 0, charsRead);
			// The file stores records as comma-separated JSON objects without brackets, so they
			// are wrapped in brackets to parse as an array.
			recentOrderArray = new JSONArray("[" + prevjson + "]");
			recentOrderlength = recentOrderArray.length();
			
			for (int j = 0; j < recentOrderlength; j++) {

				JSONObject recentJsonObject = recentOrderArray.getJSONObject(j);
				// OrderDetails is itself a JSON array string, which is parsed again below.
				OrderDetails = recentJsonObject.getString("OrderDetails");
				// Customer name and special instructions are stored URL-encoded and are decoded
				// here; the other fields are used as stored.
				cusName = URLDecoder.decode(recentJsonObject.getString("customerName"));
				cusPhoneno = recentJsonObject.getString("phonenumber");
				cusEmailId = recentJsonObject.getString("cusmailaddress");
				PickupDate = recentJsonObject.getString("pickupdate");
				PickupTime = recentJsonObject.getString("pickuptime");
				sendOffers = recentJsonObject.getString("sendOffers");
				specialInstructions = URLDecoder.decode(recentJsonObject.getString("specialInstructions"));
				tax = recentJsonObject.getString("tax");
				mainTotal = recentJsonObject.getString("maintotal");
				
			}
			
			// Only the OrderDetails of the last record reaches this point.
			cartArray = new JSONArray(OrderDetails);
			cartLength = cartArray.length();
			id = new String[cartLength];
			name = new String[cartLength];
			price = new String[cartLength];
			photoUrl = new String[cartLength];
			versionid = new String[cartLength];
			itemQuanno = new String[cartLength];
			spicenessData = new String[cartLength];
			subTotalarray = new String[cartLength];
			spicenessIdData = new String[cartLength];
			menuType = new String[cartLength];
			
				
					for (int g = 0; g < cartLength; g++) {

						JSONObject jsonObject = cartArray.getJSONObject(g);
						// Every key read here must be present in each item; a missing key raises
						// JSONException and ends the method before any row is built.
						name[g] = jsonObject.getString("menuname");
						price[g] = jsonObject.getString("price");
						photoUrl[g] = jsonObject.getString("photourl");
						id[g] = jsonObject.getString("id");
						itemQuanno[g] = jsonObject.getString("quantity");
						versionid[g] = jsonObject.getString("versionid");
						spicenessData[g] = jsonObject.getString("spicenessType");
						spicenessIdData[g] = jsonObject.getString("spicenessId");
						subTotalarray[g] = jsonObject.getString("subtotal");
						menuType[g] = jsonObject.getString("menutype");
						
					}
			

			} catch (JSONException e) {
			e.printStackTrace();
			return;
			} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
			} catch (IOException e) {
			e.printStackTrace();
			return;
			}
		// A missing or unreadable order file leaves the screen without rows and details.
		// The server check runs only for saved orders, and it runs before the rows are built.
		if(appState.getOrderId().equalsIgnoreCase("Saved Order")){
			getMenuStatus();
		}
		
		
		// Column widths in dp are 110 for the name, 20 for the quantity and 85 each for the unit
		// price and the subtotal, converted to pixels with the density.
		LinearLayout.LayoutParams menunolayparam = new LinearLayout.LayoutParams(Math.round(20 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams menunamelayparam = new LinearLayout.LayoutParams(Math.round(110 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams menupricelayparam = new LinearLayout.LayoutParams(Math.round(85 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams subtotallayparam = new LinearLayout.LayoutParams(Math.round(85 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);

        float cartitemprice, cartitemquantity,subtotal;
		
		for(int i=0;i<cartLength;i++)
		{
		    // Price and quantity must parse as numbers, or NumberFormatException escapes this
		    // method.
		    cartitemprice= Float.parseFloat(price[i]);
		    cartitemquantity=Float.parseFloat(itemQuanno[i]);
			
		
			LinearLayout mainlayout=new LinearLayout(this);
		    mainlayout.setOrientation(LinearLayout.VERTICAL);
		    
		    LinearLayout layout = new LinearLayout(this);
	        layout.setOrientation(LinearLayout.HORIZONTAL);

		    LinearLayout menunamelay=new LinearLayout(this);
		    menunamelay.setOrientation(LinearLayout.HORIZONTAL);
		    
		    TextView menuname=new TextView(this);
		    menuname.setTextColor(0xFF91D8F8);
		    menuname.setTextSize(12);
		    
		    // Html.fromHtml shows the spiceness label in italics after the item name.
		    menuname.setText(Html.fromHtml(name[i]+" (<i>"+spicenessData[i]+"</i>)"));
		    menunamelay.addView(menuname);
		    menunamelay.setPadding(Math.round(7 * scale), 0, Math.round(0 * scale), 0);

		    LinearLayout menunolay=new LinearLayout(this);
		    menunolay.setOrientation(LinearLayout.HORIZONTAL);
		    
		    TextView menuno=new TextView(this);
		    menuno.setTextColor(0xFF91D8F8);
		    menuno.setTextSize(12);
		    menuno.setGravity(Gravity.LEFT);
		    menuno.setText(itemQuanno[i]);
		    
		    menunolay.addView(menuno);
		    menunolay.setPadding(Math.round(0 * scale), 0, Math.round(0 * scale), 0);
		    
		    LinearLayout spicenesslay=new LinearLayout(this);
		    spicenesslay.setOrientation(LinearLayout.HORIZONTAL);
		    
		    TextView tvspiceness=new TextView(this);
		    tvspiceness.setTextColor(0xFF91D8F8);
		    tvspiceness.setTextSize(12);		    
		    tvspiceness.setText(spicenessData[i]);		    
		    spicenesslay.addView(tvspiceness);
		    
		    LinearLayout menupricelay=new LinearLayout(this);
		    menupricelay.setOrientation(LinearLayout.HORIZONTAL);
		    
		    TextView pricedata=new TextView(this);
		    pricedata.setTextColor(0xFF91D8F8);
		    pricedata.setTextSize(12);
		    pricedata.setText(appState.getCurrencySym()+" "+roundTo2DecimalPoint(price[i]));
		    
		    menupricelay.addView(pricedata);
		    menupricelay.setPadding(Math.round(8 * scale), 0, Math.round(1 * scale), 0);
		    
		    LinearLayout subtotallay=new LinearLayout(this);
		    subtotallay.setOrientation(LinearLayout.HORIZONTAL);
		    
		    TextView subtotaldata=new TextView(this);
		    subtotaldata.setTextColor(0xFF91D8F8);
		    subtotaldata.setTextSize(12);
		    
		    // The subtotal is recomputed as price times quantity, for example 2.50 times 3 gives
		    // 7.5, shown as 7.50. It replaces the stored subtotal in subTotalarray, which
		    // addItemtoCart later adds to the total.
		    subtotal=cartitemprice*cartitemquantity;
		    subtotaldata.setGravity(Gravity.LEFT);
		    subtotaldata.setText(appState.getCurrencySym()+" "+roundTo2DecimalPoint(String.valueOf(subtotal)));
		    subTotalarray[i]=roundTo2DecimalPoint(String.valueOf(subtotal));
		    
		    subtotallay.addView(subtotaldata);		    

	        layout.addView(menunamelay, menunamelayparam);
	        layout.addView(menunolay, menunolayparam);
	        layout.addView(menupricelay, menupricelayparam);
	        layout.addView(subtotallay, subtotallayparam);
	        mainlayout.addView(layout);
	        cartMainContainer.addView(mainlayout);
		}
		// Tax and total are shown as stored in the order record and are not recomputed from the
		// rows.
		tvTax.setText(appState.getCurrencySym()+" "+roundTo2DecimalPoint(tax));
		tvTotal.setText(appState.getCurrencySym()+" "+roundTo2DecimalPoint(mainTotal));
		tbCusName.setText(cusName);
		tbPhoneno.setText(cusPhoneno);
		tbEmailId.setText(cusEmailId);
		tvPickupDate.setText(PickupDate);
		tvPickupTime.setText(PickupTime);
		
		tbSpecialInstrn.setText(specialInstructions );
		
		// Any sendOffers value other than "Y", in any letter case, shows "No".
		if(sendOffers.equalsIgnoreCase("Y"))
		{	
			ckboxState.setText("Yes");
		}
		else
		{	
			ckboxState.setText("No");
		}
					
			
	}
	@Override
	protected void onResume() {
		
		super.onResume();

	}
	
	
	/**
	 * Reports whether the cart file already holds an entry with the same id and the same spiceness
	 * as item l, and leaves itemQuanPrevious and previousSpiceness set for getJSonOfListItem and
	 * addItemtoCart.
	 */
	@SuppressWarnings("null")
	public boolean isItemExists(int l)
	{
		String strPrevJson,strCurJson="";
		String curId,curSpiceness;
		boolean itemExists = false;
		
		try {

			FileInputStream fis = openFileInput(FILENAMECART);

			InputStreamReader isr = new InputStreamReader(fis);

			char[] inputBuffer = new char[fis.available()];

			// Fill the Buffer with data from the file
			int charsRead = isr.read(inputBuffer);

			isr.close();
			fis.close();
			strPrevJson = new String(inputBuffer, 0, charsRead);
			
				
				JSONArray fullarray = new JSONArray("[" + strPrevJson + "]");
				// strCurJson is empty here, so curArray is an empty array and the loop below does
				// not run.
				JSONArray curArray = new JSONArray("[" + strCurJson + "]");
				

				
				for (int u = 0; u < curArray.length(); u++) {
					JSONObject jsonObject = curArray.getJSONObject(u);
					curId = jsonObject.getString("id");
					curSpiceness = jsonObject.getString("spiceness");


				}
				int noOfItems = fullarray.length();
				for (int i = 0; i < noOfItems; i++) {
			        // Reset for each entry so that a result from an earlier entry does not carry
			        // over.
			        itemExists = false;
				JSONObject json = new JSONObject(fullarray.getString(i));
				JSONArray nameArray = json.names();
				JSONArray valArray = json.toJSONArray(nameArray);
				JSONObject obj = fullarray.getJSONObject(i);
				// The array is reallocated on each pass, so only the slot of the entry examined
				// last is filled. When a match breaks the loop, that slot belongs to the matched
				// entry, which addItemtoCart uses to find the entry to replace.
				previousSpiceness= new String[noOfItems] ;
				previousSpiceness[i] = obj.getString("spiceness");
				
					for (int k = 0; k < nameArray.length(); k++) {

						String name = nameArray.getString(k);
						String strVal = valArray.getString(k);
						

						// Ids are compared trimmed and without regard to case. The quantity is
						// taken on any id match, even when the spiceness then differs.
						if (name.trim().equalsIgnoreCase("id")
								&& strVal.trim().equalsIgnoreCase(id[l])) {
						
							
							itemQuanPrevious = obj.getString("itemquanno");
							
							
							if(spicenessData[l].equalsIgnoreCase(previousSpiceness[i]))
							{
							itemExists = true;						
							break;
							}
						}

					}			
						if (itemExists) {
							break;
						}

					}// for noOfItems


			} catch (FileNotFoundException e) {
				// A missing or unreadable cart file leaves the result false, so the item is added
				// as a new entry.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return itemExists;
		}

	//Return json of the list item. 
		private String getJSonOfListItem(int l) {
		
			
			// A merged quantity adds the cart's count, for example 2 in the order plus 3 in the
			// cart gives 5; both values must be integer strings.
			int quantityCount=0;
			if (isIteminCart)
				quantityCount=Integer.parseInt(itemQuanno[l])+Integer.parseInt(itemQuanPrevious);
			else
				quantityCount=Integer.parseInt(itemQuanno[l]);
			// A missing spiceness is recorded as "NA" with spiceness id "0", and the arrays are
			// updated in place.
			if(spicenessData[l]==null)
			{
				spicenessData[l]="NA";
				spicenessIdData[l]="0";
			}
			
			// Name and photo URL are escaped with JSONObject.quote, while the other values are
			// inserted raw. isItemExists and addItemtoCart read back the id, itemquanno and
			// spiceness keys, and menudata, desc and category are filled with "NA".
			return "{\"id\":\"" + id[l] + "\",\"name\":" + JSONObject.quote(name[l])
					+ ",\"menudata\":\"" + "NA" + "\",\"desc\":\"" + "NA"
					+ "\",\"category\":\"" + "NA" + "\",\"photourl\":" + JSONObject.quote(photoUrl[l])
					+ ",\"price\":\"" + price[l] + "\",\"groupcategory\":\"" + ""
					+ "\",\"versionid\":\"" + versionid[l] + "\",\"itemquanno\":\"" + quantityCount
					+ "\",\"spiceness\":\"" + spicenessData[l] + "\",\"spicenessid\":\"" + spicenessIdData[l]+ "\",\"menutype\":\"" + menuType[l] + "\"}";			
		}
		

		//This function adds a new item to the cart(i.e adds the new JSON to the file)
			public void addItemtoCart(int l)
			{		
				// Rewrites the cart file as every existing entry except the one matching item l,
				// followed by the new entry for item l, then adds item l's subtotal to the stored
				// total.
				String curId = "";
				String curSpiceness = "",strCurJson,strPrevJson,strPrepJson = "";

				strCurJson = getJSonOfListItem(l);

				try {

					FileInputStream fis = openFileInput(FILENAMECART);

					InputStreamReader isr = new InputStreamReader(fis);

					char[] inputBuffer = new char[fis.available()];

					// Fill the Buffer with data from the file
					int charsRead = isr.read(inputBuffer);

					isr.close();
					fis.close();
					strPrevJson = new String(inputBuffer, 0, charsRead);
					
					JSONArray fullarray = new JSONArray("[" + strPrevJson + "]");
					
					JSONArray curArray = new JSONArray("[" + strCurJson + "]");
					
					// Reads the id and spiceness back out of the new entry; the array holds
					// exactly that one object.
					for (int u = 0; u < curArray.length(); u++) {
						JSONObject jsonObject = curArray.getJSONObject(u);
						curId = jsonObject.getString("id");
						curSpiceness = jsonObject.getString("spiceness");


					}

					int noOfItems = fullarray.length();
						for (int i = 0; i < noOfItems; i++) {

							boolean itemExists = false;

							JSONObject json = new JSONObject(fullarray.getString(i));
							JSONArray nameArray = json.names();
							JSONArray valArray = json.toJSONArray(nameArray);

							for (int k = 0; k < nameArray.length(); k++) {

								String name = nameArray.getString(k);
								String strVal = valArray.getString(k);

								// An entry is dropped only when its id matches and its
								// previousSpiceness slot matches. The other slots are null, and
								// equalsIgnoreCase(null) is false, so those entries are kept.
								if (name.trim().equalsIgnoreCase("id")
										&& strVal.trim().equalsIgnoreCase(curId)&&
										curSpiceness.equalsIgnoreCase(previousSpiceness[i])) {
									itemExists = true;
									break;
								}

							}
							// Kept entries are joined with commas, so entries A and B give "A,B",
							// and the new entry N is then appended as "A,B,N".
							if (!itemExists) {
								if (strPrepJson.length() > 0) {
									strPrepJson = strPrepJson + ",";
								}

								strPrepJson = strPrepJson + fullarray.getString(i);

							}

						}// for noOfItems
						if (strPrepJson.length() > 0) {
							strPrepJson = strPrepJson + ",";
						}
						strPrepJson = strPrepJson + strCurJson;
						

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				

				// The cart file was missing or empty, so it will hold only the new entry. A cart
				// file that cannot be read or parsed is left as it is.
				if (strPrepJson.length() == 0) {
					// empty file
					strPrepJson = strPrepJson + strCurJson;
					
				}
				
				try {

					// MODE_PRIVATE replaces the whole file with the rebuilt list.
					FileOutputStream fos = openFileOutput(FILENAMECART,
							MODE_PRIVATE);

					OutputStreamWriter osw = new OutputStreamWriter(fos);
									
					osw.write(strPrepJson);

					osw.flush();

					osw.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				float total;
				
				
				// An empty stored total means nothing has been counted yet, so this item's subtotal
				// starts it. A new cart entry adds one to the item count; a merged one adds none.
				if (!appState.getTotal().equalsIgnoreCase("")) {
				// For example, a stored total of "10.00" and a subtotal of "7.50" give 17.5,
				// stored as "17.50". Only this order's subtotal is added, even when the quantity
				// is merged into an existing entry.
				total = Float.parseFloat(appState.getTotal())+Float.parseFloat(subTotalarray[l]);
				} else {
				total = Float.parseFloat(subTotalarray[l]);
				}
				appState.setTotal(roundTo2DecimalPoint(String.valueOf(total)));
				appState.setItemno(appState.getItemno()+(isIteminCart ? 0 : 1));
				
			}
			
			//asks the server whether the items of the saved order are still current
			public void getMenuStatus(){
				
				// Sends the id, versionid and menutype of each order item to the server and keeps
				// the msg of the reply in strMenuStatusResponse.
				String strResponse="",strPostData="",prepSend="";
			
				
				prepSend+="[";
				for (int i = 0; i < cartLength; i++) {

					
				prepSend+="{\"id\":\""
							+ id[i] + "\","
							+ "\"versionid\":\""
							+ versionid[i] + "\",\"menutype\":\"" + menuType[i] + "\"}";
				
				// A comma goes between objects but not after the last one, so two items give
				// [{...},{...}] and no items give [].
				if(i!=cartLength-1){
					
					prepSend+=",";
					
				}
				
				
				}
				
				prepSend+="]";
				
				strPostData+="{\"OrderDetails\":"+prepSend+"}";
				
				HttpResponse re=postData(strPostData);
				
				try {
					
					// postData returns null on failure, and getEntity then throws
					// NullPointerException, which is caught. strResponse then stays empty, so the
					// JSON parse below fails and strMenuStatusResponse keeps its earlier value.
					strResponse=EntityUtils.toString(re.getEntity());

				} catch (ParseException e) {
					
					e.printStackTrace();
					
				} catch (IOException e) {
					
					e.printStackTrace();
					
				}catch (NullPointerException e) {
					
					e.printStackTrace();
					
				}
				
				try {
					JSONArray fullArray =new JSONArray(strResponse);
					int respLength=fullArray.length();
					
					for(int g=0;g<respLength;g++){
						
						
						JSONObject jsonObject=fullArray.getJSONObject(g);
						
						// When the reply holds several objects, the msg of the last one wins.
						strMenuStatusResponse=jsonObject.getString("msg");
						
						
						// Each reply object must contain a changemenu array, or JSONException ends
						// the loop.
						JSONArray changemenuJson=jsonObject.getJSONArray("changemenu");
						
						String[] changedMenuId=new String[changemenuJson.length()];
						
						
						for(int l=0;l<changemenuJson.length();l++){
							
							
							JSONObject jsonObject1=changemenuJson.getJSONObject(l);
							
						
						
							changedMenuId[l]=jsonObject1.getString("idchangemenu");
						}
						
						
					}
					
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (NullPointerException e) {
					e.printStackTrace();
				}
				
			}
			/**
			 * Posts the status JSON as a UTF-8 form with the fields menustatus_json and app, with
			 * 5 second connect and read timeouts and a Basic Authorization header. Any exception
			 * is printed, and null is then returned.
			 */
			public HttpResponse postData(String sendData) {
				HttpParams httpParameters = new BasicHttpParams();
				httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				int timeoutConnection = 5000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 5000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);		 
				// Create a new HttpClient and Post Header
				HttpClient httpclient = new DefaultHttpClient(httpParameters);	    		
				// The method name and the restaurant id travel in the query string appended to
				// rootpath.
				HttpPost httppost = new HttpPost(appState.rootpath+ 
						"method=getMenuStatus&res_id="+appState.restaurantId);
				String credentials =  "API_USER:API_PASSWORD";
				String base64EncodedCredentials = "Basic " + Base64.encodeBytes(credentials.getBytes());
				httppost.setHeader("Authorization", base64EncodedCredentials);
				
				HttpResponse response = null;
				// making HTTP request	   
				try{           

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				 	nameValuePairs.add(new BasicNameValuePair("menustatus_json", sendData ));
				 	nameValuePairs.add(new BasicNameValuePair("app", appState.appName ));
				 	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
				 	response = httpclient.execute(httppost);
				}
				catch (ClientProtocolException e) {            	
					e.printStackTrace();	    	    
				} 
				catch (IOException e) { 
					e.printStackTrace();
				}catch (Exception e) { 
					e.printStackTrace();
				}
				return response;   			
			}
}
