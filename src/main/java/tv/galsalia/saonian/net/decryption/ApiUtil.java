/*
 * Builds and sends the app's HTTP requests through one shared static client. Callers pick a doGet
 * or doPost overload, and the short overloads fill in default timeouts. The full-argument versions
 * merge common fields such as device, login token and a timestamp into the JSON params via
 * addDefaultParams, then copy the JSON pairs into RequestParams. They then set the timeout on the
 * shared client and fall back to a no-op handler when none is given. Each request is tagged with
 * its Fragment, so cancelRequests can drop that fragment's pending calls.
 */
package tv.galsalia.saonian.net.decryption;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.galsalia.SDK.http.AsyncHttpClient;
import com.galsalia.SDK.http.RequestParams;
import com.galsalia.SDK.utils.SDLog;
import com.galsalia.SDK.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.utils.Config;

/*********************************************************************
 * Description:调用接口，或者请求网络数据等需要调用到的
 *********************************************************************/
public class ApiUtil {
	private static final String TAG = "ApiUtil";

	/**
	 * Timeouts are in milliseconds, 20 000 for GET and 30 000 for POST, and are used by the
	 * overloads that take no timeout argument.
	 */
	public static final int DEFAULT_TIMEOUT_GET = 20 * 1000;

	public static final int DEFAULT_TIMEOUT_POST = 30 * 1000;

	/**
	 * Shared by every request, so a setTimeout call on it applies to whichever request is sent
	 * next, not only to the caller's own.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Lets callers pass null params: null becomes an empty object, and any other object is
	 * returned as is and later filled in place.
	 */
	public static JSONObject getJsonArgs(JSONObject arg) {
		if (arg == null) {
			arg = new JSONObject();
		}
		return arg;
	}

	public static void cancelRequests(Fragment frag) {
		client.cancelRequests(frag, true);
	}

	/**
	 * 通过请求地址头返回完全地址
	 * 
	 * @param childRes
	 * @return
	 */
	public static String throughEffectiveHostNet(Context context, int childRes) {
		// Resolves the id with getString and delegates, so the id must name a string resource.
		return throughEffectiveHostNet(context, context.getString(childRes));
	}

	/**
	 * 通过请求地址头返回完全地址
	 * 
	 * @param childUrl
	 * @return
	 */
	public static String throughEffectiveHostNet(Context context,
			String childUrl) {
		String root_url = context.getString(R.string.root_url);
		if (StringUtil.isEmpty(root_url)) {
			root_url = context.getResources().getString(R.string.root_url);
		}
		// Plain concatenation with no separator added, e.g. root "a/" plus child "b" gives "a/b",
		// so the slash must be in one of the two parts.
		return root_url + childUrl;
	}

