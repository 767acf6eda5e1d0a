/*
 * Shows the confirmation screen after friend authentication requests are sent. The friends passed
 * in the "list_friend" argument appear in a grid. One button returns to the friend-authentication
 * step and the other leaves for the main screen. Steps change by posting an OnAuthChangeEvent with
 * a tab tag on the default EventBus, so whichever handler receives that event decides the next
 * fragment. Arguments must be set before onActivityCreated, because init reads them there.
 */
package tv.galsalia.saonian.module.user.ui.authenticate.frinds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.galsalia.SDK.utils.JumpActivityHelper;

import java.util.ArrayList;
import java.util.HashMap;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.eventbus.OnAuthChangeEvent;
import tv.galsalia.saonian.eventbus.OnExitEvent;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.user.ui.authenticate.AuthenticateFragment;

public class AuthFriendsFinishFragment extends BaseFragment implements
		View.OnClickListener {

	private Button btn_auth, btn_see;
	private TextView tv_info;
	private GridView gv;
	/**
	 * The empty starting list is replaced in init by the list from the arguments, so the grid
	 * shows exactly the friends the sending step passed on.
	 */
	private ArrayList<HashMap<String, String>> list_friend = new ArrayList<HashMap<String, String>>();
	private AuthFrinedsAdapter adapter;
	private boolean isRegister;

	@Override
	public String getTitle() {
		return "好友认证_完成";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.authenticate_friends_end, null);
		btn_auth = (Button) view.findViewById(R.id.btn_continue);
		btn_see = (Button) view.findViewById(R.id.btn_see);
		tv_info = (TextView) view.findViewById(R.id.tv_info);
		gv = (GridView) view.findViewById(R.id.gv_friends);

		btn_auth.setOnClickListener(this);
		btn_see.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		// A missing "isRegister" flag counts as true, so the see-main button stays visible unless
		// the caller explicitly passes false.
		isRegister = getArguments().getBoolean("isRegister", true);
		if (!isRegister) {
			btn_see.setVisibility(View.GONE);
		}

		list_friend = (ArrayList<HashMap<String, String>>) getArguments()
				.getSerializable("list_friend");
		adapter = new AuthFrinedsAdapter(getContext(), list_friend);
		gv.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		// Continue posts the tags_auth_friends tag with no arguments, asking the event handler to
		// show the friend-selection step again. The see button opens MainActivity and then posts
		// OnExitEvent.
		if (view == btn_auth) {
			EventBus.getDefault().post(
					new OnAuthChangeEvent(AuthenticateFragment.TagsTab.tags_auth_friends, null,
							this));
		} else if (view == btn_see) {
			JumpActivityHelper.jump(getActivity(), MainActivity.class);
			OnExitEvent.post();
		}
	}

}
