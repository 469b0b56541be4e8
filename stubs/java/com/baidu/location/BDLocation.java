/* Stand-in for the Baidu location SDK (a device SDK that no Maven registry serves): one fix, taken from Android's LocationManager; city and address are null unless the Geocoder found them. */
package com.baidu.location;

public class BDLocation {
	double latitude;
	double longitude;
	String addrStr;
	String city;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}
}
