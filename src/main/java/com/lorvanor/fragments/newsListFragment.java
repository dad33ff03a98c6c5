/*
 * Lists news headings and opens the detail screen for a clicked row. When the network is up a
 * background task fetches the news, fills the two parallel lists on the main thread and then sets
 * the adapter; offline, the adapter is set at once over the lists as they are, which are empty for
 * a new fragment. A click hands the chosen item on through tractorUtils statics.
 */
package com.lorvanor.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorvanor.ServiceHandler.ServiceHandler;
import com.lorvanor.utils.tractorUtils;
import com.tractorapp.tractor.Dashboard;
import com.tractorapp.tractor.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news headings from the content server; a click opens the news item in newsDetailFragment.
 */
public class newsListFragment extends ListFragment {
	ArrayList<String> headings = new ArrayList<String>();
	/**
	 * Kept in step with headings: entry i of both comes from news item i, which onListItemClick
	 * relies on.
	 */
	ArrayList<String> details = new ArrayList<String>();
	syncNews news_to_sync;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (tractorUtils.isNetworkAvailable(getActivity())) {
			news_to_sync = new syncNews();
			news_to_sync.execute();
		} else {
			showNews();
		}
	}

	private void showNews() {
		setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simplerow, headings));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// a sync still running must not reach the fragment once it is gone
		if (news_to_sync != null) news_to_sync.cancel(false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		tractorUtils.news_heading = headings.get(position);
		tractorUtils.news_detail = details.get(position);
		if (getActivity() instanceof Dashboard) {
			((Dashboard) getActivity()).pushFragments(new newsDetailFragment(), true, true,
					newsDetailFragment.class.getSimpleName());
		}
	}

	//CLASS TO SYNC
	private class syncNews extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... params) {
			ServiceHandler sh = new ServiceHandler();
			return sh.makeServiceCall("http://203.0.113.10:1337/news", 1, null);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result means the server couldn't be reached; the lists keep their entries and
			// the adapter is still set.
			if (result != null) {
				headings.clear();
				details.clear();
				try {
					JSONObject response = new JSONObject(result);
					// Expected body: an object with response 200 and a news array of objects with
					// heading and detail; any other code leaves both lists empty.
					if (response.getInt("response") == 200) {
						JSONArray news = response.getJSONArray("news");
						for (int i = 0; i < news.length(); i++) {
							headings.add(news.getJSONObject(i).getString("heading"));
							details.add(news.getJSONObject(i).getString("detail"));
						}
					}
				} catch (JSONException ex) {
					ex.getMessage();
				}
			}
			showNews();
		}
	}
}
