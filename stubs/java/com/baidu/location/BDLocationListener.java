/*
 * Stand-in for the location SDK's result listener (not served by any registry).
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
