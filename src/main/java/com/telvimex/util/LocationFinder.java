package com.telvimex.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Requests one fix from the GPS and network providers. It delivers the first update, or after a
 * timeout the newest last-known fix.
 */
public class LocationFinder {

	private static final String TAG = LocationFinder.class.getSimpleName();

	public static abstract class LocationCallback {
		public abstract void onLocation(Location location);
	}
	
	LocationManager locationManager;
	boolean gpsEnabled = false;
	boolean networkEnabled = false;
	LocationCallback listener;
	Timer timer;
	// Set by the first of an update or the timeout to deliver; the other then delivers nothing.
	final AtomicBoolean delivered = new AtomicBoolean();

	LocationListener gpsListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		
		@Override
		public void onProviderEnabled(String provider) {}
		
		@Override
		public void onProviderDisabled(String provider) {}
		
		@Override
		public void onLocationChanged(Location location) {
			// The first fix from either provider wins: the timeout is cancelled, both listeners are
			// removed, and the flag stops a timeout that is already running, so no second callback
			// follows.
			timer.cancel();
			if (!delivered.compareAndSet(false, true)) return;
			
			listener.onLocation(location);
			if (this != null) {
				locationManager.removeUpdates(this);
			}
			
			if (this != networkListener) {
				locationManager.removeUpdates(networkListener);
			}
		}
	};

	LocationListener networkListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		
		@Override
		public void onProviderEnabled(String provider) {}
		
		@Override
		public void onProviderDisabled(String provider) {}
		
		@Override
		public void onLocationChanged(Location location) {
			timer.cancel();
			if (!delivered.compareAndSet(false, true)) return;
			
			listener.onLocation(location);
			if (this != null) {
				locationManager.removeUpdates(this);
			}
			
			if (gpsListener != null) {
				locationManager.removeUpdates(gpsListener);
			}
		}
	};

	public boolean requestLocation(Context context, LocationCallback listener) {
		this.listener = listener;
		// A timeout still pending from an earlier request is cancelled, so it cannot remove this
		// request's listeners.
		if (timer != null) timer.cancel();
		delivered.set(false);

		if (locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		try {
			// If the check throws, the flag keeps its previous value, which is false on a first
			// call.
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {}

		try {
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {}

		boolean requested = false;

		// With no provider enabled, nothing is requested and the callback never fires. The caller
		// only sees false.
		if (!gpsEnabled && !networkEnabled) {

		} else {
			requested = true;
			if (gpsEnabled) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
			}
			if (networkEnabled) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
			}

			// Falls back to the last known location if no update arrives in time
			timer = new Timer();
			// 10*1000 ms is 10 seconds. Timer runs the task on its own background thread, so a
			// timeout result does not arrive on the caller's thread.
			timer.schedule(new LocationTimeoutTask(), 10*1000);
		}

		return requested;
	}

	class LocationTimeoutTask extends TimerTask {
		@Override
		public void run() {
			// Ends the timer's thread once this task is done.
			timer.cancel();
			if (!delivered.compareAndSet(false, true)) return;
			if (gpsListener != null) {
				locationManager.removeUpdates(gpsListener);
			}
			if (networkListener != null) {
				locationManager.removeUpdates(networkListener);
			}
			
			Location gpsLocation = null;
			Location networkLocation = null;
			
			if (gpsEnabled) {
				gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			
			if (networkEnabled) {
				networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			
			
			if (gpsLocation != null && networkLocation != null) {
				// The fix with the later getTime wins, and a tie goes to the network fix. If
				// neither exists, onLocation receives null, so callbacks must handle that.
				if (gpsLocation.getTime() > networkLocation.getTime()) {
					listener.onLocation(gpsLocation);
				} else {
					listener.onLocation(networkLocation);
				}
			} else if (gpsLocation != null) {
				listener.onLocation(gpsLocation);
			} else if (networkLocation != null) {
				listener.onLocation(networkLocation);
			} else {
				listener.onLocation(null);
			}
		}
	};
}
