/*
 * Listens on every enabled provider of the system LocationManager and copies each non-zero fix
 * into the shared Global.curLat and Global.curLng. enableMyLocation first seeds those globals with
 * the newest last-known fix, then registers for updates delivered on the main looper, and
 * disableMyLocation removes them all at once. Since each enable registers again, calls should come
 * in pairs.
 */
package com.pelrotix.apps.ui.listener;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.TimeUtil;

/**
 * 高德方式的定位监听:Google定位拿不到位置时由GoogleLocationLinstener改用它,地图页也用它取当前位置.
 * enableMyLocation先取各定位方式最近一次的已知位置,之后监听所有可用的定位方式,每次定位都写入
 * Global.curLat/curLng,直到disableMyLocation.
 */
public class GDLocationLinstener implements LocationListener {

	private static final int TEN_SECONDS = 10000;
	private static final int TEN_METERS = 10;

	private LocationManager mLocationManager;

	public GDLocationLinstener() {
		mLocationManager = (LocationManager) LvPhotoApplication.getAppContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void enableMyLocation() {
		if (mLocationManager == null) {
			return;
		}
		LogUtil.print("location", "高德 location 开始监听");
		Location best = null;
		// getProviders(true) lists enabled providers only; a provider that throws
		// SecurityException is skipped and the others still register.
		for (String provider : mLocationManager.getProviders(true)) {
			try {
				Location last = mLocationManager.getLastKnownLocation(provider);
				// The fix with the latest time wins, so a GPS fix at time 100 loses to a network
				// fix at time 120.
				if (last != null && (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
				// Asks for a minimum interval of 10 s and a minimum distance of 10 m, with
				// callbacks run on the main thread.
				mLocationManager.requestLocationUpdates(provider, TEN_SECONDS, TEN_METERS, this,
						Looper.getMainLooper());
			} catch (SecurityException e) {
				LogUtil.print("location", "没有定位权限:" + provider);
			}
		}
		if (best != null) {
			onLocationChanged(best);
		}
	}

	public void disableMyLocation() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// 经纬度都为0时算空
		if (location == null || (location.getLatitude() == 0 && location.getLongitude() == 0)) {
			return;
		}
		Global.curLat = location.getLatitude();
		Global.curLng = location.getLongitude();
		// getTime is in milliseconds and is divided by 1000 before being passed to
		// TimeUtil.getStandardTime.
		LogUtil.print("location", "更新 高德 location :(" + Global.curLng + "," + Global.curLat + ")"
				+ " time:" + TimeUtil.getStandardTime(location.getTime() / 1000) + "  类型:" + location.getProvider());
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
