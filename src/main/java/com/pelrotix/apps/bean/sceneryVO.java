package com.pelrotix.apps.bean;

/**
 * 附近的一个景点（NearSceneryPageVO.nearScenerylist 的一项）.项目中没有读取它的字段.
 */
public class sceneryVO {
}
