/*
 * Shows a chat-style message list for one feedback channel, picked by the subclass's getType()
 * code, and lets the user post text to it. onCreateView binds the input box, send button and
 * pull-to-refresh list, then onActivityCreated builds the adapter and loads the first page through
 * getData(false). Pulling down calls getData(true), which pages from the id of list.get(0) and
 * prepends the result through updateMoreList. A successful sendMsg appends a local copy through
 * updateSendMsg. The field list is the adapter's data, so each update replaces or edits it and
 * then hands it to adapter.notifyDataSetChanged.
 */
package tv.galsalia.saonian.module.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.galsalia.SDK.pulltorefresh.PullToRefreshBase;
import com.galsalia.SDK.pulltorefresh.PullToRefreshListView;
import com.galsalia.SDK.utils.ImageLoaderUtil;
import com.galsalia.SDK.utils.SDLog;
import com.galsalia.SDK.utils.StringUtil;

import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.emoji.EmojiEditText;
import tv.galsalia.saonian.module.chat.adapter.MsgAdapter;
import tv.galsalia.saonian.module.chat.adapter.MsgInformationProvider;
import tv.galsalia.saonian.module.chat.adapter.MsgLeftProvider;
import tv.galsalia.saonian.module.chat.adapter.MsgRightProvider;
import tv.galsalia.saonian.module.chat.bean.ChatMessage;
import tv.galsalia.saonian.module.msgserver.message.UserCardMessage;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.utils.Utils;
import tv.galsalia.saonian.view.ListViewProvider.IViewProvider;

/**
 * 
 * @Description 关于骚年 公用
 */

