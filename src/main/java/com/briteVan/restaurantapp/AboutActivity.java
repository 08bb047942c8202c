/*
 * Shows a restaurant's about screen: name, description, contact details, hours, credits and three
 * photos fetched from a web service. onCreate first checks connectivity. When offline it shows
 * only a warning dialog that closes the activity. Otherwise it binds the views and runs four
 * requests one after another on a worker thread, storing the replies in shared String fields. When
 * the last reply is stored it posts prepareAbout to the UI thread, which parses the profile JSON
 * and fills the views, with photos supplied through ImageThreadLoader. The back key opens a
 * confirmation dialog instead of leaving directly.
 */
package com.briteVan.restaurantapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends Activity {
 
	ImageView image1,image2,image3;
	TextView restName,tvhourOfOperation,tvCredits,tvWeburl,phoneData,emailData;
	WebView restDetails;
	/**
	 * Ids passed to showDialog and matched by the switch in onCreateDialog.
	 */
	private static final int APPCLOSEWARNING = 1;
	private static final int WARNING = 2;
	TandoorApp appState;
	TextView itemNo;
	TextView cartPrice;
	/**
	 * Written by the worker thread in onCreate and read by prepareAbout, which runs only after all
	 * four have been assigned.
	 */
	String contAbout=null,contDesc,contHours,contCredits;
	ImageView btnSearch;
	private ImageThreadLoader imageLoader = new ImageThreadLoader();
	/**
	 * One map per profile object, holding its keys and values as trimmed strings; it is only
	 * appended to, never cleared.
	 */
	ArrayList<HashMap<String,String>> AboutDetail = new ArrayList<HashMap<String,String>>();
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // When offline nothing else in onCreate runs: no layout is set and no request starts, and
	    // the dialog's Ok button finishes the activity.
	    if(!isNetworkAvailable(this.getApplicationContext()))
	    {showDialog(WARNING);}
	    else
	    {
	     setContentView(R.layout.about);
	     appState = ((TandoorApp) this.getApplicationContext());
	     restName = (TextView) findViewById(R.id.restname);
	     restDetails = (WebView) findViewById(R.id.restdetails);
	     image1 = (ImageView) findViewById(R.id.image1);
	     image2 = (ImageView) findViewById(R.id.image2);
	     image3 = (ImageView) findViewById(R.id.image3);
	     phoneData = (TextView) findViewById(R.id.phone);
	     emailData = (TextView) findViewById(R.id.email);
	     // The layout background shows through, behind the white text
	     // loaded at the description step.
	     restDetails.setBackgroundColor(Color.TRANSPARENT);
	     tvhourOfOperation = (TextView) findViewById(R.id.hours_of_operation);
	     tvCredits = (TextView) findViewById(R.id.tv_credits);  
	     tvWeburl = (TextView) findViewById(R.id.weburl);
	      	     
	    // The requests run on a worker thread; prepareAbout then fills the screen on the UI thread.
	    new Thread() {
	    	public void run() {
	    		// The profile request sends app=android, while the other three requests send
	    		// appState.appName.
	    		contAbout = RestClient.connect(appState.rootpath+"method=showProfile"+"&res_id="+appState.restaurantId+"&app=android");
	    		contDesc = RestClient.connect(appState.rootpath+"method=showDesc"+"&res_id="+appState.restaurantId+"&app="+appState.appName);
	    		contHours = RestClient.connect(appState.rootpath+"method=hrsOfOperation"+"&res_id="+appState.restaurantId+"&app="+appState.appName);
	    		contCredits = RestClient.connect(appState.rootpath+"method=showCredits"+"&res_id="+appState.restaurantId+"&app="+appState.appName);
	    		// Views may only be touched on the UI thread, so parsing and filling are posted
	    		// there once all four replies have arrived.
	    		runOnUiThread(new Runnable() {
	    			public void run() {
	    				prepareAbout();
	    			}
	    		});
	    	}
	    }.start();
	}
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void onBackPressed() {
		// Back shows the close confirmation instead of finishing; only Yes in that dialog finishes
		// the activity.
		showDialog(APPCLOSEWARNING);
	}
	
	/**
	 * Returns true only when the connectivity service exists and reports an active network that is
	 * both connected and in the CONNECTED state; any exception yields false.
	 */
	public static boolean isNetConnected(Context c) {
		  try {
	            ConnectivityManager connManger = (ConnectivityManager) c
	                    .getSystemService(Context.CONNECTIVITY_SERVICE);
	            if (connManger != null) {
	                NetworkInfo netInfo = connManger.getActiveNetworkInfo();
	                if (netInfo != null && netInfo.isConnected()
	                        && netInfo.getState() == NetworkInfo.State.CONNECTED)
	                    return true;
	            }
	        } catch (Exception errConnect) {
	        }
	        return false;
	    }
	  
	  /**
	   * With no active network getActiveNetworkInfo returns null, the isConnected call throws
	   * NullPointerException, and the catch leaves isOnline false.
	   */
	  public static boolean isNetworkAvailable(Context context){
	        boolean isOnline = false;
	        try{
	        ConnectivityManager cm =
	            (ConnectivityManager) context.getSystemService(
	            		
	            Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        isOnline = netInfo.isConnected();
	        }catch(Exception err){
	        }
	        return isOnline;
	    }
	  /* Fills the about screen from the restaurant profile and texts fetched in onCreate */
	  public void prepareAbout()
	  {
		  try{
			    JSONArray fullArray = new JSONArray(contAbout);
			    for(int i=0;i<fullArray.length();i++)
			    {
			    	HashMap<String,String> s =new HashMap<String,String>();
			    	// Each array element is read as a string and parsed again, so an element that
			    	// is not a JSON object throws JSONException and stops all filling.
			    	JSONObject json = new JSONObject(fullArray.getString(i));
					JSONArray nameArray = json.names();
					// toJSONArray returns values in the same order as nameArray, so index k pairs
					// each key with its value; getString gives non-string values as their text.
					JSONArray valArray = json.toJSONArray(nameArray);
					for(int k=0;k<nameArray.length();k++)
					{
						s.put(nameArray.getString(k).trim(), valArray.getString(k).trim()); 
					}
					AboutDetail.add(s);
			    }
				// Every entry overwrites the same views with the same description, hours and
				// credits, so the last entry's values are what remain shown.
				for(int l=0;l<AboutDetail.size();l++)
			    { 
				  HashMap<String,String> z = AboutDetail.get(l);
			      // If a profile lacks captionLine, phone, email, url or a photo key, get returns
			      // null and toString throws NullPointerException, which the JSONException handler
			      // below does not catch.
			      restName.setText(""+z.get("captionLine").toString()); 
			      restDetails.loadData("<body text=\"#FFFFFF\"><font size=\"2.5\"\u00A0>"+contDesc+"</font></body>", "text/html","utf-8");
			      phoneData.setText("Phone no: "+z.get("phone").toString());
			      emailData.setText("Email: "+z.get("email").toString());
			      tvWeburl.setText("Web: "+z.get("url").toString());
			      // The hours and credits replies are rendered as HTML markup rather than shown as
			      // raw text.
			      tvhourOfOperation.setText(Html.fromHtml(contHours));
			      tvCredits.setText(Html.fromHtml(contCredits));	
			     
			    	Bitmap cachedImage1 = null;
					try {
						// The bitmap returned now is shown at once below; the listener sets the
						// view again whenever the loader delivers an image later.
						cachedImage1 = imageLoader.loadImage(z.get("photo1").toString(), new ImageThreadLoader.ImageLoadedListener() {
						    public void imageLoaded(Bitmap imageBitmap) {
						    	image1.setImageBitmap(imageBitmap);
						    }
						});
					} catch (MalformedURLException e) {
						Log.e("Spice Corner", "Bad remote image URL: "+z.get("photo1").toString(), e);
					}
					// On a malformed URL cachedImage1 stays null, and passing null clears the view.
					image1.setImageBitmap(cachedImage1);
					 Bitmap cachedImage2 = null;
						try {
							cachedImage2 = imageLoader.loadImage(z.get("photo2").toString(), new ImageThreadLoader.ImageLoadedListener() {
							    public void imageLoaded(Bitmap imageBitmap) {
							    	image2.setImageBitmap(imageBitmap);
							    }
							});
						} catch (MalformedURLException e) {
							Log.e("Spice Corner", "Bad remote image URL: "+z.get("photo2").toString(), e);
						}
						image2.setImageBitmap(cachedImage2);
					 Bitmap cachedImage3 = null;
						try {
							cachedImage3 = imageLoader.loadImage(z.get("photo3").toString(), new ImageThreadLoader.ImageLoadedListener() {
							    public void imageLoaded(Bitmap imageBitmap) {
							    	image3.setImageBitmap(imageBitmap);
							    }
							});
						} catch (MalformedURLException e) {
							Log.e("Spice Corner", "Bad remote image URL: "+z.get("photo3").toString(), e);
						}
						image3.setImageBitmap(cachedImage3);
			    }

		}
		  catch (JSONException e) {
				   // All parsing finishes before any view is set, so a JSONException leaves the
				   // whole screen at its layout defaults.
				   e.printStackTrace();
			  }
			  
	  }
	  
	/* for dialog  box*/
	@Override
	protected Dialog onCreateDialog(int id) {
			// Called through showDialog; an id other than the two constants falls through the
			// switch and returns null.
			AlertDialog alert=null;
			AlertDialog.Builder builder;
			switch (id) {
			case APPCLOSEWARNING:
				builder = new AlertDialog.Builder(this.getParent());
				// Not cancelable, so the back key cannot dismiss it; only Yes, which finishes the
				// activity, or No closes it.
				builder.setMessage(
								"You are in the first screen of the current selected tab\nIf you would like to close the application, Click Yes\nIf you want to continue , Click No and select another tab.")
						.setCancelable(false)
						.setTitle(
								"")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										finish();
										
									}
								}).setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								});
				alert = builder.create();
				 
				break;
				
			case WARNING:
				builder = new AlertDialog.Builder(this.getParent());
				builder.setMessage("There appears to be no internet connection.\n\nPlease connect to the internet\nand relaunch Spice Corner.\nThank you.")
				.setCancelable(false)
						.setTitle("No Internet Connection")
						.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Ok dismisses the dialog and finishes the activity, whose offline
								// onCreate set no layout.
								dialog.cancel();
								finish();
							}
						});
				alert = builder.create();

				break;
			}

			return alert;
		}
}
