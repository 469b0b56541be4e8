/* Stand-in for the Baidu location SDK (a device SDK that no Maven registry serves): hands on the fixes of Android's LocationManager to the registered listeners, with the address from Geocoder when asked. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private LocationManager manager;

	private final LocationListener androidListener = new LocationListener() {
		public void onLocationChanged(Location l) {
			deliver(l);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener l) {
		listeners.add(l);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Delivers the last known fix at once, then updates every scan span while started. */
	public void start() {
		try {
			manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Criteria c = new Criteria();
			c.setAccuracy(option.mode == LocationClientOption.LocationMode.Battery_Saving ? Criteria.ACCURACY_COARSE : Criteria.ACCURACY_FINE);
			String provider = manager.getBestProvider(c, true);
			if (provider == null)
				return;
			Location last = manager.getLastKnownLocation(provider);
			if (last != null)
				deliver(last);
			if (manager != null) // a listener may have stopped the client
				manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0, androidListener, Looper.getMainLooper());
		} catch (Exception e) {
			// no location permission or service: no fix is reported
		}
	}

	public void stop() {
		if (manager != null)
			manager.removeUpdates(androidListener);
		manager = null;
	}

	private void deliver(Location l) {
		BDLocation bd = new BDLocation();
		bd.latitude = l.getLatitude();
		bd.longitude = l.getLongitude();
		if (option.needAddress) {
			try {
				List<Address> list = new Geocoder(context).getFromLocation(bd.latitude, bd.longitude, 1);
				if (list != null && list.size() > 0) {
					Address a = list.get(0);
					bd.city = a.getLocality();
					bd.addrStr = a.getAddressLine(0);
				}
			} catch (Exception e) {
				// no geocoder: the fix goes out without an address
			}
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
			listener.onReceiveLocation(bd);
	}
}
