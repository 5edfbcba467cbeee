// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: a location
// result, of which the app reads only the city.
package com.baidu.location;

public class BDLocation {
	private final String mCity;

	BDLocation(String city) {
		mCity = city;
	}

	public String getCity() {
		return mCity;
	}
}
