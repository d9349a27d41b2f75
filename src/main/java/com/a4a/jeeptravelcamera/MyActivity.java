/*
 * Serves as a base page that can track location from the GPS and network providers and acts as a
 * no-op click listener that subclasses override. Tracking starts only when a subclass calls
 * initMyLocationManager and stops in onDestroy. Each fix becomes a new MapPoint in mapPoint, is
 * wrapped in an Address given to app.setPhotoAddress, and then triggers showLocation for the
 * subclass.
 */
package com.a4a.jeeptravelcamera;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.a4a.jeeptravelcamera.dao.Address;
import com.a4a.jeeptravelcamera.dao.MapPoint;

/**
 * 各页面的基类,提供定位
 */
public class MyActivity extends MyFragmentActivity implements View.OnClickListener {
	protected MapPoint mapPoint;
	private LocationManager locationManager;

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// A new MapPoint is built for each fix, so an Address handed out earlier keeps its own
			// point.
			mapPoint = new MapPoint();
			mapPoint.setLatitude(location.getLatitude());
			mapPoint.setLongitude(location.getLongitude());
			Address address = new Address();
			address.setMapPoint(mapPoint);
			app.setPhotoAddress(address);
			showLocation();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * 监听GPS与网络定位
	 */
	protected void initMyLocationManager() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			try {
				// Updates come at most every 1000 ms with no distance threshold; each provider is
				// registered separately, so a failure with one is logged and the other still
				// registers.
				locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);
			} catch (Exception e) {
				log.e(provider + " " + e.getMessage());
			}
		}
	}

	/**
	 * 定位后调用,子类显示位置
	 */
	protected void showLocation() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onDestroy() {
		// locationManager is null when initMyLocationManager was never called.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		super.onDestroy();
	}
}
