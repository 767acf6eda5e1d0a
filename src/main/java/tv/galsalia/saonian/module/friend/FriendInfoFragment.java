/*
 * Shows one user's profile and the actions available on it. init loads any cached Friend row for
 * the user_id argument, and every resume refetches the profile from the server, converts it into
 * that Friend, redraws the fields and certification checkboxes, and chooses the bottom buttons
 * from the show type and the friendship status. The fields friend and friendInfo are shared state;
 * friendInfo stays null until the first successful fetch, and most click paths check it before
 * acting. Add, delete, accept or refuse, help-certify, remark and star actions call FriendApi or
 * DBFriendTools and write results to the friend, new-friend and message tables. A friend-request
 * event from this user triggers a refetch.
 */
package tv.galsalia.saonian.module.friend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.ScreenTools;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.utils.exception.SDException;
import com.galsalia.SDK.widget.SDpopupWindow;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.dbtools.DBMessageTools;
import tv.galsalia.saonian.dbtools.DBNewFriendTools;
import tv.galsalia.saonian.module.bean.XueLi;
import tv.galsalia.saonian.module.chat.ChatSingleFragment;
import tv.galsalia.saonian.module.friend.bean.FriendInfo;
import tv.galsalia.saonian.module.main.bean.Friend;
import tv.galsalia.saonian.module.main.bean.NewFriends;
import tv.galsalia.saonian.module.msgserver.bean.Messages;
import tv.galsalia.saonian.module.msgserver.eventbus.OnMessageEvent;
import tv.galsalia.saonian.module.msgserver.message.AgreedFriendRequestMessage;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil.MSG_KIND;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil.MSG_TYPE;
import tv.galsalia.saonian.module.user.ui.userinfo.PhoneFragment;
import tv.galsalia.saonian.module.user.ui.userinfo.SchoolFragment;
import tv.galsalia.saonian.module.user.ui.userinfo.auth.UserAuthInfoFragment;
import tv.galsalia.saonian.net.FriendApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.utils.Utils;
import tv.galsalia.saonian.view.ImageShowDialog;

/**
 * 用户信息
 *
 */