public abstract class AboutBaseFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
	protected EmojiEditText et_msg;
	protected Button btn_send;
	protected PullToRefreshListView refreshListView;
	protected ListView listView;
	protected MsgAdapter adapter;
	/**
	 * Paged results are inserted at index 0 and sent messages appended at the end, so list.get(0)
	 * is the paging cursor that getData(true) sends.
	 */
	protected ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
	/**
	 * Cursor sent to the list request; an empty string asks for the first page.
	 */
	private String last_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_chat, null);
		et_msg = (EmojiEditText) view.findViewById(R.id.et_msg);
		btn_send = (Button) view.findViewById(R.id.btn_send);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.refresh_listview);
		listView = refreshListView.getRefreshableView();

		btn_send.setOnClickListener(this);
		refreshListView.setOnRefreshListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the input bar at the
		// bottom stays visible.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Must run before getData, because the response callbacks call
		// adapter.notifyDataSetChanged and adapter is null until initList sets it.
		initList();
		// This dialog is dismissed in getData's onFinish.
		showLoadding(R.string.getdata_loadding, false, false, null);
		getData(false);
	}

	private void initList() {
		// Provider classes for left, right and information rows are passed to MsgAdapter with the
		// shared list and the USER kind.
		List<Class<? extends IViewProvider>> providers = new ArrayList<Class<? extends IViewProvider>>();
		providers.add(MsgLeftProvider.class);
		providers.add(MsgRightProvider.class);
		providers.add(MsgInformationProvider.class);
		adapter = new MsgAdapter(this, getActivity(), getFragmentManager(), list, providers, MessageUtil.MSG_KIND.USER);
		listView.setAdapter(adapter);
	}

	/**
	 * Replaces the field with a new page, so the adapter must be handed the new reference;
	 * scrolling to list.size() targets the end of the list.
	 */
	public void updateList(ArrayList<ChatMessage> list) {
		this.list = list;
		adapter.notifyDataSetChanged(this.list);
		listView.smoothScrollToPosition(list.size());
	}

	@SuppressWarnings("deprecation")
	protected void getData(final boolean isMore) {
		SDLog.i("get data ------------------" + isMore);
		if (!isMore)
			last_id = "";
		else {
			if (list.size() > 0)
				last_id = list.get(0).getMsg_id();
			else
				last_id = "";
		}
		UserApi.getInstance(getContext()).aboutSaoNianList(this, last_id, getType(), new TVHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// The 200 ms delay stops the refresh indicator and the loading dialog slightly
				// after the request ends; on success updateMoreList also calls onRefreshComplete
				// after its own 300 ms delay.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshListView.onRefreshComplete();
						dismissLoadding();
					}
				}, 200);
			}

			@Override
			public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
				if (isSuccess(responseString)) {
					try {
						ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
						// Expects {"data":{"data_info":[...]}}; a missing key throws
						// JSONException, which is routed to the failure path below.
						JSONArray array = new JSONObject(responseString).getJSONObject("data").getJSONArray("data_info");
						UserDataUtils ud = new UserDataUtils(getContext());
						for (int i = 0; i < array.length(); i++) {
							ChatMessage msg = new ChatMessage();
							JSONObject obj = array.getJSONObject(i);
							// Entries whose system field is "2" get the bundled about_chat_head
							// drawable and is_me 0; any other value, or a missing field
							// (defaulting to "1"), gets the user's own head image and is_me 1.
							if (obj.optString("system", "1").equals("2")) { // 系统
								msg.setFrom_user_head(ImageLoaderUtil.convertDrawablePath2URI(R.drawable.about_chat_head));
								msg.setIs_me(0);
							} else {
								msg.setFrom_user_head(ud.getHeadImage());
								msg.setIs_me(1);
							}
							// Every fetched entry is typed as text; a missing get_time becomes "0"
							// and a missing id becomes "".
							msg.setMsg_type(MessageUtil.getMsgType(MessageUtil.MSG_TYPE.TEXT));
							msg.setMsg_content(obj.optString("msg", ""));
							msg.setMsg_time(obj.optString("get_time", "0"));
							msg.setMsg_id(obj.optString("id", ""));
							list.add(msg);
						}
						// The local list shadows the field here, so the field changes only inside
						// updateList or updateMoreList.
						if (isMore)
							updateMoreList(list);
						else
							updateList(list);
					} catch (JSONException e) {
						e.printStackTrace();
						// Parse errors go through the same failure handler, so the user sees the
						// same toast as for a server error.
						onFailureDecrypt(statusCode, headers, responseString, e);
					}
				} else {
					onFailureDecrypt(statusCode, headers, responseString, null);
				}
			}

			@Override
			public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Passes R.string.get_data_err to getErrorMsg as the fallback text.
				showToast(getErrorMsg(responseString, getString(R.string.get_data_err)));
			}
		});
	}

	/**
	 * Channel code sent with both the list request and the upload request.
	 */
	protected abstract String getType();

	@SuppressWarnings("deprecation")
	public void updateMoreList(final ArrayList<ChatMessage> list_more) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshListView.onRefreshComplete();
				if (list_more.size() > 0) {
					list.addAll(0, list_more);
					adapter.notifyDataSetChanged(list);
					listView.setSelection(list_more.size() + 1);
				}
			}
		}, 300);
	}

	@SuppressWarnings("deprecation")
	protected void sendMsg() {
		// Captured as final so the success callback appends exactly the text that was sent, even
		// if the input box changes meanwhile.
		final String msg = et_msg.getText().toString();
		// Empty input only shows a toast and sends no request.
		if (StringUtil.isEmpty(msg)) {
			showToast("\u8bf7\u8f93\u5165\u4fe1\u606f");
		} else {
			UserApi.getInstance(getContext()).aboutSaoNianUpload(this, msg, getType(), new TVHttpResponseHandler() {
				@Override
				public void onStart() {
					showLoadding(R.string.upload_data_loadding, false, false, null);
				}

				@Override
				public void onFinish() {
					dismissLoaddingDelayed(200);
				}

				@Override
				public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
					if (isSuccess(responseString)) {
						try {
							JSONObject obj = new JSONObject(responseString).getJSONObject("data");
							// The server's data.last_id becomes the new entry's id (optString
							// gives "" if absent); the entry is appended locally and the list is
							// not fetched again.
							updateSendMsg(msg, obj.optString("last_id"));
							// The input is cleared only on success, so after a failure the text
							// stays for another try.
							et_msg.setText("");
						} catch (JSONException e) {
							e.printStackTrace();
							onFailureDecrypt(statusCode, headers, responseString, e);
						}
					} else {
						onFailureDecrypt(statusCode, headers, responseString, null);
					}
				}

				@Override
				public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// Shows getErrorMsg with a fixed fallback string.
					showToast(getErrorMsg(responseString, "\u63d0\u4ea4\u5931\u8d25"));
				}
			});
		}
	}

	/**
	 * Builds a text entry marked is_me 1 with the user's head image and the current epoch
	 * milliseconds as its time, appends it and scrolls to the end.
	 */
	public void updateSendMsg(String text, String id) {
		UserDataUtils ud = new UserDataUtils(getContext());
		ChatMessage msg = new ChatMessage();
		msg.setMsg_id(id);
		msg.setFrom_user_head(ud.getHeadImage());
		msg.setIs_me(1);
		msg.setMsg_type(MessageUtil.getMsgType(MessageUtil.MSG_TYPE.TEXT));
		msg.setMsg_content(text);
		msg.setMsg_time("" + System.currentTimeMillis());
		list.add(msg);
		adapter.notifyDataSetChanged(list);
		listView.smoothScrollToPosition(list.size());
	}

	// ==============================信息转换开始===========================
	/**
	 * 
	 * @Description 获取消息对象
	 * @param content
	 * @return
	 */
	public ChatMessage getSendMessage(MessageContent content) {
		// Builds an outgoing ChatMessage from a messaging-library MessageContent: sender fields
		// come from UserDataUtils, the id is a random UUID and the time is now. The same extra
		// JSON string is then written back into the content object, so the argument is changed. A
		// content type not listed below leaves msg_type unset.
		UserDataUtils ud = new UserDataUtils(getContext());
		ChatMessage userMessage = new ChatMessage();
		userMessage.setMsg_kind(MessageUtil.getMsgKind(MessageUtil.MSG_KIND.USER));
		userMessage.setIs_me(1);
		userMessage.setIs_send(1);
		String msg_id = UUID.randomUUID().toString();
		userMessage.setMsg_id(msg_id);

		userMessage.setMsg_time("" + System.currentTimeMillis());

		userMessage.setFrom_user_id(ud.getUUID());
		userMessage.setTarget_id("");
		userMessage.setFrom_user_head(ud.getHeadImage());
		userMessage.setFrom_user_name(ud.getNickName());

		JSONObject obj_extra = new JSONObject(); //json对象
		try {
			obj_extra.put("type", "1");
			obj_extra.put("sex", ud.getSex());
			obj_extra.put("place", ud.getNative_place_province());
			obj_extra.put("school", ud.getMain_school_name());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		userMessage.setExtra(obj_extra.toString());

		if (content instanceof TextMessage) {// 文本消息
			userMessage.setMsg_type(MessageUtil.getMsgType(MessageUtil.MSG_TYPE.TEXT));
			TextMessage msg = (TextMessage) content;
			userMessage.setMsg_content(msg.getContent());
			msg.setExtra(userMessage.getExtra());
		} else if (content instanceof ImageMessage) {// 图片消息
			userMessage.setMsg_type(MessageUtil.getMsgType(MessageUtil.MSG_TYPE.IMAGE));
			ImageMessage img = (ImageMessage) content;
			// The image's previous extra replaces the UUID as the id; this must be read before
			// img.setExtra below overwrites it.
			userMessage.setMsg_id(img.getExtra());
			// img_url is set only when the remote URI is not null.
			if (img.getRemoteUri() != null) {
				userMessage.setImg_url(img.getRemoteUri().toString());
			}
			userMessage.setImg_thum(Utils.getPathByUri(getActivity(), img.getThumUri()));
			userMessage.setImg_local(Utils.getPathByUri(getActivity(), img.getLocalUri()));

			img.setExtra(userMessage.getExtra());
		} else if (content instanceof VoiceMessage) {// 声音消息
			userMessage.setMsg_type(MessageUtil.getMsgType(MessageUtil.MSG_TYPE.VOICE));
			VoiceMessage voiceMessage = (VoiceMessage) content;
			// The voice file's local path is stored in img_url.
			userMessage.setImg_url(Utils.getPathByUri(getContext(), voiceMessage.getUri()));
			userMessage.setMsg_voice_length(voiceMessage.getDuration());

			voiceMessage.setExtra(userMessage.getExtra());
		} else if (content instanceof LocationMessage) {// 位置
			userMessage.setMsg_type(MessageUtil.getMsgType(MessageUtil.MSG_TYPE.LOCATION));
			LocationMessage locationMessage = (LocationMessage) content;
			userMessage.setImg_url(locationMessage.getImgUri().toString());
			userMessage.setLatitude(locationMessage.getLat());
			userMessage.setLongitude(locationMessage.getLng());

			locationMessage.setExtra(userMessage.getExtra());
		} else if (content instanceof UserCardMessage) {// 用户名片
			userMessage.setMsg_type(MessageUtil.getMsgType(MessageUtil.MSG_TYPE.USER_CARD));
			UserCardMessage msg = (UserCardMessage) content;
			userMessage.setMsg_content(msg.getMsg());

			userMessage.setCard_user_id(msg.getUser_id());
			userMessage.setCard_user_name(msg.getUser_name());
			userMessage.setCard_user_head(msg.getUser_icon());

			msg.setExtra(userMessage.getExtra());
		}
		return userMessage;
	}

	/**
	 * 
	 * @Description message转成聊天信息对象
	 * @param content
	 */
	private ChatMessage dataChange(MessageContent content) {
		// Wraps getSendMessage, then appends the result, refreshes the adapter and scrolls to the
		// end.
		ChatMessage msg = getSendMessage(content);

		list.add(msg);
		adapter.notifyDataSetChanged(list);
		listView.smoothScrollToPosition(list.size());
		return msg;
	}

	@Override
	public void onClick(View v) {
		// Only the send button is handled.
		if (v == btn_send) {
			sendMsg();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down loads the page before list.get(0).
		getData(true);
	}

	/**
	 * Pull-up does nothing.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
}
