/*
 * Shows a list of previously placed orders read from a file in app-private storage and lets the
 * user open one to reorder it. On creation it checks connectivity; without a network it only shows
 * a warning dialog. Otherwise a worker thread reads the stored orders into parallel arrays and
 * posts the "R" orders to the server for fresh statuses. It then fills the adapter newest-first
 * and attaches it on the UI thread. Tapping a row copies that order's fields into the shared
 * application object and swaps the detail screen into the hosting RecentGroup.
 */
package com.briteVan.restaurantapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentorderActivity extends Activity {
	TandoorApp appState;
	EfficientAdapter adapter;
	ListView recentOrderList;
	String[] recentorderName;
	String[] orderIdArray;
	String[] type;
	String[] statusArray;
	String[] reOrderStatusArray;
	String[] recentFilename;
	String[] orderDate;
	TextView tvrecentOrdertexttop;
	/**
	 * Number of stored orders, set while reading the file. It bounds the parallel arrays, which
	 * share one index per order, and the loops in sendOrderStatus.
	 */
	int orderJsonlength;
	/**
	 * Name of the file in app-private storage (opened with openFileInput) that holds the stored
	 * orders.
	 */
	String FILENAME = "RecentFileLemmefoodnew";
	String prevjson = null;
	JSONArray recentArray = null;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int APPCLOSEWARNING = 1;
	private static final int WARNING = 2;
	String[] responseOrderIdArray;
	String[] responseStatusArray;
	

public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
// Without a network the layout is never set and no list or click handler is built; the warning's
// button finishes the activity.
if(!isNetworkAvailable(getApplicationContext())){
	showDialog(WARNING);
}
else{
	setContentView(R.layout.recent_order);
	appState = ((TandoorApp)getApplicationContext());
	tvrecentOrdertexttop = (TextView) findViewById(R.id.recentordertexttop);
	recentOrderList = (ListView) findViewById(R.id.recent_order_list);
	recentOrderList.setScrollbarFadingEnabled(true);
	recentOrderList.setSelector(new PaintDrawable(Color.argb(50, 0, 0, 255)));
	// The list is built on a worker thread, because it asks the server for the orders' status.
	new Thread() {
		public void run() {
			prepareRecentList();
		}
	}.start();
	// Runs right after the thread starts, without waiting for the list to load.
	tvrecentOrdertexttop.setText("Select a previous order to reorder");
	recentOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position,
				long id) {
			// The adapter holds rows newest-first, so position 0 is the last order in the file,
			// not the first.
			appState.setRecentOrderFileName(adapter.getData(position).orderFilename);
			appState.setReorderStatus(adapter.getData(position).reOrderStatus);
			appState.setOrderId(adapter.getData(position).orderId);
			appState.setOrderDate(adapter.getData(position).orderDate);
			appState.setOrderStatus(adapter.getData(position).orderStatus);
			Intent i= new Intent(RecentorderActivity.this, RecentOrderDetailActivity.class);
			// Starts the detail activity inside the group's local activity manager with CLEAR_TOP,
			// then puts its decor view in place of this screen.
			View detailView = RecentGroup.group.getLocalActivityManager().startActivity("RecentOrderDetailActivity", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(); 
			RecentGroup.group.replaceView(detailView);
		}
	});
}
}
/**
 * Back never leaves directly; the user must confirm in the close dialog.
 */
