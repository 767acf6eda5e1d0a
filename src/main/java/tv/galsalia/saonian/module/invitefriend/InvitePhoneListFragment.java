/*
 * Reads up to 100 phone numbers from the device contacts on a background thread and sends them to
 * the server through FriendApi. The matched users are listed with an add-friend action on each
 * row. onActivityCreated turns off pull-to-refresh, sets the adapter and starts getPhone.
 * getPhone's thread fills phone_arr and then posts getData, which makes the request and replaces
 * the list field with the reply. The fragment supplies getCount, getItem and getView from that
 * field. addFriend sends a request for one row's user, records it in the new-friends database and
 * marks the row as pending.
 */
package tv.galsalia.saonian.module.invitefriend;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.pulltorefresh.PullToRefreshBase;
import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.exception.SDException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseRefreshListFragment;
import tv.galsalia.saonian.dbtools.DBNewFriendTools;
import tv.galsalia.saonian.module.invitefriend.bean.PhoneListItem;
import tv.galsalia.saonian.module.main.bean.NewFriends;
import tv.galsalia.saonian.net.FriendApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;

public class InvitePhoneListFragment extends BaseRefreshListFragment {
	/**
	 * Replaced wholesale when the server reply is parsed; getView reads items from it by position.
	 */
	ArrayList<PhoneListItem> list = new ArrayList<PhoneListItem>();
	/**
	 * Numbers joined by '-'. The worker thread in getPhone writes it, and getData reads it after
	 * the post.
	 */
	private String phone_arr;
	@Override
	public String getTitle() {
		return "通讯录加好友";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		getPhone();

	}

