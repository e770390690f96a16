/*
 * Holds one static method, reCover, whose body returns null for every input.
 */
package com.pelrotix.apps.utils;

public class Softbank2Uncode {

	public static String reCover(String str){
		return null;
	}
}
