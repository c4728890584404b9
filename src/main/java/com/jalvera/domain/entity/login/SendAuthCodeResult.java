/*
 * Reply to an SMS code request, carrying an auth code and an image URL.
 */
package com.jalvera.domain.entity.login;

/**
 * 发送验证码返回, 失败时 authCode 非空表示需要图片验证码
 */
public class SendAuthCodeResult {
	private String authCode;
	private String imageURL;

	public String getAuthCode() {
		return authCode;
	}

	public String getImageURL() {
		return imageURL;
	}
}
