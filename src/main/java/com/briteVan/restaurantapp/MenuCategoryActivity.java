/*
 * Shows a restaurant's menu categories as a list inside a tab's activity group, where it is the
 * first screen. onCreate checks the network, shows a progress dialog and starts a worker thread
 * that runs run(). The thread fetches the app settings when needed, then loads the categories into
 * the adapter. It then posts to the handler, which binds the list or shows a warning on the UI
 * thread. The worker thread and the handler share contCategory, adapter and fromWhichCase. Tapping
 * a category stores its id in the app state and swaps in the items screen. The cart button opens
 * the cart only when it holds items.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so the network calls in run() execute on a separate thread rather than the
 * UI thread.
 */
public class MenuCategoryActivity extends Activity implements Runnable{

	JSONArray arrayJson ;
	ListView categoryList;
	/**
	 * Raw category response; the handler treats null as a failed fetch and shows the no-connection
	 * warning.
	 */
	String contCategory = null;
	/**
	 * Filled from any "recordcount" key met while parsing category rows.
	 */
	int countRecords=0;
	static TextView txtResultempty ;
	/**
	 * Upper bound sent as endrow in the category request, so one request asks for up to 1000 rows.
	 */
	int totalRecordsshown = 1000;
	String pagingString;
	int endRow, startRow;
	EfficientAdapter adapter = null;
	private ProgressDialog dialog;
	TextView cartPrice, cartItemNo,tvcartEmpty;
	ImageView btnCart;
	/**
	 * Set to "oncreate" in onCreate; run() and the handler load and bind the list only while it
	 * holds that value.
	 */
	private static String fromWhichCase = null;
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int WARNING = 1;
	private static final int APPCLOSEWARNING = 2;
	private static final int SERVERSTATUSWARNING = 3;
	private static final int HOLIDAYWARNING = 4;
	TandoorApp appState;
	String url;
	TextView listHeadernew;
	
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The application object holds state shared across screens: restaurant settings, cart
		// count and total, and the selected category.
		appState = (TandoorApp)getApplicationContext();
		// Without a network only the warning is shown; the layout is never set and the view fields
		// stay null.
		if(!isNetworkAvailable(getApplicationContext())){
			showDialog(WARNING);
		}else{
			setContentView(R.layout.menu_category);
			// Paging parameters are appended later in run(), e.g.
			// "...method=showCategory&res_id=7&app=..." plus "&startrow=0&endrow=1000".
			url = appState.rootpath +"method=showCategory&res_id="+ Integer.toString(appState.restaurantId)+"&app="+appState.appName;
			categoryList = (ListView)findViewById(R.id.category_list);
			// Pressed-row highlight is blue at alpha 50 of 255, so it is mostly transparent.
			categoryList.setSelector(new PaintDrawable(Color.argb(50, 0, 0, 255)));
			cartPrice = (TextView)findViewById(R.id.cartpricecat);
			cartItemNo = (TextView)findViewById(R.id.itemnocat);
			btnCart = (ImageView)findViewById(R.id.cart_button);
			txtResultempty = (TextView)findViewById(R.id.txtResultempty);
			tvcartEmpty = (TextView)findViewById(R.id.cartemptytextcat);
			categoryList.setScrollbarFadingEnabled(true);
			fromWhichCase="oncreate";
			// The adapter starts empty here on the UI thread and is filled by getItems on the
			// worker thread.
			adapter = new EfficientAdapter(MenuCategoryActivity.this,endRow,countRecords);
			// The dialog is attached to the parent activity's window because this activity runs
			// embedded in a group; the handler dismisses it.
			dialog = ProgressDialog.show(this.getParent(), "", "Loading, Please wait...",true);
			Thread thread = new Thread(this);
			thread.start();
			
			categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {
	            	Intent itemsIntent=new Intent(MenuCategoryActivity.this,MenuItemsActivity.class);
	            	// The category id is stored before the next screen starts, so it is already in
	            	// the app state when that screen is created.
	            	appState.setCategory(adapter.getdata(pos).id);
	            	// Starts the screen through the group's LocalActivityManager and puts its
	            	// decor view in place of this one, so it opens within the same tab.
	            	View view = FirstGroup.group.getLocalActivityManager().startActivity("MenuItemsActivity", 
	    					itemsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
	    			FirstGroup.group.replaceView(view);
	            }
	        });
			btnCart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With zero items in the cart, the tap does nothing.
					if(appState.getItemno()!=0){
						Intent i = new Intent(MenuCategoryActivity.this, ShopingCartActivity.class);
						View view = FirstGroup.group.getLocalActivityManager().startActivity("ShopingCartActivity", 
		  					  i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		  			FirstGroup.group.replaceView(view);
					}
				}
			});
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// The cart summary is refreshed on every resume, e.g. after returning from the items
		// screen; 3 items show "3 item(s)" and the currency symbol with the total.
		if(isNetworkAvailable(getApplicationContext())){
			//Check for shopping cart icon
			if(appState.getItemno()!=0){
				tvcartEmpty.setVisibility(View.GONE);
				cartItemNo.setText(String.valueOf(appState.getItemno())+" item(s)");
				cartPrice.setText(appState.getCurrencySym()+" "+appState.getTotal());
				btnCart.setBackgroundResource(R.drawable.ic_cart);
			}else{
				tvcartEmpty.setText("Select an item to order");
				tvcartEmpty.setVisibility(View.VISIBLE);
				cartItemNo.setText("");
				cartPrice.setText("");
				btnCart.setBackgroundResource(R.drawable.disable_cart);
			}
		}
	}

	/**
	 * Returns true only when an active network exists, reports connected and is in state
	 * CONNECTED; any exception yields false.
	 */
	public static boolean isNetConnected(Context context){
		try{
			ConnectivityManager connManger 
			= (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManger!=null) {
				NetworkInfo netInfo = connManger.getActiveNetworkInfo();           
				if (netInfo != null
						&& netInfo.isConnected()
						&& netInfo.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}

		}catch (Exception e) {
		}
		return false;
	}
	/**
	 * Counts any connected network type; with no active network getActiveNetworkInfo returns null,
	 * the resulting exception is caught and false is returned.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean haveConnectedWifi = false;       
		try{
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			haveConnectedWifi = activeNetInfo.isConnected();

		}catch (Exception e){

		}
		return haveConnectedWifi;
	}

	@Override
	public void onBackPressed() 
	{		
		// Back does not leave the screen directly; the user must confirm with Yes in the close
		// dialog.
		showDialog(APPCLOSEWARNING);		
	}

	@Override
	protected Dialog onCreateDialog(int whichCase) {
		AlertDialog.Builder builder;
		AlertDialog alert ;
		switch(whichCase){
		case APPCLOSEWARNING:
			AlertDialog.Builder appclosebuilder = new AlertDialog.Builder(getParent());
			appclosebuilder.setMessage("You are in the first screen of the current selected tab\n" +
			"If you would like to close the application, Click Yes\n" +
			"If you want to continue , Click No and select another tab.")
			.setCancelable(false)
			.setTitle("")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Yes finishes this activity.
					finish();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			alert = appclosebuilder.create();
			break;

		case WARNING:
			builder = new AlertDialog.Builder(getParent());
			builder.setMessage("There appears to be no internet connection.\n\nPlease connect to the internet\nand relaunch Curry House.\nThank you.")
			.setCancelable(false)
			.setTitle("No Internet Connection")
			.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					// Dismisses and then finishes the activity, since the screen cannot work
					// without a connection.
					finish();
				}
			});
			alert = builder.create();
			break;

		case HOLIDAYWARNING:
			builder = new AlertDialog.Builder(getParent());
			// The holiday reason is HTML; it is converted and flattened to plain text for the
			// dialog.
			builder.setMessage(Html.fromHtml(appState.getHolidayReasonMsg()).toString())
			.setCancelable(false)
			.setTitle("")
			.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			alert = builder.create();
			break;

		case SERVERSTATUSWARNING:
			builder = new AlertDialog.Builder(getParent());
			builder.setMessage(appState.getServerStatusMsg().toString())
			.setCancelable(false)
			.setTitle("Unable  to connect to server")
			.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					finish();
				}
			});
			alert = builder.create();
			break;
		default:
			// Unknown ids return null, so no dialog is shown.
			alert = null;
		}
		return alert;
	}

	/**
	 * Fetches the category JSON array and turns each object into a Categorylistdata added to the
	 * shared adapter. A JSON or null failure is printed and stops the loop, but rows already added
	 * stay in the adapter.
	 */
	private EfficientAdapter getItems(String url) {
		contCategory = RestClient.connect(url);
		try {
			arrayJson = new JSONArray(contCategory);
			for(int w=0; w<arrayJson.length(); w++){
				JSONObject obj = new JSONObject(arrayJson.getString(w));
				//Creating an array which would contain the name
				JSONArray myarr = obj.names();
				// Values come back in the same order as the names, so index k pairs each key with
				// its value.
				JSONArray valarr = obj.toJSONArray(myarr);
				//assigning details to categorylistdata class
				Categorylistdata listdata = new Categorylistdata();
				//loop for assigning values
				for(int k = 0; k < myarr.length(); k++){
					// The "recordcount" key is routed to countRecords rather than into the row.
					if(!(myarr.getString(k).trim().equalsIgnoreCase("recordcount"))){
						listdata.asignData(myarr.getString(k).trim(), valarr.getString(k).trim());
					}else{
						countRecords = Integer.parseInt(valarr.getString(k).trim());
					}  
				}
				//finally adding data to adapter
				adapter.adddata(listdata);
			}
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}  
		catch (NullPointerException e){
			e.printStackTrace();
		}
		return adapter;
	}

	@Override
	public void run() {
		// App settings are fetched here, on the worker thread, only while no currency symbol is
		// stored. The currency is set first, so if a later field is missing, the settings are not
		// fetched again on the next creation.
		if(appState.getCurrencySym()==null){
			// Settings request adds app_id to the restaurant and app parameters used for
			// categories.
			String appSettingsCont = RestClient.connect(appState.rootpath+"method=appSettings&res_id=" + Integer.toString(appState.restaurantId) +"&app_id="+appState.uniqueId+"&app="+appState.appName);
			try {
				
				JSONArray appSettingsArray = new JSONArray(appSettingsCont);
				int appSettingsArrayLength = appSettingsArray.length();
				// Each element overwrites the same settings, so with several elements the last one
				// wins.
				for(int g = 0; g<appSettingsArrayLength ;g++){
					JSONObject jsonObject = appSettingsArray.getJSONObject(g);
					appState.setCurrencySym(jsonObject.getString("currency"));
					appState.setTaxTypeId(jsonObject.getInt("taxtypeid"));
					appState.setTaxValue(jsonObject.getInt("taxvalue"));
					appState.setLatitude(jsonObject.getString("latitude"));
					appState.setLongitude(jsonObject.getString("longitude"));
					appState.setServerStatus(jsonObject.getString("status"));
					appState.setServerStatusMsg(jsonObject.getString("statusmessage"));
					appState.setRestaurantPhno(jsonObject.getString("resPhone"));
					appState.setRestaurantName(jsonObject.getString("resName"));
					appState.setRestaurantWeburl(jsonObject.getString("resUrl"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// startRow 0 and totalRecordsshown 1000 give "&startrow=0&endrow=1000".
		if(fromWhichCase.equalsIgnoreCase("oncreate")){
			startRow = 0;
			pagingString ="&startrow="+startRow+"&endrow="+totalRecordsshown;
			adapter = getItems(url+pagingString);
		}
		// The handler was created on the UI thread, so this message moves the dialog and list work
		// back onto it.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Runs on the UI thread after run(). It handles the fetch result by warning on failure, or by
	 * binding the adapter on success.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(contCategory==null){
				dialog.dismiss();
				showDialog(WARNING);
			}else{

				// The holiday notice appears only while the app-start flag is "Y"; the flag is
				// then set to "N", so it is shown once per start.
				if(appState.getIsAppStart().equalsIgnoreCase("Y")&& appState.getIsholiday().equalsIgnoreCase("Y")){
					showDialog(HOLIDAYWARNING);
				}		
				if(fromWhichCase.equalsIgnoreCase("oncreate")){
					appState.setIsAppStart("N");
					// An empty adapter still gets bound; only the message text tells the user
					// nothing loaded.
					if(adapter.getSize()==0){
						txtResultempty.setText("Unable  to connect to server, check after sometime!");
					}
					categoryList.setAdapter(adapter);
				}
				// Dismissed only after the list is bound, so the spinner covers the whole load.
				dialog.dismiss();
			}
		}
	};

	/**
	 * One category row; the no-argument constructor starts it with empty strings and zero counts
	 * until asignData fills it.
	 */
	public class Categorylistdata {
		String id;
		String categoryName;
		String categoryDesc;
		String photoUrl;
		int menuCount = 0;
		int comboCount = 0;
		int fMenuCount = 0;
		int fComboCount = 0;

		public Categorylistdata(String id, String categoryname,String categoryDesc, String photoUrl, int menucount,
				int comboCount, int fMenuCount, int fComboCount){
			this.id=id;
			this.categoryName=categoryname;
			this.categoryDesc=categoryDesc;
			this.photoUrl = photoUrl;
			this.menuCount = menucount;
			this.comboCount = comboCount;
			this.fMenuCount = fMenuCount;
			this.fComboCount = fComboCount; 
		}

		public Categorylistdata() {
			this("","","","",0,0,0,0);  
		}

		/**
		 * Keys match case-insensitively and unknown keys are ignored. Count values must be integer
		 * text, since Integer.parseInt throws NumberFormatException otherwise.
		 */
		public void asignData(String entity, String value) {

			if(entity.equalsIgnoreCase("id")){
				this.id = value;
			}if(entity.equalsIgnoreCase("name")){
				this.categoryName = value;
			}if(entity.equalsIgnoreCase("desc")){
				this.categoryDesc = value;
			}if(entity.equalsIgnoreCase("photourl")){
				this.photoUrl = value;
			}if(entity.equalsIgnoreCase("menucount")){
				this.menuCount = Integer.parseInt(value);
			}if(entity.equalsIgnoreCase("combocount")){
				this.comboCount = Integer.parseInt(value);
			}if(entity.equalsIgnoreCase("featuredmenucount")){
				this.fMenuCount = Integer.parseInt(value);
			}if(entity.equalsIgnoreCase("featuredcombocount")){
				this.fComboCount = Integer.parseInt(value);
			}   		
		}

	}


	/**
	 * List adapter over the parsed category rows, recycling row views through ViewHolder.
	 */
	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<Categorylistdata> categorylistitems = null;
		private ImageThreadLoader imageLoader=new ImageThreadLoader();
		Activity activity;
		private int countRecords;
		private int endrow;
		private ImageLoader imageLoaderNew;

		public EfficientAdapter(Context context, int endr, int countr) {
			mInflater = LayoutInflater.from(context);
			categorylistitems = new ArrayList<Categorylistdata>(); 
			imageLoaderNew=new ImageLoader(activity);
		}

		public void adddata(Categorylistdata categorylistdata){
			categorylistitems.add(categorylistdata);
		}

		public Categorylistdata getdata(int pos){
			return categorylistitems.get(pos);
		}

		public ArrayList<Categorylistdata> getList(){
			return categorylistitems;
		}
		public void setAttribs(int endr, int countr){
			this.endrow=endr;
			this.countRecords=countr;
		}

		/**
		 * Reports one extra position when endrow is below countRecords. For example, with endrow
		 * 20, countRecords 45 and 20 rows it reports 21; getView does not bind data for that extra
		 * position.
		 */
		public int getCount() {
			int size;
			if(endrow<countRecords)
				size = categorylistitems.size() + 1;
			else
				size = categorylistitems.size();
			return size; 
		}
		/**
		 * Number of real rows, which may differ from getCount.
		 */
		public int getSize(){
			return categorylistitems.size();
		}
		public Object getItem(int position) {
			return categorylistitems.get(position);
		}
		public void update(){
			notifyDataSetChanged();
		}
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflates a row and caches its child views in the tag only once; recycled rows reuse
			// the cached lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.category_list_row, null);
				holder = new ViewHolder();    
				holder.categoryName = (TextView) convertView.findViewById(R.id.category_name);
				holder.categoryDescription = (TextView) convertView.findViewById(R.id.category_desc);
				holder.categoryImage = (ImageView) convertView.findViewById(R.id.category_image);

				holder.lMorelout = (LinearLayout) convertView.findViewById(R.id.layerPressMore);
				holder.lHolderlout = (LinearLayout)convertView.findViewById(R.id.layerAssetsHolder);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(position<getSize()){
				// Shown count is menu plus combo items; featured counts are not added. For
				// example, 4 menus and 2 combos display as "Name (6)".
				int catCount=getdata(position).menuCount+getdata(position).comboCount;
				holder.categoryName.setText(getdata(position).categoryName +" (" + Integer.toString(catCount) + ")");
				holder.categoryDescription.setText(getdata(position).categoryDesc);				
				imageLoaderNew.DisplayImage(getdata(position).photoUrl, activity, holder.categoryImage);
				// Both layouts are set explicitly because a recycled row may carry the other
				// visibility from earlier use.
				holder.lMorelout.setVisibility(View.GONE);
				holder.lHolderlout.setVisibility(View.VISIBLE);							
			}
			return convertView;

		}
		public static class ViewHolder {
			TextView categoryName;
			TextView categoryDescription;
			ImageView categoryImage;		
			LinearLayout lMorelout;
			LinearLayout lHolderlout;
		}

	}  

}
