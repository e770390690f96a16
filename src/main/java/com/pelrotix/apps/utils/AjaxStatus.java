package com.pelrotix.apps.utils;

/**
 * The result of a request as AjaxCallBack receives it. Nothing in the project reads its members
 * yet, so it has none.
 */
public class AjaxStatus {
}
