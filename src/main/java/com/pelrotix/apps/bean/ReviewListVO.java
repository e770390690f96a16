package com.pelrotix.apps.bean;

/**
 *评论列表相关属性
 */
public class ReviewListVO{
	/**
	 * startLine and rowSize give a row window, while curPage is a page number held as a string.
	 */
	public int startLine;// 开始行
	public int rowSize;// 行数
	public String curPage;// 目前页数
	public String userId;// 当前人id
	public String reviewUserId;// 被评论人id
	public String photoID;//照片id
	public String nickName;//评论人姓名
	public String reviewNickName;//被评论人姓名
	public String content;//评论内容
	public String icon;//路径缩小
	public String reviewIcon;//被评论人路径缩小
	public String create_date;//评论时间
	public String name;//上面XX上传的图片
	public String xiangdui_date;//时间
}
