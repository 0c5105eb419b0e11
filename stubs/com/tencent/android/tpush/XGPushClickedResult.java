/*
 * Stand-in for Tencent XG push's click result: the custom content of the push that opened the
 * activity.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private final String customContent;

    XGPushClickedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