public void onBackPressed() {
    showDialog(APPCLOSEWARNING);
}

	protected void onResume() {
		super.onResume();
	}
	public static boolean isNetConnected(Context ctxt) {
	    try{
	        // Unlike isNetworkAvailable, a missing service or network is checked for null; any
	        // exception also yields false.
	        ConnectivityManager connManger = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if(connManger != null){
	            NetworkInfo netInfo = connManger.getActiveNetworkInfo();
	            if (netInfo != null && netInfo.isConnected()){
	                if (netInfo.getState() == NetworkInfo.State.CONNECTED)
	                	return true;
	            }
	        }
	    } catch(Exception e){
	    	
	    }
	    return false;
	}
	public static boolean isNetworkAvailable(Context context) {
		boolean connected=false;
		try{
	   ConnectivityManager connectivityManager
	         = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	   NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	   // With no active network, activeNetworkInfo is null and the call throws; the catch leaves
	   // connected false.
	   connected= activeNetworkInfo.isConnected();
		} catch(Exception e){
			
		}
		return connected;
	}

	/**
	 * Builds the list from the stored orders file, on a worker thread; the adapter is attached on
	 * the UI thread. If the file is missing or unreadable, the adapter is still attached, so the
	 * list is simply empty.
	 */
	public void prepareRecentList()
	{
		// Created before reading, so any of the caught failures below still leaves an empty
		// adapter to attach.
		adapter = new EfficientAdapter(RecentorderActivity.this);
		try {
			FileInputStream fis = openFileInput(FILENAME);
			InputStreamReader isr = new InputStreamReader(fis);
			// The buffer is sized from the bytes available on the stream, and charsRead limits the
			// string to what was actually decoded.
			char[] inputBuffer = new char[fis.available()];
			int charsRead = isr.read(inputBuffer);
			isr.close();
			fis.close();
			String strPrevJson = new String(inputBuffer, 0, charsRead);
			// The file holds JSON objects separated by commas with no enclosing brackets; wrapping
			// them gives one array, e.g. {a},{b} becomes [{a},{b}].
			JSONArray fullarray = new JSONArray("["+strPrevJson+"]");
			orderJsonlength = fullarray.length();
			orderIdArray = new String[orderJsonlength];
			statusArray = new String[orderJsonlength];
			recentFilename = new String[orderJsonlength];
			orderDate = new String[orderJsonlength];
			reOrderStatusArray = new String[orderJsonlength];
			type = new String[orderJsonlength];
			
			for(int u=0;u<fullarray.length();u++)
			{
				JSONObject jsonObject = fullarray.getJSONObject(u);
				orderIdArray[u] = jsonObject.getString("orderId");
				statusArray[u] = jsonObject.getString("status");
				recentFilename[u] = jsonObject.getString("recentFilename");
				orderDate[u] = jsonObject.getString("orderDate");
				// Starts empty, so orders the server does not report keep an empty reorder status.
				reOrderStatusArray[u] = "";
				type[u] = jsonObject.getString("type");
				
			}
			// Must run after the arrays are filled and before rows are built; it overwrites
			// statusArray and reOrderStatusArray with server values.
			sendOrderStatus();
			// Walks backwards so the newest entry comes first: with three stored orders the rows
			// are 2, 1, 0.
			for(int i=fullarray.length()-1;i>=0;i--)
			{
				JSONObject json = new JSONObject(fullarray.getString(i));
				JSONArray nameArray = json.names();
				JSONArray valArray = json.toJSONArray(nameArray);
				Orderlistdata listdata = new Orderlistdata();
				for(int k=0;k<nameArray.length();k++)
				{
					// The stored status is replaced by statusArray[i], which may hold the server's
					// value. Every other key is copied from the file, and keys asignData does not
					// know, such as "type", are ignored.
					if(nameArray.getString(k).trim().equalsIgnoreCase("status"))
						listdata.asignData(nameArray.getString(k).trim(), statusArray[i]);
					else {
						// Set on each non-status key; repeating it is harmless because the value
						// is the same.
						listdata.asignData("reorderstatusarray", reOrderStatusArray[i]);
						listdata.asignData(nameArray.getString(k).trim(), valArray.getString(k).trim());
						}
					
				}
				adapter.addData(listdata);
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	   catch (IOException e) {
		e.printStackTrace();
	} catch (JSONException e) {
		e.printStackTrace();
	}
		runOnUiThread(new Runnable() {
			public void run() {
				recentOrderList.setAdapter(adapter);
			}
		});
	}

	/**
	 * One row of the list. Its fields are what the click handler copies into the application
	 * object.
	 */
	public class Orderlistdata {
		String orderId =null;
		String orderFilename= null;
		String orderDate= null;
		String orderStatus= null;
		String reOrderStatus= null;
		public Orderlistdata(String orderId, String orderFilename, String orderDate, String orderStatus, String reOrderStatus) {
			this.orderId = orderId;
			this.orderFilename = orderFilename;
			this.orderDate = orderDate;
			this.orderStatus = orderStatus;
			this.reOrderStatus = reOrderStatus;
		}
		public Orderlistdata() {
			// Empty defaults keep a missing key from showing as "null" in the row text.
			this("", "","","","");
		}
		/**
		 * Matches keys case-insensitively; an unknown entity changes nothing.
		 */
		public void asignData(String entity, String value) {
			if(entity.equalsIgnoreCase("orderId"))
				this.orderId = value;
			if(entity.equalsIgnoreCase("recentFilename"))
				this.orderFilename = value;
			if(entity.equalsIgnoreCase("orderDate"))
				this.orderDate = value;
			if(entity.equalsIgnoreCase("status"))
				this.orderStatus = value;
			if(entity.equalsIgnoreCase("reorderstatusarray"))
				this.reOrderStatus = value;
			
			
		}
	}
	
	/**
	 * Keeps rows in insertion order. Item ids are the positions themselves.
	 */
	private static class EfficientAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private ArrayList<Orderlistdata> orderlistitems = null;
		public EfficientAdapter(Context context){
			mInflater=LayoutInflater.from(context);
			orderlistitems = new ArrayList<Orderlistdata>();
		}
		public void addData(Orderlistdata orderlistdata)
		{
			orderlistitems.add(orderlistdata);
		}
		public Orderlistdata getData(int pos) {
			return orderlistitems.get(pos);
		}
		public ArrayList<Orderlistdata> getList() {
			return orderlistitems;
		}
		public int getCount() {
			return orderlistitems.size();
		}
		public int getSize()
		{
			return orderlistitems.size();
		}
		public Object getItem(int position) {
			return orderlistitems.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already has its holder in the tag, so findViewById runs only when a
			// row is first inflated.
			if(convertView == null)
			{
				convertView=mInflater.inflate(R.layout.row_layout, null);
				holder = new ViewHolder();
				holder.txtOrderId= (TextView) convertView.findViewById(R.id.tv_recent_order);
				convertView.setTag(holder);
			} 
			else{
				holder=(ViewHolder)convertView.getTag();
			}

			// Row text is "orderId | orderDate | orderStatus".
			holder.txtOrderId.setText(this.getData(position).orderId+" | "+this.getData(position).orderDate+" | "+this.getData(position).orderStatus);
			
			return convertView;
		}
		static class ViewHolder{
			TextView txtOrderId;
		}
	}
	/**
	 * Builds a JSON array of {orderno, apporderstatus} for orders of type "R" only. It posts the
	 * array and copies the returned web statuses onto matching orders.
	 */
	public void sendOrderStatus()
	{
		String sendData="";
		sendData += "[";
		for(int l=0;l<orderJsonlength;l++)
		{
			if(type[l].equalsIgnoreCase("R"))
			{
				sendData += "{\"orderno\":\""+orderIdArray[l]+"\",\"apporderstatus\":\""+statusArray[l]+"\"}";
				// A comma follows every "R" entry except one at the last index. With types R, R, X
				// the text ends in a comma, which the check below removes; with R, X, R it is
				// [{0},{2}].
				if(l!=orderJsonlength-1)
					sendData += ",";
			}
		}
		if(sendData.endsWith(","))
			sendData = sendData.substring(0, sendData.length()-1);
		sendData += "]";
		
		// postData returns null when the request fails. The NullPointerException below is caught,
		// strResponse stays null, and the parse in the next block fails and is caught too, leaving
		// the stored statuses.
		HttpResponse re = postData(sendData);
		String strResponse = null;
		try {
			strResponse = EntityUtils.toString(re.getEntity());
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
		try {
			JSONArray rcntorderResponseArray = new JSONArray(strResponse);
			int respLength = rcntorderResponseArray.length();
			for(int g=0;g<respLength;g++)
			{
				JSONObject jsonObject = rcntorderResponseArray.getJSONObject(g);
				String responseorderId = jsonObject.getString("orderno");
				
					for(int l=0;l<orderJsonlength;l++)
					{
						// Matches ids case-insensitively and updates every stored order with that
						// id, not just the first.
						if(orderIdArray[l].equalsIgnoreCase(responseorderId))
						{
							statusArray[l] = jsonObject.getString("weborderstatus");
							reOrderStatusArray[l] = jsonObject.getString("webreorderstatus");
						}
					}
				
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the order list as form field ordernos_json together with the app name. Any protocol or
	 * I/O failure is swallowed, and null is returned.
	 */
	public HttpResponse postData(String sendData) {

		// Create a new HttpClient and Post Header
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1); 
		// Both the connect and read timeouts are 5000 ms, so a slow server fails within seconds
		// rather than blocking the worker thread.
		int timeoutConnection = 5000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		 
		  HttpClient httpclient = new DefaultHttpClient(httpParameters); 
		  // The method and restaurant id go in the query string; the order data goes in the form
		  // body.
		  HttpPost httppost = new HttpPost(appState.rootpath+"method=getOrderStatus&res_id="+appState.restaurantId);
		  // Sends HTTP Basic authorization, Base64-encoding a fixed user:password pair.
		  httppost.setHeader("Authorization", "Basic "+ Base64.encodeBytes(("API_USER:API_PASSWORD_PLACEHOLDER").getBytes()));
		
		// Execute HTTP Post Request
		HttpResponse response = null;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("ordernos_json",sendData));
			nameValuePairs.add(new BasicNameValuePair("app",appState.appName));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
	
		return response;
	}
	/**
	 * Builds both dialogs on getParent(), the activity hosting this one; an unknown id returns
	 * null.
	 */
	@Override
	 protected Dialog onCreateDialog(int id) {
		 AlertDialog alert = null;
		 AlertDialog alert2 = null;
		 switch (id) {
		    	case APPCLOSEWARNING:
		    		AlertDialog.Builder builder1;
		    		builder1 = new AlertDialog.Builder(getParent());
		    		builder1.setMessage("You are in the first screen of the current selected tab\nIf you would like to close the application, Click Yes\nIf you want to continue , Click No and select another tab.")
		    			   .setCancelable(false)
		    			   .setTitle("")
		    			   .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
		    			         public void onClick(DialogInterface dialog, int id) {
		    			        	 // Yes finishes this activity; No only closes the dialog.
		    			        	 RecentorderActivity.this.finish();
		    			         }})
		    			         .setNegativeButton("No", new DialogInterface.OnClickListener() {
		    			         public void onClick(DialogInterface dialog, int id) {
		    			              dialog.cancel();
		    			         }});
		    		alert = builder1.create();  
		    		return alert;  
		    	case WARNING:   
		    		AlertDialog.Builder builder2 = new AlertDialog.Builder(getParent());
		    		builder2.setMessage("There appears to be no internet connection.\n\n"+"Please connect to the internet\n"+"and relaunch Spice Garden.\n"+"Thank you.")
		    		       .setCancelable(false)
		    		       .setTitle("No Internet Connection")
		    		       .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		    		           public void onClick(DialogInterface dialog, int id) {
		    		                // Closes the dialog and finishes the activity, since without a
		    		                // network the screen was never built.
		    		                dialog.cancel();
		    		                RecentorderActivity.this.finish();
		    		           }
		    		       });
		    		alert2 = builder2.create();  
		    		return alert2;
		    	default:  
		    		break;  
	    } 
		 return alert;  
	}//end of dialog

}
