/*
 * Shows one of eight fixed information pages, chosen by tractorUtils.mere_pointer: its heading
 * comes from heads and its content from blocks stored under the matching id in more_ids. When
 * online, onCreateView starts a background task that sends the page id and its stored date,
 * applies returned created, modified and deleted blocks, and records the new date. load() then
 * renders the page; offline it runs directly. load() concatenates each block's HTML into one
 * document for the WebView. When a block has an audio path and the network is up, a play/pause
 * image driven by a small generated script comes first.
 */
package com.lorvanor.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvanor.ServiceHandler.ServiceHandler;
import com.lorvanor.db.tractorDatabaseHandler;
import com.lorvanor.utils.block;
import com.lorvanor.utils.tractorUtils;
import com.tractorapp.tractor.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinglePager extends Fragment{
	
	View rootView;
	WebView loadweb;
	TextView heading_top;
	ProgressBar progressBar;
	
	/**
	 * more_ids and heads are parallel arrays of eight entries indexed by mere_pointer, so valid
	 * pointers are 0 to 7; a larger one throws ArrayIndexOutOfBoundsException when the heading is
	 * set.
	 */
	String[] more_ids={"54ae8bbd3b3bfa882e3d2d93","54ae8bcf3b3bfa882e3d2d94","54ae8bdb3b3bfa882e3d2d95","54ae8cba3b3bfa882e3d2d96","54ae8cc33b3bfa882e3d2d97","54ae8ccb3b3bfa882e3d2d98","54ae8cd33b3bfa882e3d2d99","54ae8d533b3bfa882e3d2d9b"};
	String[] heads={"Rengøring af vej","Krav til ejer-fører","Klip i kørekotet","Hvor gælder loven","Frakendelse","Kørselskultur","Kontaktoplysninger","Om Markværk app"};
	
	tractorDatabaseHandler myDbHelper;
	syncMoreBlocks blocks_to_sync;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.singlepager, container, false);
		heading_top=(TextView)rootView.findViewById(R.id.heading_pager);
		loadweb=(WebView)rootView.findViewById(R.id.web_view_main);
		heading_top.setText(heads[tractorUtils.mere_pointer]);
		progressBar=(ProgressBar)rootView.findViewById(R.id.progressBarMore);
		progressBar.setVisibility(View.VISIBLE);
		if (tractorUtils.isNetworkAvailable(getActivity())) {
			blocks_to_sync = new syncMoreBlocks();
			blocks_to_sync.execute(tractorUtils.mere_pointer);
		}else{
		load();
		}
		return rootView;
	}
	
	private void load(){
		// offline path reaches here before any sync created the helper
		if (myDbHelper == null) {
			myDbHelper = new tractorDatabaseHandler(getActivity());
		}
		// Blocks are rendered in the order getMoreblocks returns them.
		ArrayList<block> blockdata = myDbHelper.getMoreblocks(more_ids[tractorUtils.mere_pointer]);
		
		// JavaScript must be enabled for the generated changeImage functions that play and pause
		// the audio.
		loadweb.getSettings().setJavaScriptEnabled(true);
		loadweb.getSettings().setDomStorageEnabled(true);
		String webview_data = "";
		 for (int i=0;i<blockdata.size();i++)
	     {
			 Log.i("tractor",blockdata.get(i).getBlock_id());
			 // A path of five characters or fewer, such as an empty string, counts as no audio,
			 // and offline no player is added at all.
			 if(blockdata.get(i).getMp3path().length() > 5 && tractorUtils.isNetworkAvailable(getActivity())){
			 // Every id and function name gets the block index as suffix, e.g. block 2 yields
			 // myImage2, 1st_sound2 and changeImage2(), so several players on one page do not
			 // collide. A click compares the image source with the second icon: on a match it
			 // swaps back and pauses, otherwise it swaps and plays.
			 String audio="<div style='position:relative;float:right'>"
						+"<audio id = '1st_sound"+i+"' src='"+blockdata.get(i).getMp3path()+"'  > "
						+ "  Your browser does not support the audio element."
						+"</audio>"
						+"<img id =  'myImage"+i+"' src='http://203.0.113.10:1337/uploads/image/files/bcb146fd-f1b9-4a7c-8154-1f6f4dad6796.png' width='50' onClick='changeImage"+i+"()' />"
						+"</div> "
						+"<script> "
						+ " function changeImage"+i+"() {"
						+ " var image"+i+" = document.getElementById('myImage"+i+"');"
						  + " if (image"+i+".src.match('http://203.0.113.10:1337/uploads/image/files/6e32fc6d-be56-4752-a1d0-6ee69dd4793a')) {"
						  + "  image"+i+".src = 'http://203.0.113.10:1337/uploads/image/files/bcb146fd-f1b9-4a7c-8154-1f6f4dad6796.png';"
						  + "    document.getElementById('1st_sound"+i+"').pause();"
						  + "   } else {"
						  +   "     image"+i+".src ='http://203.0.113.10:1337/uploads/image/files/6e32fc6d-be56-4752-a1d0-6ee69dd4793a.png';"
						  + "document.getElementById('1st_sound"+i+"').play();"
						  + "   } "
						+"}"
						+"</script>";
			 
					webview_data = webview_data +audio;
			 }
			 // Each block's own HTML follows its player, if any, so the final document keeps block
			 // order.
			 webview_data = webview_data +blockdata.get(i).getHtml();
	     }
	
	// A null base URL with UTF-8 data; the accumulated string is empty when there are no blocks,
	// giving a blank page.
	loadweb.loadDataWithBaseURL(null, webview_data, "text/html", "UTF-8", null);
	progressBar.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// a sync still running must not reach the fragment once it is gone
		if (blocks_to_sync != null) blocks_to_sync.cancel(false);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
  //CLASS TO SYNC
  private class syncMoreBlocks extends AsyncTask<Integer, Integer, String> {
			
			/**
			 * Captured in the background step so onPostExecute stamps the same page that was
			 * requested.
			 */
			String page_id;
			
			@Override
			protected String doInBackground(Integer... pointers) {
				
				myDbHelper = new tractorDatabaseHandler(getActivity());
				
				// Read from the global pointer at the moment the task runs in the background.
				page_id = more_ids[tractorUtils.mere_pointer];
				
					ServiceHandler sh = new ServiceHandler();
		
					List<NameValuePair> parameter = new ArrayList<NameValuePair>();
		
					parameter.add(new BasicNameValuePair("more_id", page_id));
				
					parameter.add(new BasicNameValuePair("updated_at",
							myDbHelper.getMoreDateModified(page_id)));
		
					String response = sh.makeServiceCall("http://203.0.113.10:1337/get_mere_changes",
							2, parameter);
					
					// String.valueOf makes a null reply log as the text "null" instead of
					// throwing.
					Log.i("response of more page no:"+page_id,String.valueOf(response));
		
				return response;

			}
		
			@Override
			protected void onProgressUpdate(Integer... progress) {
				
			}
		
			@Override
			protected void onPreExecute() {
		
			}
		
		@Override
		protected void onPostExecute(String result) {
			// no server answer: show the stored blocks
			if (result == null) { load(); return; }
			try {
		
				JSONObject response = new JSONObject(result);
	
				// 200 carries change lists plus a new date, and 300 only a new date; other codes
				// leave the database untouched before load() runs.
				int valid_response = response.getInt("response");
		
				if (valid_response == 200) {
					
					// All four fields are read before any write, so a missing one skips every
					// database change.
					JSONArray modifiedFields = response.getJSONArray("modified");
					
					JSONArray createdFields = response.getJSONArray("created");
					
					JSONArray deletedFields = response.getJSONArray("deleted");
		
					String modified_date = response.getString("modified_date");
		
					if (createdFields.length() > 0) {
		
						ArrayList<block> blocks = new ArrayList<block>();
		
						for (int i = 0; i < createdFields.length(); i++) {
		
							JSONObject object_to_create = createdFields.getJSONObject(i);
		
							block block_to_create = new block();
	
							block_to_create.setBlock_id(object_to_create.getString("id"));
							
							// Created blocks keep the server's own updatedAt, owner, audio path
							// and HTML.
							block_to_create.setUpdatedAt(object_to_create.getString("updatedAt"));
							
							block_to_create.setRank(object_to_create.getInt("rank"));
							
							block_to_create.setOwner(object_to_create.getString("block_owner"));
							
							block_to_create.setCreatedAt(object_to_create.getString("createdAt"));
							
							block_to_create.setMp3path(object_to_create.getString("mp3path"));
							
							block_to_create.setHtml(object_to_create.getString("html"));
							
							blocks.add(block_to_create);
						}
		
						myDbHelper = new tractorDatabaseHandler(getActivity());
		
						myDbHelper.insertMoreBlocks(blocks);
					}
	
					if (modifiedFields.length() > 0) {
		
						ArrayList<block> blocks = new ArrayList<block>();
		
						for (int i = 0; i < modifiedFields.length(); i++) {
		
							JSONObject object_to_update = modifiedFields.getJSONObject(i);
		
							// Modified blocks carry the same fields as created ones except the
							// owner.
							block block_to_update = new block();
	
							block_to_update.setBlock_id(object_to_update.getString("id"));
							
							block_to_update.setUpdatedAt(object_to_update.getString("updatedAt"));
							
							block_to_update.setRank(object_to_update.getInt("rank"));
	
							block_to_update.setCreatedAt(object_to_update.getString("createdAt"));
							
							block_to_update.setMp3path(object_to_update.getString("mp3path"));
							
							block_to_update.setHtml(object_to_update.getString("html"));
							
							blocks.add(block_to_update);
						}
		
						myDbHelper = new tractorDatabaseHandler(getActivity());
		
						myDbHelper.updateMoreBlocks(blocks);
					}
					
					if (deletedFields.length() > 0) {
		
						for (int i = 0; i < deletedFields.length(); i++) {
		
							JSONObject object_to_delete = deletedFields.getJSONObject(i);
		
							myDbHelper = new tractorDatabaseHandler(getActivity());
		
							myDbHelper.deleteMoreBlock(object_to_delete.getString("deleted_id"));
						}
					}
						
					// Written after all lists are applied, so an exception partway keeps the old
					// date.
					myDbHelper = new tractorDatabaseHandler(getActivity());
		
					myDbHelper.updateMore(page_id, modified_date);
		
				} else if (valid_response == 300) {
		
					String modified_date = response.getString("modified_date");
						
					myDbHelper = new tractorDatabaseHandler(getActivity());
		
					myDbHelper.updateMore(page_id, modified_date);
				}
		
			} catch (JSONException ex) {
		
				// The exception is swallowed, and load() below still renders the stored blocks.
				ex.getMessage();
			}
			
			// Reached for every non-null reply, whatever its code or parse outcome.
			load();
		
		}
		
    }
	
}
