/*
 * Wraps a custom layout in an AlertDialog and fills it in through chained setters. The constructor
 * inflates the layout, builds the dialog and keeps four TextViews. Each setter edits one of those
 * views and returns the builder, and show() displays the dialog that was built once in the
 * constructor.
 */
package com.dorvilia.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvilia.android.R;

public class MDDialogBuilder {

    /**
     * 当前弹窗布局（自定义布局时可以直接改这里，别忘了id一定要和后面find一致）
     */
    private final int VIEW_RESOURCE_ID = R.layout.dialog_material_design;

    /**
     * 当前弹窗Dialog
     */
    private AlertDialog mDialog;

    private TextView mTitleTV;
    private TextView mContentTV;
    private TextView mNegativeTV;
    private TextView mPositiveTV;

    /**
     * 新建一个当前对话框的Builder实例
     *
     * @param context 当前Activity对应的Context
     */
    public MDDialogBuilder(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null parent means the layout root's own layout_ attributes are not applied.
        View alertView = inflater.inflate(VIEW_RESOURCE_ID, null);
        builder.setView(alertView);
        mDialog = builder.create();
        // These views are looked up on the inflated view, so setters work before show(); the IDs
        // must exist in the layout.
        mTitleTV = (TextView) alertView.findViewById(R.id.tv_title);
        mContentTV = (TextView) alertView.findViewById(R.id.tv_content);
        mNegativeTV = (TextView) alertView.findViewById(R.id.tv_negative);
        mPositiveTV = (TextView) alertView.findViewById(R.id.tv_positive);
    }


    public MDDialogBuilder setTitle(String title) {
        // TextUtils.isEmpty is true for both null and empty strings, so either one keeps the text
        // already shown.
        if (!TextUtils.isEmpty(title)) {
            mTitleTV.setText(title);
        }
        return this;
    }

    public MDDialogBuilder setContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            mContentTV.setText(content);
        }
        return this;
    }

    public MDDialogBuilder setNegativeText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mNegativeTV.setText(text);
            // Empty text neither changes nor hides the button; setNegativeVisible is what hides
            // it.
            mNegativeTV.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public MDDialogBuilder setPositiveText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mPositiveTV.setText(text);
            mPositiveTV.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public MDDialogBuilder setOnNegativeClickListener(View.OnClickListener listener) {

        // The click only runs the listener and nothing here dismisses the dialog, so use
        // getDialog() to close it.
        mNegativeTV.setOnClickListener(listener);
        return this;
    }

    public MDDialogBuilder setOnPositiveClickListener(View.OnClickListener listener) {

        mPositiveTV.setOnClickListener(listener);
        return this;
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; whichever of this and setPositiveText runs last
     * decides the visibility.
     */
    public MDDialogBuilder setPositiveVisible(int visiblity) {
        mPositiveTV.setVisibility(visiblity);
        return this;
    }

    public MDDialogBuilder setNegativeVisible(int visiblity) {
        mNegativeTV.setVisibility(visiblity);
        return this;
    }

    /**
     * 显示实例化出来的<code>MDDialogBuilder</code>弹窗，并返回一个<code>AlertDialog</code>弹窗实例对象
     *
     * @return 返回弹窗<code>AlertDialog</code>实例
     */
    public AlertDialog show() {
        // Each call shows the same dialog instance that getDialog returns.
        mDialog.show();
        return mDialog;
    }

    public AlertDialog getDialog() {
        return mDialog;
    }

}
