package com.pelrotix.apps.bean;

import java.util.List;

public class AlbumListVo {

	public String key;
	public List<PicLocalVO> list;
	public int value;
}
