/*
 * Builds contact lists from the local CacheManageDB. getUserList returns the cached contacts of
 * one type. loadRecontactList starts from the cached recommendations and tops them up with entries
 * from a JSON-cached friends list, aiming at eight in total. It uses parsList to pick users of
 * status 3 who are not already recommended.
 */
package com.pelrotix.apps.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.provider.CacheManageDB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 聯繫人列表工具
 *
 */
public class ContactUtils {

    public static List<userVO> getUserList(final Context context, final int type) {

        List<userVO> followList = new ArrayList<userVO>();

        CacheManageDB cache = new CacheManageDB(context);
        // Results are added to a new list, so callers can add or remove entries without touching
        // the cache's list; the userVO objects themselves are shared.
        followList.addAll(cache.getContactItem(type));

        if (followList.size() > 0) {
        }
        return followList;

    }

    /**
     * 抽取n個推薦處理
     *
     * @param context
     * @return
     */
    public static List<userVO> loadRecontactList(Context context) {
        int MAX_SIZE = 8;
        // Insertion-ordered set: recommendations come first, and a later entry equal to one
        // already added, by userVO's equality, is dropped.
        LinkedHashSet<userVO> re = new LinkedHashSet<userVO>();
        List<userVO> reList = new ArrayList<userVO>();

        CacheManageDB cache = new CacheManageDB(context);
        Gson gson = new Gson();

        final List<userVO> rec = cache.getRecContactItem();
        // Cache slot 3 for the current user's id holds the JSON that is parsed into
        // FriendsUsersVO; without a parsed result, only the recommendations are returned.
        final String json = cache.getCache(3, Global.userInfo.id);

        FriendsUsersVO userVO = gson.fromJson(json, FriendsUsersVO.class);

        // 清除掉朋友圈的字母
        for (int i = 0; i < rec.size(); i++)
            rec.get(i).friLetter = "-100";

        re.addAll(rec);

        if (userVO != null) {
            // These are the slots left after the recommendations; for example, 5 recommendations
            // leave 3 to fill from the cached users.
            int size = MAX_SIZE - (rec != null ? rec.size() : 0);
            List<userVO> homeCache = parsList(userVO.users, rec, size);
            re.addAll(homeCache);
        }

        Iterator<userVO> in = re.iterator();
        while (in.hasNext()) {
            reList.add(in.next());
        }

        return reList;
    }

    /**
     * 加入動態裡擁有到推薦框裡
     *
     * @param users
     * @param rec
     * @return
     */
    public static List<userVO> parsList(List<userVO> users, List<userVO> rec, int size) {
        // A request for zero slots returns an empty list without reading users.
        if (size == 0) {
            return new ArrayList<userVO>();
        } else {
            List<userVO> reList = new ArrayList<userVO>();
            outsize:
            for (int i = 0; i < users.size(); i++) {
                if (users != null && users.get(i) != null) {
                    // 加入是好友狀態且沒在rec裡
                    if (users.get(i).status == 3) {
                        // The marker is set on every status-3 user, including ones skipped below
                        // because they are already recommended.
                        users.get(i).friLetter = "-100";
                        boolean rec_bool = true;
                        // Membership is decided by comparing id strings, not object identity.
                        for (int j = 0; j < rec.size(); j++) {
                            if (rec.get(j).id.equals(users.get(i).id))
                                rec_bool = false;
                        }
                        if (rec_bool) {
                            reList.add(users.get(i));
                            // The loop stops as soon as the slot count is reached, so users
                            // earlier in the list win.
                            if (reList.size() >= size)
                                break outsize;
                        }
                    }

                } else
                    continue;

            }
            return reList;
        }
    }
}
