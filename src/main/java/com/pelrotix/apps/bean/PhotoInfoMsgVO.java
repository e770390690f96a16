/*
 * Serializable holder with only public fields and no accessors.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 照片正文页的评论列表（messageList）及评论总数（total）.
 */
public class PhotoInfoMsgVO implements Serializable {
	public List<MessageVO> messageList;
	public int total;
}
