/*
 * Thin wrappers over system services obtained from the application context. They play one of two
 * short vibration patterns once, or read the default display's width or height in pixels.
 */
package com.dorvilia.android.utils;

import android.content.Context;
import android.os.Vibrator;
import android.view.WindowManager;

public class SystemService {

	/**
	 * 震动手机两下
	 */
	public static void doVibrator(){
		Vibrator vibrator = (Vibrator) MyApplication.getContextObject()
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Durations in milliseconds alternate off/on, starting with off: 50 off, 200 on, 50 off,
		// 200 on gives two 200 ms pulses over 500 ms. Repeat index -1 plays the pattern once.
		long[] pattern = {50, 200, 50, 200}; // OFF/ON/OFF/ON...
		vibrator.vibrate(pattern, -1);
	}
	
	/**
	 * 震动手机一下
	 */
	public static void doVibratorOnce(){
		Vibrator vibrator = (Vibrator) MyApplication.getContextObject()
				.getSystemService(Context.VIBRATOR_SERVICE);
		// 50 ms pause then a single 50 ms pulse.
		long[] pattern = {50, 50}; // OFF/ON
		vibrator.vibrate(pattern, -1);
	}
	
	/**
	 * 获得屏幕宽度,像素
	 * @return
	 */
	public static int getScreenWidth(){
		WindowManager wm = (WindowManager) MyApplication.getContextObject()
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		return width;
	}
	/**
	 * 获得屏幕高度,像素
	 * @return
	 */
	public static int getScreenHeight(){
		WindowManager wm = (WindowManager) MyApplication.getContextObject()
				.getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		return height;
	}
}
