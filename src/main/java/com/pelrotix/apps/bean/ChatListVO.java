package com.pelrotix.apps.bean;

import java.util.List;

public class ChatListVO {

	public List<ChatVO> liaoTians;
}
