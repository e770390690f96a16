/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.pelrotix.apps.bean;

public class PhotoForAlbumVO  {
}
