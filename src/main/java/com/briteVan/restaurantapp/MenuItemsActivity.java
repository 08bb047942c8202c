/*
 * Shows one category of a restaurant menu as a paged list, fetched as JSON from a server and
 * displayed inside a parent activity group. onCreate checks connectivity, wires the views and
 * listeners, then starts the activity itself as a Runnable on a worker thread. run downloads and
 * parses one page into the shared adapter, and the handler finishes on the UI thread by attaching
 * or refreshing the list and closing the progress dialog. The static fromWhichCase string tells
 * both run and the handler whether the load is the first page or a further one, so it must be set
 * before each thread starts. Tapping a row opens item details, and the extra last row requests the
 * next 25 records.
 */
package com.briteVan.restaurantapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuItemsActivity extends Activity implements Runnable {
	
	/**
	 * Dialog id handled by onCreateDialog; it is used both when offline at start and when a
	 * download returns nothing.
	 */
	private static final int WARNING = 1;
	ListView menuList;
	String url;
	TextView tvcartEmpty;
	TandoorApp appState;
	/**
	 * Total record count reported by the server in the "recordcount" field; it stays 0 until a
	 * page has been parsed, which keeps the "more" row hidden.
	 */
	int countRecords = 0;
	int startRow = 0;
	/**
	 * Paging window: it starts at rows 0 to 25 and each "more" load moves it forward by 25.
	 */
	int endRow = 25;
	int totalRecordsShown = endRow;
	/**
	 * Built once from the initial values, giving "&startrow=0&endrow=25"; run rebuilds it for
	 * later pages.
	 */
	String pagingString = "&startrow=" + startRow + "&endrow="
			+ totalRecordsShown;
	EfficientAdapter adapter;
	TextView cartItemNo, cartPrice ;
	ImageView btnMenu,btnCart;
	private ProgressDialog progDialog;
	/**
	 * Static, so every instance of this activity shares it; it selects the branch taken in run and
	 * in the handler.
	 */
	private static String fromWhichCase;	
	TextView txtResultempty;
	/**
	 * Raw response of the last download; the handler treats null as a failed connection.
	 */
	String contMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hide window title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When offline, no layout is set and only the warning dialog appears; its button finishes
		// the activity.
		if (!MenuItemsActivity.isNetworkAvailable(getApplicationContext())) {
			showDialog(WARNING);
		} else {
			setContentView(R.layout.menu_items);
			appState = ((TandoorApp) getApplicationContext());	
			tvcartEmpty = (TextView) findViewById(R.id.cartemptytextmenu);
			txtResultempty = (TextView)findViewById(R.id.txtResultempty);
			menuList = (ListView) findViewById(R.id.menu_items_list);
			cartPrice = (TextView) findViewById(R.id.cartpricemenu);
			cartItemNo = (TextView) findViewById(R.id.itemnomenu);
			btnMenu  = (ImageView) findViewById(R.id.menu_button_mitm);
			btnCart = (ImageView) findViewById(R.id.cart_button_mitm);			
			// Add empty list view or no statement is displayed when there are no records 
			menuList.setEmptyView(txtResultempty);		
			menuList.setScrollbarFadingEnabled(true);
			menuList.setSelector(new PaintDrawable(Color.argb(50, 0, 0, 255)));	
			
			// Request URL for the current restaurant, category and app name; the paging parameters
			// are appended at fetch time.
			url = appState.rootpath + "method=showMenu&res_id="
					+ Integer.toString(appState.restaurantId) + "&cat="
					+ appState.getCategory() + "&app=" + appState.appName;
			
			adapter = new EfficientAdapter(this, endRow, countRecords, appState);
			fromWhichCase = "oncreate";		
			 
			 // The dialog is attached to getParent(), the hosting activity, rather than to this
			 // one.
			 progDialog = ProgressDialog.show(getParent(), "", "Loading, Please wait...", true);	
				// run executes on this thread, and the handler later dismisses the dialog.
				Thread thread = new Thread(this);
				thread.start();
			
			menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View clickedView,
						int pos, long id) {
					// The extra row after the last item loads the next page
					if (pos == adapter.getSize()) {
						// More is loaded only while the window end is below the server total; with
						// 60 records, endRow 25 and 50 allow another load, but 75 does not.
						if (endRow < countRecords) {
							// The list is hidden during the load and made visible again in the
							// handler.
							menuList.setVisibility(ListView.GONE);
							fromWhichCase = "pressmore";
							progDialog = ProgressDialog.show(
									getParent(), "",
									"Loading, Please wait...", true);
							
							Thread thread = new Thread(MenuItemsActivity.this);
							thread.start();		
						}
					} else {
						Intent detailsIntent = new Intent(MenuItemsActivity.this, MenuDetailsActivity.class);	
						// The details screen reads the full list and the tapped index from the
						// application object, so both must be set before it starts.
						appState.setListArray(adapter.getList());
						appState.setListPosition(pos);	
						
						// The details view replaces this one inside FirstGroup's group instead of
						// opening as a separate activity window.
						View view = FirstGroup.group.getLocalActivityManager()
						.startActivity("MenuDetailsActivity", detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
						FirstGroup.group.replaceView(view);
					}
				}
			});
			btnMenu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FirstGroup.group.back();
				}
			});
			
			btnCart.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The cart opens only when it holds at least one item.
					if (appState.getItemno() != 0) {
						Intent i = new Intent(MenuItemsActivity.this, ShopingCartActivity.class);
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
		// The cart summary is refreshed on every resume, so counts changed on other screens appear
		// here.
		if (MenuItemsActivity.isNetworkAvailable(getApplicationContext())) {
			if (appState.getItemno() != 0) {
				cartItemNo.setText(appState.getItemno() + " item(s)");	
				btnCart.setBackgroundResource(R.drawable.disable_cart);
				cartPrice.setText(appState.getCurrencySym() + " "
						+ appState.getTotal());
				// This later call overrides the background set just above, so a non-empty cart
				// shows ic_cart.
				btnCart.setBackgroundResource(R.drawable.ic_cart);
				tvcartEmpty.setVisibility(View.GONE);					
			} else {
				cartItemNo.setText("");
				cartPrice.setText("");
				tvcartEmpty.setVisibility(View.VISIBLE);									
				btnCart.setBackgroundResource(R.drawable.disable_cart);
				tvcartEmpty.setText("Select an item to order");
			}
		}
	}

	@SuppressWarnings("deprecation")
	public final boolean isInternetOn() {
		boolean connected = false;
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connecting on either mobile or Wi-Fi counts as online.
		if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTING
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
			connected = true;
		} else if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {
			connected = false;
		}
		return connected;
	}

	/**
	 * Returns true only when a connectivity manager exists, an active network exists, and that
	 * network is both connected and in state CONNECTED; any exception gives false.
	 */
	public static boolean isNetConnected(Context context) {

		try {
			ConnectivityManager conn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conn == null)
				return false;
			NetworkInfo net = conn.getActiveNetworkInfo();
			if (net == null)
				return false;
			if (!net.isConnected())
				return false;
			if (net.getState() != NetworkInfo.State.CONNECTED)
				return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	// Returns a boolean indicating whether there is an internet connection or not
	public static boolean isNetworkAvailable(Context context) {
		boolean connected = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			// A null active network throws NullPointerException here, which the catch turns into
			// false.
			connected = activeNetworkInfo.isConnected();
		} catch (Exception e) {
			connected = false;
		}

		return connected;

	}
	
	/**
	 * The back press is delegated to FirstGroup's group, and super is not called, so this activity
	 * is not finished here.
	 */
	public void onBackPressed() {
		FirstGroup.group.back();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert;
		switch (id) {
		// A non-cancelable alert built on the parent activity; its only button closes the dialog
		// and finishes this activity.
		case WARNING:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(
					getParent());
			builder1.setMessage(
									"There appears to be no internet connection.\n\nPlease connect to the internet\nand relaunch Tandoor of India.\nThank you.")
					.setCancelable(false)
					.setTitle("No Internet Connection")
					.setNeutralButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
									dialog.cancel();
									MenuItemsActivity.this.finish();
								}
							});
			alert = builder1.create();
			return alert;
		// Any other id has no dialog.
		default:
			return null;
		}
	}
	
	/**
	 * One menu entry parsed from a JSON object; every field holds the raw string taken from the
	 * response.
	 */
	public class Menulistdata {
		String id = null;
		String name = null;
		String menuData = null;
		String description = null;
		String category = null;
		String photoUrl = null;
		String price = null;
		String groupCategory = null;
		String versionId = null;
		String menuType = null;

		public Menulistdata(String id, String name, String menuData,
				String description, String category, String photoUrl,
				String price, String groupCategory, String versionId,
				String menuType) {
			this.id = id;
			this.name = name;
			this.menuData = menuData;
			this.description = description;
			this.category = category;
			this.photoUrl = photoUrl;
			this.price = price;
			this.groupCategory = groupCategory;
			this.versionId = versionId;
			this.menuType = menuType;
		}

		/**
		 * Fields start as empty strings, so keys missing from the response leave no nulls for
		 * getView to format.
		 */
		public Menulistdata() {
			this("", "", "", "", "", "", "", "", "", "");
		}

		/**
		 * Maps a JSON key, matched case-insensitively, to a field; "desc" fills description,
		 * "type" fills menuType, and unknown keys are ignored.
		 */
		public void asigndata(String entity, String value) {
			if (entity.equalsIgnoreCase("id")) {
				id = value;
			}
			if (entity.equalsIgnoreCase("name")) {
				name = value;
			}
			if (entity.equalsIgnoreCase("menudata")) {
				menuData = value;
			}
			if (entity.equalsIgnoreCase("desc")) {
				description = value;
			}
			if (entity.equalsIgnoreCase("category")) {
				category = value;
			}
			if (entity.equalsIgnoreCase("photourl")) {
				photoUrl = value;
			}
			if (entity.equalsIgnoreCase("price")) {
				price = value;
			}
			if (entity.equalsIgnoreCase("groupcategory")) {
				groupCategory = value;
			}
			if (entity.equalsIgnoreCase("versionid")) {
				versionId = value;
			}
			if (entity.equalsIgnoreCase("type")) {
				menuType = value;
			}
		}

	}
	
	/**
	 * Backs the list with parsed entries plus, while more records remain, one trailing "more" row;
	 * setAttribs copies in endrow and countRecords.
	 */
	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<Menulistdata> menulistitems = null;
		private int endrow;
		private int countRecords;
		private TandoorApp appStateInner;
		private ImageThreadLoader imageLoader = new ImageThreadLoader();
		private ImageLoader imageLoaderNew;
		Activity activity;

		public EfficientAdapter(Context context, int endr, int countr,
				TandoorApp apps) {
			mInflater = LayoutInflater.from(context);
			setAttribs(endr, countr);
			menulistitems = new ArrayList<Menulistdata>();
			appStateInner = apps;
			imageLoaderNew = new ImageLoader(this.activity);
		}

		public void addData(Menulistdata menulistdata) {
			menulistitems.add(menulistdata);
		}

		public Menulistdata getData(int pos) {
			return menulistitems.get(pos);
		}

		public ArrayList<Menulistdata> getList() {
			return menulistitems;
		}

		/**
		 * The handler calls this after each load, so getCount sees the new window end and total.
		 */
		public void setAttribs(int endr, int countr) {
			this.endrow = endr;
			this.countRecords = countr;
		}

		public int getSize() {
			return menulistitems.size();
		}

		// One extra row for "more" while further records remain
		public int getCount() {
			// For example, 25 items loaded with endrow 25 and a count of 60 give 26 rows, while 60
			// items loaded with endrow 75 give 60 rows.
			int returnValue;
			if (endrow < countRecords) {
				returnValue = menulistitems.size() + 1;
			} else {
				returnValue = menulistitems.size();
			}
			return returnValue;
		}

		public Object getItem(int position) {
			return menulistitems.get(position);
		}

		public void update() {
			notifyDataSetChanged();
		}
		
		public static class ViewHolder {
			ImageView menuImage;
			TextView menuName;
			TextView menuDiscription;
			TextView price;
			ImageView menuList_arrow;
			LinearLayout lMorelout;
			LinearLayout lHolderlout;

		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are inflated and looked up only for fresh rows; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.menu_list_row, null);
				holder = new ViewHolder();
				holder.menuImage = (ImageView) convertView
						.findViewById(R.id.menuimage);
				holder.menuName = (TextView) convertView
						.findViewById(R.id.menuname);
				holder.menuDiscription = (TextView) convertView
						.findViewById(R.id.menudescription);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.menuList_arrow = (ImageView) convertView
						.findViewById(R.id.menulist_arrow);
				holder.lMorelout = (LinearLayout) convertView
						.findViewById(R.id.layerPressMore_menu);
				holder.lHolderlout = (LinearLayout) convertView
						.findViewById(R.id.layerAssetsHolder_menu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled view may serve either a data row or the "more" row, so both layout
			// visibilities are set on every call.
			if (position < getSize()) {
				holder.menuName.setText(Html.fromHtml(getData(position).name));
				holder.menuDiscription.setText(Html.fromHtml(getData(position).description));
				holder.price.setText(appStateInner.getCurrencySym().toString()
						+ " " + roundTo2DecimalPoint(getData(position).price));
				// Spaces in the photo URL are encoded as %20 and stored back on the item, so later
				// calls find nothing to replace.
				getData(position).photoUrl = getData(position).photoUrl.replace(" ", "%20");
				imageLoaderNew.DisplayImage(getData(position).photoUrl,
						activity, holder.menuImage);
				holder.menuList_arrow.setImageResource(R.drawable.list_arrow);
				holder.lMorelout.setVisibility(LinearLayout.GONE);
				holder.lHolderlout.setVisibility(LinearLayout.VISIBLE);
			} else if (position == getSize()) {
				holder.lHolderlout.setVisibility(LinearLayout.GONE);
				holder.lMorelout.setVisibility(LinearLayout.VISIBLE);
			}
			return convertView;
		}

	}
	
	/**
	 * Rounds a price string to two places with HALF_DOWN: "12.345" gives "12.34", "12.346" gives
	 * "12.35" and "7" gives "7.00"; a non-numeric string throws NumberFormatException.
	 */
	static String roundTo2DecimalPoint(String value) {
		BigDecimal before = new BigDecimal(value);
		BigDecimal after = before.setScale(2, RoundingMode.HALF_DOWN);
		return after.toString();
		
	}
	
	private EfficientAdapter getItems(String url) {
		// Fetch the URL through RestClient and add the parsed items to the adapter
		contMenu = RestClient.connect(url);		
		
		try {
			JSONArray arrjson = new JSONArray(contMenu);			
			// Each array element is re-parsed as an object, and its names and values arrays line
			// up index by index, so k pairs each key with its value.
			for (int w = 0; w < arrjson.length(); w++) {
				JSONObject obj = new JSONObject(arrjson.getString(w));
				JSONArray myarr = obj.names();
				JSONArray valarr = obj.toJSONArray(myarr);
				Menulistdata listdata = new Menulistdata();
				for (int k = 0; k < myarr.length(); k++) {
					if (!myarr.getString(k).trim().equalsIgnoreCase("recordcount")) {
						listdata.asigndata(myarr.getString(k).trim(), valarr.getString(k).trim());
					} else {
						// The record count arrives as a field inside each item; the last value
						// parsed is kept as the total.
						countRecords = Integer.parseInt(valarr.getString(k).trim());
					}
				}
				// Items are appended to the existing adapter list, so a "more" page extends the
				// rows already loaded.
				adapter.addData(listdata);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return adapter;
	}
	
	@Override
	public void run() {
		// Runs on the worker thread and reads the case that was set just before the thread
		// started.
		if (fromWhichCase.equalsIgnoreCase("oncreate")) {
				adapter = getItems(url + pagingString);				
		} else if (fromWhichCase.equalsIgnoreCase("pressmore")) {
			// The window moves by 25 before the fetch, so after rows 0 to 25 the next request uses
			// "&startrow=25&endrow=50".
			startRow = endRow;
			endRow = startRow + 25;
			pagingString = "&startrow=" + startRow + "&endrow="
					+ endRow;
				adapter = getItems(url + pagingString);				
		}
	      // Hands control back to the UI thread, where the handler updates the views.
	      handler.sendEmptyMessage(0);			 
	}
	
	/**
	 * Created in a field initializer when the activity is constructed on the UI thread, so
	 * handleMessage runs on that thread.
	 */
	private Handler handler = new Handler() {
		 @Override
         public void handleMessage(Message msg) {				
	// A null response means the download failed, so the warning dialog is shown instead of a list.
	if (contMenu == null) {
		progDialog.dismiss();
		showDialog(WARNING);
	}
	else {
		if (fromWhichCase.equalsIgnoreCase("oncreate")) {			
				// Passes the window end and the total parsed in run to the adapter before it is
				// attached, so the "more" row appears only when records remain.
				adapter.setAttribs(endRow, countRecords);				
				if(adapter.getSize() == 0){
					txtResultempty.setText("No Menu Items Available!");
				}
				menuList.setAdapter(adapter);
		} else if (fromWhichCase.equalsIgnoreCase("pressmore")) {			
				adapter.setAttribs(endRow, countRecords);
				// The same adapter is already attached, so notifying it redraws the longer list.
				adapter.update();
				menuList.setVisibility(ListView.VISIBLE);	
				if(adapter.getSize() == 0){
					txtResultempty.setText("No Menu Items Available!");
				}
		}
	}
			// Closes the loading dialog in either case.
			progDialog.dismiss();
         }
	};
}
