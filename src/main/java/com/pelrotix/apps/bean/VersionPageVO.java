/*
 * Wraps one AppVersionVO, exposed both as a public field and through accessors.
 */
package com.pelrotix.apps.bean;

public class VersionPageVO {
	
	public AppVersionVO version;//升级信息

	public AppVersionVO getVersion() {
		return version;
	}

	public void setVersion(AppVersionVO version) {
		this.version = version;
	}
}
