/*
 * Runs the checkout screen for a pickup order. It reads the cart file into parallel arrays and
 * draws one row per item, fills the contact fields from a saved contact file, and offers date and
 * time pickers that refuse past values. Submit checks the fields, the email format, the cart, the
 * network and the maximum amount, then starts this Runnable on a new thread. There sendOrder
 * builds the order JSON, posts it, parses the reply and updates the recent-orders index, and the
 * Handler then shows the confirmation screen or a warning on the UI thread. Save writes the same
 * order JSON to a UUID-named file without posting it. The picker callbacks share compareDate and
 * datetp with the submit check, and fields such as strResponse, cnfrmMessage, strIsMenuChanged,
 * changedMenuName and failedMessage carry the server result from the worker thread to the Handler.
 */
package com.briteVan.restaurantapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.iharder.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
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
 * Implements Runnable so the submit paths can call new Thread(CheckoutActivity.this). run then
 * executes sendOrder off the UI thread and hands control back through the Handler.
 */
public class CheckoutActivity extends Activity implements Runnable{
	
	    TandoorApp appState;
	    ImageView btnMenu,btnCart;
	    /**
	     * Parallel arrays indexed by cart position, all sized cartArrayLength by createCartlist.
	     * subTotalarray is filled while the rows are drawn rather than while the file is parsed,
	     * so createCartlist must have finished before sendOrder or saveOrder read it.
	     */
	    String[] id , menuData, name, price, photoUrl, versionId, itemQuanno, spicenessData,spicenessId, subTotalarray, menuType;
		JSONArray cartArray;
		int cartArrayLength;
		EditText tbCustomerName, tbCusphoneno,tbCusemailAddr,tbSpecialInstrn;
		TextView cartItemNo,cartPrice,cktTotal,tvPickTime,tvPickDate,tvTax,tvPickupOffsetMsg,tvStoredataheaderMsg,tvMaxOrderMessage;
		LinearLayout cartMainContainer,layStoreTimingsData,layoutPickupmessageContainer,layoutMaxOrderMessage;
		Button btnPickTime,btnPickDate,btnSubmitorder,btnSaveOrder;
		String  prevJson = "";
		/**
		 * sendData is the body posted to the server, and saveData is the JSON written to the local
		 * order files. pickupTime and pickupDate use the server formats HH:mm and d/M/yyyy.
		 * savePickupTime and savePickupDate use the display formats hh:mm a and M/d/yyyy.
		 */
		String sendData = "",saveData = "",pickupTime,pickupDate,orderid = "",savePickupTime,savePickupDate,cusnameData,phonenoData, cusmailData,specialInstrnData ;
		CheckBox ckboxSendOffers;
		ProgressDialog progressDialog;
		float scale;
		/**
		 * Minutes read from the app state. onCreate adds it to the initial pickup minute, and it
		 * also decides whether the offset notice is shown.
		 */
		int pickupOffset;
		Calendar cal;
		/**
		 * Holds the result of the latest checkEmail call, so checkEmail must run before this field
		 * is read.
		 */
		boolean emailCheck = false;
		String savedFullname = "",savedPhoneno = "",savedEmail = "",savedPincode = "",savedAddress = "";
	    /**
	     * Private cart file. Its content is a run of comma-separated JSON objects with no
	     * enclosing brackets, so every reader wraps it in "[" and "]" before parsing.
	     */
	    String FILENAME = "cart_file_Tandoor_app";
	    /**
	     * Ids passed to showDialog and matched in onCreateDialog. The two cart-empty ids build
	     * different messages.
	     */
	    final static int CARTEMPTYWARNINGSEND = 2, DATE_DIALOG_ID = 0,TIME_DIALOG_ID = 1,CARTEMPTYWARNINGSAVE = 3;
	    private static final int WARNING = 4;
	    final static int WARNINGMENUCHANGE = 5;
	    final static int WARNINGMAXAMOUNT = 6;
        final static int WARNINGPICKUP = 7;
	    final static int WARNINGNOSUBMIT = 8;
	    String CONTACTMEFILE = "contactme_file";
	    private int mYear;
	    private int mMonth;
	    private int mDay;
	    private int mhour,mminute;
	    Date curentDate;
	    Calendar calendar;
	    
	    Date fromPicker=null;
	    /**
	     * Result of comparing the picked day with today: 0 for today and positive for a later day.
	     * Its start value of 0 treats the default pickup day as today, so the past-time checks
	     * apply until a later day is picked.
	     */
	    int compareDate = 0;
	    /**
	     * Chosen pickup time parsed with the pattern HH:mm only. It therefore carries no real
	     * calendar day and compares meaningfully only with another time parsed the same way.
	     */
	    Date datetp = null;
	    String cusnameSave = null;
	    /**
	     * Written by sendOrder on the worker thread and read by the Handler on the UI thread once
	     * run posts its message.
	     */
	    String strResponse = null,cnfrmMessage = "",changedMenuName="",failedMessage="";

	    /**
	     * Paired by index: entry z of each list forms one "from to to" line in the pickup timings
	     * list.
	     */
	    ArrayList<String> fromTimeArray=null,toTimeArray=null;
	    
	    String strIsMenuChanged = "";
	    
	    /**
	     * A value of 0 means no limit. It stays 0 when the app state gives an empty maximum.
	     */
	    float maxAmount =0;
	    