public class FriendInfoFragment extends BaseFragment implements OnClickListener, OnEditorActionListener
, OnFocusChangeListener, OnTouchListener{

	private ImageView iv_head, iv_sex;
	private TextView tv_name, tv_saonian_num, tv_real_name, tv_phone, tv_school, tv_birth_place, tv_auth, tv_more;
	private EditText et_remarks_name;
	private Button btn_ok, btn_refuse, btn_accept;
	private CheckBox cb_email, cb_friend, cb_photo;
	private View v_beizhu;
	/**
	 * Id of the user being shown, read from the arguments with "" as default; compared with the
	 * logged-in UUID and with the target id of incoming events.
	 */
	private String user_id;
	/**
	 * Local Friend record: loaded from DBFriendTools in init, created on the first fetch if
	 * absent, and then rebuilt from friendInfo by paserToFriend.
	 */
	private Friend friend;
	/**
	 * Server-side profile, null until getUserInfo succeeds; the button and field click handlers
	 * test it before use.
	 */
	private FriendInfo friendInfo;
	private View v_bottom,v_help_top;
	private int type_code;																															//跳转类型
	/**
	 * Decoded from type_code in init; selects which button layout a non-friend gets in getUserInfo
	 * and which action btn_ok takes.
	 */
	private UserShowType type;

	/**
	 * Id passed as-is to FriendApi.acceptFriend by acceptFrined and authFrined; the short
	 * startActivityForResult overload sends "".
	 */
	private String other_id = "";
	
	@Override
	public String getTitle() {
		return "详细资料";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with a null root, so the layout is not attached to the container here; the
		// framework adds the returned view.
		View view=(View) inflater.inflate(R.layout.friend_info, null);
		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		iv_sex = (ImageView) view.findViewById(R.id.iv_sex);

		tv_name = (TextView) view.findViewById(R.id.tv_name);

		et_remarks_name = (EditText) view.findViewById(R.id.et_remarks_name);

		tv_saonian_num = (TextView) view.findViewById(R.id.tv_snh);
		tv_real_name = (TextView) view.findViewById(R.id.tv_real_name);
		tv_phone = (TextView) view.findViewById(R.id.tv_phone_num);
		tv_school = (TextView) view.findViewById(R.id.tv_school_info);
		tv_birth_place = (TextView) view.findViewById(R.id.tv_birth_place);
		tv_auth = (TextView) view.findViewById(R.id.tv_auth);
        tv_more = (TextView) view.findViewById(R.id.tv_more);

		v_bottom = view.findViewById(R.id.l_bottom_btn);
		btn_accept = (Button) view.findViewById(R.id.btn_accept);
		btn_refuse = (Button) view.findViewById(R.id.btn_refuse);
		btn_ok = (Button) view.findViewById(R.id.btn_ok);
		v_beizhu = view.findViewById(R.id.l_beizhu);
		v_help_top = view.findViewById(R.id.v_help_top);

		cb_email = (CheckBox) view.findViewById(R.id.cb_email);
		cb_friend = (CheckBox) view.findViewById(R.id.cb_friend);
		cb_photo = (CheckBox) view.findViewById(R.id.cb_photo);

		// Kept hidden until init or the server response decides its label and action.
		btn_ok.setVisibility(View.INVISIBLE);

		// The remark field starts non-focusable (see init), so this click is what turns editing on
		// in onClick.
		et_remarks_name.setOnClickListener(this);
		btn_accept.setOnClickListener(this);
		btn_refuse.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		tv_phone.setOnClickListener(this);
		tv_school.setOnClickListener(this);
		tv_birth_place.setOnClickListener(this);
		tv_auth.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        iv_head.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Subscribes onEventMainThread to the event bus; onDestroy unsubscribes it. init then
		// reads the arguments that the rest of the fragment depends on.
		registerEventBus();
		init();
	}

	/**
	 * The profile is fetched on every resume, not once, so the screen is reloaded each time it
	 * returns to the foreground, for example after a sub-screen opened from onClick closes.
	 */
	@Override
	public void onResume() {
		super.onResume();

		//从服务器获取好友信息
		getUserInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Paired with registerEventBus in onActivityCreated.
		unRegisterEventBus();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Arguments are expected to come from startActivityForResult, which always puts user_id,
		// type_code and other_id.
		other_id = getArguments().getString("other_id");
		// A missing type_code means NOMAL; getUserShowType also maps any unknown code to NOMAL.
		type_code = getArguments().getInt("type_code", UserShowType.NOMAL.getCode());							//普通
		type = UserShowType.getUserShowType(type_code);

		//获取上个页面传过来的用户id
		user_id = getArguments().getString("user_id", "");

		//先从数据库获取好友信息,类型是普通分类
		friend = DBFriendTools.getInstance(getContext()).getFriendWithID(user_id);
		// A cached friend is drawn at once with a "send message" button when the type is NOMAL;
		// the later server response may replace both.
		if(friend != null && type == UserShowType.NOMAL) {
			btn_ok.setVisibility(View.VISIBLE);
			btn_ok.setText("发消息");
			
			updateFriendInfo(friend);
		}
		
		// When the profile is the logged-in user's own, the remark row and the main button are
		// hidden.
		if(user_id.equals(new UserDataUtils(getContext()).getUUID())) {
			v_beizhu.setVisibility(View.GONE);
			btn_ok.setVisibility(View.GONE);
		}
		
		//备注名
		et_remarks_name.setFocusable(false);
		// The remark box stays non-focusable until it is clicked, so it does not take focus or
		// raise the keyboard when the screen opens.
		et_remarks_name.setFocusableInTouchMode(false);
		et_remarks_name.requestFocus();
		et_remarks_name.setOnEditorActionListener(this);
		et_remarks_name.setOnFocusChangeListener(this);

		// Touches on v_help_top end remark editing when they land outside the box; see
		// checkEditTextTouch.
		v_help_top.setOnTouchListener(this);
	}
	
	/**
	 * Only a REQUEST_FRIEND event whose target id equals user_id is handled; its content is cast
	 * to AgreedFriendRequestMessage.
	 */
	public void onEventMainThread(OnMessageEvent event) {
		if(event.getType() == MSG_TYPE.REQUEST_FRIEND && user_id.equals(event.getMessage().getTargetId())) {
			AgreedFriendRequestMessage friendRequestMessage = (AgreedFriendRequestMessage)event.getMessage().getContent();
			UserInfo userInfo = friendRequestMessage.getUserInfo();

			NewFriends newFriends = new NewFriends();
			String purpose = friendRequestMessage.getPurpose();
			String type = friendRequestMessage.getType();

			// Purpose "1" with type "4" triggers a full refetch, which redraws the buttons for the
			// new relationship; every other combination is ignored.
			if("1".equals(purpose) && "4".equals(type)){
				//请求加为好友
				getUserInfo();
			}
		}
	}

	/**
	 * Shows the right title button with the "more" icon; its click reaches onClick, which opens
	 * showHeadMenu. It is called only when the user is a friend.
	 */
	private void setHeadMenu() {
		Button btn_right = getHeadView().getButtonRight();
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_head_more, 0);
		
		btn_right.setOnClickListener(this);
	}

	private void updateFriendInfo(Friend info) {
		// Cancels any pending load on the head view, so an earlier, slower request cannot
		// overwrite the new avatar.
		ImageLoader.getInstance().cancelDisplayTask(iv_head);
		// Once a profile has been fetched and its certification flag is not "1", the avatar uses
		// the black display options and the grey icon whatever the sex. Before the first fetch
		// (friendInfo null), the normal branch runs.
		if(friendInfo != null && !friendInfo.getCertification_ed().equals("1")) {
			ImageLoader.getInstance().displayImage(info.getUser_head(), iv_head, Utils.getBlackDisplayOptions(R.drawable.def_head_img));
			iv_sex.setImageResource(R.drawable.icon_student_hui);
		} else {
			ImageLoader.getInstance().displayImage(info.getUser_head(), iv_head, getDisplayImageOptions(true, R.drawable.def_head_img));
			// A null sex gives the grey icon, 1 gives the male icon, and any other value gives the
			// female icon.
			Integer sex = info.getSex();
			if(sex == null)
				iv_sex.setImageResource(R.drawable.icon_student_hui);
			else if(sex == 1)
				iv_sex.setImageResource(R.drawable.icon_student_man);
			else
				iv_sex.setImageResource(R.drawable.icon_student_woman);
		}

		// The edit box shows the raw remark, but the title falls back to user_name when the remark
		// is empty. For example, remark "" and name "Li" give an empty box and the title "Li".
		String nick_name = info.getRemark();
		et_remarks_name.setText(nick_name);
		if(StringUtil.isEmpty(nick_name)){
			nick_name = info.getUser_name();
		}
		tv_name.setText(nick_name);
		tv_real_name.setText("姓名:" + info.getUser_name());
		tv_saonian_num.setText("骚年号:" + info.getUser_account_num());
		tv_phone.setText(info.getPhone_num());
		String school_name = info.getSchool();
		// A null or empty school or birthplace is shown as an empty string.
		if(StringUtil.isEmpty(school_name))
			school_name = "";
		tv_school.setText(school_name);
		String birth_place = info.getBirthplace();
		if(StringUtil.isEmpty(birth_place))
			birth_place = "";
		tv_birth_place.setText(birth_place);
	}

	/**
	 * Mirrors the certification flags of the main education entry into the three checkboxes.
	 */
	private void updateAuth(FriendInfo friendInfo) {
		ArrayList<XueLi> list = friendInfo.getXueji_list();
		// Stops at the first entry whose is_main is "1". A null list, or no main entry, leaves the
		// checkboxes as they were.
		for(int i = 0; list != null && i < list.size(); i++) {
			XueLi xueLi = list.get(i);
			// Each flag checks its box only when it is exactly "1"; null or any other value
			// unchecks it.
			if("1".equals(xueLi.getIs_main())) {

				if("1".equals(xueLi.getEmail_certification_ed())) {
					cb_email.setChecked(true);
				} else {
					cb_email.setChecked(false);
				}

				if("1".equals(xueLi.getPhoto_certification_ed())) {
					cb_photo.setChecked(true);
				} else {
					cb_photo.setChecked(false);
				}

				if("1".equals(xueLi.getFriend_certification_ed())) {
					cb_friend.setChecked(true);
				} else {
					cb_friend.setChecked(false);
				}

				break;
			}
		}
	}
	
	/**
	 * 从服务器取好友数据
	 *
	 */
	private void getUserInfo() {
		// Fetches the profile for user_id. On success it updates the checkboxes, converts the
		// profile into friend, redraws, and then sets the buttons through an ordered branch chain.
		FriendApi.getInstance(getContext()).getFriendInfo(this, user_id, new TVHttpResponseHandler() {

			@Override
			public void onStart() {
				showLoadding(R.string.getdata_loadding, false, false, null);
			}

			public void onFinish() {
				// Closes the loading dialog 200 ms after the request ends, on success or failure.
				dismissLoaddingDelayed(200);
			};

			@Override
			public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
				
				// A response that isSuccess rejects only shows the server's error text, or the
				// default get_data_err string.
				if (isSuccess(responseString)) {
					try {
						// The profile must sit under data.user_info; a missing key raises
						// JSONException, which is routed to onFailureDecrypt below.
						JSONObject obj = new JSONObject(responseString).getJSONObject("data").getJSONObject("user_info");
						friendInfo = (FriendInfo) GsonUtil.fromJson(obj.toString(), FriendInfo.class);

                        //认证信息
						updateAuth(friendInfo);
						// A user not yet in the local table gets a fresh Friend, so paserToFriend
						// always has an object to fill.
						if(friend == null) {
							friend = new Friend();
						}
                        //转换
						friend = FriendInfo.paserToFriend(getContext(), friend, friendInfo);
						//更新
						updateFriendInfo(friend);

						// 判断这个人是否是自己的好友
						UserDataUtils ud=new UserDataUtils(getContext());
						// The first matching branch wins, so the order matters. A NOMAL non-friend
						// who is uncertified gets "help certify" rather than "add to contacts",
						// and a friend opened as FRIEND_REQUESTS still reaches the "send message"
						// branch.
						if(friendInfo == null) {
							btn_ok.setVisibility(View.INVISIBLE);
						} else if(type == UserShowType.NOMAL && friendInfo.getIs_friend().equals("1")) {
                            //普通类型，并且是已经添加上的好友，发消息
							DBFriendTools.getInstance(getContext()).updateFriend(friend);
							// A confirmed friend's local row is refreshed with the server data
							// before the menu button appears.
							btn_ok.setVisibility(View.VISIBLE);
							btn_ok.setText("发消息");
							
							setHeadMenu();
						} else if(type == UserShowType.NOMAL && friendInfo.getCertification_ed().equals("0")) {
                            //普通类型，并且是骚年号未认证用户，
							btn_ok.setVisibility(View.VISIBLE);
							btn_ok.setText("帮他认证");
						} else if (friendInfo.getIs_friend().equals("1")) {
                            //已经添加的好友
							DBFriendTools.getInstance(getContext()).updateFriend(friend);
							btn_ok.setVisibility(View.VISIBLE);
							btn_ok.setText("发消息");
							
							setHeadMenu();
						} else if(friendInfo.getUuid().equals(ud.getUUID())) {
                            //自己的信息
							btn_ok.setVisibility(View.INVISIBLE);
							v_beizhu.setVisibility(View.GONE);
						} else {
							// Reached only for a non-friend who is not the current user. Each show
							// type gets its own layout.
							if(type == UserShowType.NOMAL) {
								//普通类型
								v_bottom.setVisibility(View.GONE);
								// NOMAL: the accept/refuse bar is hidden, and btn_ok adds the user
								// (see onClick).
								btn_ok.setVisibility(View.VISIBLE);
								btn_ok.setText("添加到通讯录");
							} else if(type == UserShowType.FRIEND_REQUESTS) {
								// These listeners replace the fragment-level ones set in
								// onCreateView, so accept and refuse now go to acceptFrined.
								v_bottom.setVisibility(View.VISIBLE);
								btn_ok.setVisibility(View.GONE);
								
								btn_accept.setText("接受");
								btn_refuse.setText("拒绝");
								
								btn_accept.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										acceptFrined(true);
									}
								});
								btn_refuse.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										acceptFrined(false);
									}
								});
							} else if(type == UserShowType.FRIEND_AUTH) {
								// Same layout as a friend request, but the buttons call authFrined
								// for a certification request.
								v_bottom.setVisibility(View.VISIBLE);
								btn_ok.setVisibility(View.GONE);
								
								btn_accept.setText("认证");
								btn_refuse.setText("拒绝");
								
								btn_accept.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										authFrined(true);
									}
								});
								btn_refuse.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										authFrined(false);
									}
								});
							}
						}
					} catch (JSONException e) {
						// Parse and conversion errors reuse the failure path, so the user sees the
						// same error toast.
						e.printStackTrace();
						onFailureDecrypt(statusCode, headers, responseString, e);
					} catch (SDException e) {
						e.printStackTrace();
						onFailureDecrypt(statusCode, headers, responseString, e);
					}
				} else {
					showToast(getErrorMsg(responseString, getString(R.string.get_data_err)));
				}
			}

			@Override
			public void onFailureDecrypt(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				showToast(getErrorMsg(responseString, getString(R.string.get_data_err)));
			}
		});
	}
	
	/**
	 * 添加好友
	 */
	private void addFriend() {
		// Sends a friend request for friendInfo's uuid. onClick calls this only after checking
		// that friendInfo is non-null.
		FriendApi.getInstance(getContext()).addFriend(this, Arrays.asList(friendInfo.getUuid()), new TVHttpResponseHandler() {
			
			@Override
			public void onStart() {
				showLoadding("添加好友...", false, false, null);
			}
			
			@Override
			public void onFinish() {
				dismissLoaddingDelayed(200);
			}
			
			@Override
			public void onSuccessDecrypt(int statusCode, Header[] headers,String responseString) {
				if (isSuccess(responseString)) {
					showToast(getErrorMsg(responseString, ""));
					
					// On success the outgoing request is stored locally with the fixed field
					// values set below, keyed by the other user's uuid.
					NewFriends newFriends = new NewFriends();
					newFriends.setOther_id("0");
					newFriends.setPurpose("1");
					newFriends.setStatus("0");
					newFriends.setMy_request("2");
					newFriends.setUuid(friendInfo.getUuid());
					newFriends.setNote("添加好友");
					newFriends.setName(friendInfo.getName());
					newFriends.setAvatar(friendInfo.getAvatar());
					DBNewFriendTools.getInstance(getContext()).insertWitUserID(newFriends);
				} else {
					showToast(getErrorMsg(responseString, "添加好友失败"));
				}
			}

			@Override
			public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast(getErrorMsg(responseString, "添加好友失败"));
			}
		});
	}
	
	/**
	 * 删除好友
	 */
	private void delFriend() {
		// Deletes the friend on the server. On success it clears the local friend row and the
		// USER-kind conversation for user_id, reports the deletion to the caller, and refetches.
		FriendApi.getInstance(getContext()).delFriend(this, friendInfo.getUuid(), new TVHttpResponseHandler() {
			
			@Override
			public void onStart() {
				showLoadding("删除好友...", false, false, null);
			}
			
			@Override
			public void onFinish() {
				dismissLoaddingDelayed(200);
			}
			
			@Override
			public void onSuccessDecrypt(int statusCode, Header[] headers,String responseString) {
				if (isSuccess(responseString)) {
					//数据库删除信息
					DBFriendTools.getInstance(getContext()).deleteFriendWithID(user_id);
					// Both deletions are keyed by user_id, not by friendInfo's uuid.
					DBMessageTools.getInstance(getContext()).deleteMessageWithMsgID(user_id, MessageUtil.getMsgKind(MSG_KIND.USER));
					Intent intent = new Intent();
					intent.putExtra("is_del_friend", true);
					// Result code 1102 matches the request code used in startActivityForResult;
					// the extra is_del_friend tells the caller the friend is gone.
					getActivity().setResult(1102, intent);
					// The refetch redraws the screen, and is_friend is now expected to be other
					// than "1", so the buttons switch to the non-friend layout.
					getUserInfo();
				} else {
					onFailureDecrypt(statusCode, headers, responseString, null);
				}
			}

			@Override
			public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast(getErrorMsg(responseString, "删除好友失败"));
			}
		});
	}
	
	/**
	 * 接受好友请求
	 */
	private void acceptFrined(final boolean isAccept) {
		// Answers a friend request: accept sends operation "1" and refuse sends "2". The third
		// argument "1" here is what separates this call from authFrined, which sends "2".
		String operation = "1";
		if(!isAccept)
			operation = "2";
		FriendApi.getInstance(getContext()).acceptFriend(this, friendInfo.getUuid(), other_id, "1", operation, new TVHttpResponseHandler() {
			
			@Override
			public void onStart() {
				showLoadding("提交请求...", false, false, null);
			}
			
			@Override
			public void onFinish() {
				dismissLoaddingDelayed(200);
			}
			
			@Override
			public void onSuccessDecrypt(int statusCode, Header[] headers,String responseString) {
				if (isSuccess(responseString)) {
					// The accept/refuse bar is hidden after any successful answer, whether
					// accepted or refused.
					v_bottom.setVisibility(View.GONE);
					showToast(getErrorMsg(responseString, ""));
					
					// Looks up the stored request from this user under kind "1". If no row exists,
					// the buttons and the tables stay unchanged apart from the bar being hidden.
					NewFriends newFriends = DBNewFriendTools.getInstance(getContext()).queryFriendWithUserID(friendInfo.getUuid(), "1");
					if(newFriends != null) {
						if(isAccept) {
							btn_ok.setVisibility(View.VISIBLE);
							btn_ok.setText("发消息");
							// Marking friendInfo as a friend makes onClick on btn_ok open a chat
							// from now on.
							friendInfo.setIs_friend("1");
							
							friend = FriendInfo.paserToFriend(getContext(), friend, friendInfo);
							DBFriendTools.getInstance(getContext()).insertWithFirendID(friend);
							updateFriendInfo(friend);
							
							newFriends.setStatus("1");
							// A clone of the request row is also written through DBFriendTools,
							// besides the status update saved just below.
							DBFriendTools.getInstance(getContext()).insertWithFirendID(newFriends.clone());
						} else {
							newFriends.setStatus("2");
						}
						// Saves the status change on the request row: "1" after accepting, "2"
						// after refusing.
						DBNewFriendTools.getInstance(getContext()).insertWitUserID(newFriends);
					}
				} else {
					showToast(getErrorMsg(responseString, "请求失败"));
				}
			}

			@Override
			public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast(getErrorMsg(responseString, "请求失败"));
			}
		});
	}
	
	/**
	 * Same flow as acceptFrined for a certification request: it sends kind "2" and looks up stored
	 * rows under "2".
	 */
	private void authFrined(final boolean isAccept) {
		String operation = "1";
		if(!isAccept)
			operation = "2";
		FriendApi.getInstance(getContext()).acceptFriend(this, friendInfo.getUuid(), other_id, "2", operation, new TVHttpResponseHandler() {
			
			@Override
			public void onStart() {
				showLoadding("提交请求...", false, false, null);
			}
			
			@Override
			public void onFinish() {
				dismissLoaddingDelayed(200);
			}
			
			@Override
			public void onSuccessDecrypt(int statusCode, Header[] headers,String responseString) {
				if (isSuccess(responseString)) {
					v_bottom.setVisibility(View.GONE);
					showToast(getErrorMsg(responseString, ""));
					
					NewFriends newFriends = DBNewFriendTools.getInstance(getContext()).queryFriendWithUserID(friendInfo.getUuid(), "2");
					if(newFriends != null) {
						if(isAccept) {
							btn_ok.setVisibility(View.VISIBLE);
							btn_ok.setText("发消息");
							friendInfo.setIs_friend("1");
							
							friend = FriendInfo.paserToFriend(getContext(), friend, friendInfo);
							DBFriendTools.getInstance(getContext()).insertWithFirendID(friend);
							updateFriendInfo(friend);
							
							newFriends.setStatus("1");
							DBFriendTools.getInstance(getContext()).insertWithFirendID(newFriends.clone());
						} else {
							newFriends.setStatus("2");
						}
						DBNewFriendTools.getInstance(getContext()).insertWitUserID(newFriends);
					}
				} else {
					showToast(getErrorMsg(responseString, "请求失败"));
				}
			}

			@Override
			public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast(getErrorMsg(responseString, "请求失败"));
			}
		});
	}
	
	/**
	 * 帮助认证
	 */
	private void authHelp() {
		// Asks the server to help certify this user. It shows no loading dialog, and success only
		// shows a toast (server text, or "提交成功").
		FriendApi.getInstance(getContext()).authHelp(this, friendInfo.getUuid(), new TVHttpResponseHandler() {
			@Override
			public void onSuccessDecrypt(int statusCode, Header[] headers,String responseString) {
				if (isSuccess(responseString)) {
					showToast(getErrorMsg(responseString, "提交成功"));
				} else {
					onFailureDecrypt(statusCode, headers, responseString, null);
				}
			}

			@Override
			public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast(getErrorMsg(responseString, "提交失败"));
			}
		});
	}

	/**
	 * 修改备注
	 */
	private void updateName() {
		// Saves the remark only while the fragment is attached (mActivity non-null). It uses
		// friend's user id, so friend must already be set.
		if(mActivity != null) {
			// Surrounding spaces are dropped, so "  Bob " is saved as "Bob" and a blank entry as
			// "".
			final String name_now = et_remarks_name.getText().toString().trim();
			FriendApi.getInstance(getActivity()).updateFriendNote(this, friend.getUser_id(), name_now, new TVHttpResponseHandler() {

				@Override
				public void onStart() {
					showLoadding("修改备注...", false, false, null);
				}

				@Override
				public void onFinish() {
					dismissLoaddingDelayed(200);
				}

				@Override
				public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
					// On success the remark is stored on friend and in the friend table, and the
					// matching USER conversation title is updated to the remark.
					if (isSuccess(responseString)) {
						Messages msg = new Messages();
						msg.setMsg_id(friend.getUser_id());
						msg.setType(MessageUtil.getMsgKind(MSG_KIND.USER));
						msg.setTitle(name_now);
						friend.setRemark(name_now);

						// Clearing the remark puts both the header and the conversation title back
						// to user_name.
						if(name_now.equals("")) {
							msg.setTitle(friend.getUser_name());
							tv_name.setText(friend.getUser_name());
						} else {
							tv_name.setText(name_now);
						}

						DBMessageTools.getInstance(getContext()).updatedMessage(msg);
						DBFriendTools.getInstance(getContext()).insertWithFirendID(friend);
					} else {
						onFailureDecrypt(statusCode, headers, responseString, null);
					}
				}

				@Override
				public void onFailureDecrypt(int statusCode, Header[] headers,String responseString, Throwable throwable) {
					showToast("修改备注失败");
					// On failure the box is reset to the last saved remark, so the screen does not
					// show an unsaved value.
					et_remarks_name.setText(friend.getRemark());
				}
			});
		}
	}

	/**
	 * Hides the keyboard after the given delay, but only if the fragment is still attached when
	 * the delay ends.
	 */
	private void poastHideSoftKey(int time) {
		postDelayed(new Runnable() {
			public void run() {
				if(mActivity != null) {
					ScreenTools.hideSoftKeybord(mActivity);
				}
			}
		}, time);
	}
	
	/**
	 * 显示右上角菜单
	 */
	private void showHeadMenu() {
		// A popup anchored under the right title button, 10 dp lower, offering star, block and
		// delete.
		final SDpopupWindow menu_pop = new SDpopupWindow(getContext(), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		menu_pop.setContentView(R.layout.friend_info_menu);
	
		Button btn_star = (Button) menu_pop.getContextView().findViewById(R.id.btn_star_user);
		Button btn_black = (Button) menu_pop.getContextView().findViewById(R.id.btn_black_user);
		Button btn_del = (Button) menu_pop.getContextView().findViewById(R.id.btn_delete_user);

		// A null is_markfriend counts as not starred, so the label offers to mark.
		if(friend.getIs_markfriend() != null && friend.getIs_markfriend())
			btn_star.setText("取消星标用户");
		else
			btn_star.setText("标为星标用户");

		int bottom = ScreenTools.dip2px(getContext(), 10);
		
		menu_pop.showAsDropDown(getHeadView().getButtonRight(), 0, bottom);

		OnClickListener clickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup closes before the chosen action runs.
				menu_pop.dismiss();
				
				if(v == btn_star) {
					// Toggles the star flag, with null treated as false, so the first toggle sets
					// true.
					if(friend.getIs_markfriend() != null)
						friend.setIs_markfriend(friend.getIs_markfriend() ? false : true);
					else
						friend.setIs_markfriend(true);

					// The toggled flag is written through DBFriendTools.
					DBFriendTools.getInstance(getContext()).insertWithFirendID(friend);
				} else if(v == btn_black) {

				} else if(v == btn_del) {
					delFriend();
				}
			}
		};
		
		btn_star.setOnClickListener(clickListener);
		btn_black.setOnClickListener(clickListener);
		btn_del.setOnClickListener(clickListener);
	}
	
	@Override
	public void onClick(View v) {
		// Ignored until friendInfo is loaded. The branches follow the same order as getUserInfo,
		// so the action matches the label shown on btn_ok.
		if(btn_ok == v && friendInfo != null) {
			// The avatar string is parsed into a Uri to build the chat partner's UserInfo.
			if(type == UserShowType.NOMAL && friendInfo.getIs_friend().equals("1")) {
				UserInfo userInfo = new UserInfo(friendInfo.getUuid(), friendInfo.getName(), Uri.parse(friendInfo.getAvatar()));
				ChatSingleFragment.startChat(getContext(), userInfo);
			} else if(friendInfo.getCertification_ed().equals("0") && type == UserShowType.NOMAL) {
				authHelp();
			} else if(friendInfo.getIs_friend().equals("1")) {
				UserInfo userInfo = new UserInfo(friendInfo.getUuid(), friendInfo.getName(), Uri.parse(friendInfo.getAvatar()));
				ChatSingleFragment.startChat(getContext(), userInfo);
			} else {
				addFriend();
			}
		} else if (v == et_remarks_name) {
			// Enables focus only now, and raises the keyboard. Leaving the box later saves the
			// remark through onFocusChange.
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			v.requestFocus();

			ScreenTools.showSoftKeybord(mActivity, v);
		} else if(v == tv_phone) {
			// Phone, school and birthplace open their detail screens only for confirmed friends.
			if(friendInfo != null && friendInfo.getIs_friend().equals("1")) {
				PhoneFragment.startActivity(getContext(), friendInfo.getUuid());
			}
		} else if(v == tv_school) {
			if(friendInfo != null && friendInfo.getIs_friend().equals("1")) {
				SchoolFragment.startActivity(getContext(), friendInfo.getUuid());
			}
		} else if(v == tv_birth_place) {
			if(friendInfo != null && friendInfo.getIs_friend().equals("1")) {
				FriendBirthPlaceFragment.startActivity(getContext(), friendInfo.getNative_place_province(), friendInfo.getNative_place_city(), friendInfo.getNative_place_area());
			}
		} else if(v == tv_auth && friendInfo != null) {
			UserAuthInfoFragment.startAcitivty(getContext(), friendInfo.getUuid());
		} else if(v == getHeadView().getButtonRight()) {
			// Reached only after setHeadMenu has shown this button.
			showHeadMenu();
		} else if(v == tv_more) {
            if(friendInfo != null) {
                FriendInfoMoreFragment.startActivity(getContext(), friendInfo.getUuid(), friendInfo.getPersonalized_signature(), friendInfo.getEmail());
            }
        } else if(v == iv_head && friendInfo != null) {
            ImageShowDialog.show(getFragmentManager(), friendInfo.getAvatar(), "show_head");
        }
	}

	/**
	 * Gaining focus raises the keyboard. Losing it hides the keyboard after 150 ms and, for the
	 * remark box, calls updateName after 300 ms.
	 */
	public void onFocusChange(final View v, boolean hasFocus) {
		if (hasFocus)
			ScreenTools.showSoftKeybord(mActivity,v);
		else{
			poastHideSoftKey(150);

			if(v == et_remarks_name) {
				postDelayed(new Runnable() {

					public void run() {
						updateName();
					}
				}, 300);
			}
		}
	}

	/**
	 * Returns true, consuming the touch, when the box has focus and the touch is outside it.
	 * Removing focusability then drops focus, which reaches onFocusChange and saves the remark.
	 */
	private boolean checkEditTextTouch(MotionEvent event, EditText et){
		if(et.hasFocus()) {
			Rect r = new Rect();
			et.getGlobalVisibleRect(r);
			// The status bar height is added to the event's y before comparing with the global
			// rect. For example, with a 50 px bar, a box at top 300 and height 100, a touch at y
			// 200 gives 250 < 300, so it counts as outside.
			int status_bar_h = ScreenTools.getStatusBarHeight(mActivity);

			if(event.getY() + status_bar_h < r.top || event.getY() + status_bar_h > r.top + et.getHeight()
					|| event.getX() < r.left || event.getX() > r.left + et.getWidth()){
				et.setFocusable(false);
				et.setFocusableInTouchMode(false);
				et.requestFocus();

				return true;
			}
		}

		return false;
	}

	public boolean onTouch(View view, MotionEvent event) {
		return checkEditTextTouch(event, et_remarks_name);
	}

	/**
	 * The Done key ends editing, hides the keyboard at once, and saves the remark.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_DONE) {
			v.setFocusable(false);
			v.requestFocus();

			ScreenTools.hideSoftKeybord(mActivity);
			
			if(v == et_remarks_name) {
				//修改备注
				updateName();
			} 
		}
		// Returning false lets the default editor action run as well.
		return false;
	}
	
	/**
	 * Opens the screen in NOMAL mode with no other_id.
	 */
	public static void startActivityForResult(Fragment fragment, Activity context, String user_id) {
		startActivityForResult(fragment ,context, user_id, UserShowType.NOMAL, "");
	}

	/**
	 * Puts the three arguments that init reads into a bundle and starts the host activity with
	 * request code 1102, the same code delFriend sets as its result.
	 */
	public static void startActivityForResult(Fragment fragment, Activity context, String user_id, UserShowType type, String other_id) {
		Bundle bundle = new Bundle();
		bundle.putString("user_id", user_id);
		bundle.putInt("type_code", type.getCode());
		bundle.putString("other_id", other_id);

		SDActivity.startActivityForResult(context, fragment, 1102, bundle, FriendInfoFragment.class.getName());
	}

	/**
	 * The show mode travels through the arguments as its integer code.
	 */
	public enum UserShowType {
		NOMAL(0), FRIEND_REQUESTS(1), FRIEND_AUTH(2);
		
		/**
		 * The 1 is always replaced by the code passed to the constructor.
		 */
		private int code = 1;
		
		UserShowType(int code){
			this.code = code;
		}
		
		/**
		 * Codes 0, 1 and 2 map to their constants; any other value, for example 5, falls back to
		 * NOMAL.
		 */
		public static UserShowType getUserShowType(int code) {
			return code == 0 ? NOMAL :
					(code == 1) ? FRIEND_REQUESTS :
							(code == 2) ? FRIEND_AUTH : NOMAL;
		}

		public int getCode() {
			return code;
		}
	}

}
