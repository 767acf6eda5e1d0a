/*
 * Hosts a WebNewsFragment in main_layout_root with the intent extras as its arguments, and passes
 * every back press to it; WebNewsFragment.onBackPressed always returns true.
 */
package tv.galsalia.saonian.module.web;

import android.os.Bundle;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseActivity;

/**
 * 打开网页的界面
 */
public class WebNewsActivity extends BaseActivity {
	WebNewsFragment fragment;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.main_layout);
		fragment = new WebNewsFragment();
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_root, fragment)
				.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		if (!fragment.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
