/*
 * Builds a dimmed full-screen overlay holding a vertical card of title, message and button views,
 * added to the activity's content view by show and removed by dismiss after an exit animation.
 * Alert style centres the card, ActionSheet puts it at the bottom, and the same gravity picks the
 * enter and exit animations from AlertAnimateUtil. The view tree is made once in the constructor,
 * so one instance can be shown, dismissed and shown again.
 */
package com.dorvilia.android.utils.Dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvilia.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 显示在当前页面之上的提示框；点击按钮回调 onItemClick(this, position) 并消失。
 * position 按 destructive、others 的顺序从 0 起，取消按钮为 -1。
 */
public class AlertView {

    public enum Style {
        ActionSheet, Alert
    }

    public static final int CANCELPOSITION = -1;

    private final ViewGroup mDecorView;
    private final FrameLayout mRootView;
    private final LinearLayout mContentContainer;
    private final int mGravity;
    private final OnItemClickListener mOnItemClickListener;
    private boolean mDismissing;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        mGravity = style == Style.Alert ? Gravity.CENTER : Gravity.BOTTOM;
        // The context must be an Activity; the overlay goes into its android.R.id.content view,
        // above the screen's layout.
        mDecorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);

        mRootView = new FrameLayout(context);
        mRootView.setBackgroundColor(context.getResources().getColor(R.color.bgColor_overlay));
        // A clickable root takes the touches so views underneath cannot be pressed while the
        // dialog shows; tapping the dimmed area does nothing.
        mRootView.setClickable(true);
        mContentContainer = new LinearLayout(context);
        mContentContainer.setOrientation(LinearLayout.VERTICAL);
        mContentContainer.setBackgroundResource(R.drawable.bg_alertview);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, mGravity);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.margin_alert_left_right);
        params.setMargins(margin, 0, margin, 0);
        mRootView.addView(mContentContainer, params);

        // A null title or message adds no view, so the card starts with whatever text is given.
        addText(context, title, R.style.AlertTitle);
        addText(context, msg, R.style.AlertMessage);
        List<String> buttons = new ArrayList<String>();
        if (destructive != null) {
            for (String text : destructive) {
                buttons.add(text);
            }
        }
        if (others != null) {
            for (String text : others) {
                buttons.add(text);
            }
        }
        // For example destructive {"A"} and others {"B","C"} give positions 0, 1 and 2; the cancel
        // button, when given, is added last below them.
        for (int i = 0; i < buttons.size(); i++) {
            addButton(context, buttons.get(i), i);
        }
        if (cancel != null) {
            addButton(context, cancel, CANCELPOSITION);
        }
    }

    private void addText(Context context, String text, int style) {
        if (text != null) {
            TextView textView = new TextView(context);
            textView.setTextAppearance(context, style);
            textView.setGravity(Gravity.CENTER);
            textView.setText(text);
            mContentContainer.addView(textView);
        }
    }

    private void addButton(Context context, String text, final int position) {
        TextView button = new TextView(context);
        button.setTextAppearance(context, R.style.AlertButton);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.bg_alertbutton);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss starts, so it sees the dialog still attached; a
                // null listener just dismisses.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(AlertView.this, position);
                }
                dismiss();
            }
        });
        mContentContainer.addView(button);
    }

    public void show() {
        // Already attached, including while an exit animation is running, so a second show does
        // nothing instead of adding the view twice.
        if (mRootView.getParent() != null) {
            return;
        }
        mDecorView.addView(mRootView);
        mContentContainer.startAnimation(AnimationUtils.loadAnimation(mRootView.getContext(),
                AlertAnimateUtil.getAnimationResource(mGravity, true)));
    }

    public void dismiss() {
        // Stops repeated taps from starting a second exit animation and a second removal.
        if (mDismissing) {
            return;
        }
        mDismissing = true;
        Animation outAnim = AnimationUtils.loadAnimation(mRootView.getContext(),
                AlertAnimateUtil.getAnimationResource(mGravity, false));
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted instead of done in onAnimationEnd, so the view is not taken
                // out of its parent while that parent is still drawing; clearing mDismissing then
                // lets a later show and dismiss work.
                mDecorView.post(new Runnable() {
                    @Override
                    public void run() {
                        mDecorView.removeView(mRootView);
                        mDismissing = false;
                    }
                });
            }
        });
        mContentContainer.startAnimation(outAnim);
    }
}
