/*
 * Voice upload reply holding a state code and the sound URL.
 */
package com.pelrotix.apps.bean;

public class UploadVoiceResultVO {
	
	public int state;
	public String soundurl;

}
