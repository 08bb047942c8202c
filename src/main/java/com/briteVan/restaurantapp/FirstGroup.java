/*
 * Hosts a stack of child activity screens, keeping a history list of their decor views. Child
 * activities reach the host through the static group field and push screens with replaceView. The
 * back key calls back. From the order confirmation, back pushes a fresh menu category screen; from
 * any other screen it pops the top view. It then shows the top view and calls its activity's
 * onResume. With only one view left, back finishes the group.
 */
package com.briteVan.restaurantapp;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FirstGroup extends ActivityGroup {
    /**
     * Set to the instance in onCreate; ConfirmOrderActivity and this class's onBackPressed reach
     * the group through it.
     */
    public static FirstGroup group;
    /**
     * Views stay here until back removes them; the last element is the screen on display.
     */
    private ArrayList<View> history;
    View view;
    String TAG = "Spice Corner";
    TandoorApp appState;
    String currentActivityId;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       appState= (TandoorApp)getApplicationContext();
       history = new ArrayList<View>();
       group = this;
       view = getLocalActivityManager().startActivity("MenuCategoryActivity",
               new Intent(this, MenuCategoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
               .getDecorView();
   
       replaceView(view);
    }

    /**
     * Pushes and shows a view without removing anything, so each repeated push of the same screen
     * grows the history.
     */
    public void replaceView(View v) {
       history.add(v);
       setContentView(v);
      
    }

    public void back() {
    	// The first view, the menu categories started in onCreate, is never popped; back from it
    	// finishes the group.
    	if(history.size() > 1) {
    		currentActivityId = getLocalActivityManager().getCurrentId();
    		// getCurrentId is the id string last passed to startActivity. From the confirmation
    		// screen, back pushes a new menu category view instead of popping, so the confirmation
    		// view stays in history beneath it.
    		if(currentActivityId.equalsIgnoreCase("ConfirmOrderActivity"))
    		{
    			 view = getLocalActivityManager().startActivity("MenuCategoryActivity",
    		               new Intent(this, MenuCategoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    		               .getDecorView();
    			
    		    replaceView(view);
    		}
    		else{
    		
           // For example, history [categories, items] becomes [categories], and the casts below
           // show the categories screen again.
           history.remove(history.size() - 1);
    		}
           // Only the cast matching the top view's activity succeeds. The others throw
           // ClassCastException, which is logged, and the matching screen is shown with its
           // onResume invoked directly.
           // The content's first child has the activity as its context; a decor view's own
           // context is not the activity on newer platforms.
           View v = ((ViewGroup) history.get(history.size() - 1).findViewById(android.R.id.content)).getChildAt(0);
           try{
          	   final MenuDetailsActivity currentActivity = (MenuDetailsActivity) v.getContext();
          	   setContentView(history.get(history.size() - 1));	   
          	   currentActivity.onResume();
             }
             catch(ClassCastException e)
             {
                Log.i(TAG, e.toString());
             } 
           
           try{
        	   final MenuItemsActivity itemActivity = (MenuItemsActivity) v.getContext();
        	   setContentView(history.get(history.size() - 1));	   
        	   itemActivity.onResume();
           }
           catch(ClassCastException e)
           {
             Log.i(TAG, e.toString());
           }
           
           try{
        	   final MenuCategoryActivity category = (MenuCategoryActivity) v.getContext();
        	   setContentView(history.get(history.size() - 1));	   
        	   category.onResume();
           }
           catch(ClassCastException e)
           {
            Log.i(TAG, e.toString());
           } 
           
           try{
        	   final ShopingCartActivity cartActivity = (ShopingCartActivity) v.getContext();
        	   setContentView(history.get(history.size() - 1));	   
        	   cartActivity.onResume();
           }
           catch(ClassCastException e)
           {
            Log.i(TAG, e.toString());
           } 
           
           try{
        	   final CheckoutActivity chktActivity = (CheckoutActivity) v.getContext();
        	   setContentView(history.get(history.size() - 1));	   
        	   chktActivity.onResume();
           }
           catch(ClassCastException e)
           {
            Log.i(TAG, e.toString());
           } 
           
           try{
        	   // For the confirmation screen the view is shown again but no onResume is called.
        	   final ConfirmOrderActivity context = (ConfirmOrderActivity) v.getContext();
        	   setContentView(history.get(history.size() - 1));	   
           }
           catch(ClassCastException e)
           {
            Log.i(TAG, e.toString());
           } 
        }
        else {
           finish();
        }
    }

    @Override
    public void onResume() {
       super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Delegates through the static reference, which is this instance when it is the most
        // recently created group.
        group.back();
    }
}
