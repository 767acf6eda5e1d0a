/*
 * Drives a chat input bar: it switches between text, voice, emoji and attachment-menu panels, and
 * turns each kind of input into a MessageContent passed to the listener set with
 * setChatMsgListener. Every click first passes a friend or auth gate. Voice input works by holding
 * the voice image: touch-down starts recording and a one-second Handler tick loop, and release
 * only sets a flag that the next tick acts on. Photo, contact-card and location picks return
 * through callbacks, so the host must forward onActivityResult here for the photo dialog and the
 * location result to be handled.
 */
package tv.galsalia.saonian.module.chat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsalia.SDK.recordaudio.RecorderService;
import com.galsalia.SDK.utils.FileUtil;
import com.galsalia.SDK.utils.ImageUtils;
import com.galsalia.SDK.utils.ScreenTools;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.utils.ViewHelper;
import com.galsalia.SDK.widget.SelectPhotoDialog;

import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.emoji.EmojiEditText;
import tv.galsalia.saonian.emoji.EmojiGridView;
import tv.galsalia.saonian.module.chat.ChatAMapFragment;
import tv.galsalia.saonian.module.chat.util.ChatConfig;
import tv.galsalia.saonian.module.friend.FastCheckFriendDiloag;
import tv.galsalia.saonian.module.main.bean.Friend4UI;
import tv.galsalia.saonian.module.msgserver.message.UserCardMessage;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.utils.CacheUtils;
import tv.galsalia.saonian.utils.Utils;

