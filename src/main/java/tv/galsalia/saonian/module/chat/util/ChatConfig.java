/*
 * Integer request codes for chat activity results, compared when a result comes back.
 */
package tv.galsalia.saonian.module.chat.util;

public class ChatConfig
{
	public static final int REQUEST_LOCATION_MSG = 1101;
	public static final int REQUEST_CODE_FRIEND_INFO = 1102;
	public static final int REQUEST_CODE_SETTING = 1100;
}
