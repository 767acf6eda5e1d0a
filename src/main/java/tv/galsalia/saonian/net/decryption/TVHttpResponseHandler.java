/*
 * Sits between the HTTP library and app callbacks: onSuccess and onFailure forward to the abstract
 * onSuccessDecrypt and onFailureDecrypt unless the handler was marked cancelled. Success bodies
 * first pass through EncoderUitl.DESdecryptServerRetData, and an SDException there becomes a
 * failure call with the same status code. isSuccess and getErrorMsg read the server's errno/errmsg
 * envelope.
 */
package tv.galsalia.saonian.net.decryption;

import com.loopj.android.http.TextHttpResponseHandler;
import com.galsalia.SDK.utils.exception.SDException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TVHttpResponseHandler extends TextHttpResponseHandler {

	private boolean isCancel = false;

	/*
	 * {"errno":"0","errmsg":"success"} {"errno":"10","errmsg":"access
	 * denied"}使用json解析方法
	 */
	public boolean isSuccess(String response) {
		// True only when errno, trimmed, equals "0": {"errno":" 0 "} passes, {"errno":"10"} fails,
		// and a missing errno or unparsable text gives false.
		boolean isSuccess = false;
		try {
			JSONObject json = new JSONObject(response);
			String errno = json.getString("errno").trim();

			if (errno.equals("0")) {
				isSuccess = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * Returns errmsg from the body, or the caller's errormsg when the body is not JSON or lacks
	 * that key.
	 */
	public String getErrorMsg(String response, String errormsg) {
		try {
			JSONObject json = new JSONObject(response);
			errormsg = json.getString("errmsg");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return errormsg;
	}

	public boolean isCancel() {
		return isCancel;
	}

	/**
	 * Calls onFinish at once, so finishing work still runs while the later callbacks are
	 * suppressed.
	 */
	public void setIsCancel(boolean isCancel) {
		this.isCancel = isCancel;
		onFinish();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		if (!isCancel) {
			onFailureDecrypt(statusCode, headers, responseString, throwable);
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String responseString) {
		if (!isCancel) {
			try {
				responseString = EncoderUitl
						.DESdecryptServerRetData(responseString);
				onSuccessDecrypt(statusCode, headers, responseString);
			} catch (SDException e) {
				e.printStackTrace();
				onFailureDecrypt(statusCode, headers, responseString,
						new Throwable(e.getMessage()));
			}
		}
	}

	public abstract void onSuccessDecrypt(int statusCode, Header[] headers,
			String responseString);

	public abstract void onFailureDecrypt(int statusCode, Header[] headers,
			String responseString, Throwable throwable);
}
