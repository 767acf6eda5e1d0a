package tv.galsalia.saonian.net;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.galsalia.SDK.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.net.decryption.ApiUtil;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;

/**
 * 
 * 封装带action的网络请求，业务层调用时只需传入action和业务数据，目前仅提供POST请求
 * 
 */
public class SNApiUtil extends ApiUtil {

	
	/**
	 * 网络请求POST
	 * 请求超时时间默认30秒
	 *
	 * @param context 用于取得Url_api动作映射
	 * @param tag 本次请求绑定的fragment
	 * @param action_res url_api中用于映射出请求的json对像中的action值 , 这里传入是id
	 * @param arg 传入的请求json数据，即业务请求的json字段值，即客户端发给服务端的的值
	 * @param params 文件传输参数
	 * @param responseHandler 当业务发出请求后，服务端返回的信息处理
	 */
	public static void doPostWithAction(Context context,
			Fragment tag, int action_res, JSONObject arg,
			RequestParams params, TVHttpResponseHandler responseHandler) {
		
		// The resource id is resolved to the action string through this context's resources. An
		// unknown id throws Resources.NotFoundException before any request.
		String action = context.getResources().getString(action_res);
		
		doPostWithAction(context, tag, action, arg, params, responseHandler);
	}
	
	/**
	 * 网络请求POST
	 * 请求超时时间由参数指定
	 *
	 * @param context 用于取得Url_api动作映射
	 * @param tag 本次请求绑定的fragment
	 * @param action_res url_api中用于映射出请求的json对像中的action值 , 这里传入是id
	 * @param arg 传入的请求json数据，即业务请求的json字段值，即客户端发给服务端的的值
	 * @param params 文件传输参数
	 * @param timeOut 请求超时时间
	 * @param responseHandler 当业务发出请求后，服务端返回的信息处理
	 */
	public static void doPostWithAction(Context context,
			Fragment tag, int action_res, JSONObject arg,
			RequestParams params, int timeOut, TVHttpResponseHandler responseHandler) {
		
		String action = context.getResources().getString(action_res);
		
		doPostWithAction(context, tag, action, arg, params, timeOut, responseHandler);
	}
	
	
	/**
	 * 网络请求POST
	 * 请求超时时间默认30秒
	 * @param context 用于取得Url_api动作映射
	 * @param tag 本次请求绑定的fragment
	 * @param action 请求的json对像中的action值
	 * @param arg 传入的请求json数据，即业务请求的json字段值，即客户端发给服务端的的值
	 * @param params 文件传输参数
	 * @param responseHandler 当业务发出请求后，服务端返回的信息处理
	 */
	public static void doPostWithAction(Context context, 
			Fragment tag, String action, 
			JSONObject arg,
			RequestParams params, TVHttpResponseHandler responseHandler) {
		
		// The default timeout is 30000 ms, which is 30 seconds.
		doPostWithAction(context, tag, action, arg, params, 30000, responseHandler);
	}
	
	
	/**
	 * 网络请求POST
	 * 请求超时时间由参数指定
	 * @param context 用于取得Url_api动作映射
	 * @param tag 本次请求绑定的fragment
	 * @param action 请求的json对像中的action值
	 * @param arg 传入的请求json数据，即业务请求的json字段值，即客户端发给服务端的的值
	 * @param params 文件传输参数
	 * @param timeOut 请求超时时间
	 * @param responseHandler 当业务发出请求后，服务端返回的信息处理
	 */
	public static void doPostWithAction(Context context, 
			Fragment tag, String action, 
			JSONObject arg,
			RequestParams params, int timeOut, TVHttpResponseHandler responseHandler) {
		// root_url and url_api are concatenated exactly as stored, so any "/" between them has to
		// be inside the strings.
		String url = context.getResources().getString(R.string.root_url) +
				context.getResources().getString(R.string.url_api);
		// A null arg is allowed so that calls without a body still send an object holding
		// "action".
		if(arg == null) {
			arg = new JSONObject(); 
		}
		try {
			// put replaces any existing "action" key and changes the caller's object, so business
			// fields must not use that name.
			arg.put("action", action);
			
			SNApiUtil.doPost(context, tag, url, arg, params, null, timeOut, responseHandler);
			
		} catch(JSONException e) {
			e.printStackTrace();
			// On this path doPost is not called, and the handler gets code 40002 with "action
			// error".
			responseHandler.onFailure(
					40002, null, "action error", e);
		}
	}

}
