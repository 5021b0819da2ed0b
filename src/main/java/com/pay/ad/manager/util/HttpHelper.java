/*
 * upload returns an empty string for any report; serverName is private.
 */
package com.pay.ad.manager.util;

public class HttpHelper {

    private static String serverName = "my-server";

    public static String upload(String report) {
        return "";
    }
}
