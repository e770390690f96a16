package com.pelrotix.apps.bean;

import java.util.Comparator;

public class GroupComparator implements Comparator<userVO> {

    /**
     * 按sort字段进行排序
     */
    public int compare(userVO object1, userVO object2) {
        
        return Integer.valueOf(object1.sort).compareTo(Integer.valueOf(object2.sort));
    }

}
