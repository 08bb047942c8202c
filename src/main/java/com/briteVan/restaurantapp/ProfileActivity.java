package com.briteVan.restaurantapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.iharder.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**Profile class posts Customer profile data including the customer's delivery address and contact 
 * information to the back-end. The customer need not fill this information every
 * time they order, as this information is saved as a JSON string in a flat file in
 * each customer's device memory.
 * A HTTP POST is done to post the customer name, delivery address, phone number and
 * email to the back end.
 */

public class ProfileActivity extends Activity {
	/**
	 * These are dialog ids for showDialog and onCreateDialog.
	 */
	private static final int APPCLOSEWARNING = 1;
	private static final int WARNING = 2;
	
	ImageView btnMenu;
	ImageView btnCart;
	Button btnSubmit;
	EditText tbCustomerName;
	EditText tbAddress;
	EditText tbPincode;
	EditText tbCusphoneno;
	EditText tbCusemailAddr;
	String cusnameData;
	String addressData;
	String pincodeData;
	String phonenoData;
	String cusmailData;
	CheckBox chkboxOffers;
	boolean emailCheck=false;
	/**
	 * onCreate reads and saveContactme writes this same private file.
	 */
	String FILENAME = "contactme_file";
	String savedfullname="";
	String savedPhoneno="";
	String savedEmail="";
	String savedAddress="";
	String savedPincode="";
	TandoorApp appState;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With no network the layout is never set and no listener is attached. Only the warning
		// dialog shows, and its Ok button finishes the activity.
		if(!isNetworkAvailable(getApplicationContext())){
			showDialog(WARNING);
			
		}else{
		setContentView(R.layout.contactme);

		appState = ((TandoorApp)getApplicationContext());

		tbCustomerName = (EditText)findViewById(R.id.cm_cus_fullname);
		tbAddress=(EditText)findViewById(R.id.cm_address);
		tbPincode=(EditText)findViewById(R.id.cm_pincode);
		tbCusphoneno=(EditText)findViewById(R.id.cm_cus_phoneno);
		tbCusemailAddr=(EditText)findViewById(R.id.cm_cus_email);
		btnSubmit=(Button)findViewById(R.id.btnsubmit_cm);
		
		chkboxOffers=(CheckBox)findViewById(R.id.ckbox_cm);
		
		/* The current contact information file if it exists in the device memory 
		 * is retrieved as a JSON string and decoded and the fields are populated.
		 */
		
		try{
			FileInputStream fis = openFileInput(FILENAME);
			InputStreamReader isr = new InputStreamReader(fis);
			char[] inputBuffer = new char[fis.available()];
			int charsRead = isr.read(inputBuffer);
			isr.close();
			fis.close();
			String contactJson= new String(inputBuffer, 0, charsRead);
			// The file holds one bare JSON object, so wrapping it in brackets lets it parse as a
			// one-element array. If more objects were ever present, the last one's values would
			// win.
			JSONArray contactDetailsArr= new JSONArray("["+contactJson+"]");
			for ( int g = 0; g < contactDetailsArr.length(); g++ )
				{
				    JSONObject jsonObject = contactDetailsArr.getJSONObject(g);
				    savedfullname = URLDecoder.decode(jsonObject.getString("fullName"));
				    savedPhoneno = jsonObject.getString("phoneNo");
				    savedEmail = jsonObject.getString("email");
				    // Name, address and pincode are URL-encoded by saveContactme, so they are decoded
				    // here. Phone and email are stored as typed.
				    savedAddress = URLDecoder.decode(jsonObject.getString("address"));
				    savedPincode = URLDecoder.decode(jsonObject.getString("pincode"));
					
				}
			// The decoded contact information fields are populated here.
			tbCustomerName.setText(savedfullname);
			tbCusphoneno.setText(savedPhoneno);
			tbCusemailAddr.setText(savedEmail);
			tbAddress.setText(savedAddress);
			tbPincode.setText(savedPincode);
			
			if(savedAddress.equalsIgnoreCase(null)){
				tbAddress.setText(savedAddress);
			}
			
			if(savedPincode.equalsIgnoreCase(null)){
				tbPincode.setText(savedPincode);
			}
			
			}catch (JSONException e1) {
				e1.printStackTrace();
			}catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			/**
			 * Method called when 'Submit' button is clicked. The fields are 
			 * validated and if ok, the data is JSON encoded, stored in 
			 * the device memory and posted to the back-end.
			 */
			@Override
			public void onClick(View arg0) {

				// Trimmed lengths are used, so a field of only spaces counts as empty.
				if(tbCustomerName.getText().toString().trim().length()==0
						|| tbCusphoneno.getText().toString().trim().length()==0
						|| tbAddress.getText().toString().trim().length()==0
						|| tbPincode.getText().toString().trim().length()==0
						|| tbCusemailAddr.getText().toString().trim().length()==0){
					
					// Each empty field gets its own error, so all missing fields are marked at
					// once and nothing is sent.
					if(tbCustomerName.getText().toString().trim().length()==0){
						tbCustomerName.setError("Required field");
						
					}
					if(tbAddress.getText().toString().trim().length()==0){
						tbAddress.setError("Required field");
						
					}
					if(tbPincode.getText().toString().trim().length()==0){
						tbPincode.setError("Required field");
						
					}
					if(tbCusphoneno.getText().toString().trim().length()==0){
						tbCusphoneno.setError("Required field");
						
					}
					if(tbCusemailAddr.getText().toString().trim().length()==0){
						tbCusemailAddr.setError("Required field");
				    }else{
				    	// Format is checked only when the email is non-empty, so an empty field
				    	// shows "Required field" instead.
				    	checkEmail(tbCusemailAddr.getText().toString().trim());
				    	if(!emailCheck){
							tbCusemailAddr.setError("Email not in corect format");
				    	}
				}
				}
				else{
					checkEmail(tbCusemailAddr.getText().toString().trim());
					if(!emailCheck){
						tbCusemailAddr.setError("Email not in corect format");
			    	}else{
						// The network is checked again at submit, because it may have dropped
						// since onCreate.
						if(!isNetworkAvailable(getApplicationContext())){
							showDialog(WARNING);
							
						}else{
						// The profile is saved locally before posting, so the local copy is kept
						// even if the post fails.
						saveContactme();
						sendProfileData();
						}
				}
				
			}
		}
		
		});
	
	}
	}
	
	//This method checks if the email address entered is in the proper format
	public void checkEmail(String email) {
		final Pattern pattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
				+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");
		Matcher matcher = pattern.matcher(email);
		
		// The result goes into a field, not a return value. Callers read emailCheck right after
		// this call.
		emailCheck= matcher.matches();
		} 
	
	

	
	/**The contact information is stored in the phone memory in the form of a JSON string
	 * in a flat file called "contactme_file". The JSON string is used to populate fields of the 
	 * activity at a later time, eliminating the need for the customer to reenter his contact 
	 * information. Before the JSON string is formed, any occurence of double quote or backslash
	 * is removed from the name, email, address and pincode, and the name, address and pincode
	 * are URLEncoded.
	 * @return void
	 */
	
	public void saveContactme(){
		cusnameData=tbCustomerName.getText().toString().trim();
		// Newlines in the address become spaces so the stored and posted JSON strings stay on one
		// line.
		addressData=tbAddress.getText().toString().trim().replace("\n", " ");
		pincodeData= tbPincode.getText().toString().trim();
		phonenoData=tbCusphoneno.getText().toString().trim();
		cusmailData=tbCusemailAddr.getText().toString().trim();
		
		// The JSON is built by string concatenation, so a quote would end the value early and a
		// backslash would start an escape. Both are stripped before encoding.
		cusnameData = cusnameData.replace("\"", "");
		cusnameData = cusnameData.replace("\\", "");
		cusmailData = cusmailData.replace("\"", "");
		cusmailData = cusmailData.replace("\\", "");
		addressData = addressData.replace("\"", "");
   		addressData = addressData.replace("\\", "");
   		pincodeData = pincodeData.replace("\"", "");
   		pincodeData = pincodeData.replace("\\", "");
   		String cusnameSave = null;
	    try {
	    	// For example, "Flat 2, MG Road" is stored as "Flat+2%2C+MG+Road". On failure the
	    	// value stays null and the literal text null is written into the JSON.
	    	cusnameSave = URLEncoder.encode(cusnameData, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	    String addressDataSave = null;
	    try {
	    	addressDataSave = URLEncoder.encode(addressData, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	    String pincodeDataSave = null;
	    try {
	    	pincodeDataSave = URLEncoder.encode(pincodeData, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	    
	 String strPrepJson="{"+
		"\"fullName\":\"" + cusnameSave + "\","+
		"\"address\":\""+ addressDataSave +"\","+
		"\"pincode\":\""+ pincodeDataSave +"\","+
		"\"phoneNo\":\"" + phonenoData + "\","+
		"\"email\":\"" + cusmailData + "\""+
		"}";
		
		try{
	    	
				FileInputStream fis = openFileInput(FILENAME);
				InputStreamReader isr = new InputStreamReader(fis);
				char[] inputBuffer = new char[fis.available()];
				isr.read(inputBuffer);
				isr.close();
				fis.close();
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (IOException e) {
			e.printStackTrace();
		}
	    
	    try{
			// MODE_PRIVATE replaces any earlier content, so only the latest profile is kept.
			FileOutputStream fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			osw.write(strPrepJson);  
			osw.flush();
			osw.close();
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/**
     * Check the health of currently available network connection to see if it 
     * is a good connection for HTTP call.
     * @param context The context to see if the connection is good.
     * @return flag-boolean flag indicating if it is a good connection for HTTP call.
     **/
	public static boolean isNetConnected(Context context){		
		try{
			boolean flag = false;
		 	ConnectivityManager connManger = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	
	    	if (connManger != null){
	    		NetworkInfo netInfo = connManger.getActiveNetworkInfo();
		    	// This reports true only when the active network exists and is in the CONNECTED
		    	// state.
		    	if (netInfo != null && netInfo.isConnected() && netInfo.getState() == NetworkInfo.State.CONNECTED) {
		    		flag = true;
		    	}
	    	}
	    	return flag;
		}catch(Exception ex){
			return false;
		}
	}
	/**
	 * Check if the network is available
	 * @param context
	 * @return isNetAvail- boolean type that tells whether network is available or not
	 */
	public static boolean isNetworkAvailable(Context context){
		boolean isNetAvail=false;
		try{
  		  // A null manager or null network info throws inside the try and ends as false.
  		  ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  	      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
  	      isNetAvail=activeNetworkInfo.isConnected();
		}catch(Exception ex){
  		return false;
  		}
	    return isNetAvail;
    }

	/* This function constructs and posts the json string to the back-end.
	 * Before it posts the json string, the phone number is uri encoded and
	 * double quotes and backslashes are removed from the custname, email,
	 * address and pincode.
	 *  @return void
	 */
	public void sendProfileData(){
		cusnameData=tbCustomerName.getText().toString().trim();
		addressData=tbAddress.getText().toString().trim().replace("\n", " ");
		pincodeData= tbPincode.getText().toString().trim();
		phonenoData=tbCusphoneno.getText().toString().trim();
		cusmailData=tbCusemailAddr.getText().toString().trim();		
		// The phone number is URL-encoded for the posted JSON only. For example, "+91 98" becomes
		// "%2B91+98".
		phonenoData=URLEncoder.encode(phonenoData);
		cusnameData = cusnameData.replace("\"", "");
		cusnameData = cusnameData.replace("\\", "");
		cusmailData = cusmailData.replace("\"", "");
		cusmailData = cusmailData.replace("\\", "");
		addressData = addressData.replace("\"", "");
		addressData = addressData.replace("\\", "");
		pincodeData = pincodeData.replace("\"", "");
		pincodeData = pincodeData.replace("\\", "");
		String sendOffers="N";
		
		if(chkboxOffers.isChecked()){
			sendOffers="Y";
		}
		
		
		
		// address2 and address3 are always sent empty. sendOffers is "Y" or "N" from the checkbox.
		final String sendData="{\"customerName\":\""+cusnameData+"\",\"address1\":\""+addressData+"\",\"address2\":\"\",\"address3\":\"\",\"pincode\":\""+pincodeData+"\",\"phonenumber\":\""+phonenoData+"\",\"cusmailaddress\":\""+cusmailData+"\",\"sendOffers\":\""+sendOffers+"\"}";
		// The post and its reply run on a worker thread; the outcome is shown on the UI thread.
		new Thread() {
			public void run() {
				String strResponse = null;
				HttpResponse re=postData(sendData);
				try {
					// If postData returned null, re.getStatusLine() throws the caught
					// NullPointerException. strResponse then stays null and the warning dialog
					// shows, as it does for an error status.
					if(re.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
						strResponse = EntityUtils.toString(re.getEntity());
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				catch (NullPointerException ex)
				{
					ex.printStackTrace();
				}
				final String reply = strResponse;
				runOnUiThread(new Runnable() {
					public void run() {
						if(reply==null){
							showDialog(WARNING);
						}else{
							Toast toast=Toast.makeText(getApplicationContext(), "Your Contact Information Saved", Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				});
			}
		}.start();
	}
	    
	/* This http function posts the json string that has the customer name, phone number, email, address
	 * strings to the back-end. It also adds the restaurant id to the Url.
	 *  @param sendData - the JSON string with the customer phone number, email, customer
	 *                    name, and address.
	 *  @return HttpResponse-  response that is returned after the HTTP POST method is executed,
	 *                         or null if the request failed.
	 */
	public HttpResponse postData(String sendData) {
	    // Create a new HttpClient and Post Header
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		// The connection and socket timeouts are 5000 ms each.
		int timeoutConnection = 5000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    HttpClient httpclient = new DefaultHttpClient(httpParameters);
	    // rootpath is used as a plain prefix, so it must already end where a query parameter can
	    // follow.
	    HttpPost httppost = new HttpPost(appState.rootpath+"method=updateProfile&res_id="+appState.restaurantId);
	    String authenticationString = "JSON_user:YOUR_PASSWORD_HERE";
		String authenticationStringBase64 = Base64.encodeBytes(authenticationString.getBytes());
		httppost.setHeader("Authorization", "Basic " + authenticationStringBase64);
	    HttpResponse response = null;
	    try {
	        // Add your data
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("customer_json", sendData));
	        nameValuePairs.add(new BasicNameValuePair("app", appState.appName));
		    // The body is form-encoded with two fields. customer_json carries the whole JSON
		    // string.
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    // Execute HTTP Post Request
	        response = httpclient.execute(httppost);
	    }catch (ClientProtocolException e) {
	    } catch (IOException e) {
	    }
	    // This is null when execute threw ClientProtocolException or IOException, including a
	    // timeout.
	    return response;
	}
	@Override
	public void onBackPressed() {
		// Back never leaves directly; it always asks first.
		showDialog(APPCLOSEWARNING);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/*This method builds and displays different dialogs giving different warnings and
	 * options to proceed
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert;
		
		switch(id){
		case APPCLOSEWARNING:
			// The dialog is built on the parent activity's context, so this activity must be
			// hosted inside a parent.
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
			builder.setMessage("You are in the first screen of the current selected tab\nIf you would like to close the application, Click Yes\nIf you want to continue , Click No and select another tab.")
			.setCancelable(false)
			.setTitle("")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			alert = builder.create();
			return alert;
		case WARNING:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this.getParent());
				String msg="There appears to be no internet connection.\n\nPlease connect to the internet\nand relaunch Tandoor of India.\nThank you.";
				
				builder2.setMessage(msg)
			.setCancelable(false)
			.setTitle("No Internet Connection")
			.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				// Ok both closes the dialog and finishes the activity. There is no retry.
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					finish();
				}
			});
			alert = builder2.create();
			return alert;			
		
		}
		// An unknown id yields no dialog.
		return null;	
	}

}
