/*
 * Shows one photo for the real-name authentication page. startAcitivty puts the photo address into
 * the arguments and opens this fragment through SDActivity. onCreateView binds the ImageView, and
 * onActivityCreated's init gives the address to the Universal Image Loader singleton with the
 * options from getDisplayImageOptions(false).
 */
package tv.galsalia.saonian.module.user.ui.userinfo.auth.photo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;

public class PhotoAuthFragment extends BaseFragment {

	private ImageView iv_photo;
	private String photo;

	@Override
	public String getTitle() {
		return "实名认证";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_auth_photo, null);
		iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * The image loads only once onActivityCreated runs, after onCreateView has bound iv_photo.
	 */
	private void init() {
		photo = getArguments().getString("photo");
		ImageLoader.getInstance().displayImage(photo, iv_photo,
				getDisplayImageOptions(false));
	}

	/**
	 * The "photo" key here is the one init reads.
	 */
	public static void startAcitivty(Context context, String photo) {
		Bundle bundle = new Bundle();
		bundle.putString("photo", photo);
		SDActivity.startActivity(context, bundle,
				PhotoAuthFragment.class.getName());
	}

}
