// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: the request
// options. The stand-in reads the device's last known location, so mode and coordinate type
// change nothing; the scan span and the need for an address are kept.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Battery_Saving
	}

	int scanSpan = 0;
	boolean isNeedAddress = false;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	/** Milliseconds between requests; below 1000 the client asks once. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
