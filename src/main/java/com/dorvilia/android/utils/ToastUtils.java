/*
 * Toast helpers. toast, toastInCenter and toastWithImage build a fresh short toast on each call:
 * at the default position, centred, or centred with an icon. The two show overloads share a static
 * field and cancel the previous toast before showing a new one, so rapid calls replace each other
 * instead of queueing.
 */
package com.dorvilia.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

public class ToastUtils {
	/**
	 * Holds the latest toast from the show overloads only; the other methods declare local
	 * variables of the same name and never touch it.
	 */
	private static Toast toast;
	/**
	 * Toast工具类，适用于大多数短时间显示的场合
	 * @param context  上下文
	 * @param content  显示的内容
	 */
	public static void toast(Context context,String content){
		Toast toast = Toast.makeText(context,content, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * 在屏幕中心显示的Toast
	 * @param context  上下文
	 * @param content 显示的内容
	 */
	public static void toastInCenter(Context context,String content){
		Toast toast = Toast.makeText(context,content,Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * 在屏幕中显示带图标的Toast
	 * @param context
	 * @param content
	 * @param imageResource
	 */
	public static void toastWithImage(Context context,String content,int imageResource){
		Toast toast = Toast.makeText(context,content,Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// Assumes the default toast view is a LinearLayout so an icon can be inserted into it.
		LinearLayout toastView = (LinearLayout) toast.getView();
		// 30 dp square icon with 20 dp left, right and bottom margins and a 15 dp top margin, each
		// converted to pixels by DpPxConvert.dip2px.
		LayoutParams params = new LayoutParams(DpPxConvert.dip2px(context, 30),
				DpPxConvert.dip2px(context, 30));
		params.gravity = Gravity.CENTER;
		params.setMargins(DpPxConvert.dip2px(context, 20), DpPxConvert.dip2px(context, 15),
				DpPxConvert.dip2px(context, 20), DpPxConvert.dip2px(context, 20));
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(params);
		imageView.setImageResource(imageResource);
		// Index 0 puts the icon before the message view.
		toastView.addView(imageView, 0);
		toast.show();
	}
	
	public static void show(Context context, CharSequence text, int duration) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        // Uses the application context so the shown toast keeps no reference to the calling
        // activity.
        toast = Toast.makeText(context.getApplicationContext(), text, duration);
        toast.show();
    }

    public static void show(Context context, int resId, int duration) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(context.getApplicationContext(), resId, duration);
        toast.show();
    }
}
