package com.pelrotix.apps.bean;

import java.util.List;

public class FriendPhotosVo {
	public userVO user;
	public List<photoVO> photos;
}
