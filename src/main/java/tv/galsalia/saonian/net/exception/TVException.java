/*
 * Application exception that carries an optional error code through SDException and can show its
 * message to the user as a toast.
 */
package tv.galsalia.saonian.net.exception;

import android.content.Context;

import com.galsalia.SDK.utils.ViewHelper;
import com.galsalia.SDK.utils.exception.SDException;

public class TVException extends SDException {
	private static final long serialVersionUID = -3502013058703865706L;

	public TVException(String fail_msg) {
		super(fail_msg);
	}

	public TVException(int errorCode, String errMsg) {
		super(errorCode, errMsg);
	}

	public void ToastMsg(Context c) {
		ViewHelper.showToast(c, getMessage());
	}
}
