/*
 * A ResultVO reply that adds two public photo lists, photos and memoryphotos.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;
import java.util.List;

public class PhotosVO extends ResultVO implements Serializable{
	public List<photoVO> photos;
	public List<photoVO> memoryphotos;
}
