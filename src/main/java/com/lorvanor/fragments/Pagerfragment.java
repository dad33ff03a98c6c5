/*
 * Shows the pages of the currently selected sub-category in a swipeable pager with an underline
 * indicator, plus a heart button that adds or removes a favourite record for that category pair.
 * When the network is available, onCreateView starts a background sync. The sync sends the vehicle
 * id and its stored modification date, applies the returned created, modified and deleted page
 * lists to the local database, and stores the new date before the pager is built. Offline, the
 * pager is built straight from the database. loadHtml_text refills the shared page_ids list and
 * heading that every new adapter receives, and both paths hide the progress bar through it.
 */
package com.lorvanor.fragments;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.lorvanor.ServiceHandler.ServiceHandler;
import com.lorvanor.adapter.ViewPagerAdapter;
import com.lorvanor.db.Dbhandler;
import com.lorvanor.db.tractorDatabaseHandler;
import com.lorvanor.utils.pagedata;
import com.lorvanor.utils.tractorUtils;
import com.tractorapp.tractor.R;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Recycle")
public class Pagerfragment extends Fragment implements View.OnClickListener{
	
	   private ViewPager viewPager;
	   private UnderlinePageIndicator mIndicator;
	   private ViewPagerAdapter adapter;
	   
	   TypedArray items,textfile;
	   /**
	    * Ordered page ids for the selected sub-category; loadHtml_text clears and refills this
	    * same list instance before each adapter is created.
	    */
	   ArrayList<String> page_ids;
	   /**
	    * Created empty in onCreate and handed to the adapter unchanged by this class.
	    */
	   ArrayList<Integer> textfiles;
	   Resources res;
	   /**
	    * Vehicle name shown by the adapter; stays empty until loadHtml_text reads it from the
	    * database.
	    */
	   String heading="";
	   View rootView;
	   WebView webView;
	   ProgressBar progressbar; 
	   tractorDatabaseHandler myDbHelper;
	   //heart favourite
	   ImageButton heartfav;
	   Dbhandler db;
	   /**
	    * Mirrors whether a favourite record exists for the current key; onClick reads it to choose
	    * between deleting and adding, then flips it.
	    */
	   Boolean fav=false;
	   /**
	    * Assigned only when a sync is started, so it stays null on the offline path, which is why
	    * onDestroy checks it.
	    */
	   syncPages task_to_run;
	
	@SuppressLint("Recycle")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getActivity().getResources();
		
