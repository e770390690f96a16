/*
 * Takes an HTTP status code and returns null for every value.
 */
package com.pelrotix.apps.utils;

public class ExceptionMessage {

    public static String getMessage(int httpCode) {
        return null;
    }

}
