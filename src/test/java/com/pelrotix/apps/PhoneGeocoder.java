/*
 * Replaces Geocoder's reverse lookup in tests: getFromLocation asks Places.nearest for the closest
 * listed city and builds one Address from its fields, keeping the coordinates as asked rather than
 * the city's own.
 */
package com.pelrotix.apps;

import android.location.Address;
import android.location.Geocoder;

import com.pelrotix.server.Places;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the phone's own geocoder (android.location.Geocoder, which MapUtil.getMapInfo
 * asks), as the host's part: a position's address is the nearest city of the stub server's table
 * (Places), none when it is far from all of them. Registered for every test in
 * robolectric.properties.
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {
	@Implementation
	protected List<Address> getFromLocation(double lat, double lng, int maxResults) {
		List<Address> out = new ArrayList<Address>();
		Places.City c = Places.nearest(lat, lng);
		// When no listed city is close enough the answer is an empty list, never null, so callers
		// simply find no address.
		if (c == null)
			return out;
		Address a = new Address(Locale.CHINA);
		a.setLatitude(lat);
		a.setLongitude(lng);
		a.setCountryCode(c.countryCode);
		a.setCountryName(c.country);
		a.setAdminArea(c.province);
		a.setLocality(c.city);
		a.setSubLocality(c.county);
		a.setThoroughfare(c.street);
		a.setAddressLine(0, c.address());
		out.add(a);
		return out;
	}
}