public class ChatModuleView implements View.OnClickListener, TextWatcher,
		SelectPhotoDialog.OnPhotoSelectedCallback, View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener
{
	private View mRootView;
	private Activity context;
	private Fragment fragment;
	private FragmentManager fragmentManager;
	private View v_voice, v_jianpan, v_face, v_add;
	private View v_send_msg, v_down_voice;
	private View v_menu;
	private ImageView iv_voice_input;
	private TextView tv_voice_input;
	private View v_voice_input;
	private View v_menu_photo, v_menu_local, v_menu_card, v_menu_audio;
	private EmojiEditText et_msg;
	private EmojiGridView emojiGridView;

	private SelectPhotoDialog selectPhotoDialog;
	private MessageUtil.MSG_KIND msg_kind;
	private CheckBox cb_niming;
	/**
	 * Defaults to true; only read for USER chats, where false turns every click into just an auth
	 * check.
	 */
	private boolean isFriend = true;
	private AnimatorSet voice_anim;
	/**
	 * Replaced on each touch-down with a new timestamped .amr path in the recorder cache, then
	 * used as the voice message URI.
	 */
	private String audio_path = "";
	private onChatMsgListener sendMsgListener;
	private final int MAX_AUDIO_TIME = 60;
	/**
	 * Countdown of remaining seconds, reset to MAX_AUDIO_TIME on each press and decremented once
	 * per tick.
	 */
	private int timing;
	/**
	 * Recorded length in whole seconds, computed as MAX_AUDIO_TIME - timing when recording ends;
	 * released after three ticks gives timing 57 and sec 3.
	 */
	private int sec;
	private Handler handler = new Handler();
	/**
	 * Set by finger-up or cancel and read by the tick runnable; both run on the Handler's looper,
	 * the thread that built this object.
	 */
	private boolean sending;

	public ChatModuleView(Activity context, Fragment fragment,
			FragmentManager fragmentManager, View mRootView,
			MessageUtil.MSG_KIND msg_kind)
	{
		this.context = context;
		this.fragment = fragment;
		this.fragmentManager = fragmentManager;
		this.mRootView = mRootView;
		this.msg_kind = msg_kind;
		cb_niming = (CheckBox) mRootView.findViewById(R.id.cb_niming);
		v_voice = mRootView.findViewById(R.id.iv_voice);
		v_jianpan = mRootView.findViewById(R.id.iv_jianpan);
		v_face = mRootView.findViewById(R.id.iv_face);
		v_add = mRootView.findViewById(R.id.iv_add);
		v_send_msg = mRootView.findViewById(R.id.btn_send);
		v_down_voice = mRootView.findViewById(R.id.iv_down_jiantou);
		v_menu = mRootView.findViewById(R.id.l_menu);
		tv_voice_input = (TextView) mRootView.findViewById(R.id.tv_voice_input);
		v_voice_input = mRootView.findViewById(R.id.v_voice_input);
		iv_voice_input = (ImageView) mRootView.findViewById(R.id.iv_voice_input);
		v_menu_photo = mRootView.findViewById(R.id.tv_menu_photo);
		v_menu_local = mRootView.findViewById(R.id.tv_menu_local);
		v_menu_card = mRootView.findViewById(R.id.tv_menu_card);
		v_menu_audio = mRootView.findViewById(R.id.tv_menu_vocie);
		et_msg = (EmojiEditText) mRootView.findViewById(R.id.et_msg);
		emojiGridView = (EmojiGridView) mRootView.findViewById(R.id.emoji_face);
		emojiGridView.setEmojiEditText(et_msg);
		// Stranger chats start anonymous; setChecked runs before the listener is registered below,
		// so this preset does not call onAnonymousChange.
		if (msg_kind == MessageUtil.MSG_KIND.GROUP) {
			cb_niming.setVisibility(View.VISIBLE);
		} else if (msg_kind == MessageUtil.MSG_KIND.STRANGE) {
			cb_niming.setChecked(true);
			cb_niming.setVisibility(View.VISIBLE);
		} else {
			cb_niming.setVisibility(View.GONE);
		}
		cb_niming.setOnCheckedChangeListener(this);
		v_voice.setOnClickListener(this);
		v_jianpan.setOnClickListener(this);
		v_face.setOnClickListener(this);
		v_add.setOnClickListener(this);
		v_down_voice.setOnClickListener(this);
		v_menu.setOnClickListener(this);
		v_menu_photo.setOnClickListener(this);
		v_menu_local.setOnClickListener(this);
		v_menu_card.setOnClickListener(this);
		v_menu_audio.setOnClickListener(this);
		v_send_msg.setOnClickListener(this);
		et_msg.setOnClickListener(this);
		et_msg.addTextChangedListener(this);
		iv_voice_input.setOnTouchListener(this);

		selectPhotoDialog = new SelectPhotoDialog(context, fragment,
				CacheUtils.DIR_CACHE_IMAGE);
		// Photos are sent uncropped; onPhotoselected receives the picked file path.
		selectPhotoDialog.setIsCrop(false);
	}

	public void setFriend(boolean isFriend)
	{
		this.isFriend = isFriend;
	}

	public void HideNiming()
	{
		cb_niming.setVisibility(View.GONE);
	}

	/**
	 * Once the change listener is registered, a real change of the checked state also runs
	 * onCheckedChanged and notifies the chat listener.
	 */
	public void showNiming(boolean check)
	{
		cb_niming.setVisibility(View.VISIBLE);
		cb_niming.setChecked(check);
	}

	/**
	 * Shows the send button while the text is non-empty and the add button otherwise, so only one
	 * of them is visible.
	 */
	private void checkEditText()
	{
		if (StringUtil.isNotEmpty(et_msg.getText().toString())) {
			v_add.setVisibility(View.GONE);
			v_send_msg.setVisibility(View.VISIBLE);
		} else {
			v_add.setVisibility(View.VISIBLE);
			v_send_msg.setVisibility(View.GONE);
		}
	}

	public interface onChatMsgListener
	{
		void sendMsg(MessageContent msg);

		void onAnonymousChange(boolean isAnonymous);
	}

	public void setChatMsgListener(onChatMsgListener sendMsgListener)
	{
		this.sendMsgListener = sendMsgListener;
	}

	/**
	 * A release before the first tick gives sec 0, so the recording is stopped and nothing is
	 * sent; otherwise the voice message is sent.
	 */
	private void recorderOver()
	{
		if (sec == 0) {
			RecorderService.stopRecording(context);
		} else {
			sendAudioMsg();
		}
		stopVoiceAnim();
	}

	private void sendAudioMsg()
	{
		RecorderService.stopRecording(context);
		tv_voice_input.setText("按住说话");
		// The duration passed is sec, the whole seconds counted by the tick loop, not the audio
		// file's own length.
		VoiceMessage msg = VoiceMessage.obtain(Uri.parse(audio_path), sec);
		sendMsg(msg);
	}

	/**
	 * Returns to plain text mode with every panel closed; clearing the text also fires the
	 * TextWatcher, which brings the add button back.
	 */
	public void reSetChatModule()
	{
		v_voice.setVisibility(View.VISIBLE);
		v_jianpan.setVisibility(View.GONE);
		et_msg.setVisibility(View.VISIBLE);
		v_down_voice.setVisibility(View.GONE);
		v_voice_input.setVisibility(View.GONE);
		v_menu.setVisibility(View.GONE);
		emojiGridView.setVisibility(View.GONE);
		et_msg.setText("");
		et_msg.requestFocus();
		ScreenTools.hideSoftKeybord(context);
	}

	/**
	 * Messages are dropped silently when no listener is set.
	 */
	private void sendMsg(MessageContent msg)
	{
		if (sendMsgListener != null)
			sendMsgListener.sendMsg(msg);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Expects a listener to be set, since it is called without a null check; turning anonymity
		// on also forces text mode and closes voice, menu and emoji panels.
		if (cb_niming == buttonView) {
			sendMsgListener.onAnonymousChange(isChecked);
			if (isChecked) {
				v_voice.setVisibility(View.VISIBLE);
				v_jianpan.setVisibility(View.GONE);
				et_msg.setVisibility(View.VISIBLE);
				v_down_voice.setVisibility(View.GONE);
				v_voice_input.setVisibility(View.GONE);
				v_menu.setVisibility(View.GONE);
				emojiGridView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// In USER chats a non-friend only triggers checkAuth and the click is ignored whatever it
		// returns; for other chat kinds the click goes on only when checkAuth returns true.
		if (MessageUtil.MSG_KIND.USER == msg_kind) {
			if (!isFriend) {
				Utils.checkAuth(context, fragmentManager);
				return;
			}
		} else if (!Utils.checkAuth(context, fragmentManager))
			return;

		// Voice mode: hides the text field and keyboard, shows the hold-to-talk area and the
		// keyboard toggle.
		if (v_voice == v || v_menu_audio == v)
		{
			ScreenTools.hideSoftKeybord(context);
			v_voice.setVisibility(View.GONE);
			v_jianpan.setVisibility(View.VISIBLE);
			et_msg.setVisibility(View.GONE);
			v_down_voice.setVisibility(View.VISIBLE);
			v_voice_input.setVisibility(View.VISIBLE);
			v_menu.setVisibility(View.GONE);
			emojiGridView.setVisibility(View.GONE);
		}
		else if (v_jianpan == v || v_down_voice == v)
		{
			v_voice.setVisibility(View.VISIBLE);
			v_jianpan.setVisibility(View.GONE);
			et_msg.setVisibility(View.VISIBLE);
			v_down_voice.setVisibility(View.GONE);
			v_voice_input.setVisibility(View.GONE);
			v_menu.setVisibility(View.GONE);
			// Back in text mode the add/send choice follows the current text again.
			checkEditText();
		}
		else if (v_add == v)
		{

			et_msg.requestFocus();
			ScreenTools.hideSoftKeybord(context);
			v_voice.setVisibility(View.VISIBLE);
			v_jianpan.setVisibility(View.GONE);
			et_msg.setVisibility(View.VISIBLE);
			v_down_voice.setVisibility(View.GONE);
			v_voice_input.setVisibility(View.GONE);
			emojiGridView.setVisibility(View.GONE);
			// The add button toggles the attachment menu while closing voice and emoji panels.
			if (v_menu.getVisibility() == View.GONE)
			{

				v_menu.setVisibility(View.VISIBLE);
			}
			else
			{

				v_menu.setVisibility(View.GONE);
			}

		}
		else if (v_face == v)
		{
			v_voice.setVisibility(View.VISIBLE);
			v_jianpan.setVisibility(View.GONE);
			et_msg.setVisibility(View.VISIBLE);
			v_down_voice.setVisibility(View.GONE);
			v_voice_input.setVisibility(View.GONE);
			v_menu.setVisibility(View.GONE);

			// The emoji button toggles between the system keyboard and the emoji grid, so only one
			// of the two is shown.
			if (emojiGridView.getVisibility() == View.VISIBLE)
			{
				ScreenTools.showSoftKeybord(context, et_msg);
				emojiGridView.setVisibility(View.GONE);
			}
			else
			{

				et_msg.requestFocus();
				ScreenTools.hideSoftKeybord(context);

				emojiGridView.setVisibility(View.VISIBLE);
			}
		} else if (et_msg == v)
		{
			ScreenTools.showSoftKeybord(context, et_msg);
			v_menu.setVisibility(View.GONE);
			emojiGridView.setVisibility(View.GONE);
		}
		else if (v_send_msg == v)
		{
			String txt = et_msg.getText().toString();
			// Empty text is ignored; the field is cleared before sending, which switches back to
			// the add button.
			if (StringUtil.isNotEmpty(txt))
			{
				TextMessage msg = new TextMessage(txt);
				et_msg.setText("");
				sendMsg(msg);
			}
		}

		else if (v_menu_photo == v)
		{
			// 选择照片拍张照
			selectPhotoDialog.show(true, fragmentManager, "select_photo", this);
		}

		else if (v_menu_local == v)
		{
			// 选择位置
			ChatAMapFragment.startActivityForResult(context, fragment);
		}

		else if (v_menu_card == v)
		{

			// 选择联系人
			FastCheckFriendDiloag.show(fragmentManager, "选择联系人", true,
					onFriendsSelectListener);

		}
	}

	/**
	 * Only the first selected friend becomes a card message; a null or empty list sends nothing,
	 * and the msg text is a "[名片:name]" preview string.
	 */
	private FastCheckFriendDiloag.OnFriendsSelectListener onFriendsSelectListener = new FastCheckFriendDiloag.OnFriendsSelectListener()
	{
		@Override
		public void onFriendsSelected(ArrayList<Friend4UI> list) {
			if (list != null && list.size() > 0) {
				Friend4UI fri = list.get(0);
				UserCardMessage msg = new UserCardMessage();
				msg.setUser_id(fri.getUser_id());
				msg.setUser_name(fri.getUser_name());
				msg.setUser_icon(fri.getUser_head());
				msg.setMsg("[名片:" + fri.getUser_name() + "]");
				sendMsg(msg);
			}
		}
	};

	/**
	 * Pulses the voice image to 1.1 scale and back once a second, repeating until stopVoiceAnim
	 * cancels it.
	 */
	private void startVoiceAnim()
	{
		voice_anim = new AnimatorSet();
		ObjectAnimator animX = ObjectAnimator.ofFloat(iv_voice_input, "scaleX",
				1f, 1.1f, 1f);
		ObjectAnimator animY = ObjectAnimator.ofFloat(iv_voice_input, "scaleY",
				1f, 1.1f, 1f);
		animX.setRepeatCount(ObjectAnimator.INFINITE);
		animY.setRepeatCount(ObjectAnimator.INFINITE);
		voice_anim.setDuration(1000);
		voice_anim.setInterpolator(new DecelerateInterpolator());
		voice_anim.play(animX).with(animY);
		voice_anim.start();
	}

	private void stopVoiceAnim()
	{
		if (voice_anim != null) {
			voice_anim.cancel();
			voice_anim = null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			tv_voice_input.setText("松开发送");
			// Drops ticks left from an earlier press so two loops never share the same counters.
			handler.removeCallbacksAndMessages(null);
			stopVoiceAnim();
			startVoiceAnim();
			boolean isHighQuality = false;
			// With isHighQuality fixed to false, the record type is always 3.
			int recordType = isHighQuality ? 4 : 3;
			audio_path = CacheUtils.DIR_CACHE_RECORDER
					+ System.currentTimeMillis() + ".amr";
			RecorderService.startRecording(context, recordType, audio_path,
					isHighQuality, -1);
			// 每秒检查一次，松开或超时后结束录音
			sending = false;
			timing = MAX_AUDIO_TIME;
			// First tick runs one second after the press. Holding past 60 decrements brings timing
			// to 0, and the next tick, about 61 s in, shows the limit toast, sets sec to 60 and
			// sends.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (sending) {
						sec = MAX_AUDIO_TIME - timing;
						recorderOver();
						return;
					}
					if (timing == 0) {
						ViewHelper.showToast(context, "录音超过最大时间");
						sec = MAX_AUDIO_TIME - timing;
						recorderOver();
						return;
					} else {
						timing--;
					}
					handler.postDelayed(this, 1000);
				}
			}, 1000);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release does not stop recording here; the next tick does, up to one second later.
			sending = true;
			break;
		}
		// Consuming every event keeps the view receiving the later ACTION_UP or ACTION_CANCEL.
		return true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		checkEditText();
	}

	@Override
	public void afterTextChanged(Editable s)
	{

	}

	@Override
	public void onPhotoselected(String path)
	{
		// One UUID names both temporary files and is stored as the message extra, tying them to
		// this message.
		UUID uuid = UUID.randomUUID();
		String msg_id = uuid.toString();
		String thumb_path = CacheUtils.DIR_CACHE_IMAGE + "tmp_thumb_" + msg_id
				+ ".jpg";
		String source_path = CacheUtils.DIR_CACHE_IMAGE + "tmp_source_"
				+ msg_id + ".jpg";
		FileUtil.copyFile(path, source_path);
		// Thumbnail is made from the picked file at 320x320 bounds, while the full image is sent
		// from the copied source.
		Bitmap thumb_bitmap = ImageUtils.getImageThumbnail(path, 320, 320);
		ImageUtils.saveImg(thumb_path, thumb_bitmap);
		// The bitmap is recycled right after saving, because only the file is needed.
		thumb_bitmap.recycle();
		ImageMessage msg = ImageMessage.obtain(Uri.fromFile(new File(
				thumb_path)), Uri.fromFile(new File(source_path)));
		msg.setExtra(msg_id);
		sendMsg(msg);
	}

	@Override
	public void onPhotoselectedFinal(String path)
	{

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result goes to the photo dialog first, then the location request code is checked.
		selectPhotoDialog.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ChatConfig.REQUEST_LOCATION_MSG)
		{
			if (data != null && data.getExtras() != null)
			{
				// The location picker returns a ready LocationMessage under the "location" extra;
				// a missing one sends nothing.
				LocationMessage msg = data.getExtras().getParcelable(
						"location");
				if (msg != null)
				{

					sendMsg(msg);
				}
			}

		}
	}
}
