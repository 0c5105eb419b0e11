/*
 * One shared progress dialog with the waiting-request text: showing closes any earlier one first,
 * so at most one is open through this class.
 */
package com.dorvilia.android.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.dorvilia.android.R;

public class ProgressDialogUtil {

    private static ProgressDialogUtil mInstance = null;

    private ProgressDialog mDialog;

    public static ProgressDialogUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ProgressDialogUtil();
        }
        return mInstance;
    }

    public void showProgressDialogMessage(Context context) {
        dissmissProgressDialog();
        mDialog = ProgressDialog.show(context, null, context.getString(R.string.waiting_request));
    }

    /**
     * Does nothing when none is showing; a RuntimeException from dismiss is printed and the
     * reference still cleared.
     */
    public void dissmissProgressDialog() {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mDialog = null;
        }
    }
}
