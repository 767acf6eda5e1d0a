/*
 * Hosts a WebDefFragment in main_layout_root, hands it the intent extras as its arguments and
 * passes back presses to it; startWebAcitivity builds those extras and starts the activity.
 */
package tv.galsalia.saonian.module.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseActivity;

/**
 * 打开网页的界面
 */
public class WebDefActivity extends BaseActivity {
	WebDefFragment fragment;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.main_layout);
		fragment = new WebDefFragment();
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_root, fragment).commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		// WebDefFragment.onBackPressed always returns true, so the fragment alone chooses between
		// going back in the web history and finishing.
		if(!fragment.onBackPressed()){
			super.onBackPressed();
		}
	}
	/**
	 * 打开网页
	 * @param title	标题	可给空
	 * @param main_url	网页地址
	 * @param canBack 能否goBackWeb
	 */
	public static void startWebAcitivity(Context context,String title,String main_url,boolean canBack){
		Bundle bundle = WebDefFragment.createArguments(title, main_url,canBack);
		Intent intent = new Intent(context,WebDefActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
