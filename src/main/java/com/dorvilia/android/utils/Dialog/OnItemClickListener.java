/*
 * Single-method callback that receives an Object and an int position for a clicked item.
 */
package com.dorvilia.android.utils.Dialog;

/**
 * Description: Dialog的OnItemListener监听
 */
public interface OnItemClickListener {

    void onItemClick(Object object, int position);
}
