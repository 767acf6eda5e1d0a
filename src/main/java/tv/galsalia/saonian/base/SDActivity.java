/*
 * Hosts any BaseFragment subclass named in the launching intent, so a screen can open without its
 * own activity. The static starters pack the caller's bundle, the class name under
 * "fragment_class_name" and the isFitsSystemWindows flag into an intent. onCreate reads them back,
 * applies the flag to the root view and creates the fragment with the same extras as its
 * arguments. Back presses go to the fragment first.
 */
package tv.galsalia.saonian.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galsalia.SDK.utils.StringUtil;

import tv.galsalia.saonian.R;

public class SDActivity extends BaseActivity {
	private BaseFragment fragment;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The starters always put isFitsSystemWindows, so extras exist when launched through
			// them; the flag defaults to true.
			findViewById(R.id.main_layout_root).setFitsSystemWindows(this.getIntent().getExtras().getBoolean("isFitsSystemWindows", true));
		}
		initFragment(savedInstanceState);
	}
	private void initFragment(Bundle savedInstanceState){
	
		
		String fragmentClassName = null;
		if(null != getIntent().getExtras()){
			fragmentClassName = getIntent().getExtras().getString("fragment_class_name");
		}
		if(!StringUtil.isEmpty(fragmentClassName)){
			// After recreation the fragment manager has restored the fragment under its class-name
			// tag, so it is reused rather than added twice.
			fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(fragmentClassName);
			if(fragment == null){
				// The whole extras bundle becomes the fragment's arguments; the cast fails if the
				// named class is not a BaseFragment.
				fragment = (BaseFragment) BaseFragment.instantiate(this, fragmentClassName,getIntent().getExtras());
			}
			if(fragment.isAdded()){
				getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
			}else{
				// Tagging with the class name is what lets findFragmentByTag find it again later.
				getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_root, fragment,fragmentClassName).commitAllowingStateLoss();
			}
		}
		
		
	}
	@Override
	public void onBackPressed() {
		// Only when the fragment returns false does the default behaviour run.
		if(fragment == null || !fragment.onBackPressed()){
			super.onBackPressed();
		}
	}
	/**
	 * Creates a bundle when given null; a null or empty name leaves the key unset.
	 */
	public static Bundle getBundle(Bundle bundle,String open_fragment_name){
		if(null == bundle){
			bundle = new Bundle();
		}
		if(StringUtil.isNotEmpty(open_fragment_name)){
			bundle.putString("fragment_class_name", open_fragment_name);
		}
		return bundle;
	}
	public static void startActivity(Context context,Bundle bundle,String open_fragment_name){
		startActivity(context, bundle, open_fragment_name, true);
	}
	public static void startActivity(Context context,Bundle bundle,String open_fragment_name,boolean isFitsSystemWindows){
		Intent intent = new Intent(context,SDActivity.class);
		if(null != bundle){
			intent.putExtras(bundle);
		}
		// Written after the caller's extras, so this name overrides any fragment_class_name
		// already in the bundle.
		if(StringUtil.isNotEmpty(open_fragment_name)){
			intent.putExtra("fragment_class_name", open_fragment_name);
		}
		intent.putExtra("isFitsSystemWindows", isFitsSystemWindows);
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity context, Fragment fragment,int requestCode,Bundle bundle,String open_fragment_name){
		startActivityForResult(context, fragment, requestCode, bundle, open_fragment_name,true);
	}
	public static void startActivityForResult(Activity context, Fragment fragment,int requestCode,Bundle bundle,String open_fragment_name,boolean isFitsSystemWindows){
		Intent intent = new Intent(context,SDActivity.class);
		if(null != bundle){
			intent.putExtras(bundle);
		}
		if(StringUtil.isNotEmpty(open_fragment_name)){
			intent.putExtra("fragment_class_name", open_fragment_name);
		}
		intent.putExtra("isFitsSystemWindows", isFitsSystemWindows);
		// When a fragment is given, the result goes to its onActivityResult; otherwise it goes to
		// the activity.
		if(null != fragment){
			fragment.startActivityForResult(intent, requestCode);
		}else{
			context.startActivityForResult(intent, requestCode);
		}
	}
}
