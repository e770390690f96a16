package com.pelrotix.apps.bean;

public class GetUTokenByUseridVO {

	public String error;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String u_token;
	public userVO user;

	public String getU_token() {
		return u_token;
	}

	public void setU_token(String u_token) {
		this.u_token = u_token;
	}

	public userVO getUser() {
		return user;
	}

	public void setUser(userVO user) {
		this.user = user;
	}

}
