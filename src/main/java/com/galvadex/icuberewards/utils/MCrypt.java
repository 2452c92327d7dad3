package com.galvadex.icuberewards.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with a fixed app key and IV, for files the app caches for itself. The text is padded
 * with zero bytes to a whole block, and the padding is removed again by decrypt.
 */
public class MCrypt {

	private static final String KEY = "icR3w4rdsCacheK1";
	private static final String IV = "pr0fileC4rdInfo7";
	private static final String CIPHER = "AES/CBC/NoPadding";

	private final SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(), "AES");
	private final IvParameterSpec ivSpec = new IvParameterSpec(IV.getBytes());

	public MCrypt() {
	}

	public byte[] encrypt(String text) throws Exception {
		byte[] data = text.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		return cipher.doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16));
	}

	public byte[] decrypt(String hex) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		byte[] data = cipher.doFinal(hexToBytes(hex));
		int length = data.length;
		while (length > 0 && data[length - 1] == 0)
			length--;
		return Arrays.copyOf(data, length);
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder hex = new StringBuilder();
		for (byte b : data)
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	private static byte[] hexToBytes(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return data;
	}
}
