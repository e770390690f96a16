/*
 * Pairs a numeric id with the u_token string, as public fields with matching accessors.
 */
package com.pelrotix.apps.bean;

public class NewUserRegVO {

	public String u_token;
	public int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getU_token() {
		return u_token;
	}

	public void setU_token(String u_token) {
		this.u_token = u_token;
	}

}
