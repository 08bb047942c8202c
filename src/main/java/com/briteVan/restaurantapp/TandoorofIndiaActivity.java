package com.briteVan.restaurantapp;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The main screen that SplashActivity opens: a tab host with Home (FirstGroup), Recent
 * (RecentGroup), Profile and About.
 */
public class TandoorofIndiaActivity extends TabActivity {
	/**
	 * Other screens switch tabs through it, e.g. RecentOrderDetailActivity shows the cart in tab 0.
	 */
	public static TabHost tabHosts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		tabHosts = getTabHost();
		addTab("Home", R.drawable.ic_tab_home, FirstGroup.class);
		addTab("Recent", R.drawable.ic_tab_recent, RecentGroup.class);
		addTab("Profile", R.drawable.ic_tab_profile, ProfileActivity.class);
		addTab("About", R.drawable.ic_tab_about, AboutActivity.class);
		tabHosts.setCurrentTab(0);
	}

	private void addTab(String label, int icon, Class<?> activity) {
		tabHosts.addTab(tabHosts.newTabSpec(label)
				.setIndicator(label, getResources().getDrawable(icon))
				.setContent(new Intent(this, activity)));
	}
}
