/*
 * Stand-in for Umeng's update answer. There is no update server, so it never holds a version.
 */
package com.umeng.update;

public class UpdateResponse {
    public boolean hasUpdate;
}
