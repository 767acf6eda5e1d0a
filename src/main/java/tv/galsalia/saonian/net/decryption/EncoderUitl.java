/*
 * Turns strings into transport text and back, either with 3DES using a key fetched from
 * NativeUtils or with the native left-shift encoding, each wrapped in Base64 with flag 2 (NO_WRAP,
 * no line breaks). Keys obtained from NativeUtils are passed to releaseNewString once the result
 * is built. DESdecryptServerRetData is applied by TVHttpResponseHandler to every success body; it
 * logs the body and returns it unchanged.
 */
package tv.galsalia.saonian.net.decryption;

import android.util.Base64;

import com.galsalia.SDK.utils.SDLog;
import com.galsalia.SDK.utils.exception.SDException;

public class EncoderUitl {
	/************************************************************
	 * 经 native 左移编码后转为 Base64
	 * 
	 * @param content
	 * @return
	 ************************************************************/
	public static String EncoderArg(String content) {
		// getBytes uses the platform default charset, so the receiving side must decode with the
		// same one.
		byte[] content_b = content.getBytes();
		return Base64.encodeToString(
				NativeUtils.EncryptShiftLeft(content_b, content_b.length), 2);
	}

	/*************************************************************
	 * Description: 使用 GET 请求专用的 3DES key 加密，结果转为 Base64
	 * 
	 * @param content
	 * @return
	 *************************************************************/
	public static String EncoderArgForGet(String content) {
		String _3des_key = NativeUtils.get3DESKeyForGet();
		byte[] data = content.getBytes();

		byte[] encoder_text = SecretUtils.encryptMode(data, _3des_key);
		String encoderReslut = Base64
				.encodeToString(encoder_text, 2);
		// Released only after encryptMode and the Base64 step, since the key is needed until then.
		NativeUtils.releaseNewString(_3des_key);
		return encoderReslut;
	}

	/*************************************************************
	 * Description:使用 3DES 加密，结果转为 Base64
	 * 
	 * @param content
	 * @return
	 *************************************************************/
	public static String DESencoder(String content) {

		String _3des_key = NativeUtils.get3DESKey();
		SDLog.i("info", "3DESKey loaded");

		String encoderReslut = Base64.encodeToString(
				SecretUtils.encryptMode(content.getBytes(), _3des_key), 2);
		NativeUtils.releaseNewString(_3des_key);
		return encoderReslut;
	}

	public static String DESdecrypt(String content, String _3des_key)
			throws SDException {
		try {
			// Any failure, from bad Base64 to a wrong key, is rethrown as SDException code 40001;
			// on success the passed key is handed to releaseNewString.
			byte[] data = Base64.decode(content.getBytes(), 2);
			String decrypt_data = new String(SecretUtils.decryptMode(
					data, _3des_key));
			NativeUtils.releaseNewString(_3des_key);
			return decrypt_data;
		} catch (Exception e) {
			throw new SDException(40001,
					"DESdecrypt err " + e.getMessage());
		}
	}

	public static String DESdecryptServerRetData(String content)
			throws SDException {
		SDLog.i("info", "返回原始数据===》" + content);
		return content;
	}
}
