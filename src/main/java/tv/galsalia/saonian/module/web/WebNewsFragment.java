/*
 * Browser-style web fragment. It loads the "main_url" argument through postUrl and wires a toolbar
 * whose buttons close the activity, go back or forward in the web history, reload the page, or
 * return to the start URL. The system back key and the toolbar back button both let fullscreen
 * video handle the press first. Only the system back key finishes the activity once no history is
 * left.
 */
package tv.galsalia.saonian.module.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsalia.SDK.utils.SDLog;

import tv.galsalia.saonian.R;

/**
 * 打开网页的界面
 */
public class WebNewsFragment extends WebBaseFragment implements View.OnClickListener {
	private String title;
	private View v_close,v_qianjin,v_houtui,v_refresh,v_home;
	/**
	 * Raw "main_url" argument, kept apart from the base class's main_url, which postUrl may extend
	 * with default parameters.
	 */
	private String main_url;

	@Override
	public String getTitle() {
		return title;
	}
	@Override
	public boolean onBackPressed() {
		if(!webChromeClient.onBackPressed()){
			if(web.canGoBack()){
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.web_news_layout, null);
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The base class's init must already have run through super before this init attaches the
		// view.
		init();
		SDLog.i("info", title+":   "+main_url);
		postUrl(main_url);
	}

	private void init() {
		addWebView((ViewGroup) getView().findViewById(R.id.web_news_layout_web_root),true);
		title = getArguments().getString("title");
		main_url = getArguments().getString("main_url");
		
		v_close = getView().findViewById(R.id.web_head_btn_close);
		v_qianjin = getView().findViewById(R.id.web_head_btn_qianjin);
		v_houtui = getView().findViewById(R.id.web_head_btn_back);
		v_refresh = getView().findViewById(R.id.web_head_btn_refresh);
		v_home = getView().findViewById(R.id.web_head_btn_home);

		v_close.setOnClickListener(this);
		v_qianjin.setOnClickListener(this);
		v_houtui.setOnClickListener(this);
		v_home.setOnClickListener(this);
		v_refresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_head_btn_back:
			if(!webChromeClient.onBackPressed()){
				if (web.canGoBack()) {
					web.goBack();
				}
			}
			break;

		case R.id.web_head_btn_close:
			close();
			break;
			
		case R.id.web_head_btn_home:
			// Loads the raw start URL by GET, even when the fragment was created in post mode.
			loadUrl(main_url);
			break;

		case R.id.web_head_btn_qianjin:
			if(web.canGoForward()){
				web.goForward();
			}
			break;

		case R.id.web_head_btn_refresh:
			reloadWebView();
			break;
		}
	}
	public static Bundle createArguments(String title,String main_url){
		// Defaults to a plain GET load; pass isPost true to have the base class send the first
		// page as a POST.
		return createArguments(title, main_url, false);
	}
	
	public static Bundle createArguments(String title,String main_url,boolean isPost){
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("main_url", main_url);
		bundle.putBoolean("is_post", isPost);
		return bundle;
	}
	
}
