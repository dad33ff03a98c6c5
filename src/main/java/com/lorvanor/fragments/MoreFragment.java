/*
 * Builds a menu screen from an expandable list with one group of five rule topics and a plain list
 * of four rows, each opening another fragment through the Dashboard. Child taps and the first
 * three rows all open a SinglePager and differ only in the index left in
 * tractorUtils.mere_pointer: children use 0 to 4 and the rows use 5, 6 and 7. The fourth row opens
 * a newsListFragment instead, and a set tractorUtils.new_news flag makes the view push a
 * newsDetailFragment at once.
 */
package com.lorvanor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.lorvanor.adapter.ExpandableListAdapter;
import com.lorvanor.utils.tractorUtils;
import com.tractorapp.tractor.Dashboard;
import com.tractorapp.tractor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoreFragment extends Fragment {
	View rootView;
	List<String> groupList;
	List<String> childList;
	ExpandableListView expListView;
	Map<String, List<String>> listCollection;
	private ArrayAdapter<String> listAdapter;
	private ListView mainListView ;
	private SinglePager fragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.more_frag, container, false);
		// The flag is cleared before the push, so the detail page opens once for each time the
		// flag is set; the lists below are built either way.
		if (tractorUtils.new_news) {
			Fragment fragment = new newsDetailFragment();
			tractorUtils.new_news=false;
			String backStateName = newsDetailFragment.class.getSimpleName();
			switchFragment(fragment, backStateName);
		}
		// Order matters: createCollection iterates groupList, and init hands both to the adapter.
		createGroupList();
		createCollection();
		init();
		return rootView;
	}
	   
	   public void init()
	   {
		   expListView = (ExpandableListView) rootView.findViewById(R.id.expandableView_list);
		   final ExpandableListAdapter expListAdapter = new ExpandableListAdapter(
		            getActivity(), groupList, listCollection);
		    expListView.setAdapter(expListAdapter);
		    
		    // Called after expListView is assigned and its adapter set, since it sets bounds on
		    // that view.
		    setGroupIndicatorToRight();
		            
		    expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
		            
		        @Override
		        public boolean onChildClick(ExpandableListView parent, View v,
		                int groupPosition, int childPosition, long id) {
		            // Child position 0 to 4 becomes the page index; groupPosition is ignored
		            // because the list has a single group.
		            tractorUtils.mere_pointer=childPosition;
		            startFragment();
		            return true;
		        }
		    });
		    
			mainListView = (ListView) rootView.findViewById( R.id.mainListView );
				
			String[] menuRows = new String[] { "Kørselskultur", "Kontaktoplysninger","Om DM&E app", "Nyheder"};
		    ArrayList<String> menuList = new ArrayList<String>();
		    menuList.addAll( Arrays.asList(menuRows) );
			listAdapter =new ArrayAdapter<String>(getActivity(),R.layout.simplerow, menuList);
			mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			    {
			       // Positions follow the order of the menuRows array; reordering it changes which
			       // page each row opens.
			       if (position==0) {
						tractorUtils.mere_pointer=5;
						startFragment();

			    }
			     else if (position==1) {
			    	 tractorUtils.mere_pointer=6;
					startFragment();

				}
			    else if (position==2) {
			    	 tractorUtils.mere_pointer=7;
					startFragment();

				}
			    else if (position==3) {
			    	startNewsFragment();
			       }
			       
			    }
			});
			
			mainListView.setAdapter( listAdapter );
	   }

	    @Override
	    public void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        
	    } 
	    private void createGroupList() {
	    	groupList = new ArrayList<String>();
	        groupList.add("Færdsel generelt");
	    }
	    
	    private void createCollection() {
	    	String[] ruleTopics = {"Rengøring af vej", "Krav til ejer-fører", "Klip i kørekotet", "Hvor gælder loven","Frakendelse"};
	        
	        listCollection = new LinkedHashMap<String, List<String>>();
	        
	        for (String group : groupList) {
	            // loadChild replaces childList, and that list object is stored as the group's
	            // children.
	            if (group.equals("Færdsel generelt")) {
	                loadChild(ruleTopics);
	            } 	           
	            listCollection.put(group, childList);
	        }
	    }
	    
	    private void loadChild(String[] topics) {
	        childList = new ArrayList<String>();
	        for (String topic : topics)
	            childList.add(topic);
	    }
	    
	    private void setGroupIndicatorToRight() {
	        /* Get the screen width */
	        DisplayMetrics dm = new DisplayMetrics();
	        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	        int width = dm.widthPixels;
	        
	        // The indicator sits between 35 dp and 5 dp from the right edge; at width 1080 and
	        // density 3 the bounds are 975 to 1065.
	        expListView.setIndicatorBounds(width - getPixelsFromDips(35), width
	                - getPixelsFromDips(5));
	    }
	    
	    /**
	     * Converts dp to pixels, rounding to the nearest pixel: 35 at density 1.5 gives 53.
	     */
	    public int getPixelsFromDips(float dips) {
	        // Get the screen's density scale
	        final float scale = getResources().getDisplayMetrics().density;
	        // Convert the dps to pixels, based on density scale
	        return (int) (dips * scale + 0.5f);
	    }
	    
	    /**
	     * A new SinglePager is created on each call; every caller sets mere_pointer just before.
	     */
	    private void startFragment() {
			fragment = new SinglePager();
			String backStateName = SinglePager.class.getSimpleName();
			switchFragment(fragment, backStateName);
		}
	    private void startNewsFragment() {
	    	newsListFragment news=new newsListFragment();
			String backStateName = newsListFragment.class.getSimpleName();
			switchFragment(news, backStateName);
		}


		private void switchFragment(Fragment fragment, String tag) {
			// Returns without doing anything if detached or hosted by an activity other than
			// Dashboard.
			if (getActivity() == null)
				return;

			if (getActivity() instanceof Dashboard) {
				Dashboard main = (Dashboard) getActivity();
				main.pushFragments(fragment, true, true, tag);
			}
		}
}