		page_ids=new ArrayList<String>();
		textfiles=new ArrayList<Integer>();
	}
	@Override
	public void onDetach() {
		super.onDetach();
		try{
			tractorUtils.btn_speaker=false;
		    // db is assigned only in onCreateView, so if no view was ever created db is null and
		    // the NullPointerException is caught here; db may also be closed twice, since
		    // onDestroy closes it too.
		    db.close();}catch(NullPointerException e){e.printStackTrace();}catch(Exception e){e.printStackTrace();}
	}
	@Override
	public void onPause() {
		super.onPause();
		try{webView.onPause();}catch(Exception e){e.printStackTrace();}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// a sync still running must not reach the fragment once it is gone
		if (task_to_run != null) task_to_run.cancel(false);
		try{
			viewPager.removeAllViews();
			viewPager.removeAllViewsInLayout();
			tractorUtils.btn_speaker=false;
		    db.close();}catch(NullPointerException e){e.printStackTrace();}catch(Exception e){e.printStackTrace();}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.pagerfragment, container, false);
		//viewPager
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		//progressbar
		progressbar=(ProgressBar)rootView.findViewById(R.id.progressBar2);
		//mindicator
		mIndicator = (UnderlinePageIndicator) rootView.findViewById(R.id.indicator);
        mIndicator.setFades(false);
        
		// ViewPager raises limits below 1 to 1, so one neighbouring page on each side is still
		// kept alive.
		viewPager.setOffscreenPageLimit(0);
		
		// Stays visible until loadHtml_text hides it, which happens on both the offline path and
		// after the sync finishes.
		progressbar.setVisibility(View.VISIBLE);
		// Online, the adapter is built later in onPostExecute, after local pages are updated;
		// offline it is built immediately from what the database already holds.
		if (tractorUtils.isNetworkAvailable(getActivity())) {
			task_to_run = new syncPages();
			task_to_run.execute(tractorUtils.sub_category_select);
		}else{
			loadHtml_text();
			adapter = new ViewPagerAdapter(getActivity(), page_ids,textfiles,heading);
			viewPager.setAdapter(adapter);
			mIndicator.setViewPager(viewPager);
		}
		
		
		
		 //Underline
		 mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			 @Override
	            public void onPageSelected(int position) {
	               
	            }

	            @Override
	            public void onPageScrolled(int position, float positionOffset,
	                    int positionOffsetPixels) {
	            	// Any swipe movement clears the global speaker flag, so audio state does not
	            	// carry over to another page.
	            	try{tractorUtils.btn_speaker=false;}catch(NullPointerException e){}
	            }

	            @Override
	            public void onPageScrollStateChanged(int state) {
	               
	            }
	        });
		 
		 heartfav=(ImageButton)rootView.findViewById(R.id.heart_favourite);
		 db = new Dbhandler(getActivity());
		 // The favourite key joins category and sub-category with the literal "and", e.g. category
		 // "3" and sub-category "7" give "3and7"; onClick must build the identical key. A
		 // non-empty result from findcat means the favourite exists.
		 String flag = db.findcat(tractorUtils.category_select+"and"+tractorUtils.sub_category_select);
		 
		 if(flag.length() > 0 ){
			 heartfav.setBackgroundResource(R.drawable.heartfill_icon_yellow);
			 fav = true;
		 }else{
			 heartfav.setBackgroundResource(R.drawable.heart_icon_yellow);
			 fav = false;
		 }
		 
		 heartfav.setOnClickListener(this);
		
		return rootView;
	}
	
	
	/**
	 * Runs on the UI thread from both paths; fills heading and page_ids from the local database in
	 * the order getpages returns, then hides the progress bar.
	 */
	private void loadHtml_text(){
		//db operation here
		myDbHelper = new tractorDatabaseHandler(getActivity());
		heading=myDbHelper.getvehiclename(tractorUtils.sub_category_select);
		 ArrayList<pagedata> page_data=myDbHelper.getpages(tractorUtils.sub_category_select);
		 page_ids.clear();
	       for (int i=0;i<page_data.size();i++)
	       {
	    	   page_ids.add(page_data.get(i).getPage_id());
	       }
	       progressbar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.heart_favourite:
       	 // Toggles against the cached fav flag rather than re-querying the database, so the flag
       	 // and the stored record must stay in step.
       	 if(fav){
       		 db.deletecats(tractorUtils.category_select+"and"+tractorUtils.sub_category_select);
       		 heartfav.setBackgroundResource(R.drawable.heart_icon_yellow);
       		 fav=false;
       	 }else{
       		 db.addcats(tractorUtils.category_select+"and"+tractorUtils.sub_category_select);
       		 heartfav.setBackgroundResource(R.drawable.heartfill_icon_yellow);
       		 fav = true;
       	 }
       	break;
		default:
			break;
		}
	}
	
	//CLASS TO SYNC
	private class syncPages extends AsyncTask<String, Integer, String> {
		
		/**
		 * Captured in doInBackground so onPostExecute stamps the same vehicle even if the global
		 * sub-category selection changes while the request runs.
		 */
		String vehicle_to_update;
		
		@Override
		protected String doInBackground(String... vehicle_ids) {
			
			// Runs off the UI thread; the stored modification date lets the server reply with only
			// the changes made since then.
			myDbHelper = new tractorDatabaseHandler(getActivity());
			
			vehicle_to_update = vehicle_ids[0];
			
				ServiceHandler sh = new ServiceHandler();
	
				List<NameValuePair> parameter = new ArrayList<NameValuePair>();
	
				parameter.add(new BasicNameValuePair("vehicle_id", vehicle_to_update));
			
				parameter.add(new BasicNameValuePair("updated_at",
						myDbHelper.getVehicleDateModified(vehicle_to_update)));
	
			// The reply string goes to onPostExecute unparsed; a null result is handled there.
			return sh.makeServiceCall("http://203.0.113.10:1337/modifiedPages",
						2, parameter);

		}
	
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
	
		@Override
		protected void onPreExecute() {
		}
	
	@Override
	protected void onPostExecute(String result) {
		// With no reply, the database is left as is, and the pager is still built below from local
		// data.
		if(result!=null){
			try {
	
				JSONObject response = new JSONObject(result);
	
				// 200 carries change lists plus a new date, and 300 carries only a new date; any
				// other code changes nothing.
				int valid_response = response.getInt("response");
	
				if (valid_response == 200) {
					
					// All four fields are read before any database write, so if one is missing the
					// JSONException skips every write.
					JSONArray modifiedFields = response.getJSONArray("modified");
	
					JSONArray createdFields = response.getJSONArray("created");
					
					JSONArray deletedFields = response.getJSONArray("deleted");
	
					String modified_date = response.getString("modified_date");
	
					if (createdFields.length() > 0) {
	
						ArrayList<pagedata> pages = new ArrayList<pagedata>();
	
						for (int i = 0; i < createdFields.length(); i++) {
	
							JSONObject object_to_create = createdFields.getJSONObject(i);
	
							pagedata page_to_create = new pagedata();
	
							page_to_create.setPage_id(object_to_create.getString("id"));
							
							// New pages take their updated time from createdAt.
							page_to_create.setUpdatedAt(object_to_create.getString("createdAt"));
							
							page_to_create.setPage_rank(object_to_create.getInt("rank"));
							
							page_to_create.setOwner(object_to_create.getString("page_owner"));
							
							page_to_create.setCreatedAt(object_to_create.getString("createdAt"));
							
							pages.add(page_to_create);
						}
	
						myDbHelper = new tractorDatabaseHandler(getActivity());
	
						myDbHelper.insertPage(pages);
					}

					// Modified pages carry only id, rank and createdAt into updatePages.
					if (modifiedFields.length() > 0) {
	
						ArrayList<pagedata> pages = new ArrayList<pagedata>();
	
						for (int i = 0; i < modifiedFields.length(); i++) {
	
							JSONObject object_to_update = modifiedFields.getJSONObject(i);
	
							pagedata page_to_update = new pagedata();
	
							page_to_update.setPage_id(object_to_update.getString("id"));
							
							page_to_update.setPage_rank(object_to_update.getInt("rank"));

							page_to_update.setCreatedAt(object_to_update.getString("createdAt"));
							
							pages.add(page_to_update);
						}
	
						myDbHelper = new tractorDatabaseHandler(getActivity());
	
						myDbHelper.updatePages(pages);
					}
					
					if (deletedFields.length() > 0) {
	
						for (int i = 0; i < deletedFields.length(); i++) {
	
							JSONObject object_to_delete = deletedFields.getJSONObject(i);
	
							myDbHelper = new tractorDatabaseHandler(getActivity());
	
							// Each deleted entry identifies its page by deleted_id, removed one
							// call at a time.
							myDbHelper.deletePage(object_to_delete.getString("deleted_id"));
						}
					}
					
					// The new date is written only after all three lists are applied, so an
					// exception partway leaves the stored date unchanged.
					myDbHelper = new tractorDatabaseHandler(getActivity());
	
					myDbHelper.updateVehicle(vehicle_to_update, modified_date);
	
					Log.i("modified date",modified_date);
				}
	
				else if (valid_response == 300) {
	
					String modified_date = response.getString("modified_date");
					
					myDbHelper = new tractorDatabaseHandler(getActivity());
	
					myDbHelper.updateVehicle(vehicle_to_update, modified_date);
				}
	
			} catch (JSONException ex) {
	
				// The exception is swallowed, and execution continues below so the pager is still
				// built from whatever the database holds.
				ex.getMessage();
			}
		}
		// Runs on the UI thread after every sync outcome, so the pager always appears once the
		// task completes.
		loadHtml_text();
		adapter = new ViewPagerAdapter(getActivity(), page_ids,textfiles,heading);
		viewPager.setAdapter(adapter);
		mIndicator.setViewPager(viewPager);
        
	}
	
	}

}
