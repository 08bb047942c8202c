/*
 * Shows the details of one menu item and lets the user add it to a cart kept in an internal file.
 * onCreate binds the views, takes the selected Menulistdata from the application state, shows a
 * progress dialog and starts a worker thread. That thread (run) fetches the item's description
 * into contDetail, then signals the handler, which calls prepareDetail on the UI thread to fill
 * the views, spiciness choices and image. The add-to-cart path calls isItemExists first, because
 * it fills isIteminCart, itemQuanPrevious and previousSpiceness, which getJSonOfListItem and
 * addItemtoCart then read. The cart file holds JSON objects joined by commas with no enclosing
 * brackets, and every reader wraps it in brackets before parsing.
 */
package com.briteVan.restaurantapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuDetailsActivity extends Activity implements Runnable{
	TandoorApp appState;
	private ProgressDialog progressDialog;
	/**
	 * The list entry at appState's current position; run reads its id and menuType, and
	 * isItemExists matches cart entries against its id.
	 */
	MenuItemsActivity.Menulistdata menulistData;
	String url ;
	TextView cartPrice;
	TextView cartItemNo;
	TextView menuName;
	ImageView menuImage;
	NumberPicker numberPicker;
	TextView spicenessText;
	FrameLayout spicenessFrame;
	ImageView spicenessSelector;
	ImageView btnMenu;
	ImageView btnCart;
	private static final int SPICENESSDIALOG = 1;
	private static final int WARNING = 2;
	private ImageThreadLoader imageLoader = new ImageThreadLoader();
	TextView priceDetail;
	Button addtoCart ;
	TextView menuDescription;
	LinearLayout spicenessLayout ;
	/**
	 * Parallel to spicenessIdArray: the same index pairs a spiciness name with its id, both in the
	 * dialog and in prepareDetail's default choice.
	 */
	String[] spicenessArray;
	String[] spicenessIdArray;
	TextView tvDineOut;
	/**
	 * The current spiciness choice, or null when the item has no spiciness types;
	 * getJSonOfListItem then sets these two fields to "NA" and "0" and they keep those values.
	 */
	String spicenessData;
	String spicenessIdData;
	TextView tvChooseQuantity;

	LinearLayout cartBtnLayout;
	TextView tvcartEmpty;

	/**
	 * Rows parsed from the server response, one map per JSON object; prepareDetail appends to it
	 * without clearing it.
	 */
	ArrayList<HashMap<String, String>> MenuDetail = new ArrayList<HashMap<String,String>>();

	String FILENAME = "cart_file_Tandoor_app";		// name of the internal file to which cart data is written

	/**
	 * Set from isItemExists just before addItemtoCart, and decides whether getJSonOfListItem adds
	 * itemQuanPrevious to the chosen quantity.
	 */
	boolean isIteminCart = false;
	String[] previousSpiceness;
	/**
	 * Quantity string from the cart entry with a matching id; parsed with Integer.parseInt only
	 * when isIteminCart is true.
	 */
	String itemQuanPrevious;
	int itemquanCurent = 0;
	/**
	 * Raw response written by run on the worker thread and read by prepareDetail on the UI thread
	 * after the handler message.
	 */
	String contDetail = null;
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When offline, no layout is set and the view fields stay null; the warning dialog's
		// button finishes the activity.
		if(!isNetworkAvailable(getApplicationContext())){
			showDialog(WARNING);
		}
		else{
			this.setContentView(R.layout.menu_details);
			appState = ((TandoorApp)getApplicationContext());
			cartPrice = (TextView)findViewById(R.id.cartpricemenudetail);
			cartItemNo = (TextView)findViewById(R.id.itemnomenudetail);
			menuName =(TextView)findViewById(R.id.menu_name_detail);
			menuImage =(ImageView)findViewById(R.id.menu_image_detail);
			numberPicker =(NumberPicker)findViewById(R.id.item_quantity);
			spicenessText = (TextView)findViewById(R.id.spiceness_text);
			spicenessSelector = (ImageView)findViewById(R.id.spinner_selector);
			spicenessFrame= (FrameLayout)findViewById(R.id.spicess_layout);
			btnMenu = (ImageView)findViewById(R.id.menu_button_mdetail);
			btnCart = (ImageView)findViewById(R.id.cart_button_mdetail);
			priceDetail = (TextView)findViewById(R.id.price_detail);
			addtoCart = (Button)findViewById(R.id.cart_icondetail);
			menuDescription = (TextView)findViewById(R.id.menu_description);
			spicenessLayout = (LinearLayout)findViewById(R.id.spiceness_linear_layout);
			tvDineOut = (TextView)findViewById(R.id.tvdineout);
			tvChooseQuantity = (TextView)findViewById(R.id.txtchoosequantity);
			cartBtnLayout = (LinearLayout)findViewById(R.id.cartbtnlayout);

			menulistData=(MenuItemsActivity.Menulistdata) appState.getListArray().get(appState.getListPosition());
			tvcartEmpty = (TextView)findViewById(R.id.cartemptytextmenudetail);

			// Uses the parent activity as the dialog's context because this activity runs inside
			// the FirstGroup activity group.
			progressDialog = ProgressDialog.show(MenuDetailsActivity.this.getParent(),"", 
					"Loading, Please wait...", true);

			// Started only after menulistData is assigned, because run reads its id and menuType.
			Thread thread =  new Thread(this);
			thread.start();
			itemquanCurent = numberPicker.getCurrent();
			numberPicker.setOnChangeListener(new NumberPicker.OnChangedListener(){
				@Override
				public void onChanged(NumberPicker picker, int oldVal, int newVal) {
					itemquanCurent = picker.getCurrent();
				}
			});

			addtoCart.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent cartIntent = new Intent(MenuDetailsActivity.this,ShopingCartActivity.class);

					// isItemExists must run before addItemtoCart, which relies on the fields it
					// sets; the cart screen then replaces this view in FirstGroup.
					isIteminCart = isItemExists();
					addItemtoCart();
					View view = FirstGroup.group.getLocalActivityManager()
					.startActivity("ShopingCartActivity", cartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
					FirstGroup.group.replaceView(view);
				}
			});

			spicenessFrame.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(SPICENESSDIALOG);
				}
			});
			btnMenu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(MenuDetailsActivity.this, MenuCategoryActivity.class);
					View view = FirstGroup.group.getLocalActivityManager()
					.startActivity("MenuCategoryActivity", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
					FirstGroup.group.replaceView(view);
				}
			});
			btnCart.setOnClickListener(new OnClickListener() {
				Intent i ;
				@Override
				public void onClick(View arg0) {
					// The cart button navigates only when the app-wide item count is nonzero.
					if(appState.getItemno()!=0){
						i = new Intent(MenuDetailsActivity.this, ShopingCartActivity.class);
						View view = FirstGroup.group.getLocalActivityManager()
						.startActivity("ShopingCartActivity", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
						FirstGroup.group.replaceView(view);
					}	
				}
			});

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped when offline, and when onCreate was offline, because the views were then never
		// bound.
		if(appState!=null && isNetworkAvailable(getApplicationContext())){
			if(appState.getItemno()!=0){
				tvcartEmpty.setVisibility(View.GONE);
				cartItemNo.setText(""+appState.getItemno()+" item(s)");
				// The background is set twice here; only the later ic_cart resource stays.
				btnCart.setBackgroundResource(R.drawable.disable_cart);
				cartPrice.setText(appState.getCurrencySym()+" "+appState.getTotal());
				btnCart.setBackgroundResource(R.drawable.ic_cart);
			}
			else{
				btnCart.setBackgroundResource(R.drawable.disable_cart);
				tvcartEmpty.setVisibility(View.VISIBLE);
				cartItemNo.setText("");
				cartPrice.setText("");
				tvcartEmpty.setText("Select an item to order");
			}
		}
	}


	/**
	 * back key press navigates back within the activity group
	 */
	@Override
	public void onBackPressed() {

		FirstGroup.group.back();
	}

	/**
	 * Rounds to two places with HALF_DOWN, so "12.345" gives "12.34", "12.346" gives "12.35" and
	 * "5" gives "5.00"; a non-numeric string throws NumberFormatException.
	 */
	static String roundTo2DecimalPoint(String g){
		final BigDecimal before = new BigDecimal(g);

		final BigDecimal after = before.setScale(2, RoundingMode.HALF_DOWN);
		
	return after.toString();
	}
	/**
	 * Shows the details that run() fetched into contDetail; it runs on the UI thread.
	 */
	public void prepareDetail(){
		try {
			// The response is a JSON array of objects; each object is flattened into a map of
			// trimmed string keys and values.
			JSONArray fullArray = new JSONArray(contDetail);
			for(int i=0;i<fullArray.length();i++){
				HashMap<String, String> s = new HashMap<String, String>();
				JSONObject json = new JSONObject(fullArray.getString(i));
				JSONArray nameArray = json.names();
				// toJSONArray returns values in the order of nameArray, so index k pairs each key
				// with its value.
				JSONArray valArray = json.toJSONArray(nameArray);
				for (int k = 0; k<nameArray.length();k++){
					s.put(nameArray.getString(k).trim(), valArray.getString(k).trim());
				}
				MenuDetail.add(s);
			}
			// Every row writes to the same views, so with several rows the last one is what stays
			// shown.
			for (int l = 0; l<MenuDetail.size(); l++){
				HashMap<String, String> z = MenuDetail.get(l);
				menuName.setText(Html.fromHtml(z.get("name").toString()));
				priceDetail.setText(" "+Html.fromHtml(appState.getCurrencySym())+" "+roundTo2DecimalPoint(z.get("price").toString()));
				menuDescription.setText(Html.fromHtml(z.get("desc").toString()));

				//setting spiceness dialog box
				if(z.get("spicinesstype").toString().equalsIgnoreCase("")){
					spicenessLayout.setVisibility(View.GONE);
				}
				else{
					// Splits, joins with Arrays.toString, strips the brackets and splits again:
					// "Mild,Medium,Hot" becomes "Mild, Medium, Hot", then ["Mild"," Medium","
					// Hot"], so entries keep a leading space, hence the trim calls.
					String seperated=Arrays.toString(z.get("spicinesstype").toString().trim().split(","));
					seperated=seperated.replace("[", "").trim();
					seperated=seperated.replace("]", "").trim();
					spicenessArray=seperated.trim().split(",");
					seperated=Arrays.toString(z.get("spicinessid").toString().trim().split(","));
					seperated=seperated.replace("[", "");
					seperated=seperated.replace("]", "");
					spicenessIdArray=seperated.split(",");
					// With several choices the second entry is the default, "Medium" in the
					// example above; with one choice it is that one.
					if(spicenessArray.length>1){
						spicenessData=spicenessArray[1].trim();
						spicenessIdData=spicenessIdArray[1].trim();
						spicenessText.setText(spicenessArray[1].trim());
					}
					else{
						spicenessData=spicenessArray[0].trim();
						spicenessIdData=spicenessIdArray[0].trim();
						spicenessText.setText(spicenessArray[0].trim());
					}
				}
				
				// Dine-out items show their message and hide the add-to-cart layout.
				if(z.get("isDineout").toString().equalsIgnoreCase("Y")){
					tvDineOut.setText(z.get("dineOutMessage").toString());
					tvDineOut.setVisibility(View.VISIBLE);
					cartBtnLayout.setVisibility(View.GONE);
				}
				

				//code to set image for menu
				Bitmap cachedImage = null;

				String s =z.get("photourl").toString();
				// Spaces in the photo URL are encoded as %20 before loading.
				s=s.replace(" ", "%20");

					try{
					// The listener sets whatever bitmap it is given; the returned value, or null
					// if the call threw, is set on the view right after.
					cachedImage = imageLoader.loadImage(s, new ImageThreadLoader.ImageLoadedListener() {

						@Override
						public void imageLoaded(Bitmap imageBitmap) {
							menuImage.setImageBitmap(imageBitmap);	
						}
					});
				}
				catch (MalformedURLException e) {
					Log.e("Tandoor of India", "Bad remote image URL: ", e);
				}
				menuImage.setImageBitmap(cachedImage);


			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog cartDialog = null;
		AlertDialog.Builder builder;
		switch (id) {
		case SPICENESSDIALOG:
			// removeDialog is used on close instead of dismiss, so the dialog is rebuilt from the
			// current spicenessArray each time it opens.
			cartDialog = new Dialog(MenuDetailsActivity.this.getParent());
			cartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_list_spiceness,
					(ViewGroup) findViewById(R.id.layout_root));
			cartDialog.setContentView(layout);


			ListView listview = (ListView)layout.findViewById(R.id.listview);
			Button btnCancel = (Button)layout.findViewById(R.id.btncancel);
			listview.setSelector(new PaintDrawable(Color.argb(50,0,0,255)));
			listview.setAdapter(new ArrayAdapter<String>(MenuDetailsActivity.this, R.layout.list_single_item, spicenessArray));

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int pos, long arg3) {
					// pos indexes both parallel arrays, so the chosen name and its id stay
					// together.
					removeDialog(SPICENESSDIALOG);
					spicenessText.setText(spicenessArray[pos].trim());	
					spicenessData=spicenessArray[pos].trim();
					spicenessIdData=spicenessIdArray[pos].trim();

				}
			});
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(SPICENESSDIALOG);
				}
			});
			break;
		// Not cancelable, so the only way out is the button, which finishes the activity.
		case WARNING:

			builder = new AlertDialog.Builder(MenuDetailsActivity.this.getParent());
			builder.setMessage("There appears to be no internet connection.\n\nPlease connect to the internet\nand relaunch Tandoor of India.\nThank you.")
			.setCancelable(false)
			.setTitle("No Internet Connection")
			.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					finish();
				}
			});
			cartDialog = builder.create();
			break;
		}
		return cartDialog;
	}
	/**
	 * Needs both isConnected and the CONNECTED state; any exception gives false.
	 */
	public static boolean isNetConnected(Context context){
		try{
			ConnectivityManager connManger = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(connManger != null){
				NetworkInfo netInfo = connManger.getActiveNetworkInfo();
				if(netInfo != null && netInfo.isConnected()){
					if(netInfo.getState() == NetworkInfo.State.CONNECTED)
						return true;
				}
			}
		}
		catch(Exception e){

		}
		return false;
	}

	/**
	 * A null manager or null network info throws inside the try and yields false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean connected = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager
			.getActiveNetworkInfo();
			connected = activeNetworkInfo.isConnected();
		} catch (Exception e) {

		}
		return connected;

	}
	/**
	 * Check if the current item (with the selected spiceness) is already in the cart file,
	 * remembering its previous quantity if it is
	 */
	public boolean isItemExists(){

		boolean itemExists = false;

		try {
			// Reads the whole file in one call into a buffer sized by available(); a missing file
			// is caught and the result is false.
			FileInputStream fis = MenuDetailsActivity.this.openFileInput(FILENAME);
			InputStreamReader isr = new InputStreamReader(fis);
			char[] inputBuffer = new char[fis.available()];
			int charsRead = isr.read(inputBuffer);
			isr.close();
			fis.close();
			String strPrevJson = new String(inputBuffer, 0, charsRead);
			// Brackets are added because the file stores comma-joined objects with no enclosing
			// array.
			JSONArray fullarray = new JSONArray("["+strPrevJson+"]");

			int noOfItems = fullarray.length();
			for(int i =0 ;i< noOfItems;i++){
				// Reset for each entry, so the result reflects only the entry where the loop
				// broke.
				itemExists = false;
				JSONObject json = new JSONObject(fullarray.getString(i));
				JSONArray nameArray = json.names();
				JSONArray valArray = json.toJSONArray(nameArray);


				JSONObject obj=fullarray.getJSONObject(i);
				previousSpiceness=new String[noOfItems];
				previousSpiceness[i]=obj.getString("spiceness");	
				for (int k = 0; k<nameArray.length();k++){
					// A match needs the same id and either no spiciness selected or equal
					// spiciness ignoring case; e.g. a cart entry with id "7", Hot, quantity "2"
					// matches id 7 with Hot and sets itemQuanPrevious to "2".
					if(nameArray.getString(k).trim().equalsIgnoreCase("id") && valArray.getString(k).trim().equalsIgnoreCase(menulistData.id)){
						// retrieve the quantity of the item in the cart
						itemQuanPrevious= obj.getString("itemquanno");


						// if spiceness is null then item exist
						// else if spiceness is not null then check if the current and previous spiceness matches,
						// if yes then only item is already added
						if(spicenessData==null){
							itemExists = true;
							break;
						}else if(spicenessData.equalsIgnoreCase(previousSpiceness[i])){
							itemExists = true;
							break;
						}

					}
				}
				if(itemExists){

					break;
				}
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return itemExists;
	}

	/**
	 * Generate the JSON string for a {@link MenuItemsActivity.Menulistdata} object
	 */
	private String getJSonOfListItem(MenuItemsActivity.Menulistdata bc){
		int quantityCount;
		if(isIteminCart){

			// E.g. a current quantity of 3 with a previous "2" gives 5, which replaces the old
			// entry's quantity.
			quantityCount = itemquanCurent+Integer.parseInt(itemQuanPrevious);
		}
		else{
			quantityCount=itemquanCurent;
		}
		
		// Writes the defaults into the fields themselves, so later matching compares against the
		// stored "NA".
		if(spicenessData==null){
			spicenessData="NA";
			spicenessIdData="0";
		}
		
		

		// name is HTML-decoded then escaped with JSONObject.quote and desc is escaped as it is;
		// the other values are placed between literal quotes.
		String stritem = "{\"id\":\""+ bc.id +
		"\",\"name\":"+ JSONObject.quote(Html.fromHtml(bc.name).toString())+
		",\"menudata\":\"" + "NA" +
		"\",\"desc\":"+ JSONObject.quote(bc.description)+
		",\"category\":\""+ bc.category+
		"\",\"photourl\":\""+ bc.photoUrl+
		"\",\"price\":\""+ bc.price+
		"\",\"groupcategory\":\""+bc.groupCategory+
		"\",\"versionid\":\""+ bc.versionId+
		"\",\"itemquanno\":\""+quantityCount+
		"\",\"spiceness\":\""+spicenessData+
		"\",\"spicenessid\":\""+spicenessIdData+
		"\",\"menutype\":\""+bc.menuType+"\"}";

		return stritem;
	}

	/**
	 * Update the cart json using the item added to cart- it is called when added to cart button is pressed <br>
	 * append the latest item details to the json string and rewrite it to the cart file.
	 */
	public void addItemtoCart(){

		// Reads the selection again from appState and shadows the field of the same name.
		MenuItemsActivity.Menulistdata menulistData= (MenuItemsActivity.Menulistdata) appState.getListArray().get(appState.getListPosition());
		// Built before the file is read, so spicenessData is no longer null in the loop below and
		// matching uses previousSpiceness.
		String strCurJson = getJSonOfListItem(menulistData);

		String strPrepJson = "";

		try {
			FileInputStream fis = MenuDetailsActivity.this.openFileInput(FILENAME);
			InputStreamReader isr = new InputStreamReader(fis);
			char[] inputBuffer = new char[fis.available()];
			int charsRead = isr.read(inputBuffer);
			isr.close();
			fis.close();
			String strPrevJson = new String(inputBuffer, 0, charsRead);
			JSONArray fullarray = new JSONArray("["+strPrevJson+"]");

			int noOfItems = fullarray.length();
			// Entries matching the current item are dropped, the rest keep their order and the new
			// entry goes last; e.g. "A,B" where B is id 7 Hot with quantity 2, after adding 3 of
			// that item, becomes "A" followed by id 7 with quantity 5.
			for(int i =0 ;i< noOfItems;i++){
				boolean itemExists = false;
				JSONObject json = new JSONObject(fullarray.getString(i));
				JSONArray nameArray = json.names();
				JSONArray valArray = json.toJSONArray(nameArray);

				for (int k = 0; k<nameArray.length();k++){
					if(nameArray.getString(k).trim().equalsIgnoreCase("id") && valArray.getString(k).trim().equalsIgnoreCase(menulistData.id)){
						// if spiceness is null then item exist
						// else if spiceness is not null then check if the current and previous spiceness matches,
						// if yes then only item is already added
						if(spicenessData==null){
							itemExists = true;
							break;
						}else if(spicenessData.equalsIgnoreCase(previousSpiceness[i])){
							itemExists = true;							
							break;
						}

					}
				}
				if (!itemExists){
					if (strPrepJson.length() > 0) {
						strPrepJson += ",";
					}
					strPrepJson += fullarray.getString(i);
				}

			}

			if (strPrepJson.length() > 0) {
				strPrepJson += ",";
			}
			strPrepJson += strCurJson;

		}catch (FileNotFoundException e) {
			// A missing file does not return, so the write below creates the file with only the
			// current item.
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
			return;
		} catch (JSONException e) {

			e.printStackTrace();
			return;
		}
		// Reached when the file is missing or had no other entries. The cart then holds only the
		// current item; a cart file that cannot be read or parsed is left as it is.
		if (strPrepJson.length() == 0) {
			strPrepJson += strCurJson;
		}
		try {
			// MODE_PRIVATE overwrites the file, so strPrepJson must hold the full cart.
			FileOutputStream fos = MenuDetailsActivity.this.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			osw.write(strPrepJson);
			osw.flush();
			osw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}
	/**
	 * Created during construction on the UI thread, so handleMessage runs there; the network is
	 * checked again before parsing, and the progress dialog is dismissed on both paths.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(!isNetworkAvailable(getApplicationContext())){
				progressDialog.dismiss();
				showDialog(WARNING);

			}else{
			prepareDetail();
			progressDialog.dismiss();
			}
		}
	};

	/**
	 * Fetches the item's details on the worker thread; the handler then shows them on the UI thread.
	 */
	@Override
	public void run() {
		// menuType "M" maps to individual and "C" to combo; any other type leaves null, which the
		// concatenation writes as "null".
		String groupCategory = null;
		if(menulistData.menuType.equalsIgnoreCase("M")){
			groupCategory = "individual";
		}
		if(menulistData.menuType.equalsIgnoreCase("C")){
			groupCategory = "combo";
		}
		
		url = appState.rootpath+ "method=showMenuItemDesc"+ "&res_id="+Integer.toString(appState.restaurantId) + "&menu_id="+ menulistData.id+ "&groupcat="+groupCategory+"&app="+appState.appName ;

		contDetail = RestClient.connect(url);
		// The empty message hands control to the handler on the UI thread, which reads contDetail.
		handler.sendEmptyMessage(0);
		
	}
}
