/*
 * Hosts every screen in the realtabcontent container. onCreate prepares the database, wires the
 * five tab views to onClick and shows Home. Every switch, whether from a tab or from a fragment
 * such as the news list, goes through pushFragments. Tabs replace the current screen and put it on
 * the back stack, so back returns to the screen before.
 */
package com.tractorapp.tractor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorvanor.db.tractorDatabaseHandler;
import com.lorvanor.fragments.CameraFragment;
import com.lorvanor.fragments.HomeFragment;
import com.lorvanor.fragments.ListingFragment;
import com.lorvanor.fragments.MoreFragment;
import com.lorvanor.fragments.SupportFragment;
import com.lorvanor.utils.tractorUtils;

import java.io.IOException;

/**
 * The start: prepares the bundled database and holds the screens above a row of five tabs.
 */
public class Dashboard extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);

		tractorDatabaseHandler myDbHelper = new tractorDatabaseHandler(this);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			// A database that can't be prepared stops the start with an Error instead of running
			// without data.
			throw new Error("Unable to create database");
		}
		myDbHelper.openDataBase();
		myDbHelper.close();

		findViewById(R.id.tab_home).setOnClickListener(this);
		findViewById(R.id.tab_favourites).setOnClickListener(this);
		findViewById(R.id.tab_camera).setOnClickListener(this);
		findViewById(R.id.tab_support).setOnClickListener(this);
		findViewById(R.id.tab_more).setOnClickListener(this);

		// On recreation the fragment manager restores the shown screen, so Home is pushed only on
		// a first start; it isn't put on the back stack, so back from it leaves the activity.
		if (savedInstanceState == null) {
			pushFragments(new HomeFragment(), false, false, HomeFragment.class.getSimpleName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_home:
			pushFragments(new HomeFragment(), false, true, HomeFragment.class.getSimpleName());
			break;
		case R.id.tab_favourites:
			// Set before the push so the shared flag is already true when the new ListingFragment
			// runs; no other tab touches it.
			tractorUtils.fav_page = true;
			pushFragments(new ListingFragment(), false, true, ListingFragment.class.getSimpleName());
			break;
		case R.id.tab_camera:
			pushFragments(new CameraFragment(), false, true, CameraFragment.class.getSimpleName());
			break;
		case R.id.tab_support:
			pushFragments(new SupportFragment(), false, true, SupportFragment.class.getSimpleName());
			break;
		case R.id.tab_more:
			pushFragments(new MoreFragment(), false, true, MoreFragment.class.getSimpleName());
			break;
		}
	}

	public void pushFragments(Fragment fragment, boolean shouldAnimate, boolean shouldAdd, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (shouldAnimate) {
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		ft.replace(R.id.realtabcontent, fragment, tag);
		if (shouldAdd) {
			ft.addToBackStack(tag);
		}
		ft.commit();
	}
}
