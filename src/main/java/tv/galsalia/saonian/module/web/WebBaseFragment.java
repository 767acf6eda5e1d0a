/*
 * Base for fragments that show one pull-to-refresh WebView with fullscreen video support.
 * Subclasses must call super.onActivityCreated, which reads the "main_url" and "is_post" arguments
 * and builds the views. Only after that may they call addWebView to attach the views and postUrl
 * to start loading. The shared WebViewClient sends every link back through loadUrl and keeps url
 * in step with the page through checkUrl. It also drives the loading dialog, the refresh indicator
 * and the error page. In post mode the first page is sent as a POST with default and
 * caller-supplied parameters, and reloadWebView repeats that page with a GET of the composed URL.
 */
package tv.galsalia.saonian.module.web;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.galsalia.SDK.http.RequestParams;
import com.galsalia.SDK.pulltorefresh.PullToRefreshBase;
import com.galsalia.SDK.pulltorefresh.PullToRefreshSDWebView;
import com.galsalia.SDK.utils.SDLog;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.widget.SdWebView;
import com.galsalia.SDK.widget.videoweb.VideoEnabledWebChromeClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.net.decryption.ApiUtil;

public abstract class WebBaseFragment extends BaseFragment implements VideoEnabledWebChromeClient.ToggledFullscreenCallback {
	protected PullToRefreshSDWebView mPullWebView;
	protected SdWebView web;
	private View view_web;
	/**
	 * Set by onReceivedError; it is read and cleared in onPageFinished only below API 19, where
	 * the error overlay is used instead of an asset page.
	 */
	private boolean isErr = false;
	/**
	 * URL whose finish last showed the error overlay; onPageFinished compares against it so that a
	 * repeated finish of that URL does not toggle the overlay.
	 */
	private String last_url = "";
	protected VideoEnabledWebChromeClient webChromeClient;
	/**
	 * True when the "is_post" argument asks for the first page to be sent as a POST.
	 */
	private boolean isPost = false;
	/**
	 * URL currently shown, updated by checkUrl on each navigation; main_url keeps the start page
	 * so reloadWebView can tell when the user is still on it.
	 */
	protected String url;
	protected String main_url;
	private View v_webLodingErr;
	protected Boolean pull = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		// getArguments must be non-null here; both URL fields start as the raw argument, and
		// postUrl may later replace them with the URL carrying default query parameters.
		url = getArguments().getString("main_url");
		main_url = url;
		isPost = getArguments().getBoolean("is_post", false);
		view_web = getLayoutInflater(null).inflate(R.layout.web_video, null);
		mPullWebView = (PullToRefreshSDWebView) view_web.findViewById(R.id.webView);
		// Pulling stays off until addWebView picks the mode.
		mPullWebView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SdWebView>(){
			@Override
			public void onRefresh(PullToRefreshBase<SdWebView> refreshView) {
				SDLog.e("info", "web.getUrl():"+web.getUrl());
				reloadWebView();				
			}
		});
		web = mPullWebView.getRefreshableView();
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);  
		}
		// The client must be in place before the first load, so that link handling and the loading
		// dialog apply from the first page on.
		web.setWebViewClient(client);
		
		// The error overlay starts hidden, and only onPageFinished below API 19 makes it visible.
		v_webLodingErr = LayoutInflater.from(getActivity()).inflate(R.layout.web_error,null);
		v_webLodingErr.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		v_webLodingErr.setVisibility(View.GONE);
		mPullWebView.addView(v_webLodingErr);
		
		View loadingView = getLayoutInflater(null).inflate(R.layout.web_loading_video, null);
		View nonVideoLayout = view_web.findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout = (ViewGroup) view_web.findViewById(R.id.videoLayout);
		// The chrome client is given the normal layout, the video layout and a loading view to use
		// for a page's fullscreen video.
		webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, web)
		{
	        @Override
	        public void onProgressChanged(WebView view, int newProgress)
	        {
	        	// Only progress 100 ends the pull-to-refresh indicator; lower values are ignored.
	        	if(newProgress==100){
					mPullWebView.onRefreshComplete();
				}
	        }
	    };

	    web.setWebChromeClient(webChromeClient);
	}
	
	/**
	 * Must run after init has built view_web, so only after super.onActivityCreated; with pull
	 * true, pulling from the top calls reloadWebView.
	 */
	public void addWebView(ViewGroup v_root,Boolean pull) {
		this.pull = pull;
		if(pull){
			mPullWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}else{
			mPullWebView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		v_root.addView(view_web);		
	}
	
	public void loadUrl(String url) {
		web.loadUrl(url);
	}

	public void postUrl(String url) {
		if (StringUtil.isNotEmpty(url)
				&& (url.contains("http://") || url.contains("https://"))) {
			if (isPost) {
				// In post mode the default parameters are appended to the URL as a query, and the
				// result becomes both url and main_url, so reloadWebView can recognise the start
				// page.
				JSONObject obj = ApiUtil.addDefaultParams(getActivity(), null);
				String s = addGetArgs(url, obj, null);
				main_url = s;
				// The body holds the same defaults plus the caller's post_args, encoded by ApiUtil
				// and sent as the bytes of the parameter string in the platform default charset.
				obj = ApiUtil.EncoderData(addPostArgs(obj));
				this.url = s;
				RequestParams params = ApiUtil.jsonToRequestParams(obj, null);
				web.postUrl(s, params.getParamString().trim().getBytes());
			} else {
				this.url = url;
				loadUrl(url);
			}
		} else {
			web.loadUrl("file:///android_asset/page_not_foud.html");
		}
	}
	/**
	 * Overridable hook; key_not_for_get is ignored here and null is passed on instead.
	 */
	protected String addGetArgs(String url,JSONObject arg,String[] key_not_for_get){		
		return ApiUtil.addArgsForGetUrl(url, arg, null);
	}

	/**
	 * Copies each entry of the "post_args" argument into obj, creating obj when it is null; a key
	 * already present is overwritten, and a failing put is only logged.
	 */
	private JSONObject addPostArgs(JSONObject obj) {
		if (obj == null) {
			obj = new JSONObject();
		}
		HashMap<String, String> post_args = (HashMap<String, String>) getArguments().getSerializable("post_args");
		if (post_args != null) {
			Iterator<String> iterator = post_args.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = post_args.get(key);
				try {
					obj.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return obj;
	}
	
	
	/**
	 * Hook called with each URL the page starts, finishes or navigates to; the base class only
	 * records it in url.
	 */
	protected void checkUrl(String url){
		this.url = url;
	}
	private WebViewClient client = new WebViewClient(){
		// Every navigation is loaded in this same WebView; returning true stops the default
		// handling once loadUrl has started it.
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			SDLog.i("info", "url==> shouldOverrideUrlLoading "+url);
			checkUrl(url);
			loadUrl(url);
			return true;
		}
		@SuppressLint("NewApi") public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// From API 19 on, the bundled error page replaces the failed page; below that, the
			// overlay in onPageFinished is used instead.
			if (Build.VERSION.SDK_INT >= 19) {
				view.loadUrl("file:///android_asset/page_not_foud.html");
			}
			isErr = true;
			showToast("获取数据失败");
			mPullWebView.onRefreshComplete();
			dismissLoaddingDelayed(200);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			checkUrl(url);
			showLoadding(R.string.getdata_loadding, true, true, null);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Trace below API 19: an error on X sets isErr; X then finishing while last_url is
			// empty shows the overlay and stores X; a second finish of X only clears last_url; the
			// next finish of a URL with no error hides the overlay.
			if (Build.VERSION.SDK_INT < 19) {
				if (isErr && !last_url.equals(url)) {
					v_webLodingErr.setVisibility(View.VISIBLE);
					isErr = false;
					last_url = url;
				} else if (!last_url.equals(url)) {
					v_webLodingErr.setVisibility(View.GONE);
				} else {
					last_url = "";
				}
			}
			checkUrl(url);
			mPullWebView.onRefreshComplete();
			dismissLoaddingDelayed(200);
			super.onPageFinished(view, url);
		}
	};

	/**
	 * Splits the part after the last '?' (or the whole string if there is none) on '&' and decodes
	 * each value as UTF-8, e.g. "p?a=1&b=x%20y&c" gives {a=1, b=x y}; parts without '=' are
	 * dropped, keys are not decoded, and a repeated key keeps its last value.
	 */
	public static Map<String, String> getUrlParams(String param) {
		Map<String, String> map = new HashMap<String, String>(0);
		int index = param.lastIndexOf("?");
		if (index != -1) {
			param = param.substring(index + 1);
		}
		String[] params = param.split("&");
		for (int i = 0; i < params.length; i++) {
			String str = params[i];
			int end = str.indexOf("=");
			if (end != -1) {
				String key = str.substring(0, end);
				String s = str.substring(end + 1, str.length());
				try {
					map.put(key, URLDecoder.decode(s, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}

	/**
	 * Builds a map from a JSON object string, turning each value into its string form; a value
	 * whose text starts with '{' and ends with '}' becomes a nested map by recursion. On malformed
	 * input the exception is logged and the entries read so far are returned, which is an empty
	 * map if the outer text fails to parse.
	 */
	public static Map parserToMap(String s) {
		Map map = new HashMap();
		try {
			JSONObject json = new JSONObject(s);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = json.get(key).toString();
				if (value.startsWith("{") && value.endsWith("}")) {
					map.put(key, parserToMap(value));
				} else {
					map.put(key, value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	/**
	 * Called when the web-video view has toggled "fullscreen" mode or not.
	 * @param fullscreen True if the video is fullscreen, false otherwise.
	 */
	@SuppressLint("InlinedApi") @SuppressWarnings("deprecation") @Override
	public void toggledFullscreen(boolean fullscreen)
	{
	    // Entering fullscreen adds the fullscreen and keep-screen-on window flags and, from API
	    // 14, dims the system bars; leaving clears the same two flags and shows the bars again.
	    if (fullscreen)
	    {
	    	WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			getActivity().getWindow().setAttributes(attrs);
			if (Build.VERSION.SDK_INT >= 14)
			{
				//noinspection all
				getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
	    }
	    else
	    {
	        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
	        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
	        attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
	        getActivity().getWindow().setAttributes(attrs);
	        if (Build.VERSION.SDK_INT >= 14)
	        {
	            //noinspection all
	        	getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	        }
	    }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// WebView.onPause and onResume are called only from Honeycomb on, the level where they
		// were added.
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB)
			web.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB)
			web.onResume();
	}
	
	@Override
	public void onDestroy() {
		// The chrome client's back handling runs before the WebView is destroyed, because the view
		// cannot be used after destroy.
		webChromeClient.onBackPressed();
		web.destroy();
		super.onDestroy();
	}
	
	public void reloadWebView() {
		// On the start page in post mode, loadUrl of the composed URL is used in place of reload;
		// every other page uses the WebView's own reload.
		if(isPost && url.equals(main_url)){
			loadUrl(url);
		}else{
			web.reload();
		}
	}
}
