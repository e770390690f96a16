package com.pelrotix.apps.ui.listener;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.MapUtil;
import com.pelrotix.apps.utils.TimeUtil;

/**
 * Writes the first fresh fix into Global.curLat/curLng, looks up its address (Global.mapinfovo,
 * Global.curAddress) and then stops listening; falls back to GDLocationLinstener when no usable
 * fix exists.
 */
public class GoogleLocationLinstener implements LocationListener {

	private final static String TAG = "location";
	private LocationManager mLocationManager;
	private static final int UPDATE_ADDRESS = 1;
	private static final int UPDATE_LATLNG = 2;

	private static final int TEN_SECONDS = 10000;
	private static final int TEN_METERS = 10;
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private static final int THIRTY_SECONDS = 1000 * 30;

	private MapUtil maputil;
	
	

	GDLocationLinstener mGDLocation;
	@SuppressWarnings("static-access")
	public GoogleLocationLinstener() {
		mLocationManager = (LocationManager) LvPhotoApplication.getAppContext()
				.getSystemService(Context.LOCATION_SERVICE);
		maputil = new MapUtil(mLocationManager , LvPhotoApplication.getAppContext());
	}

	public void setup() {
		LogUtil.print("location","初始化经纬度 监听");
		Location gpsLocation = requestUpdatesFromProvider(LocationManager.GPS_PROVIDER);
		Location networkLocation = requestUpdatesFromProvider(LocationManager.NETWORK_PROVIDER);
		
		// GPS takes priority over network; only fixes younger than TWO_MINUTES count, so a GPS fix
		// from three minutes ago is skipped.
		if(gpsLocation != null && (System.currentTimeMillis() - gpsLocation.getTime()) < TWO_MINUTES){
			updateUILocation(gpsLocation);
		}else if(networkLocation != null && (System.currentTimeMillis() - networkLocation.getTime())<TWO_MINUTES){
			updateUILocation(networkLocation);
		}else if((gpsLocation == null && networkLocation == null) || (Global.curLat == 0 && Global.curLng == 0)){
			LogUtil.print("location","无法通过google api任何方式  获取经纬度  改用高德API. google api暂停监听");
			// Google updates are removed first, so only the fallback keeps listening.
			removeUpdates();
			mGDLocation = new GDLocationLinstener();
			mGDLocation.enableMyLocation();
		}
	}

	private Location requestUpdatesFromProvider(final String provider) {
		Location location = null;
		if (mLocationManager.isProviderEnabled(provider)) {
			// Asks for updates at most every two minutes or ten meters; a disabled provider is
			// neither registered nor read, and yields null.
			mLocationManager
					.requestLocationUpdates(provider, TWO_MINUTES, TEN_METERS,
							this);
			
			location = mLocationManager.getLastKnownLocation(provider);
		}
		return location;
	}

	private void updateUILocation(Location location) {

		// A fix at exactly 0,0 leaves Global unchanged and keeps the updates registered.
		if (location.getLatitude() != 0 || location.getLongitude() != 0) {//经纬度都为0时算空

			Global.curLat = location.getLatitude();
			Global.curLng = location.getLongitude();
			LogUtil.print(
					"location",
					"谷歌获取经纬度:" + Global.curLat + "---" + Global.curLng + "   时间:" //获取的经纬度信息为该时间
							+ TimeUtil.getStandardTime(location.getTime() / 1000)+"  类型:"+location.getProvider());
			doReverseGeocoding(location);
			// One accepted fix ends all Google updates.
			removeUpdates();
		}
	}

	/** This class gets the address for the current Location */
	private class ReverseGeocodingTask extends AsyncTask<Location, Void, Void> {
		Context mContext;

		public ReverseGeocodingTask(Context context) {
			super();

			mContext = context;
		}

		@Override
		protected Void doInBackground(Location... params) {
			maputil.getMapInfo();
			return null;
		}
	}

	private void doReverseGeocoding(Location location) {
		// Reverse geocoding may take a while, so it runs in an AsyncTask
		// instead of on the UI thread.
		new ReverseGeocodingTask(LvPhotoApplication.getAppContext())
				.execute(new Location[] { location });

	}

	/** Determines whether one Location reading is better than the current Location fix */
	protected Location getBetterLocation(Location newLocation,
			Location currentBestLocation) {
		if (currentBestLocation != null) {
			// Check whether the new location fix is newer or older
			long timeDelta = newLocation.getTime()
					- currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location,
			// use the new location
			if (isSignificantlyNewer) {
				return newLocation;
				// If the new location is more than two minutes older, it must
				// be worse
			} else if (isSignificantlyOlder) {
				return currentBestLocation;
			}

			// Check whether the new location fix is more or less accurate
			int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation
					.getAccuracy());
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			// The accuracy difference is truncated to whole meters. A new accuracy of 250 m
			// against a current 30 m gives 220, which counts as significantly less accurate.
			boolean isSignificantlyLessAccurate = accuracyDelta > 200;

			// Check if the old and new location are from the same provider
			boolean isFromSameProvider = isSameProvider(
					newLocation.getProvider(), currentBestLocation.getProvider());

			// Determine location quality using a combination of timeliness and
			// accuracy
			if (isMoreAccurate) {
				return newLocation;
			} else if (isNewer && !isLessAccurate) {
				return newLocation;
			} else if (isNewer && !isSignificantlyLessAccurate
					&& isFromSameProvider) {
				return newLocation;
			}
			return currentBestLocation;
		}
		// A new location is always better than no location
		return newLocation;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same; a null never equals a non-null provider.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
	
	public void removeUpdates(){
		LogUtil.print("location","google location 移除监听");
		if(mLocationManager != null){
			mLocationManager.removeUpdates(this);
		}
	}
	
	/**
	 * Does nothing unless setup started the fallback.
	 */
	public void removeGDUpdates(){
		LogUtil.print("location","高德 location 移除监听");
		if(mGDLocation != null){
			mGDLocation.disableMyLocation();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location == null){
			return;		
		}
		
		Double geoLat = location.getLatitude();
		Double geoLng = location.getLongitude();
		
		// Fixes older than two minutes are ignored and updates stay registered; a fresh fix is
		// stored and ends listening.
		if ((System.currentTimeMillis() - location.getTime()) < TWO_MINUTES) {
			Global.curLat = geoLat;
			Global.curLng = geoLng;
			LogUtil.print(
					"location",
					"更新 谷歌 location :(" + geoLng + "," + geoLat + ")" 
							+" time:" + TimeUtil.getStandardTime(location.getTime() / 1000)+"  类型:"+location.getProvider());
			doReverseGeocoding(location);
			removeUpdates();
		}
		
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
