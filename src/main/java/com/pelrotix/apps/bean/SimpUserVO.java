package com.pelrotix.apps.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 精简的好友信息（SimpUserListVO.friends 的一项）:服务器用单字母字段名以减小好友列表的JSON,
 * 由ListFormatUtils.simpUserFormat展开为userVO.
 */
public class SimpUserVO implements Serializable {
	//id
	public String i;
	//关系状态 status
	public int s;
	//首字母 friLetter
	public String f;
	//头像文件名,拼在ICONPATH后 icon
	public String c;
	//头像是否删除 iconDelete
	public int d;
	//备注名 remarkName
	public String r;
	//昵称 nickname
	public String b;
	//更新时间 update_time
	public long t;
	//共同好友数 commenFriendsNum
	public int m;
	//通讯录电话 contactPhone
	public String p;
	//推荐 recomm
	public String e;
	//所在分组 group
	public List<GroupVo> z;
	//照片提醒 photoAlert
	public String g;
	//屏蔽 shield
	public String y;
	//是否通讯录联系人（"1"是） isLinkMan
	public String a;
}
