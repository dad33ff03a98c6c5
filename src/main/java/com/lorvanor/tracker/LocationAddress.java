package com.lorvanor.tracker;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the street address of a location on a background thread and hands it to the handler
 * as message 1, with the address lines joined by newlines under "address" (null when none).
 */
public class LocationAddress {

	public void getAddressFromLocation(final double latitude, final double longitude, final Context context,
			final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				String result = null;
				try {
					// The Geocoder call blocks, hence this thread. It asks for one address at
					// most.
					List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
					if (addresses != null && addresses.size() > 0) {
						Address address = addresses.get(0);
						StringBuilder lines = new StringBuilder();
						// getMaxAddressLineIndex is inclusive, so the loop runs up to it. Two
						// lines give "line0\nline1".
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							if (i > 0)
								lines.append("\n");
							lines.append(address.getAddressLine(i));
						}
						result = lines.toString();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Sent after a failure or an empty result too, so the handler always hears back,
				// then with a null address.
				Message message = Message.obtain(handler, 1);
				Bundle bundle = new Bundle();
				bundle.putString("address", result);
				message.setData(bundle);
				message.sendToTarget();
			}
		}.start();
	}
}
