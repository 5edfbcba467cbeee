// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves. It answers
// with the city (locality) of the device's own most recent last known location, through Android's
// LocationManager and Geocoder, and with nothing when there is no location or no city. Requests
// run on a worker thread, every scan span while started; answers reach the listeners on the main
// thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private HandlerThread mThread;
	private Handler mWorker;

	private final Runnable mRequest = new Runnable() {
		@Override
		public void run() {
			final String city = mOption.isNeedAddress ? lastKnownCity() : null;
			if (!TextUtils.isEmpty(city)) {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (isStarted()) {
							BDLocation location = new BDLocation(city);
							for (BDLocationListener listener : mListeners) {
								listener.onReceiveLocation(location);
							}
						}
					}
				});
			}
			Handler worker = mWorker;
			if (worker != null && mOption.scanSpan >= 1000) {
				worker.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public synchronized void start() {
		if (mThread == null) {
			mThread = new HandlerThread("LocationClient");
			mThread.start();
			mWorker = new Handler(mThread.getLooper());
			mWorker.post(mRequest);
		}
	}

	public synchronized void stop() {
		if (mThread != null) {
			mWorker.removeCallbacks(mRequest);
			mWorker = null;
			mThread.quit();
			mThread = null;
		}
	}

	public synchronized boolean isStarted() {
		return mThread != null;
	}

	private String lastKnownCity() {
		try {
			LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
			if (best == null || !Geocoder.isPresent()) {
				return null;
			}
			List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
					.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
			return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getLocality();
		} catch (Exception e) {
			// no permission or no geocoder service: no answer
			return null;
		}
	}
}
