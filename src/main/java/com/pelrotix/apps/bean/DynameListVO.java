package com.pelrotix.apps.bean;

import java.io.Serializable;
import java.util.List;

public class DynameListVO implements Serializable{

	public String state;
	public int result;
	public String userid;
	public int curPage;
	public String relationNewPhoto;
	public List<photoVO> photos;
	public MessageNumVO messageNum;
	public MessageNumVO getMessageNum() {
		return messageNum;
	}
	public void setMessageNum(MessageNumVO messageNum) {
		this.messageNum = messageNum;
	}
	
}
