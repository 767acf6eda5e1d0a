/*
 * Shows a dialog with two actions: leave the app, or log out and go back to the start page. Both
 * actions post OnExitEvent; logging out also clears the stored user data, stops the message
 * service and signs off analytics first.
 */
package tv.galsalia.saonian.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseDialogFragment;
import tv.galsalia.saonian.eventbus.OnExitEvent;
import tv.galsalia.saonian.module.msgserver.MsgService;
import tv.galsalia.saonian.module.startpage.StartPageActivity;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class ExitDialog extends BaseDialogFragment implements View.OnClickListener{

	private View v_exit;
	private View v_login_out;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses a style with no title and the DialogNoBackgroud theme.
		setStyle(STYLE_NO_TITLE, R.style.DialogNoBackgroud);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.exit_dialog, null);

		v_exit = view.findViewById(R.id.btn_exit);
		v_login_out = view.findViewById(R.id.btn_login_out);

		v_exit.setOnClickListener(this);
		v_login_out.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		// Lets a tap outside the dialog close it.
		getDialog().setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		// Dismisses before running the chosen action, for either button.
		dismissAllowingStateLoss();
		if(v== v_exit){
			OnExitEvent.post();
		}else if(v== v_login_out){
			// Clears the user data and stops the message service before the exit event is posted,
			// then opens StartPageActivity.
			UserDataUtils.loginOut(getContext());

			MsgService.stopService(getContext());
			OnExitEvent.post();
			MobclickAgent.onProfileSignOff();
			Intent intent = new Intent(getActivity(), StartPageActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Creates the dialog and shows it under the tag "dialog_edit", returning it to the caller.
	 */
	public static ExitDialog show(FragmentManager fragmentManager) {
		ExitDialog dialog = new ExitDialog();
		dialog.show(fragmentManager, "dialog_edit");
		return dialog;
	}
}
