/*
 * Keeps the new-message notification settings: four checkboxes mirror four boolean flags held by
 * ShareData. init fills the boxes from ShareData after the view exists, and each later toggle
 * writes its flag straight back. The master box also shows or hides the l_notify view. The
 * listeners are attached before init calls setChecked, so any box whose state changes there calls
 * onCheckedChanged, which needs shareData to be set already.
 */
package tv.galsalia.saonian.module.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.sharedata.ShareData;

public class SettingNotifyFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener{

	@Override
	public String getTitle() {
		return "新消息提醒";
	}
	
	private View v_notify;
	private CheckBox cb_notify, cb_notify_info, cb_notify_voice, cb_notify_vibration;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_notify, null);
		v_notify = view.findViewById(R.id.l_notify);
		cb_notify = (CheckBox) view.findViewById(R.id.cb_notify_new_msg);
		cb_notify_info = (CheckBox) view.findViewById(R.id.cb_notify_new_msg_info);
		cb_notify_voice = (CheckBox) view.findViewById(R.id.cb_notify_new_msg_voice);
		cb_notify_vibration = (CheckBox) view.findViewById(R.id.cb_notify_new_msg_vibration);
		cb_notify.setOnCheckedChangeListener(this);
		cb_notify_info.setOnCheckedChangeListener(this);
		cb_notify_voice.setOnCheckedChangeListener(this);
		cb_notify_vibration.setOnCheckedChangeListener(this);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	private ShareData shareData;
	private void init() {
		// shareData must be created before the setChecked calls below, because each listener is
		// already attached and a change of state there runs onCheckedChanged, which saves through
		// shareData.
		shareData = new ShareData(getContext());
		cb_notify.setChecked(shareData.getNotifyMsg());
		cb_notify_info.setChecked(shareData.getNotifyMsgInfo());
		cb_notify_voice.setChecked(shareData.getNotifyMsgVoice());
		cb_notify_vibration.setChecked(shareData.getNotifyMsgVibration());
		// Only hides the view; when the flag is on, the view keeps the visibility it has in the
		// layout.
		if (!shareData.getNotifyMsg()) {
			v_notify.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == cb_notify) {
			shareData.saveNotifyMsg(isChecked);
			// Reads back the value just saved, so the visibility follows the stored flag.
			if (!shareData.getNotifyMsg()) {
				v_notify.setVisibility(View.GONE);
			}else {
				v_notify.setVisibility(View.VISIBLE);
			}
		}else if (buttonView == cb_notify_info) {
			shareData.saveNotifyMsgInfo(isChecked);
		}else if (buttonView == cb_notify_voice) {
			shareData.saveNotifyMsgVoice(isChecked);
		}else if (buttonView == cb_notify_vibration) {
			shareData.saveNotifyMsgVibration(isChecked);
		}
	}
}
