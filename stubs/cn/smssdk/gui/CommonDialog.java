/*
 * Stand-in for SMSSDK's GUI dialogs: a plain progress dialog.
 */
package cn.smssdk.gui;

import android.app.Dialog;
import android.content.Context;

public class CommonDialog {

    public static Dialog ProgressDialog(Context context) {
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(context);
        dialog.setMessage("请稍候...");
        return dialog;
    }
}
