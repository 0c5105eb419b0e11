/*
 * Single-method callback that receives one Object when a dismissal is reported.
 */
package com.dorvilia.android.utils.Dialog;

/**
 * Description: Dialog消失的监听接口
 */
public interface OnDismissListener {

    void onDismiss(Object object);
}
