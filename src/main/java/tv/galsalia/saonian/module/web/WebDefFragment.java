/*
 * General web page fragment with a title bar. It reads title, main_url and canBack from its
 * arguments, attaches the pull-to-refresh WebView and loads the page through postUrl. A back press
 * goes to fullscreen video first, then to the web history when canBack allows, and otherwise
 * finishes the activity.
 */
package tv.galsalia.saonian.module.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsalia.SDK.utils.SDLog;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.view.HeadView;

public class WebDefFragment extends WebBaseFragment {
	protected String title;
	/**
	 * Hides the base class field of the same name; postUrl here receives this raw argument.
	 */
	protected String main_url;
	private boolean canBack = true;
	
	@Override
	public String getTitle() {
		return title;
	}
	
	@Override
	public boolean onBackPressed() {
		if(!webChromeClient.onBackPressed()){
			if(canBack && web.canGoBack()){
				web.goBack();
			}else{
				close();
			}
		}
		return true;
	}

	private void close() {
		getActivity().finish();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.web_def_layout	, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// super must run first, because it builds the views that init attaches.
		super.onActivityCreated(savedInstanceState);
		init();
		headView();
		postUrl(main_url);
		// Sets url back to the raw argument after postUrl.
		checkUrl(main_url);
	}

	private void init() {
		canBack = getArguments().getBoolean("canBack", true);
		addWebView((ViewGroup) getView().findViewById(R.id.web_def_layout_web_root),true);
		title = getArguments().getString("title");
		main_url = getArguments().getString("main_url");
		SDLog.i("info", "url : "+main_url);
	}

	private void headView() {
		HeadView hv = getHeadView();
		// Only an empty title falls back to the app name; a null title is passed to setText
		// unchanged.
		if("".equals(title)) 
			title = getResources().getString(R.string.app_name);
		hv.getTitleTextView().setText(title);
		hv.getButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}
	
	public static Bundle createArguments(String title,String main_url){
		return createArguments(title, main_url, true);
	}

	/**
	 * No "is_post" key is set, so the base class loads the page by GET.
	 */
	public static Bundle createArguments(String title,String main_url,boolean canBack){
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("main_url", main_url);
		bundle.putBoolean("canBack", canBack);
		return bundle;
	}
}
