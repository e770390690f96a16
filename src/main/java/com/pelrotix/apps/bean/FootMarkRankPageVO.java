package com.pelrotix.apps.bean;

import java.util.List;

public class FootMarkRankPageVO {

	public List<userVO> footSorts;

	public List<userVO> getFootSorts() {
		return footSorts;
	}

	public void setFootSorts(List<userVO> footSorts) {
		this.footSorts = footSorts;
	}
}