	  //the callback received when the user "sets" the date in the dialog
	    private DatePickerDialog.OnDateSetListener mDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {

	            // Builds a dd-MM-yyyy string from the picker, adding 1 to the zero-based month.
	            // Today is formatted and parsed back through the same pattern so its time of day
	            // is dropped, which makes compareTo compare whole days only. Picking today gives 0
	            // and picking any later day gives 1.
	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
	            	SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
	            	try {
	            		fromPicker = formatter.parse(dayOfMonth+"-"+(monthOfYear+1)+"-"+year);
	            		curentDate = formatter.parse(formatter.format(new Date()));
	            	} catch (ParseException e) {
	            		e.printStackTrace();
	            	}
	            	// A rejected past date leaves compareDate as it was, matching the date still shown.
	            	int picked = fromPicker.compareTo(curentDate);
	            	// Date.compareTo returns -1, 0 or 1, so an accepted pick stores only 0 or 1
	            	// here.
	            	if(picked >= 0){
	            		compareDate = picked;
	            		mYear = year;
	            		mMonth = monthOfYear;
	            		mDay = dayOfMonth;
	            		updateDate();
	            	}else{
	            		Toast toast = Toast.makeText(getApplicationContext(),"You cannot Pick a Past Date",Toast.LENGTH_SHORT);
					    toast.show();
	            	}
	            }
	        };
	    //the callback received when the user "sets" the time in the dialog
	    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
	        new TimePickerDialog.OnTimeSetListener() {
	            // The picked time and the current time are both parsed as HH:mm, so they share the
	            // same base day and compare by time of day alone. For example, if it is 14:30 now,
	            // a pick of 14:29 is rejected and 14:30 is accepted with a result of 0. Any time
	            // is accepted once a later day has been chosen.
	            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	            	 cal = Calendar.getInstance();
	            	 Date pickerCurentTime= null,CurentTime=null;
           		     SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
           		     
	            	 try {
	            		 pickerCurentTime = parser.parse(hourOfDay+":"+minute);
	            		 CurentTime = parser.parse(cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE));
	            	} catch (ParseException e) {
	            		e.printStackTrace();
	            	}
	            	int tChecker = pickerCurentTime.compareTo(CurentTime);
	            	// compareDate of 0 or less means the pickup day is today, so a time earlier
	            	// than now is refused.
	            	if(compareDate <= 0){
		            	if(tChecker>=0){
		            		mhour = hourOfDay;
				            mminute = minute;
				            updateTime();
		            	}else{
		            		Toast toast = Toast.makeText(getApplicationContext(),"You cannot Pick a Past time",Toast.LENGTH_SHORT);
						    toast.show();
		            	}
	            	}else {
	            		mhour = hourOfDay;
			            mminute = minute;
			            updateTime();
	            	}
	            }
	        };
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.checkout);
	        scale = getApplicationContext().getResources().getDisplayMetrics().density;
	        
	        
	        
	        appState = ((TandoorApp)this.getApplicationContext());
	        cartMainContainer = (LinearLayout)findViewById(R.id.cktmenucontainer);
	        btnMenu = (ImageView)findViewById(R.id.menu_button_ckt);
	        btnCart = (ImageView)findViewById(R.id.cart_button_ckt);
	        btnPickTime = (Button)findViewById(R.id.btnpicpup_time);
	        tvPickTime = (TextView)findViewById(R.id.txtpicpup_time);
	        btnPickDate = (Button)findViewById(R.id.btnpicpup_date);
	        tvPickDate = (TextView)findViewById(R.id.txtpicpup_date);
	        cktTotal = (TextView)findViewById(R.id.total_ckt);
	        cartItemNo = (TextView)findViewById(R.id.itemnochkt);
	        cartPrice = (TextView)findViewById(R.id.cartpricechkt);
	        tbCustomerName = (EditText)findViewById(R.id.cus_fullname);
	        tbCusphoneno =  (EditText)findViewById(R.id.cus_phoneno);
	        tbCusemailAddr =  (EditText)findViewById(R.id.cus_email);
	        btnSubmitorder = (Button)findViewById(R.id.btnsubmit);
	        tbSpecialInstrn = (EditText)findViewById(R.id.spl_instn_ordrs);
	        tvTax = (TextView)findViewById(R.id.tax_ckt);
	        ckboxSendOffers = (CheckBox)findViewById(R.id.ckboxcart);
	        btnSaveOrder = (Button)findViewById(R.id.btnsaveorder);
	        // Integer.parseInt throws on a value that is not numeric, which would stop onCreate at
	        // this point.
	        pickupOffset = Integer.parseInt(appState.getPickupOffset());
            tvPickupOffsetMsg = (TextView)findViewById(R.id.tvpickupoffsetmsg);
            layStoreTimingsData =(LinearLayout)findViewById(R.id.laystore_timing_data);
            tvStoredataheaderMsg=(TextView)findViewById(R.id.tvstoredataheadermsg);
            layoutPickupmessageContainer=(LinearLayout)findViewById(R.id.layout_pickupmessage_container);
            layoutMaxOrderMessage = (LinearLayout)findViewById(R.id.layoutmaxordermessage);
            tvMaxOrderMessage = (TextView)findViewById(R.id.tvmaxordermessage);
            
            fromTimeArray=appState.getfromTimeArray();
            toTimeArray=appState.getToTimeArray(); 
            
            if(!appState.getMaxOrderAmount().equalsIgnoreCase(""))
            	maxAmount = Float.parseFloat(appState.getMaxOrderAmount());
            
            // A total above a non-zero limit shows the limit message on the page at once. At
            // submit time the same rule raises the WARNINGMAXAMOUNT dialog instead.
            if(maxAmount!=0 && Float.parseFloat(appState.getTotal())>maxAmount){
            	layoutMaxOrderMessage.setVisibility(View.VISIBLE);
            	tvMaxOrderMessage.setText(appState.getMaxOrderMessage().toString());
            }
            // The whole pickup notice area is hidden only when there are no timings and no offset.
            // Otherwise each of its parts is hidden on its own below.
            if(fromTimeArray.isEmpty()&&pickupOffset==0){
            	layoutPickupmessageContainer.setVisibility(View.GONE);
            }
            if(pickupOffset!=0)
            	tvPickupOffsetMsg.setText("* Pickup will only be available after "+appState.getPickupOffset()+" minutes from the time you submit the order.");
            else
            	tvPickupOffsetMsg.setVisibility(View.GONE);
            // Adds one TextView per timing pair. toTimeArray must hold at least as many entries as
            // fromTimeArray, or get(z) throws.
            if(!fromTimeArray.isEmpty()){
            	tvStoredataheaderMsg.setText("* Pickup Timings");
            	int k = fromTimeArray.size();
            	for(int z=0;z<k;z++){
            		TextView tvStoreTimingsData=new TextView(this);
            		tvStoreTimingsData.setTextColor(Color.WHITE);
            		tvStoreTimingsData.setTextSize(13);
            		tvStoreTimingsData.setText(fromTimeArray.get(z)+" to "+toTimeArray.get(z));
            		// Converts 10 dp to pixels through the display density: a scale of 1.5 gives a
            		// left padding of 15 px.
            		tvStoreTimingsData.setPadding(Math.round(10 * scale),0,0,0);
                    	
            		layStoreTimingsData.addView(tvStoreTimingsData);
            	}
            }else{
            	layStoreTimingsData.setVisibility(View.GONE);
            	tvStoredataheaderMsg.setVisibility(View.GONE);
            }
            
	        createCartlist();
	        	        
	        cktTotal.setText(appState.getCurrencySym()+" "+appState.getTotal());
	        // Tax types 1 and 2 render the same text, the calculated tax rounded to two places.
	        // Any other type leaves the layout's default text.
	        if(appState.getTaxTypeId()==1){
	        	tvTax.setText(""+appState.getCurrencySym()+" "+roundTo2DecimalPoint(String.valueOf(appState.getCalcualtedTax())));
	        }
	        if(appState.getTaxTypeId()==2){
	        	tvTax.setText(""+appState.getCurrencySym()+" "+roundTo2DecimalPoint(String.valueOf(appState.getCalcualtedTax())));
	        }
	        
	        // The contact file holds one JSON object without brackets. If it held several, the
	        // last one would win. Name, pincode and address are stored URL-encoded and decoded
	        // here, while phone and email are stored raw. A missing file only prints a stack trace
	        // and leaves the fields blank.
	        try {
	        	FileInputStream fis = openFileInput(CONTACTMEFILE);
	      	    InputStreamReader isr = new InputStreamReader(fis);
	      	    // available() sizes the buffer to the file's byte count. The character count read
	      	    // can be smaller, so only charsRead characters are turned into the string.
	      	    char[] inputBuffer = new char[fis.available()];
	      	    int charsRead = isr.read(inputBuffer);
	      	    isr.close();
	      	    fis.close();
	      	    String contactJson = new String(inputBuffer, 0, charsRead);
	      	    JSONArray contactDetailsArr = new JSONArray("[" + contactJson + "]");
	      	    for (int g = 0; g < contactDetailsArr.length(); g++) {
	      	    	JSONObject jsonObject = contactDetailsArr.getJSONObject(g);
	      	    	savedFullname = URLDecoder.decode(jsonObject.getString("fullName"));
	      	    	savedPhoneno = jsonObject.getString("phoneNo");
	      	    	savedEmail = jsonObject.getString("email");
	      	    	savedPincode = URLDecoder.decode(jsonObject.getString("pincode"));
	      	    	savedAddress = URLDecoder.decode(jsonObject.getString("address"));
	      	    }
	      	    tbCustomerName.setText(savedFullname);
	      	    tbCusphoneno.setText(savedPhoneno);
	      	    tbCusemailAddr.setText(savedEmail);
	      	    
	        }catch (JSONException e) {
	      	    e.printStackTrace();
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        
	        btnPickTime.setOnClickListener(new View.OnClickListener() {  
	    		public void onClick(View v) {
		    		 showDialog(TIME_DIALOG_ID);	
	    		}
	        });
	        
	        btnPickDate.setOnClickListener(new View.OnClickListener() {
          		public void onClick(View v) {
				  showDialog(DATE_DIALOG_ID);
				}
	        });
	        
	        btnMenu.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View arg0) {
	    			
	    			Intent i = new Intent(CheckoutActivity.this, MenuCategoryActivity.class);
	        		// Replaces the current view inside the activity group with the menu category
	        		// screen, using FLAG_ACTIVITY_CLEAR_TOP.
	        		View view = FirstGroup.group.getLocalActivityManager().startActivity("MenuCategoryActivity", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
	        		FirstGroup.group.replaceView(view);
	    		}
	    	}); 
	    	
	    	btnCart.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View arg0) {
	    			
	    			// Goes back to the cart only when it holds items. With an empty cart the
	    			// button does nothing.
	    			if(appState.getItemno()!=0){
	    				FirstGroup.group.back();
	    			}
	    		}
	    	});
	    	
	    	btnSubmitorder.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The current time is parsed as HH:mm, the same way datetp was, so tChecker
					// compares times of day only.
					cal = Calendar.getInstance();
          	 		Date CurentTime=null;
           		    SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
           		     
	            	try {
	            		CurentTime = parser.parse(cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE));
	            	} catch (ParseException e) {
	            		e.printStackTrace();
	            	}
	            	int tChecker = datetp.compareTo(CurentTime);
					// The order proceeds only if name, phone and email are not blank and the time
					// is not in the past or a later day is chosen. After that come the email
					// format, the cart, the network and the maximum amount, in that order, each
					// with its own message.
					if(tbCustomerName.getText().toString().trim().length()!=0 && tbCusphoneno.getText().toString().trim().length()!=0 && tbCusemailAddr.getText().toString().trim().length()!=0 && (tChecker>=0 || compareDate > 0)){
						checkEmail(tbCusemailAddr.getText().toString().trim());
						if(emailCheck){
							if(isCartExists()){
								if(!isNetworkAvailable(getApplicationContext())){
									showDialog(WARNING);
								}else{
									// A total strictly below the limit, or no limit at all,
									// submits at once. Otherwise WARNINGMAXAMOUNT is shown, and
									// its Ok button still starts the submission. With a limit of
									// 100, a total of 100 goes to the dialog.
									if(Float.parseFloat(appState.getTotal())<maxAmount || maxAmount==0){
									    // The progress dialog is attached to the parent activity
									    // because this screen runs inside an activity group. The
									    // Handler dismisses it when the worker thread is done.
									    progressDialog = ProgressDialog.show(getParent(), "", "Please wait... Your Order is being processed", true);
							            Thread thread = new Thread(CheckoutActivity.this);
							            thread.start();
									}else{
										showDialog(WARNINGMAXAMOUNT);
									}
								}
							}else{
								showDialog(CARTEMPTYWARNINGSEND);
							}
						}else{
							tbCusemailAddr.setError("Email not in correct format");
							Toast toast = Toast.makeText(getApplicationContext(),"Email id not in correct format",Toast.LENGTH_LONG);
			            	toast.show();
						}
					} else{
						// Marks each blank field separately and checks the email format only when
						// an email was entered, so several errors can show at once.
						if(tbCustomerName.getText().toString().trim().length()==0) {tbCustomerName.setError("Required field");}
						if(tbCusphoneno.getText().toString().trim().length()==0){tbCusphoneno.setError("Required field");}
						if(tbCusemailAddr.getText().toString().trim().length()==0){tbCusemailAddr.setError("Required field");}else{
							checkEmail(tbCusemailAddr.getText().toString().trim());
							if(!emailCheck){
								Toast toast = Toast.makeText(getApplicationContext(),"Email id not in correct format",Toast.LENGTH_LONG);
				            	toast.show();
				            	tbCusemailAddr.setError("Email not in correct format");
							}
						}
						
						if(compareDate <= 0 && tChecker < 0){
							Toast toast = Toast.makeText(getApplicationContext(),"You cannot Pick a Past time",Toast.LENGTH_SHORT);
						    toast.show();
						}
						// When the time itself is acceptable, the failure must come from the
						// fields, so the generic message is shown.
						if(tChecker >= 0 || compareDate > 0){
							Toast toast = Toast.makeText(getApplicationContext(),"You have to enter all fields",Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				}
			});
	    	// After one successful save the button is greyed out and disabled, which allows only
	    	// one save per visit to this screen.
	    	btnSaveOrder.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					if(isCartExists()){
						saveOrder();
						Toast toast = Toast.makeText(getApplicationContext(),"Your order Saved Sucessfully",Toast.LENGTH_LONG);
		            	toast.show();
		            	btnSaveOrder.setBackgroundResource(R.drawable.disable_save_button);
		            	btnSaveOrder.setEnabled(false);
					}else{
						showDialog(CARTEMPTYWARNINGSAVE);
					}
				}
			}); 
	    	calendar = Calendar.getInstance();
	        mYear = calendar.get(Calendar.YEAR);
	        mMonth = calendar.get(Calendar.MONTH);
	        mDay = calendar.get(Calendar.DAY_OF_MONTH);
	        mhour = calendar.get(Calendar.HOUR_OF_DAY);
	        // The start minute is now plus the offset plus 3, which can pass 59. For example, 50 +
	        // 15 + 3 gives 68. SimpleDateFormat parses leniently by default, so updateTime reads
	        // 14:68 as 15:08.
	        mminute = calendar.get(Calendar.MINUTE)+pickupOffset+3;
	        
	        //display the current date & time
	        updateDate();
	        updateTime();
	        
	   }
    
    @Override
	protected void onResume() {
    	// Refreshes the item count, the total and the cart icon on each resume, since the cart can
    	// change on other screens.
    	if(appState.getItemno()!=0){
    		cartItemNo.setText(appState.getItemno()+" item(s)");
    		cartPrice.setText(appState.getCurrencySym()+" "+appState.getTotal());
    		btnCart.setBackgroundResource(R.drawable.ic_cart);
    	}else{
    		btnCart.setBackgroundResource(R.drawable.disable_cart);
    	}
    	
    	super.onResume();
    }
    @Override
    public void onBackPressed(){
    	// Back navigation is handled by the activity group, not by finishing this activity.
    	FirstGroup.group.back();
    }
    public void checkEmail(String email) {
		Pattern pattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	    Matcher matcher = pattern.matcher(email);
	    emailCheck = matcher.matches();
	}
    /**
     * Rounds a numeric string to exactly two decimals with HALF_DOWN: "2.345" becomes "2.34",
     * "2.346" becomes "2.35" and "3" becomes "3.00". A string that is not numeric throws
     * NumberFormatException.
     */
    String roundTo2DecimalPoint(String g){
    	BigDecimal before = new BigDecimal(g);
    	BigDecimal after = before.setScale(2, RoundingMode.HALF_DOWN);
    	
    	return after.toString();
    }
	/**
	 * Rebuilds the cart rows from the cart file and refills the parallel arrays. If the file is
	 * missing or does not parse, the exception is printed and cartArrayLength keeps its earlier
	 * value, which is 0 on the first call, so no rows are drawn.
	 */
	public void createCartlist(){
        	
    	/*//////// Code for creating cartlist   //////// */ 	
    	cartMainContainer.removeAllViews();
		try {
	        FileInputStream fis = openFileInput(FILENAME);
      	    InputStreamReader isr = new InputStreamReader(fis);
      	    char[] inputBuffer = new char[fis.available()];
      	    int charsRead = isr.read(inputBuffer);
      	    isr.close();
      	    fis.close();
      	    prevJson = new String(inputBuffer, 0, charsRead);
		    // The stored objects are comma-separated without brackets, so wrapping them here
		    // yields one JSON array.
		    cartArray = new JSONArray("[" + prevJson + "]");
		      	    
		    cartArrayLength = cartArray.length();
		    id = new String[cartArrayLength];                            /// ------------Array initialization -------///
		    name = new String[cartArrayLength];
		    price = new String[cartArrayLength];
		    photoUrl = new String[cartArrayLength];
		    versionId = new String[cartArrayLength];
		    itemQuanno = new String[cartArrayLength];
		    spicenessData = new String[cartArrayLength];
			spicenessId = new String[cartArrayLength];
			subTotalarray = new String[cartArrayLength];
			menuType =new String[cartArrayLength];
		    for (int g = 0; g < cartArrayLength; g++) {
		      	JSONObject jsonObject = cartArray.getJSONObject(g);
		      	
		      	name[g] = jsonObject.getString("name");
		    	price[g] = jsonObject.getString("price");
		    	photoUrl[g] = jsonObject.getString("photourl");
		    	id[g] = jsonObject.getString("id");
		    	itemQuanno[g] = jsonObject.getString("itemquanno");
		    	versionId[g] = jsonObject.getString("versionid");
		    	spicenessData[g] = jsonObject.getString("spiceness");
		    	spicenessId[g] = jsonObject.getString("spicenessid");
		    	menuType[g] = jsonObject.getString("menutype");
				
		    }
					
		    } catch (JSONException e) {
		      e.printStackTrace();
		    } catch (FileNotFoundException e) {
		      e.printStackTrace();
		    } catch (IOException e) {
		      e.printStackTrace();
		    }
        
    	// Fixed column widths in dp, converted to pixels through the display density for the name,
    	// quantity, unit price and subtotal columns.
    	LinearLayout.LayoutParams menunolayparam = new LinearLayout.LayoutParams(Math.round(20 * scale),ViewGroup.LayoutParams.WRAP_CONTENT);	
		LinearLayout.LayoutParams menunamelayparam = new LinearLayout.LayoutParams(Math.round(110 * scale),ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams menupricelayparam = new LinearLayout.LayoutParams(Math.round(85 * scale),ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams subtotallayparam = new LinearLayout.LayoutParams(Math.round(90 * scale),ViewGroup.LayoutParams.WRAP_CONTENT);
		for(int i=0;i<cartArrayLength;i++){
			// Price and quantity are parsed as floats. A value that is not numeric throws and ends
			// the row building.
			float cartitemprice = Float.parseFloat(price[i]);
			float cartitemquantity = Float.parseFloat(itemQuanno[i]);
			
			LinearLayout mainlayout = new LinearLayout(this);
			mainlayout.setOrientation(LinearLayout.VERTICAL);
			
			LinearLayout layout = new LinearLayout(this);
			 layout.setOrientation(LinearLayout.HORIZONTAL);	
			
		    LinearLayout menunamelay = new LinearLayout(this);
		    menunamelay.setOrientation(LinearLayout.HORIZONTAL);	
		    TextView menuname = new TextView(this);
		    menuname.setTextColor(0xFF91D8F8);
		    menuname.setTextSize(12);
		    // Shows the item name followed by the spiceness in italics, rendered through
		    // Html.fromHtml.
		    menuname.setText(Html.fromHtml(name[i]+" (<i>"+spicenessData[i]+"</i>)"));
		    menunamelay.addView(menuname);
		    menunamelay.setPadding(Math.round(7 * scale),0,Math.round(0 * scale),0);
		    
		    LinearLayout menunolay = new LinearLayout(this);
		    menunolay.setOrientation(LinearLayout.HORIZONTAL);	
		    TextView menuno = new TextView(this);
		    menuno.setTextColor(0xFF91D8F8);
		    menuno.setTextSize(12);
		    menuno.setGravity(Gravity.LEFT);
		    menuno.setText(itemQuanno[i]);
		    menunolay.addView(menuno);
		    menunolay.setPadding(Math.round(2 * scale),0,Math.round(2 * scale),0);
		    
		    LinearLayout spicenesslay = new LinearLayout(this);
		    spicenesslay.setOrientation(LinearLayout.HORIZONTAL);	
		    TextView tvspiceness = new TextView(this);
		    tvspiceness.setTextColor(0xFF91D8F8);
		    tvspiceness.setTextSize(12);
		    tvspiceness.setText(spicenessData[i]);
		    spicenesslay.addView(tvspiceness);
		    spicenesslay.setPadding(Math.round(0 * scale),0,Math.round(0 * scale),0);
		    		    
		    LinearLayout menupricelay = new LinearLayout(this);
		    menupricelay.setOrientation(LinearLayout.HORIZONTAL);	
		    TextView pricedata = new TextView(this);
		    pricedata.setTextColor(0xFF91D8F8);
		    pricedata.setTextSize(12);
		    pricedata.setText(""+appState.getCurrencySym()+" "+roundTo2DecimalPoint(price[i]));
		    menupricelay.addView(pricedata);
		    menupricelay.setPadding(Math.round(6 * scale),0,Math.round(0 * scale),0);
		    
		    LinearLayout subtotallay = new LinearLayout(this);
		    subtotallay.setOrientation(LinearLayout.HORIZONTAL);	
		    TextView subtotaldata = new TextView(this);
		    subtotaldata.setTextColor(0xFF91D8F8);
		    subtotaldata.setTextSize(12);
		    // The line subtotal is price times quantity: 4.5 times 3 gives 13.5, which is shown
		    // and stored as "13.50". The stored string is later sent as the item's subtotal.
		    float subtotal = cartitemprice*cartitemquantity;
		    subtotaldata.setGravity(Gravity.LEFT);
		    subtotaldata.setText(""+appState.getCurrencySym()+" "+roundTo2DecimalPoint(String.valueOf(subtotal)));
		    subTotalarray[i]=roundTo2DecimalPoint(String.valueOf(subtotal));
		    subtotallay.addView(subtotaldata);
		    subtotallay.setPadding(Math.round(2 * scale),0,Math.round(0 * scale),0);
		    
		    // Row column order: name, quantity, unit price, subtotal.
		    layout.addView(menunamelay,menunamelayparam);
		    layout.addView(menunolay,menunolayparam);
		    layout.addView(menupricelay,menupricelayparam);
		    layout.addView(subtotallay,subtotallayparam);

		    mainlayout.addView(layout);
		    cartMainContainer.addView(mainlayout);
		
        }	
	}
	    
	//updates the date in the TextView
	private void updateDate() {
	    // Writes the pickup date in three forms with no leading zeros. The label and
	    // savePickupDate use month/day/year, and pickupDate uses day/month/year for the server.
	    // For example, mMonth 0 and mDay 7 give "1/7/…" and "7/1/…".
	    tvPickDate.setText(
	    		
	            new StringBuilder()
	            	// Month is 0 based so add 1
	            .append(mMonth + 1).append("/")
	            .append(mDay).append("/")
	            .append(mYear).append(" "));
	    savePickupDate = new StringBuilder()
	        	// Month is 0 based so add 1
	        .append(mMonth + 1).append("/")
	        .append(mDay).append("/")
	        .append(mYear).toString();
	    
	    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
    	try {
    		// Keeps fromPicker on the day now chosen, at midnight.
    		fromPicker = formatter.parse(mDay+"-"+(mMonth+1)+"-"+mYear);
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}

    	pickupDate = new StringBuilder()
	        	// Month is 0 based so add 1
	        .append(mDay).append("/")
	        .append(mMonth + 1).append("/")
	        .append(mYear).toString();

	}
	//Updates the time selected by user 
	public void updateTime(){
		
		// Zero-pads hour and minute and parses them leniently into datetp, then formats datetp
		// twice. For example, 15 and 5 give "15:05", so savePickupTime becomes "03:05 PM" and
		// pickupTime "15:05".
		SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm");
		 
        SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat displayFormatnew = new SimpleDateFormat("HH:mm");
	    try {
	    	datetp = parseFormat.parse(pad(mhour)+":"+pad(mminute));
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    tvPickTime.setText(displayFormat.format(datetp));
	    savePickupTime = displayFormat.format(datetp);
	    pickupTime = displayFormatnew.format(datetp);
	}
	  
	/**
	 * Pads only values below 10: 5 gives "05" and 12 stays "12".
	 */
	private static String pad(int c) {
		  return c>=10? String.valueOf(c) : "0" + String.valueOf(c);
	}
    
    /**
     * Reports whether the active network is connected. When there is no active network, the call
     * on a null NetworkInfo throws, the exception is swallowed and the result stays false.
     */
    public static boolean isNetworkAvailable(Context context) {
		boolean isConnected=false;
		try{
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			isConnected=activeNetInfo.isConnected();
		}catch(Exception e){
		} 

		return isConnected;
    }
    /**
     * Checks availability, not connection, of the Wi-Fi and mobile networks. Either one being
     * available returns true.
     */
    public static boolean checkNetworkConnection(Context context) {

		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (wifi.isAvailable()||mobile.isAvailable()) {
			return true;
		} else {
			return false;
		}
    }

    //To check whether Mobile is online or not
    public boolean isNetAvailable() {

		ConnectivityManager connectivityManager =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;

    }
    
    /**
     * Scans every network the manager reports and returns true if any Wi-Fi or mobile network is
     * both connected and available.
     */
    public boolean isConnected(){
    	boolean connected = false;
    	 
	    ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm != null)
	    {
	        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	        for (NetworkInfo ni : netInfo)
	        {
	            if ((ni.getTypeName().equalsIgnoreCase("WIFI") || 
	                    ni.getTypeName().equalsIgnoreCase("MOBILE")))
	                if (ni.isConnected()&&ni.isAvailable())
	                    connected = true;
	        }    
	    }
	    return connected;
    }
     

    /**
     * Null-checks the manager and the active network and requires both isConnected and the
     * CONNECTED state. Any exception yields false.
     */
    public static boolean isNetConnected(Context mContext) {
      try {
        ConnectivityManager cManager = (ConnectivityManager) mContext
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cManager != null) {
          NetworkInfo nInfo = cManager.getActiveNetworkInfo();
          if (nInfo != null && nInfo.isConnected()
              && nInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
          }
        }
      } catch (Exception e) {}
        return false;
    }
    
    /**
     * Runs on the worker thread started from submit. It reads the form, builds sendData and
     * saveData from the cart arrays, saves the contact profile, posts the order and parses the
     * reply into the fields the Handler reads. When an order number comes back, it writes the
     * order file and updates the recent-orders index.
     */
    public void sendOrder() {
    	cusnameData = tbCustomerName.getText().toString().trim();
    	phonenoData = tbCusphoneno.getText().toString().trim();
    	cusmailData = tbCusemailAddr.getText().toString().trim();
    	specialInstrnData = tbSpecialInstrn.getText().toString().trim().replace("\n"," ");
    	String prepSend = "",prepSave = "";
    	sendData = "";
    	saveData = "";
    	changedMenuName = "";
    	 
    	 Calendar cal = Calendar.getInstance();
    	 TimeZone tz = cal.getTimeZone();

    	 // Get the offset from GMT in milliseconds for the current date and time
    	 // Takes daylight savings time into account
    	 int currentGMTOffset = tz.getOffset(cal.getTimeInMillis());

    	 // Offset in hours
    	 float fcurrentGMTOffset = currentGMTOffset/3600000F;
		
		 // Records the display-format pickup date and time and the current total on the shared app
		 // state before posting.
		 appState.setPickupDate(savePickupDate);
		    appState.setPickupTime(savePickupTime);
		    appState.setOrderTotal(appState.getTotal());
			// The values are pasted into JSON strings without escaping, so double quotes and
			// backslashes are removed first. The phone number is not stripped here.
			cusnameData = cusnameData.replace("\"","");
			cusnameData = cusnameData.replace("\\","");
			cusmailData = cusmailData.replace("\"","");
			cusmailData = cusmailData.replace("\\","");
			specialInstrnData = specialInstrnData.replace("\"","");
			specialInstrnData = specialInstrnData.replace("\\","");
			
			try {
				// cusnameSave is a field because saveProfile writes the same encoded name into the
				// contact file.
				cusnameSave = URLEncoder.encode(cusnameData,"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}	
			String specialInstrnSave = null;
			try {
				
				specialInstrnSave = URLEncoder.encode(specialInstrnData,"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		    String sendOffers;
		    if(ckboxSendOffers.isChecked()){
		    	sendOffers="Y";
		    }else{
		    	sendOffers="N";
		    }
		    
		    // Builds two item arrays in one pass. The server array adds an empty sizeVersionId.
		    // The local array adds the plain-text name, JSON-quoted, and the photo URL. Commas go
		    // only between elements, so an empty cart yields "[]".
		    prepSend += "["; prepSave += "[";
		    for(int i=0;i<cartArrayLength;i++){
		    	prepSend += "{\"id\":\""+id[i]+"\","+"\"price\":\""+price[i]+"\","+"\"quantity\":\""+itemQuanno[i]+"\","+"\"versionid\":\""+versionId[i]+"\","+"\"spicenessType\":\""+spicenessData[i]+"\","+"\"spicenessId\":\""+spicenessId[i]+"\","+"\"subtotal\":\""+subTotalarray[i]+"\",\"menutype\":\""+menuType[i]+"\",\"sizeVersionId\":\"" + "" + "\"}";
		    	prepSave += "{\"id\":\""+id[i]+"\","+"\"menuname\":"+JSONObject.quote(Html.fromHtml(name[i]).toString())+","+"\"price\":\""+price[i]+"\","+"\"quantity\":\""+itemQuanno[i]+"\","+"\"versionid\":\""+versionId[i]+"\","+"\"spicenessType\":\""+spicenessData[i]+"\","+"\"spicenessId\":\""+spicenessId[i]+"\","+"\"subtotal\":\""+subTotalarray[i]+"\","+"\"photourl\":\""+photoUrl[i]+"\",\"menutype\":\""+menuType[i]+"\"}";
		    	
		    	if(i!=cartArrayLength-1){
		    		prepSend +=",";
		    		prepSave +=",";
		    	}
		    }
		    prepSend +="]"; prepSave += "]";
		    
		    String prepDtype = "[{\"type\":\"P\"}]";
		    
		    // The server payload uses pickupDate as d/M/yyyy, pickupTime as HH:mm, a URL-encoded
		    // phone number and the timezone offset in hours. The address fields and branch_id are
		    // sent empty.
		    sendData += "{\"customerName\":\""+cusnameSave+"\","+"\"address1\":\""+"\","+"\"address2\":\""+"\","+"\"address3\":\""+"\","+"\"pincode\":\""+"\","+"\"phonenumber\":\""+URLEncoder.encode(phonenoData)+"\","+"\"cusmailaddress\":\""+cusmailData+"\","+"\"res_id\":\""+appState.restaurantId+"\","+"\"OrderDetails\":"+prepSend+","+"\"maintotal\":\""+appState.getTotal()+"\","+"\"tax\":\""+roundTo2DecimalPoint(String.valueOf(appState.getCalcualtedTax()))+"\","+"\"pickupdate\":\""+pickupDate+"\","+"\"pickuptime\":\""+pickupTime+"\","+"\"sendOffers\":\""+sendOffers+"\","+"\"specialInstructions\":\""+specialInstrnSave+"\","+"\"app_timezone_offset\":\""+fcurrentGMTOffset+"\",\"branch_id\":\""+""+"\","+"\"dtype\":"+prepDtype+"}";
		    // The local copy uses the display date and time and the raw phone number, and carries
		    // no timezone offset. createRecentFile writes it out.
		    saveData += "{\"customerName\":\""+cusnameSave+"\","+"\"address1\":\""+"\","+"\"address2\":\""+"\","+"\"address3\":\""+"\","+"\"pincode\":\""+"\","+"\"phonenumber\":\""+phonenoData+"\","+"\"cusmailaddress\":\""+cusmailData+"\","+"\"res_id\":\""+appState.restaurantId+"\","+"\"OrderDetails\":"+prepSave+","+"\"maintotal\":\""+appState.getTotal()+"\","+"\"tax\":\""+roundTo2DecimalPoint(String.valueOf(appState.getCalcualtedTax()))+"\","+"\"pickupdate\":\""+savePickupDate+"\","+"\"pickuptime\":\""+savePickupTime+"\","+"\"sendOffers\":\""+sendOffers+"\","+"\"specialInstructions\":\""+specialInstrnSave+"\"}";
		    
		    // The profile is written before the post, so the contact details are kept even when
		    // the submission fails.
		    saveProfile();

			// postData returns null on any failure. The NullPointerException this causes below is
			// caught, so strResponse stays null.
			strResponse = null;
			HttpResponse response = postData(sendData);
		    try {
		    	strResponse = EntityUtils.toString(response.getEntity());
		    } catch (org.apache.http.ParseException e) {
		    	e.printStackTrace();
		    } catch (IOException e) {
		    	e.printStackTrace();
		    } catch (NullPointerException e) {
		    	e.printStackTrace();
		    }
            String orderStatus="";

            try {
            	// The reply is parsed as a JSON array and every element is handled in turn, so a
            	// later element overwrites cnfrmMessage from an earlier one.
            	JSONArray fullArray = new JSONArray(strResponse);
                int respLength = fullArray.length();

                for (int g = 0; g < respLength; g++) {
                    JSONObject jsonObject = fullArray.getJSONObject(g);
                	cnfrmMessage = jsonObject.getString("msg");
                	// A success element supplies the order number and a status, which goes into
                	// the recent-orders entry.
                	if(cnfrmMessage.equalsIgnoreCase("success")){
                		orderid = jsonObject.getString("orderno");
                        orderStatus =jsonObject.getString("status");

                	}
                	else if(cnfrmMessage.equalsIgnoreCase("failed")){
                        // For a failed order with isMenuChanged N, a holiday reason takes priority
                        // over a pickup message. If neither flag applies, failedMessage keeps its
                        // earlier value. With Y, the changed item names are joined with " ,", for
                        // example "A ,B".
                        strIsMenuChanged =jsonObject.getString("isMenuChanged");
                		if(strIsMenuChanged.equalsIgnoreCase("N")){
                            String strIsHoliday = jsonObject.getString("isholiday");
                            String strHolidayReason = jsonObject.getString("holidayreason");
                            String strIsValidPickup = jsonObject.getString("isValidPickup");
                            String strPickupmsg = jsonObject.getString("pickupmsg");

                            if(strIsHoliday.equalsIgnoreCase("Y")){
                                failedMessage = strHolidayReason;
                            }else  if(strIsValidPickup.equalsIgnoreCase("N")){
                                failedMessage = strPickupmsg;
                            }
                        }else if(strIsMenuChanged.equalsIgnoreCase("Y")){
                            JSONArray changemenuJson = jsonObject.getJSONArray("changemenu");
                            String[] changedMenuId = new String[changemenuJson.length()];
                            String[] changedMenuNamearray = new String[changemenuJson.length()];
                            for(int l=0;l<changemenuJson.length();l++){
                                JSONObject changemenuObject = changemenuJson.getJSONObject(l);
                                changedMenuId[l] = changemenuObject.getString("idchangemenu");
                                changedMenuNamearray[l] = changemenuObject.getString("namechangemenu");
                                changedMenuName += changedMenuNamearray[l];
                                if(l!=changemenuJson.length()-1){
                                    changedMenuName += " ,";}
                            }
                        }
                	}
                }

            } catch (JSONException e) {
            	e.printStackTrace();
            } catch (NullPointerException e) {
            	e.printStackTrace();
            }
	    	appState.setOrdercnfrmMsg(cnfrmMessage);
	    	// The per-order file and the index entry are written only when orderid holds an order
	    	// number.
	    	if(!orderid.equalsIgnoreCase("")){
	    		
			appState.setOrderId(orderid);
                createRecentFile(orderid);
                
			    	// The recent-orders index is a comma-separated run of JSON objects, each with
			    	// orderId, recentFilename, orderDate, type and status. Type R marks a
			    	// submitted order and S a saved one.
			    	String RECENT = "RecentFileLemmefoodnew";
			    	
	    		    boolean fileExists = false;
	    		    String type = "R";
	    		    String recentFilename = RECENT+orderid;
	    		    String recentFileData = "{\"orderId\":\""+orderid+"\",\"recentFilename\":\""+recentFilename+"\",\"orderDate\":\""+savePickupDate+"\",\"type\":\""+type+"\",\"status\":\""+orderStatus+"\"}";
	    		    
		    		    String strFileJson = "";
		    		    String strRemovableJson = "";
		    		    try {
		    		    	FileInputStream fis = openFileInput(RECENT);
		    		  	    InputStreamReader isr = new InputStreamReader(fis);
		    		  	    char[] inputBuffer = new char[fis.available()];
		    		  	    int charsRead = isr.read(inputBuffer);
		    		  	    isr.close();
		    		  	    fis.close();
		    		  	    String prevFileData = new String(inputBuffer, 0, charsRead);
		    		  	    
		    		  	    // Rebuilds the index without entries that share the new filename, then
		    		  	    // appends the new entry. Below the limit every other entry is kept. At
		    		  	    // exactly the limit the first entry is set aside and dropped. For
		    		  	    // example, with a limit of 3, A,B,C plus D gives B,C,D. Above the
		    		  	    // limit no old entry is kept.
		    		  	    JSONArray fullarray = new JSONArray("[" + prevFileData + "]");
		    		  	    int noOfItems = fullarray.length();
		    		  	    for(int i=0;i<noOfItems;i++){
		    		  	    	// fileExists is reset for each entry, so after the loop it
		    		  	    	// reflects only the last entry in the index.
		    		  	    	fileExists = false;
		    		  	    	
			    		  	    JSONObject json = new JSONObject(fullarray.getString(i));
							    JSONArray nameArray = json.names();
							    JSONArray valArray = json.toJSONArray(nameArray);

							    for(int k=0; k<nameArray.length();k++){
							    	if(nameArray.getString(k).trim().equalsIgnoreCase("recentFilename") && valArray.getString(k).trim().equalsIgnoreCase(recentFilename)){
							    		fileExists = true;
							    		break;
							    	}
							    }
							    if(!fileExists){
							    	if(noOfItems<appState.recentOrderListLimit){
							    		if(strFileJson.length()>0){
							    			strFileJson += ",";
							    		}
							    		strFileJson += fullarray.getString(i);
							    	}
							    	else if(noOfItems==appState.recentOrderListLimit){
								    	if(i==0){
								    		strRemovableJson = fullarray.getString(i);
								    	}
								    	else{
							    			if(strFileJson.length()>0){
							    				strFileJson += ",";
							    			}
							    			strFileJson += fullarray.getString(i);							    		
								    	}
								    	
							    	}
							    }
		    		  	    }
							if(strFileJson.length()>0){
				    			strFileJson += ",";
				    		}
		    		  	    strFileJson += recentFileData;
		    		  	    // When the last entry matched and the list was full, the dropped first
		    		  	    // entry goes back in front. With a limit of 3 and A,B,C where C
		    		  	    // matches, the loop keeps B, then D is appended, and the result is
		    		  	    // A,B,D.
		    		  	    if(fileExists&&noOfItems==appState.recentOrderListLimit){
		    		  	    	strFileJson = strRemovableJson+","+strFileJson;
		    		  	    }
		    		  	    
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    		
		    		// If the index could not be read, for example on the first order, it starts
		    		// with just the new entry.
		    		if(strFileJson.length()==0){
		    			strFileJson += recentFileData;
		    		}
		    		try{
		        		// MODE_PRIVATE replaces the whole index with the rebuilt text.
		        		FileOutputStream fos = openFileOutput(RECENT, Context.MODE_PRIVATE);
		        		OutputStreamWriter osw = new OutputStreamWriter(fos);
		        		osw.write(strFileJson);
		        		osw.flush();
		        		osw.close();
		        	}catch(FileNotFoundException e){
		        		e.printStackTrace();
		        	}catch(IOException e){
		        		e.printStackTrace();
		        	}
		    	   
		    	 
	    	}
		
    }
    /**
     * Builds the same local JSON as sendOrder but posts nothing and does not save the profile. Its
     * local cusnameSave hides the field. The order is stored under a random UUID and indexed as
     * type S with the order id "Saved Order" and an empty status.
     */
    public void saveOrder() {
    	cusnameData = tbCustomerName.getText().toString().trim();
    	phonenoData = tbCusphoneno.getText().toString().trim();
    	cusmailData = tbCusemailAddr.getText().toString().trim();
    	specialInstrnData = tbSpecialInstrn.getText().toString().trim().replace("\n"," ");
    	String prepSave = "";
    	saveData = "";
    	
    	String cusnameSave = null;
		try {
			cusnameSave = URLEncoder.encode(cusnameData,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}	
		 String specialInstrnSave = null;
			try {
				
				specialInstrnSave = URLEncoder.encode(specialInstrnData,"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
		 String sendOffers;
		    if(ckboxSendOffers.isChecked()){
		    	sendOffers="Y";
		    }else{
		    	sendOffers="N";
		    }
    	prepSave += "["; 
    	
    	for(int i=0;i<cartArrayLength;i++){
    		prepSave += "{\"id\":\""+id[i]+"\","+"\"menuname\":"+JSONObject.quote(Html.fromHtml(name[i]).toString())+","+"\"price\":\""+price[i]+"\","+"\"quantity\":\""+itemQuanno[i]+"\","+"\"versionid\":\""+versionId[i]+"\","+"\"spicenessType\":\""+spicenessData[i]+"\","+"\"spicenessId\":\""+spicenessId[i]+"\","+"\"subtotal\":\""+subTotalarray[i]+"\","+"\"photourl\":\""+photoUrl[i]+"\",\"menutype\":\""+menuType[i]+"\"}";
	    	if(i!=cartArrayLength-1){
	    		prepSave +=",";
	    			    		
	    	}
	       }
	    prepSave += "]";
	    saveData += "{\"customerName\":\""+cusnameSave+"\","+"\"address1\":\""+"\","+"\"address2\":\""+"\","+"\"address3\":\""+"\","+"\"pincode\":\""+"\","+"\"phonenumber\":\""+phonenoData+"\","+"\"cusmailaddress\":\""+cusmailData+"\","+"\"res_id\":\""+appState.restaurantId+"\","+"\"OrderDetails\":"+prepSave+","+"\"maintotal\":\""+appState.getTotal()+"\","+"\"tax\":\""+roundTo2DecimalPoint(String.valueOf(appState.getCalcualtedTax()))+"\","+"\"pickupdate\":\""+savePickupDate+"\","+"\"pickuptime\":\""+savePickupTime+"\","+"\"sendOffers\":\""+sendOffers+"\","+"\"specialInstructions\":\""+specialInstrnSave+"\"}";

		    
    	//------------------------ saved order file creation here -------------------//
    	UUID uniqueid = UUID.randomUUID();
    	
    	// The UUID is random, so the filename normally matches no existing index entry and the
    	// merge below only trims to the limit.
    	createSaveOrderFile(uniqueid.toString());
     		    		
    	String RECENT = "RecentFileLemmefoodnew";
    	
		    boolean fileExists = false;
		    String type = "S";
		    String savedOrder = "Saved Order";
		    String recentFilename = RECENT+uniqueid.toString();
		    String recentFileData = "{\"orderId\":\""+savedOrder+"\",\"recentFilename\":\""+recentFilename+"\",\"orderDate\":\""+savePickupDate+"\",\"type\":\""+type+"\",\"status\":\"\"}";
		    
		    String strFileJson = "";
		    String strRemovableJson = "";
		    try {
		    	FileInputStream fis = openFileInput(RECENT);
		  	    InputStreamReader isr = new InputStreamReader(fis);
		  	    char[] inputBuffer = new char[fis.available()];
		  	    int charsRead = isr.read(inputBuffer);
		  	    isr.close();
		  	    fis.close();
		  	    String prevFileData = new String(inputBuffer, 0, charsRead);
		  	    
		  	    // Same merge rules as in sendOrder: drop any matching entry, drop the first entry
		  	    // when the list is exactly at the limit, and append the new entry.
		  	    JSONArray fullarray = new JSONArray("[" + prevFileData + "]");
		  	    int noOfItems = fullarray.length();
		  	    for(int i=0;i<noOfItems;i++){
		  	    	fileExists = false;
		  	    	
	    		  	    JSONObject json = new JSONObject(fullarray.getString(i));
					    JSONArray nameArray = json.names();
					    JSONArray valArray = json.toJSONArray(nameArray);

					    for(int k=0; k<nameArray.length();k++){
					    	if(nameArray.getString(k).trim().equalsIgnoreCase("recentFilename") && valArray.getString(k).trim().equalsIgnoreCase(recentFilename)){
					    		fileExists = true;
					    		break;
					    	}
					    }
					    if(!fileExists){
					    	if(noOfItems<appState.recentOrderListLimit){
					    		if(strFileJson.length()>0){
					    			strFileJson += ",";
					    		}
					    		strFileJson += fullarray.getString(i);
					    	}
					    	else if(noOfItems==appState.recentOrderListLimit){
						    	if(i==0){
						    		strRemovableJson = fullarray.getString(i);
						    	}
						    	else{
					    			if(strFileJson.length()>0){
					    				strFileJson += ",";
					    			}
					    			strFileJson += fullarray.getString(i);							    		
						    	}
						    	
					    	}
					    }
		  	    }
		  	    if(strFileJson.length()>0){
	    			strFileJson += ",";
	    		}
		  	    strFileJson += recentFileData;
		  	    if(fileExists&&noOfItems==appState.recentOrderListLimit){
		  	    	strFileJson = strRemovableJson+","+strFileJson;
		  	    }
		  	    
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		
    		if(strFileJson.length()==0){
    			strFileJson += recentFileData;
    		}
    		try{
        		FileOutputStream fos = openFileOutput(RECENT, Context.MODE_PRIVATE);
        		OutputStreamWriter osw = new OutputStreamWriter(fos);
        		osw.write(strFileJson);
        		osw.flush();
        		osw.close();
        	}catch(FileNotFoundException e){
        		e.printStackTrace();
        	}catch(IOException e){
        		e.printStackTrace();
        	}
    	   
    	 
}
    /**
     * Posts the order as form fields order_json and app, UTF-8 encoded, over HTTP/1.1 to the
     * submitOrder method for this restaurant. Connect and read timeouts are 5 seconds each. Any
     * exception is printed and null is returned.
     */
    public HttpResponse postData(String sendData){
    	
    	HttpParams httpParameters = new BasicHttpParams();
    	httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
    	int timeoutConnection = 5000;

    	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    	int timeoutSocket = 5000;
    	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(appState.rootpath+"method=submitOrder"+"&res_id="+appState.restaurantId);
		// Sends a Basic Authorization header made by Base64-encoding a fixed user:password string.
		httppost.setHeader("Authorization", "Basic "+Base64.encodeBytes("API_USER:API_PASSWORD".getBytes()));
		 

	    HttpResponse response = null;
		try {
	        // Add your data
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("order_json", sendData));
	        nameValuePairs.add(new BasicNameValuePair("app", appState.appName));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));

	        // Execute HTTP Post Request
	         
	        response = httpclient.execute(httppost);

	    } catch (ClientProtocolException e) {
	    	e.printStackTrace();
	    } catch (IOException e) {
	    	e.printStackTrace();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return response;
    }

    /**
     * Writes the current saveData to a private file named from the index prefix plus the order
     * number, so saveData must be built first. The recentFilename in the index entry points to
     * this file.
     */
    public void createRecentFile(String orderId){
    	
    	String RECENTFILENAME = "RecentFileLemmefoodnew"+orderId;
    	
    	
    	try{
    		FileOutputStream fos = openFileOutput(RECENTFILENAME, Context.MODE_PRIVATE);
    		OutputStreamWriter osw = new OutputStreamWriter(fos);
    		osw.write(saveData);
    		osw.flush();
    		osw.close();
    	}catch(FileNotFoundException e){
    		e.printStackTrace();
    	}catch(IOException e){
    		e.printStackTrace();
    	}

    }
    /**
     * Same as createRecentFile, but the file is keyed by the saved order's UUID.
     */
    public void createSaveOrderFile(String uniqueId){
    	
    	
    	
    	String RECENTFILENAME = "RecentFileLemmefoodnew"+uniqueId;
    	
    	
    	try{
    		FileOutputStream fos = openFileOutput(RECENTFILENAME, Context.MODE_PRIVATE);
    		OutputStreamWriter osw = new OutputStreamWriter(fos);
    		osw.write(saveData);
    		osw.flush();
    		osw.close();
    	}catch(FileNotFoundException e){
    		e.printStackTrace();
    	}catch(IOException e){
    		e.printStackTrace();
    	}

    }
    /**
     * Overwrites the contact file with one object. It holds the URL-encoded name from sendOrder,
     * the address and pincode loaded in onCreate, URL-encoded again, and the raw phone and email.
     */
    public void saveProfile(){
    	
    	
    		
    	
    		String strPrepJson = "{\"fullName\":\"" + cusnameSave + "\","+ "\"address" + "\":\"" +URLEncoder.encode(savedAddress)+"\","+ "\"pincode" + "\":\"" +URLEncoder.encode(savedPincode)+"\","+ "\"phoneNo" + "\":\"" +phonenoData+"\","+ "\"email" + "\":\"" +cusmailData+ "\"}";
    	
    	
    	try {
        	FileInputStream fis = openFileInput(CONTACTMEFILE);
      	    InputStreamReader isr = new InputStreamReader(fis);
      	    char[] inputBuffer = new char[fis.available()];
      	    isr.read(inputBuffer);
      	    isr.close();
      	    fis.close();
      	}catch (FileNotFoundException e1) {
      	    e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    	try{
    		// MODE_PRIVATE overwrites the contact file, so only the latest profile is kept.
    		FileOutputStream fos = openFileOutput(CONTACTMEFILE, Context.MODE_PRIVATE);
    		OutputStreamWriter osw = new OutputStreamWriter(fos);
    		osw.write(strPrepJson);
    		osw.flush();
    		osw.close();
    	}catch(FileNotFoundException e){
    		e.printStackTrace();
    	}catch(IOException e){
    		e.printStackTrace();
    	}

    }
    
    /**
     * Android calls this only the first time showDialog uses an id and then reuses the dialog.
     * Messages built from failedMessage therefore keep the values from that first call; the
     * handler removes the menu-change dialog first, so it shows the current changedMenuName.
     */
    protected Dialog onCreateDialog(int id) {
        // The picker dialogs start from the fields as they stand when the dialog is first created.
        // Each case returns a dialog whose Ok button either closes it or navigates.
        switch (id) {
        case DATE_DIALOG_ID:
            return new DatePickerDialog(getParent(), mDateSetListener, mYear, mMonth, mDay);
        case TIME_DIALOG_ID:
        	// Moves whole hours out of an overflowing minute before building the picker. For
        	// example, 14 and 68 become 15 and 8, since the picker expects a minute below 60.
        	int calhour = mminute/60;
       	     int calminute = mminute%60;
        	mhour+=calhour;
       	    mminute=calminute;
            return new TimePickerDialog(getParent(), mTimeSetListener, mhour, mminute, false);
        case CARTEMPTYWARNINGSEND:
    		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
    		builder.setMessage("The Order cannot be placed . Cart is Empty !")
    		.setCancelable(false)
    		.setTitle("")
    		.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
    		// Closes the dialog and returns to the menu category screen, because there is nothing
    		// to send.
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.cancel();
    			Intent i = new Intent(CheckoutActivity.this, MenuCategoryActivity.class);
        		View view = FirstGroup.group.getLocalActivityManager().startActivity("MenuCategoryActivity", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
        		FirstGroup.group.replaceView(view);
    			}
    	    });
    		return builder.create();
    	case CARTEMPTYWARNINGSAVE:
    		AlertDialog.Builder builder1 = new AlertDialog.Builder(getParent());
    		builder1.setMessage("The Order cannot be saved . Cart is Empty !")
    		.setCancelable(false)
    		.setTitle("")
    		.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.cancel();
    			Intent i = new Intent(CheckoutActivity.this, MenuCategoryActivity.class);
        		View view = FirstGroup.group.getLocalActivityManager().startActivity("MenuCategoryActivity", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
        		FirstGroup.group.replaceView(view);
    			}
    	    });
    		return builder1.create();
    	case WARNING:
       	     	AlertDialog.Builder builder2 = new AlertDialog.Builder(getParent()); 
       	     	builder2.setMessage("There appears to be no internet connection.\n\nPlease connect to the internet\nand relaunch Spice Garden.\nThank you.")
    		.setCancelable(false)
    		.setTitle("No Internet Connection")
    		.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.cancel();
       	    	
    			}
    		    });
    		return builder2.create();
    	case WARNINGMENUCHANGE:
  	     	AlertDialog.Builder builder3 = new AlertDialog.Builder(getParent()); 
  	     	builder3.setMessage("The Order cannot be Submitted,there is a change in Menu item(s) "+changedMenuName+".")
		.setCancelable(false)
		.setTitle("")
		.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
  	    	
			}
		    });
		return builder3.create();
  	case WARNINGMAXAMOUNT:
 	     	AlertDialog.Builder builder4 = new AlertDialog.Builder(getParent()); 
 	     		builder4.setMessage(appState.getMaxOrderMessage().toString())
		.setCancelable(false)
		.setTitle("")
		.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
		// Ok on the maximum-amount warning still starts the submission thread with its progress
		// dialog.
		public void onClick(DialogInterface dialog, int id) {
			 progressDialog = ProgressDialog.show(getParent(), "", "Please wait... Your Order is being processed", true);
		     Thread thread = new Thread(CheckoutActivity.this);
		     thread.start(); 
			dialog.cancel();
 	    	
			}
		    });
		return builder4.create();
     case WARNINGPICKUP:
  	     		AlertDialog.Builder builder5 = new AlertDialog.Builder(getParent());
  	     			// failedMessage may hold HTML, so it is converted to plain text before being
  	     			// placed in the message.
  	     			builder5.setMessage("The Order cannot be Submitted ,"+ Html.fromHtml(failedMessage).toString()+".")
	    		.setCancelable(false)
	    		.setTitle("")
	    		.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    			dialog.dismiss();
	    			}
	    	    });
	    		 return builder5.create();
            case WARNINGNOSUBMIT:
                AlertDialog.Builder builder6 = new AlertDialog.Builder(getParent());
                builder6.setMessage("Unable to connect to server, Try after some time.")
                        .setCancelable(false)
                        .setTitle("")
                        .setNeutralButton("Ok",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        });
                return builder6.create();
        }
        return null;
    }
    /**
     * Builds a new dialog on every call, so it always shows the current failedMessage. Its Ok
     * button only closes it.
     */
    public void openDialogwarningPickup(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(getParent());
		dialog.setTitle("");
		dialog.setMessage(Html.fromHtml(failedMessage).toString());
		dialog.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int buttons) {
				
			 }
		});
		dialog.show();
	}
