// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: the
// listener that LocationClient calls with each location found.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
