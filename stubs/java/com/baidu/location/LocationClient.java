/*
 * Stand-in for the location SDK's client (not served by any registry; the SDK is a device
 * service besides): only the members that LocationBDImp calls. A request takes the last known
 * fix from Android's LocationManager and names its place with Android's Geocoder, off the main
 * thread, then hands the result to the registered listeners on the main thread while the client
 * is started.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private final Context mContext;
	private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public boolean isStarted() {
		return mStarted;
	}

	/**
	 * This only sets a flag, whereas the real client also starts its location service here.
	 */
	public void start() {
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
	}

	public int requestLocation() {
		return request(false);
	}

	public int requestOfflineLocation() {
		return request(true);
	}

	/** Returns 0 when the request was taken, 1 when the client is not started. */
	private int request(final boolean offline) {
		if (!mStarted) {
			return 1;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BDLocation location = locate(offline);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mStarted) {
							for (BDLocationListener listener : mListeners) {
								listener.onReceiveLocation(location);
							}
						}
					}
				});
			}
		}).start();
		return 0;
	}

	private BDLocation locate(boolean offline) {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		int type = offline ? BDLocation.TypeOffLineLocation : BDLocation.TypeGpsLocation;
		Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (fix == null) {
			type = offline ? BDLocation.TypeOffLineLocation : BDLocation.TypeNetWorkLocation;
			fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (fix != null) {
			try {
				List<Address> addresses = new Geocoder(mContext, Locale.CHINA)
						.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					// The city code slot gets the postal code, not the SDK's own city code that
					// the real client reports.
					return new BDLocation(type, address.getAdminArea(), address.getLocality(),
							address.getPostalCode(), address.getSubLocality());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new BDLocation(BDLocation.TypeCriteriaException, null, null, null, null);
	}
}
