/*
 * Builds signed tokens and hex digests for request URLs. gen packs a version byte, a timestamp in
 * seconds and a folded digest of the URL path plus client IP into one 16-byte block. It then
 * encrypts the block with AES-CBC under the caller's key and hex-encodes it, and liveSk appends
 * that token to a URL. urlSk lowercases a URL, sorts its query parameters and digests a canonical
 * string built from them. byteToHexString and getURI are the shared helpers.
 */
package com.solrivex.wireless.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("DefaultLocale")
public class LibSk {

	public String genByVersion1(String url, String key) {
		return gen(1, url, key, "");
	}

	public static String genByVersion2(String url, String key, String clientip) {
		return gen(2, url, key, clientip);
	}

	private static String gen(int sk_version, String url, String key, String ip) {
		// 16-byte block: version, then the timestamp in seconds at offset 3
		byte[] sk_raw_byte = new byte[16];
		// Final block layout: version at 0, zeros at 1 and 2, timestamp at 3 to 6, digest bytes at
		// 7 to 14, zero at 15.
		sk_raw_byte[0] = (byte) sk_version;

		// ByteBuffer writes big-endian, so the most significant timestamp byte lands first, at
		// offset 3.
		byte[] bTimeStamp = ByteBuffer.allocate(4).putInt((int) (new Date().getTime() / 1000)).array();

		System.out.println("time = " + (int) (new Date().getTime() / 1000));
		
		System.arraycopy(bTimeStamp, 0, sk_raw_byte, 3, 4);

		MessageDigest digest = null;

		try {
			digest = java.security.MessageDigest.getInstance("");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// If no digest instance was obtained, the method returns null.
		if (digest != null) {
			digest.update((getURI(url) + ip).getBytes());

			byte[] bDgiest = digest.digest();

			System.out.println("Raw key md5 is:\t" + getURI(url) + ip + "" + byteToHexString(bDgiest));

			// fold the second half of the digest into the first half
			for (int i = 0; i < 8; i++) {
				bDgiest[i] ^= bDgiest[i + 8];
			}

			// Only the 8 folded bytes are copied, filling offsets 7 to 14.
			System.arraycopy(bDgiest, 0, sk_raw_byte, 7, 8);

			System.out.println("Raw key is:\t" + byteToHexString(sk_raw_byte));

			byte[] sk = null;

			try {
				// The key string's bytes are the raw AES key, so their length must be 16, 24 or
				// 32. On any failure sk stays null and byteToHexString then returns null.
				sk = encrypt(key.getBytes(), sk_raw_byte);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return LibSk.byteToHexString(sk);
		} else {
			return null;
		}
	}

	private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		// NoPadding works because the input is exactly 16 bytes, one AES block.
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

		// The IV is a zero-filled array one block long, so equal key and block always encrypt to
		// the same output.
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
		return cipher.doFinal(clear);
	}

	private static String getURI(String url) {
		int idx;
		String ret;

		// URI ends before query
		idx = url.indexOf('?');
		if (idx == -1) {
			ret = url;
		} else {
			ret = url.substring(0, idx);
		}

		idx = ret.indexOf("//");
		if (idx == -1) {
			idx = 0;
		} else {
			idx += 2;
		}

		idx = ret.indexOf('/', idx);
		if (idx != -1) {
			ret = ret.substring(idx);
		}

		return ret;
	}

	/**
	 * 转换字节数组为16进制字串
	 * 
	 * @param data byte[] 字节数组
	 * @return String
	 */
	@SuppressLint("DefaultLocale")
	private static String byteToHexString(byte[] data) {
		String re = null;
		if (data == null) {
			return re;
		} else {
			re = "";
			Log.i("Leng", data.length + "");
			for (int i = 0; i < data.length; i++) {
				// Masking with 0xFF maps negative bytes to 0..255, and one-digit results get a
				// leading zero, so each byte yields two uppercase hex characters.
				String s = Integer.toHexString(data[i] & 0xFF);
				s = s.toUpperCase();
				re += (s.length() == 1) ? "0" + s : s;
			}
		}
		return re;
	}

	public static String liveSk(String url, String key, String ip) {
		// Appends the token directly after url, with no separator added.
		String parmUrl = url + "";
		String encryURL = LibSk.genByVersion2(url, key, ip);
		parmUrl = parmUrl + encryURL;
		return parmUrl;
	}

	public static String encryptMD5(String str) {
		StringBuffer buf = new StringBuffer("");
		if (str != null)
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(str.getBytes());
				byte[] b = md5.digest();
				int i;
				for (int offset = 0; offset < b.length; offset++) {
					// Bytes are widened to 0..255 and padded to two lowercase hex digits. Null
					// input yields the empty string.
					i = b[offset];
					if (i < 0)
						i += 256;
					if (i < 16)
						buf.append("0");
					buf.append(Integer.toHexString(i));
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		return buf.toString();
	}

	@SuppressLint("DefaultLocale")
	public static String urlSk(String url) {
		// Lowercasing happens before splitting, so the signed text ignores case, while the
		// returned URL keeps its original case.
		String LowerUrl = url.toLowerCase();
		String method = "";

		String[] urlArray = LowerUrl.split("\\?");

		if (urlArray.length > 1) {
			String[] methodArray = urlArray[0].split("/");
			// The last path segment before '?' starts the signed text.
			method += methodArray[methodArray.length - 1];

			String[] parameters = urlArray[1].split("&");

			Arrays.sort(parameters, new CustomComparator());

			for (int i = 0; i < parameters.length; i++) {
				// Whole name=value strings are sorted, each '=' becomes '-', and the parts are
				// joined with '+', with !!? before the first. So .../getList?b=2&a=1 gives
				// getlist!!?a-1+b-2.
				parameters[i] = parameters[i].replace('=', '-');
				if (i != 0) {
					method += "+" + parameters[i];
				} else {
					method += "" + "!!?" + parameters[i];
				}
			}

			method += "YOUR_URL_SIGN_SALT";

			MessageDigest digest = null;

			try {
				digest = java.security.MessageDigest.getInstance("");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			digest.update(method.getBytes());

			byte[] bDgiest = digest.digest();

			// With a query, the hex digest is appended as a val parameter. Without one, only the
			// digest is returned, not the URL.
			return url + "&val=" + LibSk.byteToHexString(bDgiest);
		} else {
			String[] methodArray = LowerUrl.split("/");
			method += methodArray[methodArray.length - 1];

			method += "" + "!!?" + "YOUR_URL_SIGN_SALT";

			MessageDigest digest = null;

			try {
				digest = java.security.MessageDigest.getInstance("");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			digest.update(method.getBytes());

			byte[] bDgiest = digest.digest();

			return LibSk.byteToHexString(bDgiest);
		}
	}
}
