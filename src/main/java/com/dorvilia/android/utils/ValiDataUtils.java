/*
 * Static input checks that return booleans. The phone and mail checks match regular expressions,
 * while the code, name and CVV checks mostly test only that the text is non-empty.
 */
package com.dorvilia.android.utils;

import android.text.TextUtils;

public class ValiDataUtils {
	
	/**
	 * 验证手机格式
	 */
	public static boolean valiPhone(String phone){

		/**
		 * 长度验证
		 * 首位判断
		 * 长度验证
		 */

		String telRegex = "[1][358]\\d{9}";//"[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。

		// Null or empty input returns false before matching. "13812345678" passes: 11 digits, a
		// leading 1, then 3, 5 or 8.
		if (TextUtils.isEmpty(phone)) return false;
		else return phone.matches(telRegex);
	}

	public static boolean valiMail(String mail) {
		// There is no null check here, so a null mail throws NullPointerException.
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";//匹配的规则
		return mail.matches(regex);
	}
	
	public static boolean valiCode(String code){
		if(TextUtils.isEmpty(code)){
			return false;
		}
		return true;
	}
	
	public static boolean valiName(String name){
		if(TextUtils.isEmpty(name)){
			return false;
		}
		// At least two characters are needed: "A" fails and "Al" passes.
		if(name.length() <= 1){
			return false;
		}
		return true;
	}
	
	public static boolean valiCreditCardID(String creditCardID){
		return true;
	}
	
	public static boolean valiCVV(String CVV){
		if(TextUtils.isEmpty(CVV)){
			return false;
		}
		return true;
	}
}
