/*
 * Encrypts and decrypts byte arrays with DESede, using a 24-byte key derived from a string. Both
 * public methods share doFinal and differ only in the cipher mode passed in.
 */
package tv.galsalia.saonian.net.decryption;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES（DESede）加解密，key 取字符串的前 24 字节。失败时返回 null。
 */
public class SecretUtils {
	private static final String ALGORITHM = "DESede";

	public static byte[] encryptMode(byte[] data, String key) {
		return doFinal(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decryptMode(byte[] data, String key) {
		return doFinal(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] doFinal(int mode, byte[] data, String key) {
		try {
			// The key is the UTF-8 bytes of the string, cut or zero-padded to 24. A 30-byte string
			// keeps its first 24 bytes; a 10-byte string fills bytes 0 to 9 and leaves the rest
			// zero.
			byte[] keyBytes = new byte[24];
			byte[] src = key.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(src, 0, keyBytes, 0, Math.min(src.length, keyBytes.length));
			SecretKey secretKey = new SecretKeySpec(keyBytes, ALGORITHM);
			// Only the algorithm is named, so the provider's default mode and padding apply, and
			// the other side must use the same defaults.
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(mode, secretKey);
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
