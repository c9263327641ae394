// Stand-in for the Baidu location SDK: receives the reported place.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
