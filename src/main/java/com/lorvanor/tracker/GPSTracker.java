/*
 * Reads a last known fix once, in the constructor, trying GPS first and the network provider only
 * when GPS has none; later calls read that stored Location and never refresh it.
 */
package com.lorvanor.tracker;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, from GPS or else from the network.
 */
public class GPSTracker {
	private Location location;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	/**
	 * Call only after canGetLocation returns true; with no fix this throws.
	 */
	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}
}
