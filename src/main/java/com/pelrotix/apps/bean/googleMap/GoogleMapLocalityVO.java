/*
 * Holds a locality's name and its nested dependent locality, which in turn carries the
 * thoroughfare. The accessors only read or replace the public fields.
 */
package com.pelrotix.apps.bean.googleMap;

public class GoogleMapLocalityVO {
	public GooglMapDependentLocalityVO DependentLocality;
	public String LocalityName;
	public GooglMapDependentLocalityVO getDependentLocality() {
		return DependentLocality;
	}
	public void setDependentLocality(
			GooglMapDependentLocalityVO dependentLocality) {
		DependentLocality = dependentLocality;
	}
	public String getLocalityName() {
		return LocalityName;
	}
	public void setLocalityName(String localityName) {
		LocalityName = localityName;
	}
	
}