/**
 * Whatever the read finds, prepjson is still empty when it is written, so the cart file ends up
 * empty and isCartExists then returns false.
 */
public void clearCart(){
    	
	     String prepjson="";
	     int r;
    	
    	try {
        	FileInputStream fis = openFileInput(FILENAME);
      	    InputStreamReader isr = new InputStreamReader(fis);
      	    char[] inputBuffer = new char[fis.available()];
      	    isr.read(inputBuffer);
      	    isr.close();
      	    fis.close();
      	    String deljson = new String(inputBuffer);
      	    
            JSONArray myarr = new JSONArray("[" + deljson + "]");

	        for(r=0;r<myarr.length();r++){
		    myarr.getJSONObject(r).getString("id");
			    
	    	    if(prepjson.length()>0){
	    		  prepjson+="";
	    	    }

	        } 
    	}catch (FileNotFoundException e1) {
    	    e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
        	e.printStackTrace();
		}
    	
    	try{
    		FileOutputStream fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
    		OutputStreamWriter osw = new OutputStreamWriter(fos);
    		osw.write(prepjson);
    		osw.flush();
    		osw.close();
    	}catch(FileNotFoundException e){
    		e.printStackTrace();
    	}catch(IOException e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * True only when the cart file exists and is not empty. A missing file prints a stack trace
     * and returns false.
     */
    public boolean isCartExists(){
    	
    	try {
        	FileInputStream fis = openFileInput(FILENAME);
      	    InputStreamReader isr = new InputStreamReader(fis);
      	    char[] inputBuffer = new char[fis.available()];
      	    isr.read(inputBuffer);
      	    isr.close();
      	    fis.close();
      	    String deljson = new String(inputBuffer);
      	    if(deljson.length()!=0){
      	    	return true;
      	    }
    	}catch (FileNotFoundException e) {
    	    e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Runs on the worker thread. The empty message hands the outcome to the Handler, which runs on
     * the UI thread.
     */
    public void run(){
		sendOrder();
		handler.sendEmptyMessage(0);
		
	}
    /**
     * Created when the activity is constructed on the UI thread, so handleMessage runs there and
     * can touch views and dialogs. A null strResponse means the post failed and shows the
     * no-connection warning.
     */
    private Handler handler = new Handler() {
    	   @Override 
    	   public void handleMessage(Message msg) {
    		if(strResponse == null){
    			progressDialog.dismiss();
        		showDialog(WARNING);
    		}else{
        		progressDialog.dismiss();
	        // Success opens the confirmation screen inside the activity group.
	        if(cnfrmMessage.compareTo("success")==0){
	               	Intent confirmIntent = new Intent(CheckoutActivity.this, ConfirmOrderActivity.class);
	                View view_confirm = FirstGroup.group.getLocalActivityManager().startActivity("ConfirmOrderActivity", confirmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
	        		FirstGroup.group.replaceView(view_confirm);
	        }else
	        if(cnfrmMessage.compareTo("failed")==0){
                        if (strIsMenuChanged.equalsIgnoreCase("Y")) {
		               	 removeDialog(WARNINGMENUCHANGE);
		               	 showDialog(WARNINGMENUCHANGE); // Dialog to show Order not Placed Menu changed
                        } else if (strIsMenuChanged.equalsIgnoreCase("N")) {
		                 openDialogwarningPickup();  // Dialog to show Order not Placed, holiday or invalid pickup
                        }
	        }else if(cnfrmMessage.compareTo("")==0){
               	 showDialog(WARNINGNOSUBMIT);
            }
        	}
    	  }
    	};
    
}
