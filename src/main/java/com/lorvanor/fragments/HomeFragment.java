/*
 * Home screen of six category tiles: tapping one stores its number, 1 to 6, in
 * tractorUtils.category_select and pushes a new ListingFragment through the Dashboard. The choice
 * reaches the next fragment only through these shared static fields, so they are set before
 * startFragment runs.
 */
package com.lorvanor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorvanor.utils.tractorUtils;
import com.tractorapp.tractor.Dashboard;
import com.tractorapp.tractor.R;

public class HomeFragment extends Fragment implements View.OnClickListener {

	View rootView;
	LinearLayout image1,image2,image3,image4,image5,image6;
	private ListingFragment fragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.home_page, container, false);
		
		image1=(LinearLayout)rootView.findViewById(R.id.circle_click1);
		image1.setOnClickListener(this);
		image2=(LinearLayout)rootView.findViewById(R.id.circle_click2);
		image2.setOnClickListener(this);
		image3=(LinearLayout)rootView.findViewById(R.id.circle_click3);
		image3.setOnClickListener(this);
		image4=(LinearLayout)rootView.findViewById(R.id.circle_click4);
		image4.setOnClickListener(this);
		image5=(LinearLayout)rootView.findViewById(R.id.circle_click5);
		image5.setOnClickListener(this);
		image6=(LinearLayout)rootView.findViewById(R.id.circle_click6);
		image6.setOnClickListener(this);
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_click1:
			tractorUtils.category_select=1;
			startFragment();

			break;
		case R.id.circle_click2:
			tractorUtils.category_select=2;
			startFragment();

			break;
			
		case R.id.circle_click3:
			tractorUtils.category_select=3;
			startFragment();

			
			break;
		case R.id.circle_click4:
			tractorUtils.category_select=4;
			startFragment();

			
			break;
		case R.id.circle_click5:
			tractorUtils.category_select=5;
			startFragment();

			
			break;
		case R.id.circle_click6:
			tractorUtils.category_select=6;
			startFragment();

			
			break;
		}

	}
	
	private void startFragment() {
		// Cleared so the listing shows the chosen category rather than the favourites.
		tractorUtils.fav_page=false;
		fragment = new ListingFragment();
		// The class's simple name is passed to the Dashboard as the tag for this transaction.
		String backStateName = ListingFragment.class.getSimpleName();
		switchFragment(fragment, backStateName);
	}



	private void switchFragment(Fragment fragment, String tag) {
		// Does nothing when the fragment is detached or hosted by an activity other than
		// Dashboard, so the tap is dropped without notice.
		if (getActivity() == null)
			return;

		if (getActivity() instanceof Dashboard) {
			Dashboard main = (Dashboard) getActivity();
			main.pushFragments(fragment, true, true, tag);
		}
	}
}
