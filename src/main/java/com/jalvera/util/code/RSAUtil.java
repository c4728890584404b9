/*
 * Encrypts a string with the server's RSA public key. On every call it parses the Base64 X.509 key
 * constant, encrypts the UTF-8 bytes in a single PKCS#1 v1.5 block, and returns the ciphertext as
 * Base64 without line breaks.
 */
package com.jalvera.util.code;

import android.util.Base64;

import com.lidroid.xutils.util.LogUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 加密(RSA/ECB/PKCS1Padding, 服务器公钥), 输出 Base64(NO_WRAP)
 */
public class RSAUtil {
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCdjwDVuY72xEF7XEUTLeLaZ3By5PCONFDOny10IphKAyAfY5RR2rsYUSnLtRnR+lIeuJK1QJy+e3u2QegVSW9Sm/JWjDGXfLrGi0AWFzkgUwEJMkcbllwQDYxrstQGlA6fl7Xo15ee1qiiij2iIYh3wuXPwkHL2xBNq6I+SajTYwIDAQAB";

	/** null 返回 null; 加密失败返回 "" */
	public static String encode(String plain) {
		if (plain == null) {
			return null;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// doFinal encrypts one RSA block only. The UTF-8 plaintext must therefore fit within
			// the key's modulus size minus 11 padding bytes; longer input throws and ends in the
			// empty-string return.
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtils.e(null, e);
			return "";
		}
	}
}
