/*
 * Shows a grid of equipment images, either for one category or for the user's saved favourites,
 * and opens a Pagerfragment for the tapped item. onCreate fills six ordered maps from item key to
 * drawable, one per category 1 to 6. onCreateView reads tractorUtils.fav_page and category_select
 * to point mThumbIds at one of those maps or to build it from the database, and the adapter draws
 * mThumbIds in insertion order. A tap writes the item's category and key back into tractorUtils
 * before the next fragment is pushed, which is how the selection is passed on.
 */
package com.lorvanor.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvanor.db.Dbhandler;
import com.lorvanor.utils.tractorUtils;
import com.tractorapp.tractor.Dashboard;
import com.tractorapp.tractor.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ListingFragment extends Fragment{
	View rootView;
	GridView gridView;
	/**
	 * The map the grid displays; its iteration order is the grid order, and a grid position
	 * indexes both its values and its keys.
	 */
	LinkedHashMap<String,Integer> mThumbIds=new LinkedHashMap<String,Integer>();
	LinkedHashMap<String,Integer> hashMap1=new LinkedHashMap<String,Integer>();
	LinkedHashMap<String,Integer> hashMap2=new LinkedHashMap<String,Integer>();
	LinkedHashMap<String,Integer> hashMap3=new LinkedHashMap<String,Integer>();
	LinkedHashMap<String,Integer> hashMap4=new LinkedHashMap<String,Integer>();
	LinkedHashMap<String,Integer> hashMap5=new LinkedHashMap<String,Integer>();
	LinkedHashMap<String,Integer> hashMap6=new LinkedHashMap<String,Integer>();
	TextView heading;
	/**
	 * Only filled on the favourites page; the click handler reads it by grid position.
	 */
	ArrayList<String> favourites;
	String head="";
	private Fragment fragment;
	Resources res;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res=getActivity().getResources();
		// Keys are item identifiers later passed on as sub_category_select, and values are the
		// drawables shown in the grid; insertion order here fixes each category's grid order.
		hashMap1.put("549126c70cf0c6e30599ebaa",R.drawable.alm_tractor);
		hashMap1.put("5491291161a0b74606574eb0",R.drawable.baltetraktor);		
		
		hashMap2.put("54912bf9f639e47b06b7b5f8",R.drawable.plov);
		hashMap2.put("54912c12f639e47b06b7b5f9", R.drawable.fronttank);
		hashMap2.put("54912c34f639e47b06b7b5fa", R.drawable.godningsspreder);
		hashMap2.put("54912c64f639e47b06b7b5fb", R.drawable.halmspyd);
		hashMap2.put("54912d28f639e47b06b7b5fc", R.drawable.samaskine);
		hashMap2.put("54912e2df639e47b06b7b5fd", R.drawable.skarlaegger_1);
		hashMap2.put("54912ec2f639e47b06b7b5fe", R.drawable.sprojte_2);
		hashMap2.put("54912edbf639e47b06b7b5ff", R.drawable.sneplov);
		hashMap2.put("54912eeef639e47b06b7b600", R.drawable.saltspreder);
		
		hashMap3.put("549136caf65988390773628d", R.drawable.entreprenorvogn);
		hashMap3.put("549136eef65988390773628e", R.drawable.graesvogn);
		hashMap3.put("5491370cf65988390773628f", R.drawable.halmvogn);
		hashMap3.put("54913729f659883907736290", R.drawable.kornvogn);
		
		hashMap4.put("54913769f659883907736291", R.drawable.mejetaersker);
		hashMap4.put("54913780f659883907736292", R.drawable.rendegraver);
		hashMap4.put("5491379cf659883907736293", R.drawable.finsnitter);
		hashMap4.put("549137b2f659883907736294", R.drawable.gummiged);
		hashMap4.put("549137e9f659883907736295", R.drawable.gyllenedfaelder);
		hashMap4.put("54913805f659883907736296", R.drawable.teleskoplaesser);
		hashMap4.put("54913829f659883907736297", R.drawable.skarlaegger);
		hashMap4.put("5491383df659883907736298", R.drawable.sprojte);
		hashMap4.put("54913854f659883907736299", R.drawable.roer_kartofler);
		hashMap4.put("5491386bf65988390773629a", R.drawable.dumper);
		
		hashMap5.put("549138aaf65988390773629b",R.drawable.gyllevogn);
		hashMap5.put("549138c0f65988390773629c",R.drawable.kalk_godning);
		hashMap5.put("549138d6f65988390773629d",R.drawable.mogspreder);
		hashMap5.put("549138e8f65988390773629e",R.drawable.presser);
		hashMap5.put("54913909f65988390773629f",R.drawable.snittevogn);
		hashMap5.put("5491391df6598839077362a0",R.drawable.storrive);
		hashMap5.put("54913939f6598839077362a1",R.drawable.sasaet);
		
		hashMap6.put("54ace8161e52aa0200c0f16f", R.drawable.bilmedtrailer);
		hashMap6.put("54ace8301e52aa0200c0f170", R.drawable.lastbil);
		
	

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		// Relies on the maps filled in onCreate, which runs before this method.
		if (!tractorUtils.fav_page) {
			loadArray();
		} else {

		loadFav();}

		rootView = inflater.inflate(R.layout.tractor_frag, container, false);
		heading = (TextView) rootView.findViewById(R.id.tv_heading);
		// head is set by loadArray or loadFav above, so those calls must come first.
		heading.setText(head);
		gridView = (GridView) rootView.findViewById(R.id.gridview);
		gridView.setAdapter(new ImageAdapter(getActivity()));

		return rootView;
	}
	
	private void loadFav() {
		Dbhandler db=new Dbhandler(getActivity());
		// Each stored entry is a category number and an item key joined by "and"; an entry whose
		// first part is "2", for example, looks its key up in hashMap2.
		favourites=db.getcats();
		db.close();
		head="Favorit";
		// On an empty list mThumbIds is left untouched and a toast is shown, so the grid displays
		// whatever mThumbIds already held, at first an empty map.
		if(favourites.size()>0){
			mThumbIds=new LinkedHashMap<String,Integer>(favourites.size());
			for(int i=0;i<favourites.size();i++){
					// Splitting on "and" gives the category number at index 0 and the item key at
					// index 1.
					String item[]=favourites.get(i).split("and");
					Log.i("item", item.toString());
					// A category other than 1 to 6 skips the entry, so mThumbIds can be shorter
					// than favourites; a key already present is overwritten in its existing slot.
					if(item[0].equals("1"))
					{
						String sub=item[1];
						mThumbIds.put(sub, hashMap1.get(sub));
						
					}
					else if(item[0].equals("2"))
					{
						String sub=item[1];
						mThumbIds.put(sub, hashMap2.get(sub));
						
					}
					else if(item[0].equals("3"))
					{
						String sub=item[1];
						mThumbIds.put(sub, hashMap3.get(sub));
						
					}
					else if(item[0].equals("4"))
					{
						String sub=item[1];
						mThumbIds.put(sub, hashMap4.get(sub));	
						
					}
					else if(item[0].equals("5"))
					{
						String sub=item[1];
						mThumbIds.put(sub, hashMap5.get(sub));
						
					}
					else if(item[0].equals("6"))
					{
						String sub=item[1];
						mThumbIds.put(sub, hashMap6.get(sub));
					}
					
			}
		}
		else
		{
			Toast.makeText(getActivity(), "Ingen favoritter fundet.", Toast.LENGTH_LONG).show();
		}
		

	}

	private void loadArray() {
		// A value outside 1 to 6 matches no case and leaves mThumbIds and head unchanged.
		switch (tractorUtils.category_select) {
		case 1:
			// Assigns the category map itself, not a copy, so mThumbIds and hashMap1 refer to the
			// same object.
			mThumbIds=hashMap1;
			head=res.getString(R.string.string_tractors);
			break;
		case 2:
			mThumbIds=hashMap2;
			head=res.getString(R.string.string_heading5);
			break;
		case 3:
			mThumbIds=hashMap3;
			head=res.getString(R.string.string_heading3);
			break;
		case 4:
			mThumbIds=hashMap4;
			head=res.getString(R.string.string_heading4);
			break;
		case 5:
			mThumbIds=hashMap5;
			head=res.getString(R.string.string_heading2);
			break;
		case 6:
			mThumbIds=hashMap6;
			head=res.getString(R.string.string_heading6);
			break;
		}

	}

	/**
	 * Adapter over the enclosing fragment's mThumbIds; it reads the field on every call, so it
	 * shows whichever map is assigned when the grid draws.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return mThumbIds.size();
		}

		@Override
		public Object getItem(int position) {
			// Item lookup is not used for clicks; each cell gets its own listener in getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
				imageView.setPadding(8, 8, 8, 8);
			} else {
				imageView = (ImageView) convertView;
			}

			// values() is turned into an array for each cell; position 0 is the first inserted
			// entry.
			imageView.setImageResource((Integer) mThumbIds.values().toArray()[position]);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (tractorUtils.fav_page) 
						{
							// On the favourites page the category and the item id are both taken
							// from the stored string; the favourites' order must match mThumbIds, which holds
							// unless two favourites share an id.
							tractorUtils.category_select=Integer.parseInt(favourites.get(position).split("and")[0]);
							tractorUtils.sub_category_select=favourites.get(position).split("and")[1];
							
						}else 
						{
						// Only the key is set here; category_select keeps the value HomeFragment
						// stored, which is the category whose map is shown.
						tractorUtils.sub_category_select = mThumbIds.keySet().toArray()[position].toString();
						}
					// The selection fields are written before the Pagerfragment is pushed.
					startFragment();
				}
			});
			return imageView;
		}

		
	}
	private void startFragment() {
		fragment = new Pagerfragment();
		String backStateName = Pagerfragment.class.getSimpleName();
		switchFragment(fragment, backStateName);
	}

	private void switchFragment(Fragment fragment, String tag) {
		// Returns without doing anything if detached or not hosted by Dashboard.
		if (getActivity() == null)
			return;

		if (getActivity() instanceof Dashboard) {
			Dashboard main = (Dashboard) getActivity();
			main.pushFragments(fragment, true, true, tag);
		}
	}

}
