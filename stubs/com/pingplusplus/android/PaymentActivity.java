/*
 * Stand-in for Ping++'s payment activity (a billing service, not rebuilt here), reached through
 * the manifest's activity-alias .wxapi.WXPayEntryActivity. It takes the charge and answers unpaid:
 * pay_result "cancel". Only a test's own call to setPayResult gives another result.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    private static String payResult = "cancel";

    public static void setPayResult(String result) {
        payResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        boolean hasCharge = getIntent().getStringExtra(EXTRA_CHARGE) != null;
        data.putExtra("pay_result", hasCharge ? payResult : "fail");
        data.putExtra("error_msg", hasCharge ? "" : "no charge");
        data.putExtra("extra_msg", "");
        setResult(RESULT_OK, data);
        finish();
    }
}
