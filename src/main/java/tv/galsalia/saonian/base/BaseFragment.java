/*
 * Gives fragments a shared base: a header bar, a loading dialog, one reused toast, a main-thread
 * handler, sound playback, shake detection and event-bus registration, each tied to the fragment
 * lifecycle. onAttach requires the host activity to implement OnFragmentInteractionListener, and
 * status-bar requests reach the host as content URIs through that listener. onActivityCreated
 * builds the header from the subclass's view and then creates the dialog and toast, so helpers
 * that need them do nothing before that. onPause and onResume suspend and restore the shake sensor
 * and report page end and start under getTitle().
 */
package tv.galsalia.saonian.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galsalia.SDK.utils.ShakeTools;
import com.galsalia.SDK.utils.SoundPlayerUtil;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.widget.LoaddingDialog;
import com.galsalia.SDK.widget.callback.OnCallbackListener;
import com.umeng.analytics.MobclickAgent;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.net.decryption.ApiUtil;
import tv.galsalia.saonian.view.HeadView;

public abstract class BaseFragment extends Fragment {
	/**
	 * Set in onAttach from the attaching context, so it is available to subclasses from attach
	 * onward.
	 */
	protected Activity mActivity;
	/**
	 * Cleared in onDetach, after which status-bar URIs are silently dropped.
	 */
	private OnFragmentInteractionListener mListener;
	private LoaddingDialog loadding;
	/**
	 * A single Toast reused by every showToast call, so rapid calls replace its text instead of
	 * queueing new toasts.
	 */
	private Toast toast;
	/**
	 * Created with the fragment, so posted runnables run on the thread that constructed it.
	 */
	private Handler handler = new Handler();
	private SoundPlayerUtil sound_util;
	/**
	 * Filled from the "back_tag" argument in init; stays null when there are no arguments or the
	 * key is absent.
	 */
	protected String back_tag;
	private ShakeTools shake;
	private HeadView hv;
	private ViewGroup vg;
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
	/**
	 * Default back handling finishes the host and returns true, which tells
	 * SDActivity.onBackPressed the press was consumed; subclasses override it to handle back
	 * themselves.
	 */
	public boolean onBackPressed(){
		getActivity().finish();
		return true;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The header is found only if the subclass's onCreateView returned a view containing
		// head_view_root; otherwise hv stays null. It runs before init.
		initHeadView();
		init();
	}
	@SuppressLint("ShowToast") private void init() {
		loadding = new LoaddingDialog();
		// Created with empty text and kept for later use rather than shown here, which is why the
		// ShowToast lint check is suppressed.
		toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
		if(null != getArguments()){
			back_tag = getArguments().getString("back_tag");
		}
	}
	public void onFragmentInteraction(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}
	public void setStatusBarColor(int color){
		// The color int becomes the last path segment, e.g. opaque red 0xFFFF0000 is appended as
		// -65536.
		Uri uri = Uri.parse("content://TVYYL//theme_tint_color/"+color);
		onFragmentInteraction(uri);
	}
	public void setStatusBarColorRes(int color){
		// Resolves the color resource to a color int first, so the URI has the same form as
		// setStatusBarColor(int).
		Uri uri = Uri.parse("content://TVYYL//theme_tint_color/"+this.getResources().getColor(color));
		onFragmentInteraction(uri);
	}
	public void setStatusBarColor(String color){
		// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException for a string it cannot parse.
		Uri uri = Uri.parse("content://TVYYL//theme_tint_color/"+Color.parseColor(color));
		onFragmentInteraction(uri);
	}
	public void setStatusBarDrawable(int res){
		// Carries a drawable resource ID, not a color, under a different path.
		Uri uri = Uri.parse("content://TVYYL//theme_tint_drawable/"+res);
		onFragmentInteraction(uri);
	}
	public void setStatusBarTintEnabled(boolean enabled){
		Uri uri = Uri.parse("content://TVYYL//theme_tint_show_status_bar/"+enabled);
		onFragmentInteraction(uri);
	}
	/**
	 * Each call creates a new ShakeTools and replaces the old one, so any shake listener must be
	 * set again afterwards.
	 */
	protected void initShake(int shake_time,boolean isVibrator){
		shake = new ShakeTools(getActivity());
		shake.setListenerTime(shake_time);
		shake.setVibrator(isVibrator);
	}
	private void initHeadView(){
		if(null != getView()){
			vg =(ViewGroup) getView().findViewById(R.id.head_view_root);
			if(null != vg){
				hv = new HeadView(getActivity(),vg);
				
				if(null != this.getTitle()){
					hv.getTitleTextView().setText(this.getTitle());
				}
				
				// Routing the left button through onBackPressed means a subclass override covers
				// both the header button and the hardware back key.
				hv.getButtonLeft().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
			}
		}
	}
	public HeadView getHeadView(){
		return hv;
	}
	/**
	 * Used as the header text when non-null and as the analytics page name when non-empty.
	 */
	public abstract String getTitle();
	/**
	 * When the dialog is already visible only its text changes; the cancel flags and listener from
	 * the first show stay in effect. Does nothing before onActivityCreated.
	 */
	public void showLoadding(String text,boolean caceldOnTouchOutside,boolean cancelable,DialogInterface.OnCancelListener l){
		if(null != loadding){
			if(!loadding.isShowing()){
				loadding.show(getFragmentManager(),text,caceldOnTouchOutside,cancelable, "loadding",l);
			}else{
				loadding.setText(text);
			}
		}
	}
	/**
	 * Unlike the String overload, a dialog that is already visible keeps its current text.
	 */
	public void showLoadding(int str_res_id,boolean caceldOnTouchOutside,boolean cancelable,DialogInterface.OnCancelListener l){
		if(null != loadding){
			if(!loadding.isShowing()){
				loadding.show(getFragmentManager(),StringUtil.getStringByID(getActivity(), str_res_id),caceldOnTouchOutside,cancelable, "loadding",l);
			}
		}
	}
	public void dismissLoadding(){
		if(null != loadding){
			if(loadding.isShowing()){
				// Dismissing while allowing state loss avoids an exception if this runs after the
				// fragment's state was saved.
				loadding.dismissAllowingStateLoss();
			}
		}
	}
	/**
	 * The runnable is anonymous, so this delayed dismiss cannot be withdrawn with removeCallbacks.
	 */
	public void dismissLoaddingDelayed(int delayMillis){
		postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissLoadding();
			}
		}, delayMillis);
	}
	public boolean loaddingIsShowing(){
		return null != loadding ? loadding.isShowing() : false;
	}
	public void showToast(String text){
		// A null text is ignored.
		if(null != toast && null != text){
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}
	}
	public void showToast(int res_id){
		showToast(StringUtil.getStringByID(getActivity(), res_id));
	}
	/**
	 * time goes straight to setDuration, so it is expected to be Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public void showToast(String text,int time){
		if(null != toast && null != text){
			toast.setText(text);
			toast.setDuration(time);
			toast.show();
		}
	}
	public void showToast(int res_id,int time){
		showToast(StringUtil.getStringByID(getActivity(), res_id),time);
	}
	public void post(Runnable r){
		if(null != handler){
			handler.post(r);
		}
	}
	public void postDelayed(Runnable r, int delayMillis){
		if(null != handler){
			handler.postDelayed(r, delayMillis);
		}
	}
	public void removeCallbacks(Runnable r){
		if(null != handler){
			handler.removeCallbacks(r);
		}
	}
	/**
	 * RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888 and drops alpha; IN_SAMPLE_INT
	 * decodes with whole-number subsampling.
	 */
	public DisplayImageOptions getDisplayImageOptions(boolean cache){
		return new DisplayImageOptions.Builder().cacheInMemory(cache)
												.cacheOnDisc(cache)
												.bitmapConfig(Bitmap.Config.RGB_565)
												.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
												.build();
	}
	/**
	 * def_img is shown for an empty URI, on failure and while the image loads.
	 */
	public DisplayImageOptions getDisplayImageOptions(Boolean cache,int def_img){
		return new DisplayImageOptions.Builder().cacheInMemory(cache)
												.showImageForEmptyUri(def_img)
												.showImageOnFail(def_img)
												.showStubImage(def_img)									
												.cacheOnDisc(cache)
												.bitmapConfig(Bitmap.Config.RGB_565)
												.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
												.build();
	}
	/**
	 * Creates the player lazily on first load; the returned ID is what the playSound overloads
	 * take.
	 */
	public int loadSound(int resid){
		if(sound_util == null){
			sound_util = new SoundPlayerUtil(getActivity(), 5);
		}
		return sound_util.load(resid);
	}
	/**
	 * The play, pause, resume and stop methods use sound_util directly, so loadSound must have
	 * been called first.
	 */
	public int playSound(int id){
		return sound_util.play(id);
	}
	/**
	 * Each attempt runs 100 ms after scheduling and a stream ID of 0 counts as failure. With
	 * try_time 2 there are up to three attempts over about 300 ms, and the callback fires once
	 * with the last stream ID, which may still be 0.
	 */
	public void playSound(final int id,final int loop,final int try_time,final OnCallbackListener callback){
		postDelayed(new Runnable() {
			@Override
			public void run() {
				int streamID = playSound(id,loop);
				if(streamID == 0 && try_time>0){
					playSound(id,loop,try_time-1, callback);
				}else{
					if(null != callback){
						callback.onCallback(streamID);
					}
				}
			}
		}, 100);
	}
	/**
	 * Plays once with loop 0.
	 */
	public void playSound(int id,int try_time,final OnCallbackListener callback){
		playSound(id, 0, try_time, callback);
	}
	public int playSound(int id, int loop) {
		return sound_util.play(id, loop);
	}
	public void pauseSound(int streamID){
		sound_util.pause(streamID);
	}
	public void resumeSound(int streamID){
		sound_util.resume(streamID);
	}
	public void stopSound(int streamID){
		sound_util.stop(streamID);
	}
	/**
	 * Null-safe because onDestroy calls it even when no sound was loaded.
	 */
	public void releaseSound(){
		if(null != sound_util){
			sound_util.release();
		}
	}
	protected void registerShake(){
		if (null == shake) {
			// Without an earlier initShake, registration uses 100 and no vibration.
			initShake(100, false);
		}
		shake.registerSensorListener();
	}
	protected void unregisterShake(){
		shake.unregisterSensorListener();
	}
	/**
	 * Requires shake to exist, so call initShake or registerShake first.
	 */
	protected void setShakeListener(ShakeTools.OnShakeListener l){
		shake.setOnShakeListener(l);
	}
	@Override
	public void onPause() {
		super.onPause();
		if(null != shake && shake.isRegister()){
			shake.unregisterSensorListener();
			// Remembers that pausing removed the sensor, so onResume re-registers only what was
			// active before.
			isTryRegisterShake = true;
		}
		if(StringUtil.isNotEmpty(getTitle())){
			MobclickAgent.onPageEnd(getTitle());
		}
	}
	private boolean isTryRegisterShake = false;
	@Override
	public void onResume() {
		super.onResume();
		if(null != shake && isTryRegisterShake){
			shake.registerSensorListener();
		}
		// Cleared on every resume so the next pause decides afresh.
		isTryRegisterShake = false;
		if(StringUtil.isNotEmpty(getTitle())){
			MobclickAgent.onPageStart(getTitle());
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	/**
	 * Skipped while the fragment is hidden. Nothing in this class registers or unregisters
	 * automatically, so subclasses must pair this with unRegisterEventBus.
	 */
	public void registerEventBus(){
		EventBus eventBus = EventBus.getDefault();
		if(!eventBus.isRegistered(this)){
			if(!this.isHidden()){
				eventBus.register(this);
			}
		}
	}
	public void unRegisterEventBus() {
		EventBus eventBus = EventBus.getDefault();
		if (eventBus.isRegistered(this)) {
			eventBus.unregister(this);
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseSound();
		// Sounds are released and the fragment is handed to ApiUtil.cancelRequests when it is
		// destroyed.
		ApiUtil.cancelRequests(this);
	}
	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting assumes the context is an Activity.
        mActivity = (Activity) context;
        // A host that does not implement the listener makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                + " must implement OnFragmentInteractionListener");
        }
    }
}
