package com.pelrotix.apps.bean;

import java.io.Serializable;

/**
 * 上传照片/头像的返回结果（uploadphoto_n、uploadLocalPhoto、uploadhead）.
 */
public class UploadPhotoVO implements Serializable {
	//"0"成功
	public String state;
	//服务器生成的照片id
	public String photoid;
	//客户端生成的照片uuid
	public String uuid;
	//服务器上的照片名
	public String name;
	//相册id（组图上传）
	public int albumid;
	//换城市信息,可为空
	public ChangeCityNumVO cityNum;
}
