/*
 * Turns the server's compact friend records into full userVO objects and serializes user and
 * integer lists into JSON request strings. simpUserFormat copies each short-named SimpUserVO field
 * onto its userVO counterpart and can pass each result to a caller hook. The other methods build
 * JSONObject and JSONArray trees and return their string form, printing a JSONException instead of
 * throwing it.
 */
package com.pelrotix.apps.utils;

import android.text.TextUtils;

import com.pelrotix.apps.bean.SimpUserListVO;
import com.pelrotix.apps.bean.SimpUserVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.interfaces.OnCurrent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListFormatUtils {


	public static List<userVO>  simpUserFormat(SimpUserListVO simpListVo,OnCurrent listener){
		// Returns null, not an empty list, when simpListVo or its friends list is null; otherwise
		// one userVO per entry, in the same order.
		List<userVO> reList = null;
		if(simpListVo != null && simpListVo.friends!= null){
			reList = new ArrayList<userVO>();
			for(int i = 0 ;i<simpListVo.friends.size();i++){
				SimpUserVO item = simpListVo.friends.get(i);
				userVO vo = new userVO();
				vo.id = item.i;
				vo.status = item.s;
				vo.friLetter = item.f;
				// The icon is prefixed only when c is non-empty: ICONPATH "/img/" with c "a.jpg"
				// gives "/img/a.jpg", while a null or empty c gives "".
				vo.icon = TextUtils.isEmpty(item.c)?"":simpListVo.ICONPATH+item.c;
				vo.iconDelete = item.d;
				vo.remarkName = item.r;
				vo.nickname = item.b;
				vo.update_time = item.t;
				vo.commenFriendsNum  = item.m;
				vo.contactPhone = item.p;
				vo.recomm = item.e;
				vo.group  = item.z;
				vo.photoAlert  = item.g;
				vo.shield =  item.y;
				// A null or empty a gives 0; a non-numeric a throws NumberFormatException and
				// aborts the whole conversion.
				if(!TextUtils.isEmpty(item.a)){
					vo.isLinkMan = Integer.parseInt(item.a);
				}else{
					vo.isLinkMan = 0;
				}
				// The hook runs on each vo before it is added, so it can adjust fields that end up
				// in the returned list.
				if(listener != null){
					listener.current(vo);
				}
				reList.add(vo);
			}
		}
		return reList;
	}


	/**
	 * 发送字符串JSON--联系人排序
	 */
	public static String contactssetJsonFormat(List<userVO> list) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				JSONObject object = new JSONObject();
				// Each id must parse as an int; a user with id "12" and sort 3 yields
				// {"friends":[{"userid":12,"sort":3}]}.
				object.put("userid",Integer.parseInt(list.get(i).id));
				object.put("sort", list.get(i).sort);
				array.put(object);
			}
			jsonObject.put("friends", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}
	
	/**
	 * 发送字符串JSON--整数列表
	 */
	public static String formatJsonFromInteger(String key,List<Integer> list) {
		JSONObject jsonObject = new JSONObject();
		JSONArray array = new JSONArray();

		// list must be non-null; its integers go into the array in list order before the array is
		// stored under key.
		for (int i = 0; i < list.size(); i++) {
			array.put(list.get(i));
		}

		try {
			jsonObject.accumulate(key, array);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return jsonObject.toString();

	}
	
	public static String formatJsonFromUserVo(String key,List<userVO> list) {
		JSONObject jsonObject = new JSONObject();
		JSONArray array = new JSONArray();

		for (int i = 0; i < list.size(); i++) {
			// Only the ids are written, as the strings held in userVO.id.
			array.put(list.get(i).id);
		}

		try {
			jsonObject.accumulate(key, array);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return jsonObject.toString();

	}
	

	/**
	 * 发送字符串JSON--联系人排序，sort均为0
	 * @param list
	 */
	public static String contactssetJsonFormat(int list[]) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < list.length; i++) {
				JSONObject object = new JSONObject();
				object.put("userid", list[i]);
				// sort is always 0: the input {12, 15} gives
				// {"friends":[{"userid":12,"sort":0},{"userid":15,"sort":0}]}.
				object.put("sort", 0);
				array.put(object);
			}
			jsonObject.put("friends", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}
}