	/**
	 * 将一些需要传递给后台的基本信息写入到传输的数据中
	 * 
	 * @param c
	 * @param args
	 * @return
	 */
	public static JSONObject addDefaultParams(Context c, JSONObject args) {
		UserDataUtils userData = new UserDataUtils(c);
		// A non-null object is filled and returned as the same instance, so the caller's JSON
		// changes, and put replaces any value already stored under these keys.
		args = getJsonArgs(args);
		try {
			args.put("version", "1.0");
			args.put("device", Config.DEVICES_ID);
			args.put("safe_code", Config.SAFE_CODE);
			// Token, uid and uuid are added only when non-empty, so requests made without them
			// simply lack these keys.
			String login_token = userData.getLoginToken();
			if (StringUtil.isNotEmpty(login_token)) {
				args.put("login_token", login_token);
			}
			String uid = userData.getUid();
			if (StringUtil.isNotEmpty(uid)) {
				args.put("uid", uid);
			}
			String uuid = userData.getUUID();
			if (StringUtil.isNotEmpty(uuid)) {
				args.put("uuid", uuid);
			}
			args.put("v", "android");
			// Milliseconds as a string, so each call carries the time the params were built.
			args.put("time", "" + System.currentTimeMillis());
			args.put("skey", Config.SKEY);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return args;
	}

	/**
	 * 不向接口地址拼接参数，原样返回 url
	 * 
	 * @param url
	 * @param args
	 * @return
	 */
	public static String addArgsForGetUrl(String url, JSONObject args,
			String[] key_not_for_get) {

		// args and key_not_for_get are not read, so no parameter ends up in the query string.
		return url;//不需要参数拼接
	}

	/**
	 * 转换URL拼接
	 * 
	 * @param url
	 * @param key
	 * @param value
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private static String addGetKey(String url, String key, String value)
			throws UnsupportedEncodingException {
		value = EncoderUitl.EncoderArgForGet(value);
		String value_encoder = URLEncoder.encode(value, "UTF-8");
		if (url.contains("?")) {
			return url + "&" + key + "=" + value_encoder;
		} else {
			return url + "?" + key + "=" + value_encoder;
		}
	}

	/**
	 * 输出需要提交的参数名，数据原样返回
	 * 
	 * @param args
	 * @return
	 */
	public static JSONObject EncoderData(JSONObject args) {
		// Logs only the key names, not the values; an empty object logs "null" because names()
		// returns null for it.
		SDLog.i("info", String.valueOf(args.names()));
		return args;
	}

	/**
	 * Returns null for a null map or when any put fails, e.g. a NaN Double value. Keys pass
	 * through StringUtil.filter, and two keys that filter to the same text keep the later value in
	 * iteration order.
	 */
	public static JSONObject convertParams(HashMap<String, Object> map) {
		JSONObject json = null;
		if (map != null) {

			json = new JSONObject();
			try {
				String key;
				Map.Entry<String, Object> entry;
				Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
				while (iterator.hasNext()) {
					entry = iterator.next();
					key = StringUtil.filter(entry.getKey());
					json.put(key, entry.getValue());
				}
			} catch (JSONException e) {
				SDLog.e(TAG, e.toString());
				json = null;
			}
		}
		return json;
	}

	public static void doGet(Context c, Fragment frag, String url,
			JSONObject params, RequestParams requestParams, final TVHttpResponseHandler handler) {
		doGet(c, frag, url, params, requestParams, DEFAULT_TIMEOUT_GET, handler);
	}

	public static void doPost(Context c, Fragment frag, String url,
			JSONObject params, RequestParams requestParams, final TVHttpResponseHandler handler) {
		doPost(c, frag, url, params, requestParams, null, DEFAULT_TIMEOUT_POST, handler);
	}

	public static void doPost(Context c, Fragment frag, String url,
			JSONObject params, RequestParams requestParams, final int timeOut,
			final TVHttpResponseHandler handler) {
		doPost(c, frag, url, params, requestParams, null, timeOut, handler);
	}

	public static void doPost(Context c, Fragment frag, String url,
			JSONObject params, RequestParams requestParams,
			String[] key_not_for_get, final TVHttpResponseHandler handler) {
		doPost(c, frag, url, params, requestParams, key_not_for_get,
				DEFAULT_TIMEOUT_POST, handler);
	}

	/**
	 * Creates RequestParams only when needed; with null or empty params the second argument comes
	 * back unchanged, possibly null. Values go in through getString, and a key that throws is
	 * printed and skipped.
	 */
	public static RequestParams jsonToRequestParams(JSONObject params,
			RequestParams requestParams) {
		if (params != null && params.length() > 0) {
			if (requestParams == null) {
				requestParams = new RequestParams();
			}
			Iterator<String> it = params.keys();
			String key = null;
			while (it.hasNext()) {
				try {
					key = it.next();
					requestParams.put(key, params.getString(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return requestParams;
	}

	/**
	 * 未传入回调时使用的空回调
	 */
	private static TVHttpResponseHandler responseHandler_def = new TVHttpResponseHandler() {

		@Override
		public void onSuccessDecrypt(int statusCode, Header[] headers,
				String responseString) {

		}

		@Override
		public void onFailureDecrypt(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
		}
	};

	public static void doGet(Context c, Fragment frag, String url,
			JSONObject params, RequestParams requestParams, int timeOut, TVHttpResponseHandler handler) {
		// Defaults must be merged before the conversion, or they would not reach the request.
		params = addDefaultParams(c, params);
		requestParams = jsonToRequestParams(params, requestParams);

		client.setTimeout(timeOut);
		if (handler == null) {
			handler = responseHandler_def;
		}
		// Passing frag ties the request to it, so cancelRequests(frag) can cancel it.
		client.get(frag, url, requestParams, handler);
	}

	public static void doPost(Context c, Fragment frag, String url,
			JSONObject params, RequestParams requestParams,
			String[] key_not_for_get, int timeOut, TVHttpResponseHandler handler) {
		params = addDefaultParams(c, params);
		// The url comes back unchanged, so every field travels in the POST body built below.
		url = addArgsForGetUrl(url, params, key_not_for_get);
		params = EncoderData(params);
		requestParams = jsonToRequestParams(params, requestParams);
		client.setTimeout(timeOut);

		if (handler == null) {
			handler = responseHandler_def;
		}
		client.post(frag, url, requestParams, handler);
	}
}
