/*
 * Fetches hotel configuration through RequestBase, passing the caller's callback straight along.
 */
package com.example.mbh.meetboutique.API;

public class RequestHotel {
    public static void getConfig(final ResponseCallback cb) {
        RequestBase.post("cn/hotel/config", null, cb);
    }
}
