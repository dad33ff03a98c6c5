/*
 * Displays a news item's heading and body text, copied from static fields in tractorUtils when the
 * view is created.
 */
package com.lorvanor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvanor.utils.tractorUtils;
import com.tractorapp.tractor.R;

public class newsDetailFragment extends Fragment{
	TextView heading,detail;
	View rootView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.news_detail_page, container, false);
		
		heading=(TextView)rootView.findViewById(R.id.news_heading);
		detail=(TextView)rootView.findViewById(R.id.news_detail);
		
		init();
		return rootView;
	}
	
	/**
	 * Reads the static values at call time, so later changes to them appear only if init runs
	 * again.
	 */
	public void init(){
		heading.setText(tractorUtils.news_heading);
		detail.setText(tractorUtils.news_detail);
	}
}
