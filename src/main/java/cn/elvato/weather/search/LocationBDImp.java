/*
 * Adapts the location SDK's client to a single callback for the city search. The caller registers
 * the listener and starts the client before asking for an online or offline fix. Each fix the SDK
 * delivers reaches the listener, which forwards its type and place names to the callback; stopSdk
 * and unRegisterLocListener end that delivery.
 */
package cn.elvato.weather.search;

import android.content.Context;

import cn.elvato.weather.utils.OnsiteLog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Wraps the location SDK for the city search screen. Each result is handed to the callback with
 * its result type and the names of the place found.
 */
public class LocationBDImp {
	private static final String TAG = LocationBDImp.class.getSimpleName();

	private LocationClient mLocationClient;
	private LocResultCallback mLocResultCallback;

	private BDLocationListener mLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Logging comes before the null check, so a fix is recorded even when no callback was
			// given.
			OnsiteLog.d(TAG, "onReceiveLocation locType = " + location.getLocType());
			if (mLocResultCallback != null) {
				mLocResultCallback.setLocCity(location.getLocType(), location.getProvince(), location.getCity(),
						location.getCityCode(), location.getDistrict());
			}
		}
	};

	public LocationBDImp(Context context, LocResultCallback locResultCallback) {
		// Using the application context keeps the client from holding on to the screen that
		// created it.
		mLocationClient = new LocationClient(context.getApplicationContext());
		mLocResultCallback = locResultCallback;
	}

	public void registerLocListener() {
		mLocationClient.registerLocationListener(mLocationListener);
	}

	public void unRegisterLocListener() {
		mLocationClient.unRegisterLocationListener(mLocationListener);
	}

	public void startSdk() {
		// Calling startSdk on a client that is already running does nothing, so a second call
		// starts nothing new.
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	public void stopSdk() {
		mLocationClient.stop();
	}

	public void requestionLocOnline() {
		mLocationClient.requestLocation();
	}

	public void requestionLocOffline() {
		mLocationClient.requestOfflineLocation();
	}

	/**
	 * Receives the result type (61 GPS, 161 network, 66 offline, others failed) and the place.
	 */
	public interface LocResultCallback {
		void setLocCity(int locationType, String locProvincen, String locCity, String cityCode, String locdistrict);
	}
}
