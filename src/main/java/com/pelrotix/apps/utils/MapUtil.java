/*
 * Answers location questions for the app. Device fixes come from LocationManager, network provider
 * first, then GPS. getMapInfo combines them with the app-wide Global position, fills in the
 * address by reverse geocoding, and writes the result back to Global. The static helpers work on
 * coordinates alone: great-circle distance, and the centre of a box in microdegrees.
 */
package com.pelrotix.apps.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.MapInfoVO;

import java.util.List;
import java.util.Locale;

/**
 * 地图工具: distance between two points, centre of a set of points, this device's position and
 * the address there.
 */
public class MapUtil {

	/** 地球平均半径, km. */
	private static final double EARTH_RADIUS = 6371.0;

	private final LocationManager locationManager;
	private final Context context;

	public MapUtil(LocationManager locationManager, Context context) {
		this.locationManager = locationManager;
		this.context = context;
	}

	/** The last fix of the network provider, else of GPS, or null. */
	private Location lastKnownLocation() {
		if (locationManager == null) {
			return null;
		}
		try {
			// A missing provider or a missing location permission throws here, and is caught
			// below.
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			return location;
		} catch (Exception e) {
			// A provider that is missing or not permitted gives no fix.
			return null;
		}
	}

	/**
	 * 我的位置: the last fix of the network provider, else of GPS, else the app's current position
	 * (Global.curLat/curLng). Lat and lng stay 0 when none is known.
	 */
	public MapInfoVO NetworkGet(Context context) {
		MapInfoVO vo = new MapInfoVO();
		Location location = lastKnownLocation();
		if (location != null) {
			vo.lat = location.getLatitude();
			vo.lng = location.getLongitude();
			// Elevation is filled only from a fix; the Global fallback carries no altitude.
			vo.elevation = location.getAltitude();
		} else {
			vo.lat = Global.curLat;
			vo.lng = Global.curLng;
		}
		return vo;
	}

	/**
	 * 当前位置信息: the app's current position (Global.curLat/curLng, else the last known fix),
	 * with the address, country, province, city and county found by reverse geocoding; isForeign
	 * is 0 in China and 1 elsewhere. The result also becomes Global.mapinfovo, and its address
	 * Global.curAddress, which uploads read.
	 * Slow (network), so callers run it off the main thread. Returns null when no position is known.
	 */
	public MapInfoVO getMapInfo() {
		MapInfoVO vo;
		// A position of exactly (0, 0) is treated as unknown, so the device's own fix is tried
		// next.
		if (Global.curLat != 0 || Global.curLng != 0) {
			vo = new MapInfoVO();
			vo.lat = Global.curLat;
			vo.lng = Global.curLng;
			Location location = lastKnownLocation();
			if (location != null && location.hasAltitude()) {
				vo.elevation = location.getAltitude();
			}
		} else {
			vo = NetworkGet(context);
			if (vo.lat == 0 && vo.lng == 0) {
				return null;
			}
		}
		try {
			// Locale.CHINA asks the geocoder for names in that locale where it can give them; only
			// the first match is used.
			List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(vo.lat, vo.lng, 1);
			if (list != null && list.size() > 0) {
				Address address = list.get(0);
				vo.countryname = address.getCountryName();
				vo.proname = address.getAdminArea();
				vo.cityname = address.getLocality();
				vo.countyname = address.getSubLocality();
				StringBuilder sb = new StringBuilder();
				// Address lines are joined with no separator between them.
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					sb.append(address.getAddressLine(i));
				}
				vo.address = sb.toString();
				// isForeign is set only when geocoding found an address; otherwise it keeps
				// whatever MapInfoVO starts with.
				vo.isForeign = "CN".equalsIgnoreCase(address.getCountryCode()) ? 0 : 1;
			}
		} catch (Exception e) {
			// No geocoder or no network: the position is kept without an address.
			e.printStackTrace();
		}
		// The Globals are written even when geocoding failed, so curAddress then takes whatever
		// address the vo holds.
		Global.mapinfovo = vo;
		Global.curAddress = vo.address;
		return vo;
	}

	/** 两点间距离 in km (great-circle), from latitudes and longitudes in degrees. */
	public static double D_jw(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat1 - radLat2) / 2);
		double b = Math.sin(Math.toRadians(lng1 - lng2) / 2);
		double h = a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b;
		// This is the haversine formula. One degree of latitude along a meridian gives a =
		// sin(0.008727) ≈ 0.008727, and 2 × 6371 × 0.008727 ≈ 111.2 km. The min(1, ...) keeps
		// rounding for near-antipodal points from pushing asin past 1, which would give NaN.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** 中心点 of the box given in microdegrees (E6), longitude before latitude, max before min. */
	public static GeoPoint countCenterPoint(double maxLon, double maxLat, double minLon, double minLat) {
		// GeoPoint takes latitude before longitude, which is the reverse of the argument order
		// here; a latitude box of 39,000,000 to 40,000,000 gives 39,500,000.
		return new GeoPoint((int) Math.round((maxLat + minLat) / 2),
				(int) Math.round((maxLon + minLon) / 2));
	}
}
