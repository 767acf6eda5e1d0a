/*
 * Base for the app's dialog fragments, giving them a shared loading dialog, one reusable toast and
 * a handler for posting work. The loading dialog and toast are created in onActivityCreated; until
 * then the show calls do nothing because of their null checks. A delayed dismissal of the loading
 * dialog is scheduled through the same handler.
 */
package tv.galsalia.saonian.base;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.Toast;

import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.widget.LoaddingDialog;

public abstract class BaseDialogFragment extends DialogFragment {

	/**
	 * The handler is bound to the looper of the thread that constructs the fragment.
	 */
	private Handler handler = new Handler();
	private Toast toast;
	private LoaddingDialog loadding;

	protected void setDialogNoTitle() {
		if (null != getDialog()) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	@SuppressLint("ShowToast")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadding = new LoaddingDialog();
		// One toast is reused, so a new message replaces the text on screen instead of queueing
		// another toast.
		toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
	}

	public void showLoadding(String text, boolean caceldOnTouchOutside,
			boolean cancelable, DialogInterface.OnCancelListener l) {
		if (null != loadding) {
			// If the loading dialog is already showing, only its text is updated and no second
			// instance is shown.
			if (!loadding.isShowing()) {
				loadding.show(getFragmentManager(), text, caceldOnTouchOutside,
						cancelable, "loadding", l);
			} else {
				loadding.setText(text);
			}
		}
	}

	public void showLoadding(int str_res_id, boolean caceldOnTouchOutside,
			boolean cancelable, DialogInterface.OnCancelListener l) {
		if (null != loadding) {
			if (!loadding.isShowing()) {
				loadding.show(getFragmentManager(),
						StringUtil.getStringByID(getActivity(), str_res_id),
						caceldOnTouchOutside, cancelable, "loadding", l);
			} else {
				loadding.setText(StringUtil.getStringByID(getActivity(), str_res_id));
			}
		}
	}

	public void dismissLoadding() {
		if (null != loadding) {
			loadding.dismissAllowingStateLoss();
		}
	}
	/**
	 * Schedules dismissLoadding on the handler after delayMillis milliseconds.
	 */
	public void dismissLoaddingDelayed(int delayMillis) {
		this.postDelayed(new Runnable() {
		       @Override
		       public void run() {
		    	   dismissLoadding();
		       }
		   }, delayMillis);
	}

	public void showToast(String text) {
		// A null text, or a call made before onActivityCreated, is ignored.
		if (null != toast && null != text) {
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	public void showToast(int res_id) {
		showToast(StringUtil.getStringByID(getActivity(), res_id));
	}
	public void showToast(String text,int time) {
		if (null != toast && null != text) {
			toast.setText(text);
			// time is passed straight to Toast.setDuration, which expects Toast.LENGTH_SHORT or
			// Toast.LENGTH_LONG.
			toast.setDuration(time);
			toast.show();
		}
	}
	
	public void showToast(int res_id,int time) {
		showToast(StringUtil.getStringByID(getActivity(), res_id),time);
	}

	public void post(Runnable r) {
		if (null != handler) {
			handler.post(r);
		}
	}

	public void postDelayed(Runnable r, int delayMillis) {
		if (null != handler) {
			handler.postDelayed(r, delayMillis);
		}
	}

	/**
	 * Removes any pending posts of this same Runnable instance from the handler's queue.
	 */
	public void removeCallbacks(Runnable r) {
		if (null != handler) {
			handler.removeCallbacks(r);
		}
	}
	
}
