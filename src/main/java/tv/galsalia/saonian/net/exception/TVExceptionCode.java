/*
 * Declares no members, so it offers only what SDExceptionCode defines.
 */
package tv.galsalia.saonian.net.exception;

import com.galsalia.SDK.utils.exception.SDExceptionCode;

public class TVExceptionCode extends SDExceptionCode {
}
