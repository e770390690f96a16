/*
 * Wraps a single field of its own type, so instances can nest. Each level is null unless set.
 */
package com.pelrotix.apps.bean.googleMap;

public class GoogleMapExtendedDataVO {
    public GoogleMapExtendedDataVO ExtendedData;

	public GoogleMapExtendedDataVO getExtendedData() {
		return ExtendedData;
	}

	public void setExtendedData(GoogleMapExtendedDataVO extendedData) {
		ExtendedData = extendedData;
	}
}
