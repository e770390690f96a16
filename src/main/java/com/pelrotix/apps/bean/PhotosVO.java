package com.pelrotix.apps.bean;

import java.io.Serializable;
import java.util.List;

public class PhotosVO extends ResultVO implements Serializable{
	public List<photoVO> photos;
	/**
	 * This hides the String result inherited from ResultVO. getResult() still reads the inherited
	 * one.
	 */
	public int result;
	public List<photoVO> memoryphotos;
}
