/*
 * Adds context to Crashlytics reports: load tags them with the saved nickname and user id, or with
 * fixed placeholder strings when either is missing, plus the DEV_MODE flag, and log records a
 * non-fatal exception and also writes it to the local log.
 */
package com.branobex.util;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.branobex.Skin10Constants;

/**
 * Firebase Crashlytics 관리 유틸
 */

public class CrashUtil {
	/** 계정에 대한 유저 정보 전송 */
	public static void load(Context context) {
		if(context == null) {return;}
		String nickName = PrefUtil.getNickName(context);
		int userInfoId = PrefUtil.getUserInfoId(context);
		
		if(nickName != null && userInfoId > 0) {
			Crashlytics.setUserName(nickName);
			Crashlytics.setUserIdentifier(String.valueOf(userInfoId));
		} else {
			Crashlytics.setUserName("$$닉네임정보없음$$");
			Crashlytics.setUserIdentifier("$$user_info_id없음$$");
		}
		
		Crashlytics.setString("DEV_MODE", String.valueOf(Skin10Constants.DEV_MODE));		// 크래시 발생 당시 운영/개발 구분
	}
	
	/** 비정상적 로그 전송 */
	public static void log(String msg, Exception e) {
		// With a message, the original exception becomes the cause of a new one, so both reach the
		// report.
		Crashlytics.logException(msg != null ? new Exception(msg, e) : e);
		LogUtil.log(CrashUtil.class, "log", msg, e);
	}
	
	/** 비정상적 로그 전송 */
	public static void log(String msg, Throwable e) {
		log(msg, e instanceof Exception ? (Exception)e : new Exception(e));
	}
	
	
}
