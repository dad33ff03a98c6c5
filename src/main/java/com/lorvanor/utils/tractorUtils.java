package com.lorvanor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State shared between the screens: the chosen category, machine and "more" page, the news item
 * to show, and the flags the pager and the favourites page read.
 */
public class tractorUtils {
	/**
	 * Plain static fields, held only in memory. They are lost when the process ends and are not
	 * synchronized.
	 */
	public static int category_select, mere_pointer;
	public static String sub_category_select, news_heading, news_detail;
	public static boolean fav_page, flag_for_audio, btn_speaker, new_news;

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// False both when there is no active network and when it is not yet connected.
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
