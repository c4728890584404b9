/*
 * Sends text by SMS to a number. The text is split into as many parts as its length needs, and no
 * sent or delivery notifications are requested.
 */
package com.jalvera.util.sms;

import android.content.Context;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * 发送短信
 */
public class SMSUtil {
	public static void sendSMS(Context context, String phone, String text) {
		SmsManager sm = SmsManager.getDefault();
		ArrayList<String> parts = sm.divideMessage(text);
		sm.sendMultipartTextMessage(phone, null, parts, null, null);
	}
}
