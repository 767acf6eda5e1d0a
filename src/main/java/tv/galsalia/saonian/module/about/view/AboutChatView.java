/*
 * Wires a chat input bar inside a given root view and turns user input into messaging-library
 * message objects handed to one listener. Clicks switch the bar between text mode, voice mode, the
 * emoji grid and the extra menu by toggling view visibility. Typing swaps the add button for the
 * send button. Pressing and holding the voice label records audio while a one-second countdown
 * ticks on the handler; release or timeout sends a VoiceMessage. The photo dialog, activity
 * results and the contact-card picker produce image, location and user-card messages through the
 * same sendMsg path.
 */
package tv.galsalia.saonian.module.about.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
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
import tv.galsalia.saonian.module.friend.FastCheckFriendDiloag;
import tv.galsalia.saonian.module.main.bean.Friend4UI;
import tv.galsalia.saonian.module.msgserver.message.UserCardMessage;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.utils.CacheUtils;

public class AboutChatView implements View.OnClickListener, TextWatcher,
		SelectPhotoDialog.OnPhotoSelectedCallback, View.OnTouchListener
{
	/**
	 * Hosting activity; used for the soft keyboard, the recorder service and toasts.
	 */
	private Activity context;
	private Fragment fragment;
	private FragmentManager fragmentManager;

	private View mRootView;
	private View v_voice;
	private View v_jianpan;
	private View v_face;
	private View v_add;
	private View v_send_msg;
	private View v_down_voice;
	private View v_menu;

	private TextView tv_voice_input;
	private View v_menu_photo;
	private View v_menu_audio;

	private EmojiEditText et_msg;
	private EmojiGridView emojiGridView;

	/**
	 * A single fixed file, so each recording overwrites the previous one before it is sent.
	 */
	private String audio_path = CacheUtils.DIR_CACHE + "tmp.amr";

	/**
	 * Length in seconds passed to the VoiceMessage, computed as MAX_AUDIO_TIME minus the remaining
	 * countdown.
	 */
	private int sec;
	/**
	 * Seconds left in the current recording, counted down from MAX_AUDIO_TIME by the tick
	 * runnable.
	 */
	private int timing;
	private final int MAX_AUDIO_TIME = 60;

	private SelectPhotoDialog selectPhotoDialog;
	private onChatMsgListener sendMsgListener;

	/**
	 * The root must contain every view id looked up below, or the listener calls that follow throw
	 * on null; msg_kind is not read here.
	 */
	public AboutChatView(Activity context, Fragment fragment,
			FragmentManager fragmentManager, View root, MessageUtil.MSG_KIND msg_kind)
	{
		super();
		this.context = context;
		this.fragment = fragment;
		this.fragmentManager = fragmentManager;

		mRootView = root;
		v_voice = mRootView.findViewById(R.id.iv_voice);
		v_jianpan = mRootView.findViewById(R.id.iv_jianpan);
		v_face = mRootView.findViewById(R.id.iv_face);
		v_add = mRootView.findViewById(R.id.iv_add);
		v_send_msg = mRootView.findViewById(R.id.btn_send);
		v_down_voice = mRootView.findViewById(R.id.iv_down_jiantou);
		v_menu = mRootView.findViewById(R.id.l_menu);

		tv_voice_input = (TextView) mRootView.findViewById(R.id.tv_voice_input);
		v_menu_photo = mRootView.findViewById(R.id.tv_menu_photo);
		v_menu_audio = mRootView.findViewById(R.id.tv_menu_vocie);
		et_msg = (EmojiEditText) mRootView.findViewById(R.id.et_msg);
		emojiGridView = (EmojiGridView) mRootView
				.findViewById(R.id.emoji_face);
		emojiGridView.setEmojiEditText(et_msg);

		v_voice.setOnClickListener(this);
		v_jianpan.setOnClickListener(this);
		v_face.setOnClickListener(this);
		v_add.setOnClickListener(this);
		v_down_voice.setOnClickListener(this);
		v_menu.setOnClickListener(this);
		v_menu_photo.setOnClickListener(this);
		v_menu_audio.setOnClickListener(this);
		v_send_msg.setOnClickListener(this);
		et_msg.setOnClickListener(this);
		et_msg.addTextChangedListener(this);
		tv_voice_input.setOnTouchListener(this);

		// Cropping is off, so the picked photo path goes straight to onPhotoselected; camera and
		// gallery results come back through onActivityResult below.
		selectPhotoDialog = new SelectPhotoDialog(context, this.fragment,
				CacheUtils.DIR_CACHE_IMAGE);
		selectPhotoDialog.setIsCrop(false);
	}

	/**
	 * An empty box shows the add button and a non-empty one shows send, so exactly one of the two
	 * is visible; called on every text change.
	 */
	private void checkEditText()
	{
		boolean is_show_add = false;
		String msg = et_msg.getText().toString();
		if (StringUtil.isNotEmpty(msg))
			is_show_add = false;
		else
			is_show_add = true;

		if (is_show_add)
		{
			v_add.setVisibility(View.VISIBLE);
			v_send_msg.setVisibility(View.GONE);
		}
		else
		{
			v_add.setVisibility(View.GONE);
			v_send_msg.setVisibility(View.VISIBLE);
		}
	}

	public void setChatMsgListener(onChatMsgListener sendMsgListener)
	{
		this.sendMsgListener = sendMsgListener;
	}

	/**
	 * Stops the recorder before building the message so the file at audio_path is complete, then
	 * restores the press-to-talk label.
	 */
	private void sendAudioMsg()
	{
		RecorderService.stopRecording(this.context);
		tv_voice_input.setText("按住说话");
		VoiceMessage msg = VoiceMessage.obtain(Uri.parse(audio_path), sec);
		sendMsg(msg);
	}

	/**
	 * Returns the bar to text mode and closes the menu, emoji grid and keyboard; clearing the text
	 * also fires onTextChanged, which shows the add button again.
	 */
	public void reSetChatModule()
	{
		v_voice.setVisibility(View.VISIBLE);
		v_jianpan.setVisibility(View.GONE);
		et_msg.setVisibility(View.VISIBLE);
		v_down_voice.setVisibility(View.GONE);
		tv_voice_input.setVisibility(View.GONE);

		v_menu.setVisibility(View.GONE);
		emojiGridView.setVisibility(View.GONE);
		et_msg.setText("");
		et_msg.requestFocus();
		ScreenTools.hideSoftKeybord(context);
	}

	/**
	 * Set true by touch release or cancel; the tick runnable reads it on its next run to end the
	 * recording.
	 */
	private boolean sending;

	/**
	 * The tick runnable of the current recording, removed before a new one is posted.
	 */
	private Runnable tickRunnable;

	/**
	 * Sends at once unless timing still equals MAX_AUDIO_TIME, which happens only when release
	 * came before the first tick ran; then sec is 0 and sending waits one second.
	 */
	private void recorderOver()
	{
		if (timing == MAX_AUDIO_TIME)
		{
			handler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					sendAudioMsg();
				}
			}, 1000);
		}
		else
			sendAudioMsg();
	}

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds this object; the tick and delayed send run there.
	 */
	private Handler handler = new Handler();

	/**
	 * Every outgoing message funnels through here; if no listener is set the message is dropped.
	 */
	private void sendMsg(MessageContent msg)
	{
		if (this.sendMsgListener != null)
		{
			this.sendMsgListener.sendMsg(msg);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Voice mode: hides the text box, keyboard, menu and emoji grid and shows the
		// press-to-talk label plus the keyboard toggle.
		if (v_voice == v || v_menu_audio == v)
		{
			// 录音
			ScreenTools.hideSoftKeybord(context);
			v_voice.setVisibility(View.GONE);
			v_jianpan.setVisibility(View.VISIBLE);
			et_msg.setVisibility(View.GONE);
			v_down_voice.setVisibility(View.VISIBLE);
			tv_voice_input.setVisibility(View.VISIBLE);
			v_menu.setVisibility(View.GONE);
			emojiGridView.setVisibility(View.GONE);
		}
		else if (v_jianpan == v || v_down_voice == v)
		{
			v_voice.setVisibility(View.VISIBLE);
			v_jianpan.setVisibility(View.GONE);
			et_msg.setVisibility(View.VISIBLE);
			v_down_voice.setVisibility(View.GONE);
			tv_voice_input.setVisibility(View.GONE);
			v_menu.setVisibility(View.GONE);
			checkEditText();
		}
		else if (v_add == v)
		{
			// Toggles the extra menu and always closes the emoji grid and keyboard so only one
			// panel is open.
			et_msg.requestFocus();
			ScreenTools.hideSoftKeybord(context);
			v_voice.setVisibility(View.VISIBLE);
			v_jianpan.setVisibility(View.GONE);
			et_msg.setVisibility(View.VISIBLE);
			v_down_voice.setVisibility(View.GONE);
			tv_voice_input.setVisibility(View.GONE);
			emojiGridView.setVisibility(View.GONE);
			if (v_menu.getVisibility() == View.GONE)
				v_menu.setVisibility(View.VISIBLE);
			else
				v_menu.setVisibility(View.GONE);
		}
		else if (v_face == v)
		{
			v_voice.setVisibility(View.VISIBLE);
			v_jianpan.setVisibility(View.GONE);
			et_msg.setVisibility(View.VISIBLE);
			v_down_voice.setVisibility(View.GONE);
			tv_voice_input.setVisibility(View.GONE);
			v_menu.setVisibility(View.GONE);

			// Emoji grid and soft keyboard alternate: closing the grid brings the keyboard back,
			// opening it hides the keyboard.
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
		}
		else if (et_msg == v)
		{
			ScreenTools.showSoftKeybord(context, et_msg);
			v_menu.setVisibility(View.GONE);
			emojiGridView.setVisibility(View.GONE);
		}
		else if (v_send_msg == v)
		{
			String msg = et_msg.getText().toString();
			if (StringUtil.isNotEmpty(msg))
			{
				TextMessage textMsg = new TextMessage(msg);
				// The box is cleared before sending, and the text watcher then swaps send back to
				// add.
				et_msg.setText("");
				sendMsg(textMsg);
			}
		}
		else if (v_menu_photo == v)
		{
			selectPhotoDialog.show(true, fragmentManager, "select_photo", this);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{

		// Returning true for every event keeps the view receiving the UP and CANCEL that follow
		// ACTION_DOWN.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:

			tv_voice_input.setText("松开发送");
			boolean isHighQuality = true;
			// With isHighQuality fixed to true the format is always AMR_WB.
			int format = isHighQuality ? MediaRecorder.OutputFormat.AMR_WB
					: MediaRecorder.OutputFormat.AMR_NB;

			RecorderService.startRecording(context, format, audio_path,
					isHighQuality, -1);
			sending = false;
			timing = MAX_AUDIO_TIME;
			// Drops a countdown still pending from an earlier press so two tick runnables never
			// run together.
			handler.removeCallbacks(tickRunnable);
			tickRunnable = new Runnable()
			{

				@Override
				public void run()
				{
					if (!sending)
					{
						// Timeout path: timing is 0, so sec becomes 60 and recorderOver sends at
						// once; the runnable stops reposting.
						if (timing == 0)
						{
							ViewHelper.showToast(context, "录音超过最大时间");
							sec = MAX_AUDIO_TIME - timing;
							recorderOver();
						}
						else
						{
							// Each run takes one second off and reposts itself, e.g. after 5 runs
							// timing is 55, so a release then gives sec 5.
							timing -= 1;
							handler.postDelayed(this, 1000);
						}
					}
					else
					{
						sec = MAX_AUDIO_TIME - timing;
						recorderOver();
					}
				}
			};
			handler.post(tickRunnable);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only flags the release; the actual stop and send happen on the next tick, up to one
			// second later.
			sending = true;
			break;
		}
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
		// One random id names both files and is stored as the message extra, so thumbnail,
		// original and message stay linked.
		String msg_id = UUID.randomUUID().toString();

		String thumb_path = CacheUtils.DIR_CACHE_IMAGE + "tmp_thumb_" + msg_id
				+ ".jpg";
		String source_path = CacheUtils.DIR_CACHE_IMAGE + "tmp_source_"
				+ msg_id + ".jpg";

		// 1.复制原图
		FileUtil.copyFile(path, source_path);

		// 2.处理图片
		Bitmap bm = ImageUtils.getImageThumbnail(path, 320, 320);

		// 3.保存缩略图
		ImageUtils.saveImg(thumb_path, bm);

		// The bitmap is freed right after saving since only the files are used from here on.
		bm.recycle();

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
		// Forwarded first so photo results reach the dialog whatever the request code.
		selectPhotoDialog.onActivityResult(requestCode, resultCode, data);

		// 1101: result of the location picker
		if (requestCode == 1101)
		{
			if (data != null && data.getExtras() != null)
			{
				// Expects the picker to put a LocationMessage parcelable under the key "location";
				// anything else is ignored.
				LocationMessage msg = data.getExtras().getParcelable(
						"location");
				if (msg != null)
				{
					sendMsg(msg);
				}
			}
		}

	}

	private FastCheckFriendDiloag.OnFriendsSelectListener onFriendsSelectListener = new FastCheckFriendDiloag.OnFriendsSelectListener()
	{

		@Override
		public void onFriendsSelected(ArrayList<Friend4UI> friends)
		{
			// Only the first chosen friend becomes a card; an empty or null list sends nothing.
			if (friends != null && friends.size() > 0)
			{
				Friend4UI friend = friends.get(0);
				UserCardMessage msg = new UserCardMessage();
				msg.setUser_id(friend.getUser_id());
				msg.setUser_name(friend.getUser_name());
				msg.setUser_icon(friend.getUser_head());
				// Text summary of the card carried alongside the user id, name and icon.
				msg.setMsg("[名片:" + friend.getUser_name() + "]");
				sendMsg(msg);
			}
		}
	};

	/**
	 * Receives every message built here: text, voice, image, location and user card.
	 */
	public interface onChatMsgListener
	{
		void sendMsg(MessageContent msg);
	}

}
