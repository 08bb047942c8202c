package com.briteVan.restaurantapp;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * The Recent tab. Like FirstGroup, it shows its screens inside one tab and keeps a stack of their
 * views; it starts with RecentorderActivity.
 */
public class RecentGroup extends ActivityGroup {
    /**
     * Set in onCreate. Embedded screens navigate through this static reference.
     */
    public static RecentGroup group;
    private ArrayList<View> history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        history = new ArrayList<View>();
        group = this;
        View view = getLocalActivityManager().startActivity("RecentorderActivity",
                new Intent(this, RecentorderActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                .getDecorView();
        replaceView(view);
    }

    public void replaceView(View v) {
        history.add(v);
        setContentView(v);
    }

    /**
     * Shows the previous view, or closes the group when only one is left.
     */
    public void back() {
        if (history.size() > 1) {
            history.remove(history.size() - 1);
            setContentView(history.get(history.size() - 1));
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        group.back();
    }
}
