/*
 * Shows the saved shopping cart as a list, with totals and a remove-item dialog. createCartList
 * reads the private cart file, wraps its text in brackets to parse it as a JSONArray, turns each
 * object into a Cartlistdata row for EfficientAdapter, and sums price times quantity into a
 * subtotal, then adds tax and writes the totals to the views and to the shared TandoorApp state. A
 * tap on a row or on its delete button stores the row index in the static positionToDelete and
 * opens the DELETEITEM dialog. Choosing Remove calls deleteItem, which rewrites the file without
 * that entry, then createCartList, which rebuilds the adapter from the file. Navigation never
 * finishes this activity: each button starts the target through FirstGroup.group's
 * LocalActivityManager and swaps its decor view into the group.
 */
package com.briteVan.restaurantapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopingCartActivity extends Activity
{
    /**
     * View references are looked up once in onCreate; the ones under cartBottom come from the
     * inflated footer, not the content layout.
     */
    ImageView buttonCart, btnMenu;
    float priceData;
    ListView cartListview;
    TextView cartPrice, cartItemNo, orderSubtotal, cartMaintotal, tvTax;
    private static final int DELETEITEM = 0;
    LinearLayout emptyCartLayout;
    View cartBottom;
    String[] itemQuantityNo, price, id;
    /**
     * Entry count from the last parse; the checkout button uses it to refuse an empty cart.
     */
    int cartjsonLength;
    JSONArray cartjsonArray;
    EfficientAdapter adapter;
    /**
     * Static so the adapter's static nested delete listener and the list click listener can both
     * set the index the dialog later reads.
     */
    static int positionToDelete = 0;
    Button btnCheckout, btnContinueShopping, btnContinueShoppingcartEmpty;
    TandoorApp appState;
    LinearLayout mainContainer;
    AlertDialog.Builder builder;
    /**
     * Private app file holding the cart as comma-separated JSON objects, read and rewritten whole
     * by createCartList and deleteItem.
     */
    String FILENAME= "cart_file_Tandoor_app";
    Button[] buttonCartDelete;

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shoping_cart);

        appState = ((TandoorApp) getApplicationContext());

        buttonCart = (ImageView)findViewById(R.id.cart_button_sc);
        btnMenu = (ImageView)findViewById(R.id.menu_button_sc);
        cartPrice = (TextView)findViewById(R.id.cartpricesc);
        cartItemNo = (TextView)findViewById(R.id.itemnosc);        
        emptyCartLayout = (LinearLayout)findViewById(R.id.empty_cart_layout);
        btnContinueShoppingcartEmpty= (Button)findViewById(R.id.btn_continue_shopping_crtempty);
        cartListview = (ListView)findViewById(R.id.cart_list);
        // Inflated with no parent so it can be added as a list footer and scroll below the last
        // cart row.
        cartBottom = LayoutInflater.from(this).inflate(R.layout.cart_bottom_layout, null);
        btnCheckout = (Button)cartBottom.findViewById(R.id.btn_checkout);
        orderSubtotal = (TextView)cartBottom.findViewById(R.id.odrsubtot);
        tvTax = (TextView)cartBottom.findViewById(R.id.taxes);
        cartMaintotal = (TextView)cartBottom.findViewById(R.id.cartmaintotal);
        btnContinueShopping = (Button)cartBottom.findViewById(R.id.btn_continue_shopping);
        

        //Adding cart bottom details
        cartListview.addFooterView(cartBottom);
        // A fully transparent selector, so tapping a row shows no highlight.
        cartListview.setSelector(new PaintDrawable(Color.argb(0, 0, 0, 0)));
        cartListview.setScrollbarFadingEnabled(true);
        cartListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position is used as a direct index into the adapter's list by onCreateDialog
                // and deleteItem.
                positionToDelete = position;
                showDialog(DELETEITEM);
            }
        });       
       
        // Must run after the footer views are found, because it writes the subtotal, tax and total
        // into them.
        createCartList();
       
        //Checkout Button Click
        btnCheckout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
            	
            	// Only navigate when the last parse found at least one entry; with zero entries
            	// the tap does nothing.
            	if(cartjsonLength!=0)
            	{
            		Intent chktIntent = new Intent(ShopingCartActivity.this, CheckoutActivity.class);
                    // Starts the checkout activity inside the group's LocalActivityManager under a
                    // fixed id; CLEAR_TOP lets an existing instance with that id be reused, and
                    // its decor view replaces the current screen.
                    View view = FirstGroup.group.getLocalActivityManager().startActivity("CheckoutActivity", chktIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
                    FirstGroup.group.replaceView(view);
            	}
            	
            	
            }
        });
        
        btnMenu.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent i = new Intent(ShopingCartActivity.this,MenuCategoryActivity.class);
				View view = FirstGroup.group.getLocalActivityManager().startActivity("MenuCategoryActivity", i
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				FirstGroup.group.replaceView(view);
				
			}
		});
        
        btnContinueShopping.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View arg0) {
				Intent j = new Intent(ShopingCartActivity.this,MenuCategoryActivity.class);
				View view = FirstGroup.group.getLocalActivityManager().startActivity("MenuCategoryActivity", j
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();                
				FirstGroup.group.replaceView(view);
			}
		});
        
        btnContinueShoppingcartEmpty.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View arg0) {
				Intent j = new Intent(ShopingCartActivity.this,MenuCategoryActivity.class);
				View view = FirstGroup.group.getLocalActivityManager().startActivity("MenuCategoryActivity", j
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();                
				FirstGroup.group.replaceView(view);
			}
		});
        
        
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Back goes to the menu categories within the group rather than finishing this activity.
     */
    @Override
    public void onBackPressed()
    {
        Intent j = new Intent(ShopingCartActivity.this,MenuCategoryActivity.class);
    	View view = FirstGroup.group.getLocalActivityManager().startActivity("MenuCategoryActivity", j
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();                
    	FirstGroup.group.replaceView(view);
    }
    
    
    /**
     * Rounds a decimal string to two places with HALF_DOWN, so only an exact tie rounds down:
     * "12.345" gives "12.34", "12.346" gives "12.35", and "9.0" gives "9.00". A string BigDecimal
     * cannot parse makes it throw NumberFormatException.
     */
    static String roundTo2DecimalPoint(String originalPrice)
    {
        BigDecimal beforeRound = new BigDecimal(originalPrice);
        BigDecimal afterRound  = beforeRound.setScale(2, RoundingMode.HALF_DOWN);
        return afterRound.toString();
    }


    /**
     * Rebuilds everything from the file on each call: a new adapter, the item count, the totals
     * and the tax stored in the app state, so it is safe to call again after a delete.
     */
    public void createCartList()
    {
        String strPrevJson;
        JSONArray fullarray;
        float subtotal = 0, quantity;

        adapter = new EfficientAdapter(ShopingCartActivity.this,appState);
        try
        {
            FileInputStream fis = openFileInput(FILENAME); //filename is a String and must not contain any path separators
            InputStreamReader isr = new InputStreamReader(fis);
            // available() gives the file's byte count, which is at least the number of chars
            // decoded from it, so one read fills the buffer with the whole file.
            char[] inputBuffer = new char[fis.available()];
            int charsRead = isr.read(inputBuffer);
            isr.close();
            fis.close();
            strPrevJson = new String(inputBuffer, 0, charsRead);
            // the cart file holds comma-separated JSON objects without the enclosing brackets
            fullarray = new JSONArray("["+strPrevJson+"]");
            cartjsonLength = fullarray.length();
            price = new String[cartjsonLength];
            itemQuantityNo = new String[cartjsonLength];
            // The count is shown in the header and saved to the app state so other screens can
            // read it.
            cartItemNo.setText(cartjsonLength+" item(s)");
            appState.setItemno(cartjsonLength);
            // Parsing an empty file gives "[]" and zero entries, so the list is hidden and the
            // empty-cart layout shown instead.
            if(cartjsonLength==0)
            {
                cartListview.setVisibility(View.GONE);
                emptyCartLayout.setVisibility(View.VISIBLE);
            }
          for (int i=0; i<cartjsonLength; i++)
          {
                // Each entry is parsed again as its own object so its keys and values can be
                // walked in matching order and copied into the row object.
                JSONObject json = new JSONObject(fullarray.getString(i));
                JSONArray nameArray = json.names();
                JSONArray valArray = json.toJSONArray(nameArray);                
                JSONObject jsonObject = fullarray.getJSONObject(i);
                // Every entry must have "itemquanno" and "price"; a missing key throws
                // JSONException and stops the loop, leaving the totals unwritten.
                itemQuantityNo[i]= jsonObject.getString("itemquanno");
                price[i]= jsonObject.getString("price");
                Cartlistdata cartListData = new Cartlistdata();
                for (int k = 0; k<nameArray.length(); k++)
                {
                    // Keys and values are trimmed; asignData ignores keys it does not know.
                    cartListData.asignData(nameArray.getString(k).trim(), valArray.getString(k).trim());                                
                }
                priceData = Float.parseFloat(price[i]);
                quantity = Float.parseFloat(itemQuantityNo[i]);
                adapter.addData(cartListData);
                // Float sum of price times quantity, e.g. "4.50" x "2" plus "3.25" x "1" gives
                // 12.25.
                subtotal=subtotal+(priceData*quantity);

            }

                orderSubtotal.setText(appState.getCurrencySym()+" "+roundTo2DecimalPoint(String.valueOf(subtotal)));
                
                float tax=0;
                // Tax type 1 adds the configured value as a fixed amount, even when the subtotal
                // is zero.
                if(appState.getTaxTypeId()==1)
                {
                    // flat tax amount
                    tax = appState.getTaxValue();
                    tvTax.setText(appState.getCurrencySym()+" "+roundTo2DecimalPoint(String.valueOf(tax)));
                    appState.setCalcualtedTax(tax);
                }
                else if(appState.getTaxTypeId()==2)
                {
                    // percentage of the subtotal
                    if(subtotal!=0)
                    {
                        // Tax type 2 treats the value as a percent of the subtotal, e.g. 5 on
                        // 20.00 gives 1.00. With a zero subtotal the tax label and the stored tax
                        // are left unchanged.
                        tax = appState.getTaxValue();
                        tax = (tax*subtotal)/100;
                        appState.setCalcualtedTax(tax);
                        tvTax.setText(appState.getCurrencySym()+" "+roundTo2DecimalPoint(String.valueOf(tax)));
                    }
                }
                
                float maintotal;
                // An empty cart leaves the total at the subtotal, so a flat tax is not added to
                // nothing.
                if(cartjsonLength!=0)
                maintotal=subtotal+tax;
                else
                maintotal=subtotal;
                
                cartPrice.setText(appState.getCurrencySym()+" "+roundTo2DecimalPoint(String.valueOf(maintotal)));
                cartMaintotal.setText(appState.getCurrencySym()+" "+roundTo2DecimalPoint(String.valueOf(maintotal)));
                // The rounded total is stored as a string in the app state for use outside this
                // screen.
                appState.setTotal(roundTo2DecimalPoint(String.valueOf(maintotal)));
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            // No cart file yet: the cart is empty.
            cartListview.setVisibility(View.GONE);
            emptyCartLayout.setVisibility(View.VISIBLE);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Set even when parsing failed, so the list then shows whatever rows were added before the
        // error.
        cartListview.setAdapter(adapter);
    }

    /**
     * One cart row; a non-static inner class, so it can only be created through a
     * ShopingCartActivity instance.
     */
    public class Cartlistdata
    {
        String id=null, name=null,category=null,photoUrl=null;
        String price=null, groupCategory=null, quantity= null, spiceness = "";

        public Cartlistdata()
        {
            // Fields start as empty strings so a key missing from the JSON leaves "" rather than
            // null for the views.
            this("", "", "", "", "", "", "", "", "");
        }

        public Cartlistdata(String id, String name, String desc, String category, String photoUrl, String price, String groupCategory, String quantity, String spiceness)
        {
            super();
            this.id = id;
            this.name = name;
            this.category = category;
            this.photoUrl = photoUrl;
            this.price = price;
            this.groupCategory = groupCategory;
            this.quantity = quantity;
            this.spiceness = spiceness;
        }

        /**
         * Matches keys case-insensitively and copies only the eight known ones; the JSON key
         * "itemquanno" is stored as quantity.
         */
        public void asignData(String entity, String value)
        {
            if (entity.equalsIgnoreCase("id"))
                this.id= value;
            if (entity.equalsIgnoreCase("name"))
                this.name= value;
            if (entity.equalsIgnoreCase("category"))
                this.category = value;
            if (entity.equalsIgnoreCase("photourl"))
                this.photoUrl= value;
            if (entity.equalsIgnoreCase("price"))
                this.price= value;
            if (entity.equalsIgnoreCase("groupcategory"))
                this.groupCategory= value;
            if (entity.equalsIgnoreCase("itemquanno"))
                this.quantity= value;
            if (entity.equalsIgnoreCase("spiceness"))
                this.spiceness= value;
        }
    }

    /**
     * Called the first time showDialog(DELETEITEM) runs; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog deleteDialog = null;
        switch (id)
        {
            case DELETEITEM:
                final CharSequence[] items = {"Remove", "Cancel"};
                // Built on getParent(), the activity this one is embedded in, rather than on this
                // activity.
                builder = new AlertDialog.Builder(getParent());
                // The title is the name of the row at positionToDelete, read when the dialog is
                // created.
                builder.setTitle(adapter.getData(positionToDelete).name);
                builder.setItems(items, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int item)
                    {
                       if (item == 0)
                       {
                            // Delete from the file first, then rebuild the list and totals from
                            // the rewritten file.
                            deleteItem(positionToDelete);
                            createCartList();
                            // Removing the dialog makes the next showDialog call onCreateDialog
                            // again, so the title matches the newly chosen row instead of a cached
                            // one.
                            removeDialog(DELETEITEM);
                       }
                       else if( item == 1)
                       {
                            removeDialog(DELETEITEM);
                       }
                    }
                });
                deleteDialog = builder.create();
                break;
        }
        return deleteDialog;
    }

    /**
     * Rewrites the cart file keeping every entry except the one at the given index; an index
     * outside the list keeps all entries.
     */
    public void deleteItem(int position)
     {
         String prepjson = "";
         try
         {
             FileInputStream fis = openFileInput(FILENAME); //filename is a String and must not contain any path separators
             InputStreamReader isr = new InputStreamReader(fis);
             char[] inputBuffer = new char[fis.available()];
             int charsRead = isr.read(inputBuffer);
             isr.close();
             fis.close();
             String deljson = new String(inputBuffer, 0, charsRead);
             JSONArray myarr = new JSONArray("["+deljson+"]");

             // rebuild the file content from every entry except the removed one
             for (int r=0; r<myarr.length();r++)
             {
                 JSONObject jsonObj = myarr.getJSONObject(r);
                 String nm = jsonObj.getString("name");
                 if (position != r)
                 {
                    // A comma is added only between kept entries, so the file keeps the
                    // bracketless comma-separated form that createCartList wraps in brackets.
                    if (prepjson.length() > 0)
                        prepjson = prepjson + ",";
                    // getString returns the entry re-serialized by the JSON library, not the
                    // original text.
                    prepjson = prepjson + myarr.getString(r);
                 }
             }
         }
         catch (FileNotFoundException e)
         {
             e.printStackTrace();
         }
         catch (IOException e)
         {
             e.printStackTrace();
         }
         catch (JSONException e)
         {
             e.printStackTrace();
         }

            try
            {
                // MODE_PRIVATE replaces the file's contents with prepjson.
                FileOutputStream fos = openFileOutput(FILENAME, Context.MODE_PRIVATE); //filename is a String and must not contain any path separators
                OutputStreamWriter osw = new OutputStreamWriter(fos);
                osw.write(prepjson);
                osw.flush();
                osw.close();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
    }

    /**
     * Adapter over the Cartlistdata rows; createCartList fills it through addData before attaching
     * it to the list.
     */
    static class EfficientAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private ImageThreadLoader imageLoader = new ImageThreadLoader();
    	private TandoorApp appStateInner;
    	 private ArrayList<Cartlistdata> cartlistitems = null;
    	 private ImageLoader imageLoaderNew;
    	 Activity activity;
    	 Context mContext;

    	 /**
    	  * The context must be an Activity, because deleteListener casts it to one to show the
    	  * dialog.
    	  */
    	 public EfficientAdapter(Context context, TandoorApp apps)
    	    {
    	        mInflater = LayoutInflater.from(context);
    	        cartlistitems = new ArrayList<Cartlistdata>();
    	        appStateInner = apps;
    	        mContext = context;
    	         imageLoaderNew=new ImageLoader(activity);
    	    }
    	
    	 public void addData(Cartlistdata cartlistdata)
         {
                cartlistitems.add(cartlistdata);
         }

            public Cartlistdata getData(int pos)
                {
                    return cartlistitems.get(pos);
                }

        public ArrayList<Cartlistdata> getList()
        {
            return cartlistitems;
        }

    
    		@Override
    	    public int getCount() {
    			return cartlistitems.size();
    			
    	    }
    	 
    	    public int getSize()
    	      {
    	            return cartlistitems.size();
    	      }
    	

    	    public Object getItem(int position) {
    	        return cartlistitems.get(position);
    	    }

    	    /**
    	     * Row ids are just their positions.
    	     */
    	    public long getItemId(int position) {
    	        return position;
    	    }

        /**
         * Reuses rows through the ViewHolder stored in the view tag, so findViewById runs only
         * when a new row is inflated.
         */
        public View getView(final int position, View convertView, ViewGroup parent) 
        {
            final ViewHolder holder;
            if (convertView == null) 
            {
                convertView = mInflater.inflate(R.layout.cartlist_row, null);
                holder = new ViewHolder();
                holder.txtMenuName = (TextView) convertView .findViewById(R.id.crt_menu_name);
                holder.txtPrice = (TextView)convertView.findViewById(R.id.crt_price);
                holder.txtSpiceness = (TextView)convertView.findViewById(R.id.crt_spiceness);
                holder.txtQuantity = (TextView)convertView.findViewById(R.id.crt_quantity);
                holder.menuImage = (ImageView) convertView.findViewById(R.id.crt_menuimage);
                holder.btnDelete = (Button)convertView.findViewById(R.id.crt_deletecart);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // The name is rendered as HTML, so markup in the saved name is formatted, not shown
            // literally.
            holder.txtMenuName.setText(Html.fromHtml(getData(position).name));
            // The stored price string is rounded to two places before display, e.g. "4.5" shows as
            // "4.50".
            holder.txtPrice.setText(appStateInner.getCurrencySym()+" "+roundTo2DecimalPoint(getData(position).price));
            holder.txtSpiceness.setText(getData(position).spiceness);
            holder.txtQuantity.setText(getData(position).quantity);
            
            Bitmap cachedImage = null;
            try
                {
                    // Whatever loadImage returns is set right away below; the listener sets a
                    // bitmap delivered later and calls notifyDataSetChanged so the list redraws.
                    cachedImage = imageLoader.loadImage(getData(position).photoUrl, new ImageThreadLoader.ImageLoadedListener()
                    {
                        public void imageLoaded(Bitmap imageBitmap)
                        {
                            holder.menuImage.setImageBitmap(imageBitmap);
                            notifyDataSetChanged();
                        }
                    });
                }
                catch (MalformedURLException e)
                {
                    // On a malformed URL the image stays at the null set below.
                    Log.e("Tandoor_app", "Bad remote image URL: " + getData(position).photoUrl, e);
                }
               
                holder.menuImage.setImageBitmap(cachedImage);
            
            
            // One listener is shared by all rows, so the row index travels in the button's tag,
            // which is set again on each bind because recycled views change position.
            holder.btnDelete.setOnClickListener(deleteListener);
            holder.btnDelete.setTag(position);
            return convertView;
        }
        
        public View.OnClickListener deleteListener = new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
              // Works because positionToDelete is a static field of the outer class.
              positionToDelete = (Integer)v.getTag();
              ((Activity) mContext).showDialog(DELETEITEM);
            }
        };
        
        /**
         * Holds a row's child views so a recycled row can be rebound without looking them up
         * again.
         */
        static class ViewHolder 
        {
            TextView txtMenuName, txtPrice, txtSpiceness, txtQuantity;
            ImageView menuImage;
            Button btnDelete;
        }
    	
    }
}
