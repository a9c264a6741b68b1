package com.zhuamob.wifi.jni;

import android.content.Context;

import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's native AES library (a JNI class whose .so is not available): the same two
 * static calls, done with javax.crypto AES/CBC under a fixed key written below. The output is Base64
 * of a random 16-byte IV followed by the ciphertext, so a request or reply body stays ASCII. The
 * server stand-in (stubs/server) uses this same class to decrypt requests and encrypt replies.
 */
public class AESUtilSo {

	private static final byte[] KEY = "lockapp-standin!".getBytes();

	/** UTF-8 text to Base64(IV + ciphertext); null when it can't be done. */
	public static String encrypt(Context context, String text) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(text.getBytes("UTF-8"));
			byte[] out = new byte[16 + body.length];
			System.arraycopy(iv, 0, out, 0, 16);
			System.arraycopy(body, 0, out, 16, body.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			return null;
		}
	}

	/** Base64(IV + ciphertext) back to the text; null when the input is not such a body. */
	public static String decrypt(Context context, String text) {
		try {
			byte[] in = Base64.getDecoder().decode(text.trim());
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
