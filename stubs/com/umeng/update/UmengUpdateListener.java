/*
 * Stand-in for Umeng's update listener interface.
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int status, UpdateResponse updateResponse);
}
