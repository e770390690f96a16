// Part of the stub backend (stubs/server): stands in for Google's reverse geocoding (maps/geo), which can't be had here.
package com.pelrotix.server;

import java.util.Map;

/**
 * Stands in for Google's geocoding server (Constants.GOOGLE_MAP_ADDRESS_BY_LATLNG, which
 * MultiUploadPhotoActivity.getAddressInfo asks with q=lat,lng): a small table of cities, each with
 * its country, province, county and a street; a position is answered with the nearest city, in
 * the maps/geo JSON that GoogleMapAddressVO reads, or with status 602 (unknown address) when no
 * city lies within RADIUS_KM. The host answers the phone's own Geocoder from the same table.
 */
public class Places {
	/** A position farther than this from every city has no address. */
	public static final double RADIUS_KM = 100;

	/** A city of the table. */
	public static class City {
		public final String countryCode, country, province, city, county, street;
		public final double lat, lng;

		City(String countryCode, String country, String province, String city, String county, String street,
				double lat, double lng) {
			this.countryCode = countryCode;
			this.country = country;
			this.province = province;
			this.city = city;
			this.county = county;
			this.street = street;
			this.lat = lat;
			this.lng = lng;
		}

		/** The full address, country first. */
		public String address() {
			return country + province + city + county + street;
		}
	}

	private static final City[] CITIES = {
			new City("CN", "中国", "北京市", "北京", "东城区", "东长安街", 39.9042, 116.4074),
			new City("CN", "中国", "上海市", "上海", "黄浦区", "中山东一路", 31.2304, 121.4737),
			new City("CN", "中国", "浙江省", "杭州", "西湖区", "北山街", 30.2741, 120.1551),
			new City("CN", "中国", "江苏省", "南京", "玄武区", "中山路", 32.0603, 118.7969),
			new City("CN", "中国", "广东省", "广州", "越秀区", "北京路", 23.1291, 113.2644),
			new City("JP", "日本", "东京都", "东京", "新宿区", "新宿通", 35.6895, 139.6917), };

	/** The city nearest to the position, or null when none is within RADIUS_KM. */
	public static City nearest(double lat, double lng) {
		City best = null;
		double bestKm = RADIUS_KM;
		for (City c : CITIES) {
			double km = km(lat, lng, c.lat, c.lng);
			if (km <= bestKm) {
				best = c;
				bestKm = km;
			}
		}
		return best;
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180, dLat = (lat2 - lat1) * r, dLng = (lng2 - lng1) * r;
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** The maps/geo answer for q ("lat,lng"): GoogleMapAddressVO {name, Status, Placemark}. */
	static Map<String, Object> geo(String q) {
		City c = null;
		String[] ll = q == null ? new String[0] : q.split(",");
		try {
			if (ll.length == 2)
				c = nearest(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()));
		} catch (NumberFormatException e) {
			c = null;
		}
		if (c == null)
			return Json.obj("name", q, "Status", Json.obj("code", 602, "request", "geocode"));
		Map<String, Object> locality = Json.obj("LocalityName", c.city, "DependentLocality",
				Json.obj("DependentLocalityName", c.county, "Thoroughfare", Json.obj("ThoroughfareName", c.street)));
		Map<String, Object> country = Json.obj("CountryNameCode", c.countryCode, "CountryName", c.country,
				"AdministrativeArea", Json.obj("AdministrativeAreaName", c.province, "Locality", locality));
		Map<String, Object> placemark = Json.obj("id", "p1", "address", c.address(), "AddressDetails",
				Json.obj("Accuracy", 6, "Country", country));
		java.util.List<Object> placemarks = Json.list();
		placemarks.add(placemark);
		return Json.obj("name", q, "Status", Json.obj("code", 200, "request", "geocode"), "Placemark", placemarks);
	}
}
