package tv.galsalia.saonian.net.decryption;

/**
 * Strings returned by the key getters must go back through releaseNewString after use.
 */
public class NativeUtils {
	// //////////获取3DES key///////////////
	/**
	 * 获取3DES key
	 */
	public native static String get3DESKey();

	// //////////获取3DES key（用于get请求）///////////////
	/**
	 * 获取3DES key（用于get请求）
	 */
	public native static String get3DESKeyForGet();

	// //////////释放 native 申请的字符串///////////////
	public native static void releaseNewString(String key);

	// //////////左移编码///////////////
	public native static byte[] EncryptShiftLeft(byte[] mByte, int len);

	// //////////右移解码///////////////
	public native static byte[] EncryptShiftRight(byte[] mByte, int len);

	static {
		// Runs when the class is loaded, before any native method. A missing library fails the
		// class load.
		System.loadLibrary("galsalia");
	}
}
