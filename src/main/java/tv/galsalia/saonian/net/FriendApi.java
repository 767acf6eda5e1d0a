/*
 * Builds the JSON request body for each friend operation and hands it to
 * SNApiUtil.doPostWithAction together with a string resource id naming the server action. A single
 * shared instance, created lazily by getInstance, keeps the Context that every method uses both to
 * resolve error text and to reach SNApiUtil. Lists of ids or tags are first flattened into one
 * delimited string, because the body carries plain string fields. SNApiUtil then writes an
 * "action" key into the same JSONObject and posts it to root_url + url_api with a 30000 ms
 * timeout, and all outcomes reach the caller's TVHttpResponseHandler.
 */
package tv.galsalia.saonian.net;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.galsalia.SDK.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;

/**
 * 好友相关的API
 *
 */
public class FriendApi {

	/**
	 * The one shared instance; it stays null until the first getInstance call and is reused from
	 * then on.
	 */
	private static FriendApi api;
	
	/**
	 * Context used to read string resources and passed to every SNApiUtil call; it is the
	 * application context whenever one is available.
	 */
	protected Context context;
	
	/**
	 * Private so that instances can only be obtained through getInstance.
	 */
	private FriendApi(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 获取单例，优先使用ApplicationContext
	 * @param context
	 * @return
	 */
	public static FriendApi getInstance(Context context) {
		
		// Only the first call builds the instance; later calls ignore their context argument and
		// return that first instance.
		if(api == null) {
			
			// The static instance outlives any single screen, so it is bound to the application
			// context; the given context is kept only when getApplicationContext returns null.
			Context tempContext = context.getApplicationContext() == null? context : context.getApplicationContext();
			
			api = new FriendApi(tempContext);
		}
		
		return api;
	}
	
	/***
	 * 根据用户的账号查找好友
	 * @param fragment
	 * @param username
	 * @param responseHandler
	 */
	public void getFriendToNum(Fragment fragment, String username, TVHttpResponseHandler responseHandler) {
		
		// doPostWithAction later adds the "action" key to this same object, so the body holds
		// "username" plus "action".
		JSONObject arg = new JSONObject();
		
		try {
			arg.put("username", username);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			
			// The failure text comes from the get_data_err resource, so it follows the device
			// language.
			String msg = StringUtil.getStringByID(context, R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			
			// Code 40002 is the one failure code these request builders use for local errors, with
			// null headers and an empty body.
			responseHandler.onFailure(40002, null, "", throwable);
		}
		
		// No RequestParams are given, so the request carries only the JSON body; SNApiUtil
		// resolves the action id to its string before posting.
		SNApiUtil.doPostWithAction(context, fragment, R.string.action_search_member_for_username, arg, null, responseHandler);
	}
	
	/***
	 * 根据好友的fuuid获取好友详情
	 * @param fragment
	 * @param fuuid
	 * @param responseHandler
	 */
	public void getFriendInfo(Fragment fragment, String fuuid, TVHttpResponseHandler responseHandler) {
		
		JSONObject arg = new JSONObject();
		
		try {
			// The friend is identified by its fuuid; the reply to this action is handled entirely
			// by responseHandler.
			arg.put("fuuid", fuuid);
			
		} catch (JSONException e) {
			e.printStackTrace();
			String msg = StringUtil.getStringByID(context, R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			responseHandler.onFailure(40002, null, "", throwable);
		}
		
		SNApiUtil.doPostWithAction(context, fragment, R.string.action_friend_data_info, arg, null, responseHandler);
	}
	
	/**
	 * 通过好友唯一标识符集合（fuuids数组转化成字符串）添加好友，给对方发申请请求
	 * @param fragemtnt
	 * @param fuuids	
	 */
	public void addFriend(Fragment fragemtnt, List<String> fuuids, TVHttpResponseHandler hander) {
		
		// With a valid list this object ends up holding "fuuids" and "action".
		JSONObject arg = new JSONObject();
		
		// An empty or null list fails at once with a message-less Throwable, and no request is
		// sent.
		if (fuuids == null || fuuids.size() < 1) {
			hander.onFailure(40002, null, "", new Throwable());
			return;
		}
		
		// Joins the ids with "-", with no trailing dash: ["a","b","c"] gives "a-b-c", and a single
		// "a" gives just "a".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fuuids.size(); i++) {
			sb.append(fuuids.get(i));
			if (i < fuuids.size() -1) {
				sb.append("-");
			}
		}
		
		try {
			arg.put("fuuids", sb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			String msg = StringUtil.getStringByID(context, R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			hander.onFailure(40002, null, "", throwable);
		}
		
		SNApiUtil.doPostWithAction(context, fragemtnt, R.string.action_add_friend, arg, null, hander);
	}
	
	
	/**
	 * 获取新朋友列表
	 *
	 * @param fragment
	 * @param hander
	 */
	public void getNewFriendsList(Fragment fragment, TVHttpResponseHandler hander) {
		// Nothing beyond the action is needed, so arg is null; SNApiUtil then creates a fresh
		// JSONObject holding only "action".
		SNApiUtil.doPostWithAction(context, fragment, R.string.action_friend_request_list, null, null, hander);
	}
	
	/**
	 * 接受或拒绝朋友的申请
	 *
	 * @param fragment
	 * @param fuuid
	 * @param other_id
	 * @param purpose
	 * @param operation
	 * @param hander
	 */
	public void acceptFriend(Fragment fragment, String fuuid, String other_id, String purpose, String operation, TVHttpResponseHandler hander) {
		
		JSONObject arg = new JSONObject();
		
		// All four values go through as strings. GroupApi posts to the same action, but with
		// purpose fixed to "3" or "4".
		try {
			arg.put("fuuid", fuuid);
			arg.put("other_id", other_id);
			arg.put("purpose", purpose);
			arg.put("operation", operation);
		} catch (JSONException e) {
			e.printStackTrace();
			
			String msg = StringUtil.getStringByID(context, R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			hander.onFailure(40002, null, "", throwable);
		}
		
		SNApiUtil.doPostWithAction(context, fragment, R.string.action_accept_friend_request, arg, null, hander);
	}
	
	
	/**
	 * 获取好友列表
	 *
	 * @param fragment
	 * @param hander
	 */
	public void getFriendsList(Fragment fragment, TVHttpResponseHandler hander) {
		SNApiUtil.doPostWithAction(context, fragment, R.string.action_friend_list, null, null, hander);
	}
	
	
	/**
	 * 根据标签查找好友列表
	 *
	 * @param fragment
	 * @param tags
	 * @param hander
	 */
	public void searchFriendWithTags(Fragment fragment, List<String> tags, 
			TVHttpResponseHandler hander) {
		
		// Unlike addFriend, an empty tag list is not rejected; the request still goes out.
		JSONObject arg = new JSONObject();
		
		// A null list is treated as empty, which sends "tags" as the empty string.
		if (tags == null) {
			tags = new ArrayList<String>();
		}
		
		// Tags are joined with commas, unlike the "-" used for ids: ["x","y"] gives "x,y".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tags.size(); i++) {
			sb.append(tags.get(i));
			if (i < tags.size()-1) {
				sb.append(",");
			}
		}
		
		try {
			arg.put("tags", sb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			
			String msg = StringUtil.getStringByID(context, R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			hander.onFailure(40002, null, "", throwable);
			
		}
		
		SNApiUtil.doPostWithAction(context, fragment, R.string.action_search_member_for_tag, arg, null, hander);
	}
	
	
	/**
	 * 按条件查找好友列表
	 *
	 * @param fragment
	 * @param school_province_code
	 * @param school_id
	 * @param major_id
	 * @param degree
	 * @param admission_time
	 * @param native_place_province_code
	 * @param native_place_city_code
	 * @param native_place_area_code
	 * @param sex
	 * @param years
	 * @param constellation_list
	 * @param chinese_zodiac_list
	 * @param responseHandler
	 */
	public void searhFrientWithSwitch(Fragment fragment, String school_province_code,
			String school_id, String major_id, String degree, String admission_time,
			String native_place_province_code, String native_place_city_code,
			String native_place_area_code, String sex, 
			String years, List<String> constellation_list,
			List<String> chinese_zodiac_list, TVHttpResponseHandler responseHandler) {
		
		// A null constellation list is treated as empty, so its field is sent as the empty string.
		if (constellation_list == null) {
			constellation_list = new ArrayList<String>();
		}
		
		// Joins with "-": ["1","5"] gives "1-5".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < constellation_list.size(); i++) {
			sb.append(constellation_list.get(i));
			if (i < constellation_list.size() - 1) {
				sb.append("-");
			}
		}
		String constellation_list_str = sb.toString();
		
		if (chinese_zodiac_list == null) {
			chinese_zodiac_list = new ArrayList<String>();
		}
		
		// A fresh builder keeps the zodiac string from carrying the constellation text joined just
		// above.
		sb = new StringBuilder();
		for (int i = 0; i < chinese_zodiac_list.size(); i++) {
			sb.append(chinese_zodiac_list.get(i));
			if (i < chinese_zodiac_list.size() - 1) {
				sb.append("-");
			}
		}
		String chinese_zodiac_list_str = sb.toString();
		
		// The body gets the ten scalar filters as given plus the two joined list strings.
		JSONObject arg = new JSONObject();
		
		try {
			arg.put("school_province_code", school_province_code);
			arg.put("school_id", school_id);
			arg.put("major_id", major_id);
			arg.put("degree", degree);
			arg.put("admission_time", admission_time);
			arg.put("native_place_province_code", native_place_province_code);
			arg.put("native_place_city_code", native_place_city_code);
			arg.put("native_place_area_code", native_place_area_code);
			arg.put("sex", sex);
			arg.put("years", years);
			arg.put("constellation_list", constellation_list_str);
			arg.put("chinese_zodiac_list", chinese_zodiac_list_str);
			
		} catch (JSONException e) {
			e.printStackTrace();
			
			String msg = StringUtil.getStringByID(context, 
					R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			responseHandler.onFailure(
					40002, null, "", throwable);
		}
		
		SNApiUtil.doPostWithAction(context, fragment, R.string.action_search_member_for_condition, arg, null, responseHandler);
	}
	
	/**
	 * 按条件进行随缘搜索
	 */
	public void startSuiYuan ( Fragment fragment, String school_province_code, String school_id, String major_id,
			String degree, String admission_time, String native_place_province_code, String native_place_province_exclude, 
			String sex, String years, List<String> constellation_list, List<String> chinese_zodiac_list, 
			TVHttpResponseHandler responseHandler ) {
		
		// Builds the same filter body as searhFrientWithSwitch, except that city and area codes
		// are replaced by native_place_province_exclude.
		if (constellation_list == null) {
			constellation_list = new ArrayList<String>();
		}
		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < constellation_list.size(); i++) {
			sb.append(constellation_list.get(i));
			if (i < constellation_list.size() - 1) {
				sb.append("-");
			}
		}
		String constellation_list_str = sb.toString();
		
		if (chinese_zodiac_list == null) {
			chinese_zodiac_list = new ArrayList<String>();
		}
		
		// A new builder again, so chinese_zodiac_list_str holds only zodiac values.
		sb = new StringBuilder();
		for (int i = 0; i < chinese_zodiac_list.size(); i++) {
			sb.append(chinese_zodiac_list.get(i));
			if (i < chinese_zodiac_list.size() - 1) {
				sb.append("-");
			}
		}
		String chinese_zodiac_list_str = sb.toString();
		
		JSONObject arg = new JSONObject();

		try {
			arg.put("school_province_code", school_province_code);
			arg.put("school_id", school_id);
			arg.put("major_id", major_id);
			arg.put("degree", degree);
			arg.put("admission_time", admission_time);
			arg.put("native_place_province_code", native_place_province_code );
			// Sent beside native_place_province_code; the server decides how the two fields
			// interact.
			arg.put("native_place_province_exclude", native_place_province_exclude);
			arg.put("sex", sex);
			arg.put("years", years);
			arg.put("constellation_list", constellation_list_str);
			arg.put("chinese_zodiac_list", chinese_zodiac_list_str);

		} catch (JSONException e) {
			e.printStackTrace();

			String msg = StringUtil.getStringByID(context,
					R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			responseHandler.onFailure(
					40002, null, "", throwable);
		}

		// Posted to its own action, search_suiyuan, not to the condition-search action.
		SNApiUtil.doPostWithAction(context, fragment,
				R.string.action_search_suiyuan, arg, null, responseHandler);
	}
	
	/**
	 * 删除已有的好友
	 *
	 * @param fragment
	 * @param fuuids
	 * @param hander
	 */
	public void delFriend(Fragment fragment, String fuuids, TVHttpResponseHandler hander) {
		
		JSONObject arg = new JSONObject();
		
		try {
			// Unlike addFriend this takes an already joined string, so the caller must supply the
			// delimiter format the server expects.
			arg.put("fuuids", fuuids);
		} catch (JSONException e) {
			e.printStackTrace();
			
			String msg = StringUtil.getStringByID(context, R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			hander.onFailure(40002, null, "", throwable);
		}
		
		SNApiUtil.doPostWithAction(context, fragment, R.string.action_del_friend, arg, null, hander);
	}
	
	
	/**
	 * 更新用户的备注
	 *
	 * @param fragment
	 * @param fuuid
	 * @param note
	 * @param hander
	 */
	public void updateFriendNote(Fragment fragment, String fuuid, String note, TVHttpResponseHandler hander) {
		
		JSONObject arg = new JSONObject();
		
		try {
			// Both the fuuid and the new note text go into one body for the update action.
			arg.put("fuuid", fuuid);
			arg.put("note", note);
		} catch (JSONException e) {
			e.printStackTrace();
			
			String msg = StringUtil.getStringByID(context, R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			hander.onFailure(40002, null, "", throwable);
		}
		
		SNApiUtil.doPostWithAction(context, fragment, R.string.action_update_friend_note, arg, null, hander);
	}
	
	/**
	 * 从通讯录里添加好友
	 *
	 * @param fragment
	 * @param fuuid
	 * @param hander
	 */
	public void addFriendFromContacts(Fragment fragment, String fuuid, TVHttpResponseHandler hander) {
		
		JSONObject arg = new JSONObject();
		
		try {
			// Only the fuuid is sent; the contacts entry itself is not part of the body.
			arg.put("fuuid", fuuid);
		} catch (JSONException e) {
			e.printStackTrace();
			
			String msg = StringUtil.getStringByID(context, R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			hander.onFailure(40002, null, "", throwable);
		}
		
		// Uses the book_add_data action, a different action from the normal addFriend request.
		SNApiUtil.doPostWithAction(context, fragment, R.string.action_book_add_data, arg, null, hander);
		
	}
	
	
	/**
	 * 主动申请认证
	 *
	 * @param fragment
	 * @param fuuid
	 * @param hander
	 */
	public void authHelp(Fragment fragment, String fuuid, TVHttpResponseHandler hander) {
		
		JSONObject arg = new JSONObject();
		
		try {
			// The fuuid names the friend the certification help request is made for.
			arg.put("fuuid", fuuid);
		} catch (JSONException e) {
			e.printStackTrace();
			
			String msg = StringUtil.getStringByID(context, R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			hander.onFailure(40002, null, "", throwable);
		}
		
		// The reply to this request comes only through hander.
		SNApiUtil.doPostWithAction(context, fragment, R.string.action_initiative_help_certification, arg, null, hander);
	}
}
