/*
 * Runs the launch screen. With a network connection, it shows a splash logo saved on an earlier
 * launch, empties the cart, and after a two-second delay fetches the restaurant's settings from
 * the server on a worker thread. The reply comes back to the UI thread through splashHandler as a
 * SETTINGS message and is parsed into the shared TandoorApp object. Then either a warning dialog
 * is shown, or the main activity is started and this one finished. When the server names a
 * different logo than the saved one, the new name is written to LOGOFILE and its image is
 * downloaded into private storage for the next launch.
 */
package com.briteVan.restaurantapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.briteVan.restaurantapp.ImageThreadLoader.ImageLoadedListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity{
	/**
	 * Delay in milliseconds between onCreate and the settings request, so the splash stays on
	 * screen at least this long.
	 */
	private static final long SPLASHTIME = 2000;
	/**
	 * STOPSPLASH and SETTINGS are Handler message codes; the other three are dialog ids for
	 * showDialog and onCreateDialog.
	 */
	private static final int STOPSPLASH = 0;
	private static final int WARNING = 1;
	private static final int SERVERSTATUSWARNING =2;
	private static final int SERVERINACTIVEWARNING =3;
	private static final int SETTINGS = 4;
	TandoorApp appState;
	ImageView splashLogo;
	ImageView splashLogo1;
	 /**
	  * FILENAME and LOGOFILE are private app files: the cart, and a one-object JSON record of the
	  * form {"logoname": name} naming the logo last saved. logoName comes from the server reply
	  * and logoNameFile from that record; when they differ, the image at logoUrlPath plus logoName
	  * is downloaded.
	  */
	 String FILENAME = "cart_file_Tandoor_app", LOGOFILE="logo_file8", logoUrlPath="http://www.restaurant-host.example/resources/upload/1/splash/android/"
             ,logoName="", logoNameFile="", isHoliday="";
	 /**
	  * Downloads the new splash logo asynchronously; the bitmap arrives through an
	  * ImageLoadedListener callback.
	  */
	 private ImageThreadLoader imageLoader = new ImageThreadLoader();
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        // Without a connection no layout is set and only the WARNING dialog appears, whose
	        // button finishes the activity; no settings request is ever scheduled on this path.
	        if(!isNetworkAvailable(getApplicationContext())){
	    	    showDialog(WARNING); 
	    	} else {
	    		// Splash screen view
	    		setContentView(R.layout.splash);
	    		
	    	    // The cast succeeds only when TandoorApp is the application's Application class.
	    	    // appState is assigned only on this connected path, which is also the only path
	    	    // that can later reach the SERVERINACTIVEWARNING dialog.
	    	    appState = ((TandoorApp)getApplicationContext());  
	    	    splashLogo = (ImageView)findViewById(R.id.splash_bottom_logo);
	    	    splashLogo1 = (ImageView)findViewById(R.id.splash_bottom_logo1);
	    	    
	    	    // The bundled logo shows by default and is hidden below only when a saved logo
	    	    // file decodes.
	    	    splashLogo1.setImageResource(R.drawable.splash_jmax);
				 try{
				     FileInputStream fis = openFileInput(LOGOFILE);
				     InputStreamReader isr = new InputStreamReader(fis);
				     // The buffer is sized from available() and filled by one read. The record is
				     // stored as a bare object, so wrapping it in brackets lets it parse as a
				     // one-element array. A missing file on first launch is only logged, leaving
				     // logoNameFile at its initial value.
				     char[] inputBuffer = new char[fis.available()];
				     isr.read(inputBuffer);          
				     isr.close();
				     fis.close();
				     String strlogo = new String(inputBuffer);
				     JSONArray logoJSONArr = new JSONArray("["+strlogo+"]");
					 for(int g=0; g<logoJSONArr.length(); g++){
						   JSONObject obj = logoJSONArr.getJSONObject(g);
						   logoNameFile  = obj.getString("logoname");
					 }
				     
				 }catch (JSONException e) {
				     e.printStackTrace();
				}catch (FileNotFoundException e) {
				     e.printStackTrace();
				}catch (IOException e) {
				     e.printStackTrace();
				} 
	    	    
	    	    if(logoNameFile != null) {
	    			File imgfile = getApplicationContext().getFileStreamPath(logoNameFile);
	    			Log.i("Saffron", "File exists : "+imgfile.exists());
	 	           
	 	            // An existing but zero-length file is skipped, so the bundled logo stays
	 	            // visible. Otherwise the decoded image fills splashLogo and the bundled view
	 	            // is removed from the layout with GONE.
	 	            if(imgfile.exists() && imgfile.length() != 0 ){
	 	                FileInputStream fis = null;
						try {
							fis = new FileInputStream(imgfile);
							Bitmap bitmap = BitmapFactory.decodeStream(fis);
							fis.close();
	 	                    splashLogo.setImageBitmap(bitmap);
	 	                    splashLogo1.setVisibility(View.GONE);
						} catch (IOException e) {
							e.printStackTrace();
						}
						
	 	              
	 	            }
	    		}
	    	    
	    			// Each connected launch overwrites the cart file and resets the shared total
	    			// and item count, so the app always starts with an empty cart.
	    			clearCart();
	    			appState.setTotal("0.00");
	    			appState.setItemno(0);
	    	    	
	    	    	// The settings request starts only when this message is handled, after
	    	    	// SPLASHTIME, on the thread that created splashHandler.
	    	    	Message msg = new Message();
					msg.what = STOPSPLASH;
					splashHandler.sendMessageDelayed(msg, SPLASHTIME);
	    		
	    	}
		   
	    }
	 
	 /**
	  * Returns true whenever an active network exists, without checking whether it is connected.
	  */
	 public boolean isOnline() {
	        ConnectivityManager cm = (ConnectivityManager) 
	          getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        if (netInfo != null ){
	                 return true;
	        }else{
	          return false;
	        }
	    }
	 
	 /**
	  * Returns true only when the active network is both connected and in State.CONNECTED; a
	  * missing manager or network, or any exception, yields false.
	  */
	 public static boolean isNetConnected(Context context) {
			 boolean status = false;
			try{
						ConnectivityManager connManger = (ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						if (connManger != null) {
								NetworkInfo netInfo = connManger.getActiveNetworkInfo();
								if (netInfo != null) {
										if (netInfo.isConnected()) {
												if (netInfo.getState() == State.CONNECTED){
														status = true;
												}
										}
								}
						}
				} catch (Exception e) {
			}
			return status;
	    }
	 
	 /**
	  * A null active network makes isConnected throw, and the catch turns that and any other
	  * exception into false. The result is therefore true only for a connected active network.
	  */
	 public static boolean isNetworkAvailable(Context context){
			boolean networkstatus=false;
			 try{
				 ConnectivityManager connectivityManager  = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				 NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				 networkstatus=activeNetworkInfo.isConnected();
			 }
			 catch(Exception e){}
			return networkstatus;
		}

	 
		/**
		 * Queries the active network up to three times and returns true only if it exists, is
		 * available and is connected.
		 */
		public static boolean checkInternetConnection(Activity activity) {
		 
			// get Connectivity Manager object to check connection
			ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		 
			// Check for network connections
			if (conMgr.getActiveNetworkInfo() != null
					&& conMgr.getActiveNetworkInfo().isAvailable()
					&& conMgr.getActiveNetworkInfo().isConnected()){
				return true;
		 
			} else {
				return false;
			}
			 
		}
	 
	 
	 /**
	  * Builds the three dialogs by id. None can be dismissed with back, and each OK button cancels
	  * its dialog and finishes the activity, ending the launch. Any other id returns null.
	  */
	 protected Dialog onCreateDialog(final int id) {
			AlertDialog alert = null;
			switch(id) {
		   case WARNING:
		        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		        builder1.setMessage("There appears to be no internet connection.\n\nPlease connect to the internet\nand relaunch Saffron House.\nThank you.")
		               .setCancelable(false)
		               .setTitle("No Internet Connection")
		               .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		                   public void onClick(final DialogInterface dialog, final int id) {
		                        dialog.cancel();
		                        finish();
		                   }
		               });
		        alert = builder1.create();
		        break;
		        
	case SERVERSTATUSWARNING:
		        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		        builder2.setMessage("Unable  to connect to server, check after sometime")
		               .setCancelable(false)
		               .setTitle("Unable  to connect to server")
		               .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		                   public void onClick(final DialogInterface dialog, final int id) {
		                        dialog.cancel();
		                        finish();
		                   }
		               });
		        alert = builder2.create();
		        break;
		        
		        case SERVERINACTIVEWARNING:
			        AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			        // Shows the message the server sent along with an inactive status; the
			        // SETTINGS branch stores it in appState just before requesting this dialog.
			        builder3.setMessage(appState.getServerStatusMsg().toString())
			               .setCancelable(false)
			               .setTitle("Unable  to connect to server")
			               .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			                   public void onClick(final DialogInterface dialog, final int id) {
			                        dialog.cancel();
			                        finish();
			                   }
			               });
			        alert = builder3.create();
			        break;
		       }
	 
		      return alert;
		    }
	 
	 
	 /**
	  * Created during activity construction with the no-argument constructor, so messages are
	  * handled on the main thread's looper. This lets the SETTINGS branch touch views and dialogs
	  * after the worker thread finishes.
	  */
	 private Handler splashHandler = new Handler() {
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				case STOPSPLASH:
					// request the app settings from the server, on a worker thread; the reply
					// comes back to this handler as a SETTINGS message
					final String strDtype = "[{\"type\":\"P\"}]";
					new Thread() {
						public void run() {
							// Example query appended to rootpath:
							// method=appSettings&res_id=1&app_id=YOUR_APP_ID&app=android&dtype=%5B%7B%22type%22%3A%22P%22%7D%5D,
							// with the dtype JSON percent-encoded by URLEncoder. The blocking
							// connect runs off the UI thread, and its String result becomes
							// msg.obj.
							SplashActivity.this.splashHandler.obtainMessage(SETTINGS, RestClient.connect(appState.rootpath+"method=appSettings&res_id="+Integer.toString(appState.restaurantId)+"&app_id="+appState.uniqueId+"&app="+appState.appName+"&dtype="+URLEncoder.encode(strDtype))).sendToTarget();
						}
					}.start();
					break;
				case SETTINGS:
					String contSplash = (String) msg.obj;
					// A null reply is treated like a lost connection and shows the no-internet
					// dialog.
					if(contSplash==null){
						showDialog(WARNING); 
					} else {
						JSONArray contarray = null;
						ArrayList<String> fromTime = null, toTime = null;
						try {
							contarray = new JSONArray(contSplash);
							// Each array element overwrites the same appState fields, so with
							// several elements the last one wins. fromTime and toTime are also
							// recreated per element, keeping only the last element's timings.
							for(int i=0;i<contarray.length();i++){
								 JSONObject jobj = contarray.getJSONObject(i);
								 appState.setIsAppStart("Y");
								 appState.setCurrencySym(jobj.getString("currency"));
								 appState.setTaxTypeId(jobj.getInt("taxtypeid"));
								 appState.setTaxValue(jobj.getInt("taxvalue"));
								 appState.setLatitude(jobj.getString("latitude"));
								 appState.setLongitude(jobj.getString("longitude"));
								 appState.setServerStatus(jobj.getString("status"));
								 appState.setServerStatusMsg(jobj.getString("statusmessage"));
								 appState.setRestaurantPhno(jobj.getString("resPhone"));
								 appState.setRestaurantName(jobj.getString("resName"));
								 appState.setRestaurantWeburl(jobj.getString("resUrl"));
								 logoName =  jobj.getString("strSplashLogoAndroid");
								 appState.setMaxOrderAmount(jobj.getString("maxorderamount"));
								 appState.setMaxOrderMessage(Html.fromHtml(jobj.getString("maxordermessage")).toString());
								 appState.setPickupOffset(jobj.getString("pickupoffset"));
								 appState.setfutureOrderOfset(jobj.getString("futureorderofset"));
								 appState.setStoreTimingMsg(jobj.getString("storetimingmsg"));
								 appState.setPickupOffsetMsg(jobj.getString("pickupoffsetmsg"));
								 appState.setpickupStartoption(jobj.getString("pickupstartoption"));
								 appState.setFurtherOrderoffsetMsg(jobj.getString("furtherorderoffsetmsg"));
								 appState.setIsholiday(jobj.getString("isholiday"));
								 appState.setHolidayReasonMsg(jobj.getString("holidayreason"));
								 JSONArray storetimingArray = jobj.getJSONArray("storetiming");
								 int lenStoreTiming = storetimingArray.length();
								 String[] strFromHours = new String[lenStoreTiming],  strFromMinutes = new String[lenStoreTiming],  strFromMeridien = new String[lenStoreTiming],
										 strToHours = new String[lenStoreTiming],  strToMinutes = new String[lenStoreTiming],  strToMeridien = new String[lenStoreTiming];
								 fromTime = new ArrayList<String>(); toTime = new ArrayList<String>();
								 for(int j=0; j<lenStoreTiming; j++){
									 JSONObject obj = storetimingArray.getJSONObject(j);
									 
									 strFromHours[j] = obj.getString("fromhrs");
									 strFromMinutes[j] = obj.getString("frommins");
									 strFromMeridien[j] = obj.getString("frommeridiem");
									 strToHours[j] = obj.getString("tohrs");
									 strToMinutes[j] = obj.getString("tomins");
									 strToMeridien[j] = obj.getString("tomeridiem");
									 // Each window is joined as hours:minutes meridiem; for
									 // example 11, 30 and AM give 11:30 AM. Both lists grow in
									 // step, so index j pairs an opening with a closing time.
									 fromTime.add(strFromHours[j]+":"+strFromMinutes[j]+" "+strFromMeridien[j]);
									 toTime.add(strToHours[j]+":"+strToMinutes[j]+" "+strToMeridien[j]);
								 }
							}
							
							// Reached only if every element parsed. A missing key throws
							// JSONException, which leaves the fields set before it updated and the
							// time lists unstored.
							appState.setfromTimeArray(fromTime);
							appState.setToTimeArray(toTime);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e){
							e.printStackTrace();
						}
						
						// contarray stays null only when the reply is not a JSON array, which
						// shows the generic server warning. A parsed reply goes on to the status
						// check even if a later key was missing.
						if(contarray == null) {
							showDialog(SERVERSTATUSWARNING);
						} else if(appState.getServerStatus().equalsIgnoreCase("inactive")) {
							showDialog(SERVERINACTIVEWARNING);
						} else {
							// A different or first-time name rewrites LOGOFILE in the format
							// onCreate reads and starts the image download. The new logo is shown
							// only from the next launch, since this screen is about to close.
							if(!logoName.equalsIgnoreCase(logoNameFile))
							{
								String strlogoJson = "{\"logoname\":\""+logoName+"\"}";
								 try{
								     FileInputStream fis = openFileInput(LOGOFILE);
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
								     // MODE_PRIVATE replaces the file's contents, so the record
								     // holds just the latest name.
								     FileOutputStream fos = openFileOutput(LOGOFILE, Context.MODE_PRIVATE);
								     OutputStreamWriter osw = new OutputStreamWriter(fos);
								     osw.write(strlogoJson);
								     osw.flush();
								     osw.close();
								} catch(FileNotFoundException e) {
								      e.printStackTrace();
								} catch(IOException e) {
								      e.printStackTrace();
								} 
								
								final String imageFile = logoName;
								 final String imageUrl  = logoUrlPath+logoName;
						    	 try  {     	
						    	        // A downloaded bitmap is saved under the logo's own name
						    	        // as a PNG, which is the file onCreate later opens through
						    	        // getFileStreamPath. A null bitmap saves nothing.
						    	        imageLoader.loadImage(imageUrl, new ImageLoadedListener() {
						    	            public void imageLoaded(Bitmap imageBitmap)  {
						    	                if(imageBitmap!=null){
						    	                	 try {
						    	                          FileOutputStream out = openFileOutput(imageFile, MODE_PRIVATE);
						    	                          imageBitmap.compress( CompressFormat.PNG, 100, out);
						    	                          out.close();
						    	                      } catch (FileNotFoundException e) {
						    	                          e.printStackTrace();
						    	                      } catch (IOException e) {
						    	                          e.printStackTrace();
						    	                      } catch (NullPointerException e) {
						    	                          e.printStackTrace();
						    	                      }
						    	                }
						    	            }
						    	        });     	
						    	    }
						    	    catch (MalformedURLException e)  {   Log.e("Saffron House","Bad remote image URL: "+e);
						    	    }         
						    	
						    }
							
								// Starts the main screen without waiting for the logo download.
								// CLEAR_TOP removes any activities above an existing instance, and
								// finish() keeps the splash out of the back stack.
								Intent i = new Intent(SplashActivity.this, TandoorofIndiaActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();
						}
						
					}
				
					break;
				}
				super.handleMessage(msg);
			}
	    };
	    
	    /**
	     * Reads the cart file, wraps it in brackets, parses it as a JSON array and walks its
	     * entries. The only append in the loop adds an empty string, so the write below replaces
	     * the file with an empty string. Read or parse failures are only logged, and the write
	     * still runs.
	     */
	    public void clearCart(){
			String prepjson="";
			try{
			     FileInputStream fis = openFileInput(FILENAME);
			     InputStreamReader isr = new InputStreamReader(fis);
			     char[] inputBuffer = new char[fis.available()];
			     isr.read(inputBuffer);          
			     isr.close();
			     fis.close();
			     String fileJson = new String(inputBuffer);
			     JSONArray jsonArray = new JSONArray("["+fileJson+"]");
				 for(int i=0; i<jsonArray.length(); i++){
					   JSONObject obj = jsonArray.getJSONObject(i);
					   String id = obj.getString("id");
					   if(prepjson.length()>0)
						   prepjson +="";
				 }
			}catch (FileNotFoundException e) {
			     e.printStackTrace();
			}catch (IOException e) {
			     e.printStackTrace();
			}catch (JSONException e) {
			     e.printStackTrace();
			} 
			
			 try{
			     FileOutputStream fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
			     OutputStreamWriter osw = new OutputStreamWriter(fos);
			     osw.write(prepjson);
			     osw.flush();
			     osw.close();
			} catch(FileNotFoundException e) {
			      e.printStackTrace();
			} catch(IOException e) {
			      e.printStackTrace();
			} 
		 }   
	    
}