	private void init() {
		// The whole list comes from a single contacts upload, so both refresh gestures are turned
		// off and their handlers below do nothing.
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		setAdapter();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, because rows have no stable id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.contacts_tel_item, null);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_place = (TextView) convertView.findViewById(R.id.tv_place);
			holder.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
			holder.v_ok = convertView.findViewById(R.id.btn_ok);
			holder.tv_ok = (TextView) convertView.findViewById(R.id.tv_ok);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PhoneListItem item = (PhoneListItem) getItem(position);
		ImageLoader.getInstance().displayImage(item.getAvatar(), holder.iv_head, options);
		holder.tv_name.setText(item.getName());
		// Only "1" gets the male icon; any other value, null included, gets the female icon.
		if ("1".equals(item.getSex())) {
			holder.iv_sex.setImageResource(R.drawable.suiyuan_icon_sex_man_nomal);
		} else {
			holder.iv_sex.setImageResource(R.drawable.suiyuan_icon_sex_woman_nomal);
		}
		holder.tv_place.setText(item.getU4());
		holder.tv_school.setText(item.getSchool_name());
		// "1" means already a friend and "2" means a request has been sent. Both show a text label
		// in place of the add button, and any other value shows the button.
		if (item.getIs_friend().equals("1")) {
			holder.tv_ok.setVisibility(View.VISIBLE);
			holder.v_ok.setVisibility(View.GONE);
			holder.tv_ok.setText("已添加");
		} else if (item.getIs_friend().equals("2")) {
			holder.tv_ok.setVisibility(View.VISIBLE);
			holder.v_ok.setVisibility(View.GONE);
			holder.tv_ok.setText("请求已发送");
		} else {
			holder.tv_ok.setVisibility(View.GONE);
			holder.v_ok.setVisibility(View.VISIBLE);
		}
		// The listener is rebound on every call, so a recycled row adds the user it now shows, not
		// the one it was first made for.
		holder.v_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFriend(item);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iv_head;
		ImageView iv_sex;
		TextView tv_name;
		TextView tv_place;
		TextView tv_school;
		View v_ok;
		TextView tv_ok;
	}


	/**
	 * A field initializer runs at construction, so options is ready before the first getView.
	 */
	private DisplayImageOptions options = getDisplayImageOptions(true, R.drawable.def_head_img);

	private void getPhone() {
		// Not cancelable; dismissed in getData's onFinish once the upload finishes.
		showLoadding("获取联系人...", false, false, null);
		// The contacts query runs off the calling thread; post then queues getData once phone_arr
		// is filled.
		new Thread() {
			@Override
			public void run() {
				phone_arr = getContactPhone();
				post(new Runnable() {
					@Override
					public void run() {
						getData();
					}
				});
			}
		}.start();

	}


	private String getContactPhone() {
		int start = 0;
		Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		// more than 100 numbers: start from a random offset and send at most 100
		if (cursor.getCount() > 100) {
			// tmp = count - 99 keeps start within 0..count-100, so 100 rows read from start stay
			// inside the cursor; with 250 rows, start falls in 0..150 and the last row read is at
			// most 249.
			int tmp = cursor.getCount() - 99;
			start = new Random().nextInt(tmp);
		}
		// A fresh cursor sits before row 0, so move(start) lands on row start-1 and the first
		// moveToNext reads row start; with start 0 reading begins at row 0.
		cursor.move(start);
		StringBuilder sb_phone = new StringBuilder();
		int count = 0;
		while (cursor.moveToNext()) {
			int indexPeopleName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int indexPhoneNum = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			cursor.getString(indexPeopleName);

			// Dashes, plus signs and spaces are stripped, which leaves '-' free to serve as the
			// separator between numbers.
			String strPhoneNum = cursor.getString(indexPhoneNum).replace("-", "").replace("+", "").replace(" ", "");
			sb_phone.append(strPhoneNum);
			count++;
			// Stops at the hundredth number without appending a separator after it.
			if (count == 100) {
				break;
			} else {
				sb_phone.append("-");
			}

		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return sb_phone.toString();
	}


	private void getData() {
		FriendApi.getInstance(getContext()).addFriendFromContacts(InvitePhoneListFragment.this, phone_arr, new TVHttpResponseHandler() {

			@Override
			public void onFinish() {
				dismissLoaddingDelayed(200);
			}

			@Override
			public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
				if (isSuccess(responseString)) {
					try {
						JSONObject json = new JSONObject(responseString);
						JSONObject data = json.getJSONObject("data");
						JSONArray array = data.getJSONArray("friend_list");
						// Gson maps each friend_list entry to a PhoneListItem, and the new list
						// replaces the old one before the redraw.
						list = (ArrayList<PhoneListItem>) GsonUtil.fromJson(array.toString(), new TypeToken<ArrayList<PhoneListItem>>(){}.getType());
						notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse failure and a reply that isSuccess rejects both end in the same
						// toast, with the generic data error text as fallback.
						onFailureDecrypt(statusCode, headers, responseString, e);
					} catch (SDException e) {
						e.printStackTrace();
						onFailureDecrypt(statusCode, headers, responseString, e);
					}
				} else {
					onFailureDecrypt(statusCode, headers, responseString, null);
				}
			}

			@Override
			public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast(getErrorMsg(responseString, getString(R.string.get_data_err)));
			}
		});
	}



	private void addFriend(final PhoneListItem item) {
		// The API takes a list of user ids, so the single uuid is wrapped in a one-element list.
		FriendApi.getInstance(getContext()).addFriend(this, Arrays.asList(new String[]{item.getUuid()}), new TVHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoadding("添加好友...", false, false, null);
			}

			@Override
			public void onFinish() {
				dismissLoaddingDelayed(200);
			}

			@Override
			public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
				if (isSuccess(responseString)) {
					showToast(getErrorMsg(responseString, ""));
					//加入数据库
					NewFriends newFriends = new NewFriends();
					newFriends.setOther_id("0");
					newFriends.setPurpose("1");
					newFriends.setStatus("0");
					newFriends.setMy_request("2");
					newFriends.setUuid(item.getUuid());
					newFriends.setNote("添加好友");
					newFriends.setName(item.getName());
					newFriends.setAvatar(item.getAvatar());
					DBNewFriendTools.getInstance(getContext()).insertWitUserID(newFriends);
					// "2" makes getView show the request-sent label instead of the add button on
					// the next redraw.
					item.setIs_friend("2");
					notifyDataSetChanged();
				} else {
					showToast(getErrorMsg(responseString, "添加好友失败"));

				}
			}

			@Override
			public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Network or decryption failures show the server message if any, else the fixed
				// add-failed text.
				showToast(getErrorMsg(responseString, "添加好友失败"));
			}
		});
	}


}
