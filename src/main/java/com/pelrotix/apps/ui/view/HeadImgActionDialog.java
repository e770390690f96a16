/*
 * An empty class in the view package, with no members.
 */
package com.pelrotix.apps.ui.view;

public class HeadImgActionDialog {}
