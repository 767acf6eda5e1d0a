/*
 * Shows the result screen after an ID photo upload, displaying the uploaded image from the
 * "path_img" argument. Three buttons lead back to photo authentication, over to email
 * authentication, or out to the main screen. Step changes are requested by posting an
 * OnAuthChangeEvent with a tab tag on the default EventBus. Leaving for MainActivity also posts
 * OnExitEvent.
 */
package tv.galsalia.saonian.module.user.ui.authenticate.photo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.JumpActivityHelper;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.eventbus.OnAuthChangeEvent;
import tv.galsalia.saonian.eventbus.OnExitEvent;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.user.ui.authenticate.AuthenticateFragment;

public class AuthPhotoFinishFragment extends BaseFragment implements
		View.OnClickListener {

	private Button btn_auth, btn_see, btn_email;
	private ImageView iv_img;
	private boolean isRegister;

	@Override
	public String getTitle() {
		return "照片认证_完成";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.authenticate_photo_end, null);
		btn_auth = (Button) view.findViewById(R.id.btn_continue);
		btn_see = (Button) view.findViewById(R.id.btn_see);
		btn_email= (Button) view.findViewById(R.id.btn_email);
		iv_img = (ImageView) view.findViewById(R.id.iv_photo);

		btn_auth.setOnClickListener(this);
		btn_see.setOnClickListener(this);
		btn_email.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		// "isRegister" defaults to true. Passing false hides both the email and see-main buttons,
		// leaving only the continue button.
		isRegister = getArguments().getBoolean("isRegister", true);
		if (!isRegister) {
			btn_email.setVisibility(View.GONE);
			btn_see.setVisibility(View.GONE);
		}

		// The upload step stores a file URI here built by ImageLoaderUtil.convertFilePath2URI,
		// which is the form displayImage loads.
		String path_img = getArguments().getString("path_img", "");
		ImageLoader.getInstance().displayImage(path_img, iv_img,
				getDisplayImageOptions(false));
	}

	@Override
	public void onClick(View view) {
		// Continue asks for the photo step again, while the email button switches to the email
		// authentication tag. Neither passes any arguments.
		if (view == btn_auth) {
			EventBus.getDefault().post(
					new OnAuthChangeEvent(AuthenticateFragment.TagsTab.tags_auth_photo, null, this));
		} else if (view == btn_see) {
			JumpActivityHelper.jump(getActivity(), MainActivity.class);
			OnExitEvent.post();
		} else if (view == btn_email) {
			EventBus.getDefault().post(
					new OnAuthChangeEvent(AuthenticateFragment.TagsTab.tags_auth_email, null, this));
		}
	}

}
