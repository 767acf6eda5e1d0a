/*
 * Builds the JSON request body for each chat-group operation and posts it through
 * SNApiUtil.doPostWithAction under a string resource id naming the server action. A single shared
 * instance from getInstance keeps the Context that every method uses to resolve error text and
 * reach SNApiUtil. Groups are named by chat_group_sn, and member lists are joined with "-" into
 * one "fuuids" string. Accepting an invitation or an application reuses the friend-request accept
 * action and tells them apart only by the purpose value "3" or "4".
 */
package tv.galsalia.saonian.net;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.galsalia.SDK.utils.StringUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;

/**
 * 群组相关的API
 *
 */
public class GroupApi {
	
	/**
	 * The one shared instance; null until the first getInstance call.
	 */
	private static GroupApi api;
	
	/**
	 * Context used for resource lookups and for every SNApiUtil call; it is the application
	 * context when available.
	 */
	protected Context context;
	
	/**
	 * Private so that instances can only be obtained through getInstance.
	 */
	private GroupApi(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Lazily builds the single instance; later calls return the first instance and ignore their
	 * context argument.
	 */
	public static GroupApi getInstance(Context context) {
		
		if(api == null) {
			
			// Binds the long-lived instance to the application context, falling back to the given
			// context only when getApplicationContext returns null.
			Context tempContext = context.getApplicationContext() == null? context : context.getApplicationContext();
			
			api = new GroupApi(tempContext);
		}
		
		return api;
	}
	
	
	/**
	 * 创建群组
	 *
	 * @param fragment
	 * @param fuuids
	 * @param chat_group_name
	 * @param introduction
	 * @param hander
	 */
	public void createGroup(Fragment fragment, List<String> fuuids, String chat_group_name, 
			String introduction, TVHttpResponseHandler hander) {
		JSONObject arg = new JSONObject();
		
		// A group needs at least one member id: a null or empty list fails at once with a
		// message-less Throwable and no request is sent.
		if (fuuids == null || fuuids.size() < 1) {
			hander.onFailure(40002, null, "", new Throwable());
			return;
		}
		
		// Joins the ids with "-" and no trailing dash: ["a","b"] gives "a-b".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fuuids.size(); i++) {
			sb.append(fuuids.get(i));
			
			if (i < fuuids.size() - 1) {
				sb.append("-");
			}
			
		}
		
		// The name and introduction go into the same body as the joined member string.
		try {
			arg.put("fuuids", sb.toString());
			arg.put("chat_group_name", chat_group_name);
			arg.put("introduction", introduction);
			
		} catch (JSONException e) {
			e.printStackTrace();
			
			String msg = StringUtil.getStringByID(context, R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			hander.onFailure(40002, null, "", throwable);
		}

		SNApiUtil.doPostWithAction(context, fragment, R.string.action_add_chat_group, arg, null, hander);
	}
	
	
	/**
	 * 获取群组列表
	 *
	 * @param fragment
	 * @param hander
	 */
	public void getGroupList(Fragment fragment, TVHttpResponseHandler hander) {
		// Nothing beyond the action is needed; SNApiUtil turns the null arg into an object holding
		// only "action".
		SNApiUtil.doPostWithAction(context, fragment, R.string.action_chat_group_list, null, null, hander);
	}
	
	
	
	/**
	 * 获取要加群的新申请列表
	 *
	 * @param fragment
	 * @param hander
	 */
	public void getNewGroupList(Fragment fragment, TVHttpResponseHandler hander) {
		// Same call pattern as getGroupList, but with the request-list action.
		SNApiUtil.doPostWithAction(context, fragment, R.string.action_chat_group_request_list, null, null, hander);
	}
	
	
	
	/**
	 * 接受加群邀请（purpose为3）
	 *
	 * @param fragment
	 * @param fuuid
	 * @param other_id
	 * @param operation
	 * @param note
	 * @param alias
	 * @param not_disturb
	 * @param hander
	 */
	public void acceptGroup(Fragment fragment,String fuuid, String other_id, String operation, 
			String note, String alias, String not_disturb, TVHttpResponseHandler hander) {
		JSONObject arg = new JSONObject();
		
		try {
			arg.put("fuuid", fuuid);
			
			arg.put("other_id", other_id);
			// Purpose "3" marks an invitation reply; this is the only thing that separates it from
			// acceptGroupApply.
			arg.put("purpose", "3");
			arg.put("operation", operation);
			arg.put("note", note);
			arg.put("alias", alias);
			arg.put("not_disturb", not_disturb);
		} catch (JSONException e) {
			e.printStackTrace();
			
			String msg = StringUtil.getStringByID(context, R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			hander.onFailure(40002, null, "", throwable);
		}
		
		// Posts to the friend-request accept action, the one FriendApi.acceptFriend also uses.
		SNApiUtil.doPostWithAction(context, fragment, R.string.action_accept_friend_request, arg, null, hander);
	}
	
	
	/**
	 * 接受群申请（purpose为4）
	 *
	 * @param fragment
	 * @param fuuid
	 * @param other_id
	 * @param operation
	 * @param note
	 * @param alias
	 * @param not_disturb
	 * @param hander
	 */
	public void acceptGroupApply(Fragment fragment,String fuuid, String other_id, String operation, 
			String note, String alias, String not_disturb, TVHttpResponseHandler hander) {
		JSONObject arg = new JSONObject();
		
		try {
			arg.put("fuuid", fuuid);
			
			arg.put("other_id", other_id);
			// Purpose "4" marks a reply to a join application; the other fields match acceptGroup.
			arg.put("purpose", "4");
			arg.put("operation", operation);
			arg.put("note", note);
			arg.put("alias", alias);
			arg.put("not_disturb", not_disturb);
		} catch (JSONException e) {
			e.printStackTrace();
			
			String msg = StringUtil.getStringByID(context, R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			hander.onFailure(40002, null, "", throwable);
		}
		
		SNApiUtil.doPostWithAction(context, fragment, R.string.action_accept_friend_request, arg, null, hander);
	}
	
	
	/**
	 * 群信息
	 *
	 * @param fragment
	 * @param chat_group_sn
	 * @param hander
	 */
	public void getGroupInfo(Fragment fragment, String chat_group_sn, TVHttpResponseHandler hander) {
		JSONObject arg = new JSONObject();
		
		try {
			// The group is identified only by chat_group_sn.
			arg.put("chat_group_sn", chat_group_sn);
		} catch (JSONException e) {
			e.printStackTrace();
			
			String msg = StringUtil.getStringByID(context, R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			hander.onFailure(40002, null, "", throwable);
		}
		
		SNApiUtil.doPostWithAction(context, fragment, R.string.action_chat_group_info, arg, null, hander);
	}
	
	
	/**
	 * 编辑群信息
	 *
	 * @param fragment
	 * @param chat_group_sn
	 * @param chat_group_name
	 * @param bulletin
	 * @param note
	 * @param alias
	 * @param hander
	 */
	public void udateGroupInfo(Fragment fragment, String chat_group_sn,
			String chat_group_name, String bulletin, 
			String note, String alias, TVHttpResponseHandler hander) {
		JSONObject arg = new JSONObject();
		
		try {
			// All five fields are sent together with the serial number of the group being edited.
			arg.put("chat_group_sn", chat_group_sn);
			arg.put("chat_group_name", chat_group_name);
			arg.put("bulletin", bulletin);
			arg.put("note", note);
			arg.put("alias", alias);
		} catch (JSONException e) {
			e.printStackTrace();
			
			String msg = StringUtil.getStringByID(context, R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			hander.onFailure(40002, null, "", throwable);
		}
		
		// The resource id is spelled aciton_update_chat_group_info, and it must match the resource
		// name exactly as written.
		SNApiUtil.doPostWithAction(context, fragment, R.string.aciton_update_chat_group_info, arg, null, hander);
	}
	
	
	/**
	 * 邀请好友加入群组
	 *
	 * @param fragment
	 * @param fuuids
	 * @param chat_group_sn
	 * @param hander
	 */
	public void inviteUsers(Fragment fragment, List<String> fuuids, 
			String chat_group_sn, TVHttpResponseHandler hander) {
		
		JSONObject arg = new JSONObject();
		
		// Inviting nobody is rejected before any request is built.
		if (fuuids == null || fuuids.size() < 1) {
			hander.onFailure(40002, null, "", new Throwable());
			return;
		}
		
		// Same "-" joining as createGroup: ["a","b","c"] gives "a-b-c".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fuuids.size(); i ++) {
			sb.append(fuuids.get(i));
			
			if (i < fuuids.size() - 1) {
				sb.append("-");
			}
		} 
		try {
			arg.put("fuuids", sb.toString());
			arg.put("chat_group_sn", chat_group_sn);
		} catch (JSONException e) {
			e.printStackTrace();
			
			String msg = StringUtil.getStringByID(context, R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			hander.onFailure(40002, null, "", throwable);
		}

		SNApiUtil.doPostWithAction(context, fragment, R.string.action_invite_to_join_chat_group, arg, null, hander);
	}
	
	
	/**
	 * 删除群群成员
	 *
	 * @param fragment
	 * @param fuuids
	 * @param chat_group_sn
	 * @param hander
	 */
	public void removeUsers(Fragment fragment, String[] fuuids, 
			String chat_group_sn, TVHttpResponseHandler hander) {
		
		// Takes an array rather than a List, but it builds the same "fuuids" string as
		// inviteUsers.
		JSONObject arg = new JSONObject();
		
		// A null or zero-length array fails at once and sends nothing.
		if (fuuids == null || fuuids.length < 1) {
			hander.onFailure(40002, null, "", new Throwable());
			return;
		}
		
		StringBuilder sb = new StringBuilder();
		// Joins the array entries with "-", so ["a","b"] becomes "a-b".
		for (int i = 0; i < fuuids.length; i ++) {
			sb.append(fuuids[i]);
			
			if (i < fuuids.length - 1) {
				sb.append("-");
			}
		} 
		try {
			arg.put("fuuids", sb.toString());
			arg.put("chat_group_sn", chat_group_sn);
		} catch (JSONException e) {
			e.printStackTrace();
			
			String msg = StringUtil.getStringByID(context, R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			hander.onFailure(40002, null, "", throwable);
		}

		SNApiUtil.doPostWithAction(context, fragment, R.string.action_remove_from_chat_group, arg, null, hander);
	}
	
	
	/**
	 * 根据关键字查找群列表
	 *
	 * @param fragment
	 * @param keyword
	 * @param hander
	 */
	public void getGroupFromKey(Fragment fragment, String keyword, TVHttpResponseHandler hander) {
		JSONObject arg = new JSONObject();
		try {
			// The keyword is sent unchanged; the server does the matching.
			arg.put("keyword", keyword);
		} catch (JSONException e) {
			e.printStackTrace();
			
			String msg = StringUtil.getStringByID(context, R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			hander.onFailure(40002, null, "", throwable);
		}
		
		SNApiUtil.doPostWithAction(context, fragment, R.string.action_search_chat_group_list, arg, null, hander);
	}
	
	
	/**
	 * 申请加群
	 *
	 * @param fragment
	 * @param chat_group_sn
	 * @param hander
	 */
	public void applyGroup(Fragment fragment, String chat_group_sn, TVHttpResponseHandler hander) {
		JSONObject arg = new JSONObject();
		try {
			// Only the group serial is sent; the applicant is not part of the body.
			arg.put("chat_group_sn", chat_group_sn);
		} catch (JSONException e) {
			e.printStackTrace();
			
			String msg = StringUtil.getStringByID(context, R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			hander.onFailure(40002, null, "", throwable);
		}
		SNApiUtil.doPostWithAction(context, fragment, R.string.action_apply_to_join_chat_group, arg, null, hander);
	}
	
	
	/**
	 * 变更群主
	 *
	 * @param fragment
	 * @param chat_group_sn
	 * @param fuuid
	 * @param hander
	 */
	public void changeGroupMaster(Fragment fragment, String chat_group_sn, String fuuid, TVHttpResponseHandler hander) {
		JSONObject arg = new JSONObject();
		try {
			// The fuuid names the member who becomes the new owner of the group.
			arg.put("chat_group_sn", chat_group_sn);
			arg.put("fuuid", fuuid);
		} catch (JSONException e) {
			e.printStackTrace();
			String msg = StringUtil.getStringByID(context, R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			hander.onFailure(40002, null, "", throwable);
		}
		
		SNApiUtil.doPostWithAction(context, fragment, R.string.action_change_master_chat_group, arg, null, hander);
	}
	
	
	/**
	 * 退出群聊天
	 *
	 * @param fragment
	 * @param chat_group_sn
	 * @param hander
	 */
	public void quitGroup(Fragment fragment, String chat_group_sn, TVHttpResponseHandler hander) {
		JSONObject arg = new JSONObject();
		try {
			// The group serial alone identifies which group to leave.
			arg.put("chat_group_sn", chat_group_sn);
		} catch (JSONException e) {
			e.printStackTrace();
			String msg = StringUtil.getStringByID(context, R.string.get_data_err);
			Throwable throwable = new Throwable(msg);
			hander.onFailure(40002, null, "", throwable);
		}
		SNApiUtil.doPostWithAction(context, fragment, R.string.action_quit_chat_group, arg, null, hander);
	}
	
}
