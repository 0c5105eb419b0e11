/*
 * Runnable that makes one call on its owner, chosen by reportType.
 */
package com.tencent.android.tpush.service.b;

import android.content.Context;

class ReportRunnable implements Runnable {
    final a owner;
    Context context;
    int reportType;

    public ReportRunnable(a owner, Context context, int reportType) {
        this.owner = owner;
        this.context = context;
        this.reportType = reportType;
    }

    @Override
    public void run() {
        // reportType selects which report the owning manager sends
        switch (this.reportType) {
            // Type 1 passes the context with null. Type 2 passes the context with -1L. Any other
            // value only logs under the tag "MessageManager".
            case 1:
                a.access$4700(this.owner, this.context, null);
                return;
            case 2:
                a.access$5500(this.owner, this.context, -1L);
                return;
            default:
                com.tencent.android.tpush.a.a.h("MessageManager", "unknown report type");
                return;
        }
    }
}
