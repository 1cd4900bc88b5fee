/*
 * Encrypts and decrypts strings with DES and carries the ciphertext as upper-case hex text.
 * encrypt turns the message bytes into cipher bytes and then into two hex digits per byte; decrypt
 * reverses this by parsing hex back into bytes and deciphering them. Both string wrappers swallow
 * every exception and return null instead, so callers must handle a null result.
 */
package cn.ralrinor.android.ad;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCrypto {
	public static final String decrypt(String message) {
		String key="";
		String plainText = null;
		try {
			// message.getBytes() yields the ASCII hex digits, which hexToBytes pairs back into raw
			// cipher bytes; the plaintext is rebuilt with the platform default charset.
			byte[] cipherBytes = hexToBytes(message.getBytes());
			plainText = new String(decryptDes(cipherBytes,
					key.getBytes()));
		} catch (Exception e) {
		}
		return plainText;
	}
 
	public static byte[] decryptDes(byte[] cryptData, byte[] bytKey) throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// Cipher.getInstance("DES") takes the provider's default mode and padding for DES, so text
		// from encryptDes must be decrypted with this same transformation name.
		SecureRandom sr = new SecureRandom();
		DESKeySpec desKey = new DESKeySpec(bytKey);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey securekey = keyFactory.generateSecret(desKey);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
		return cipher.doFinal(cryptData);
	}
	
	/**
	 * Each pair of ASCII hex characters becomes one byte: "7F" parses to 127, and "FF" parses to
	 * 255, which the byte cast stores as -1. An odd length or any non-hex pair gives null instead
	 * of a partial array.
	 */
	public static byte[] hexToBytes(byte[] hex) {
		byte[] bytes = null;
		try {
			if (hex.length % 2 != 0) {

				throw new IllegalArgumentException("");
			}
			bytes = new byte[hex.length / 2];
			for (int i = 0; i < hex.length; i += 2) {
				String item = new String(hex, i, 2);
				bytes[i / 2] = (byte) Integer.parseInt(item, 16);
			}
		} catch (Exception e) {
			bytes = null;
		}
		return bytes;
	}

	/**
	 * The message is turned into bytes with the platform default charset, and the cipher bytes are
	 * hex-encoded so the result can be stored as a string.
	 */
	public final static String encrypt(String message) {
		byte[] gen;
		String secret=null;
		try {
			gen = encryptDes(message.getBytes(), "".getBytes());
			secret=bytesToHex(gen);
		} catch (Exception e) {
			
		}
		return secret;
	}
	
	public static byte[] encryptDes(byte[] clearText, byte[] bytKey) throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		SecureRandom sr = new SecureRandom();
		DESKeySpec desKey = new DESKeySpec(bytKey);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey securekey = keyFactory.generateSecret(desKey);
		Cipher encryptCipher = Cipher.getInstance("DES");
		encryptCipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
		return encryptCipher.doFinal(clearText);
	}

	/**
	 * Masking with 0xFF maps a negative byte into 0 to 255 before formatting, so -1 becomes "ff".
	 * Single digits get a leading zero so each byte takes exactly two characters, e.g. 10 gives
	 * "0a", and the result is upper-cased to "0A". A null array gives null.
	 */
	public static String bytesToHex(byte[] bytes) {
		String strHex = null;
		try {
			StringBuilder hs = new StringBuilder();
			String stmp = "";
			for (int n = 0, len = bytes.length; n < len; n++) {
				stmp = Integer.toHexString(bytes[n] & 0XFF);
				if (stmp.length() == 1) {
					hs.append("0").append(stmp);
				} else {
					hs.append(stmp);
				}
			}
			strHex = hs.toString().toUpperCase();
		} catch (Exception e) {
		}
		return strHex;
	}

	
}
