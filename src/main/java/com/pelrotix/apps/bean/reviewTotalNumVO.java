/*
 * Serializable pair of review counts, a total and a new total, shaped like likeTotalNumVO.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;

public class reviewTotalNumVO implements Serializable {
	public int totalNum;
	public int newTotalNum;
}
