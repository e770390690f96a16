package com.pelrotix.apps.bean;

import java.io.Serializable;

public class GroupVo implements Serializable{

	public long id;
	public long index;
}
