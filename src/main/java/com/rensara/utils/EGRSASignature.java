/*
 * Signs a string's UTF-8 bytes with SHA256withRSA, using a Base64-encoded PKCS#8 RSA private key,
 * and returns the signature as single-line Base64.
 */
package com.rensara.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA签名
 */
public class EGRSASignature {
	private static final String SIGN_ALGORITHMS = "SHA256withRSA";

	/**
	 * 用PKCS#8私钥对内容签名
	 * @param content 待签名内容
	 * @param privateKey Base64编码的私钥
	 * @return Base64签名，失败时为null
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP leaves out the line breaks that DEFAULT would insert every 76 characters.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
