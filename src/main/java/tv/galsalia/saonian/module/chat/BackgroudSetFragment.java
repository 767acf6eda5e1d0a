/*
 * Shows a grid of eleven fixed chat-background drawables, lets the user pick one, and returns the
 * chosen drawable resource ID to the calling activity. Tapping a cell stores its position in
 * select_res_item and refreshes the adapter, so only that cell shows its selection overlay. The
 * header's right button then puts bg_res[select_res_item] under "res_id" in the result Intent,
 * sets result code REQUEST_BG and goes back. onCreateView wires the grid's click listener, while
 * onActivityCreated later attaches the adapter and the header button.
 */
package tv.galsalia.saonian.module.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.ImageLoaderUtil;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;

public class BackgroudSetFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Serves as the request code when this screen is launched and as the result code set on
	 * confirm.
	 */
	public static final int REQUEST_BG = 1000;
	private GridView gv;
	private BgAdapter adapter;
	/**
	 * Grid position of the chosen background, in 0..bg_res.length-1; -1 means nothing has been
	 * picked yet, which onClick rejects with a toast.
	 */
	private int select_res_item = -1;
	/**
	 * Grid positions index straight into this array, so the order here is the display order and
	 * the returned ID order.
	 */
	private Integer[] bg_res = new Integer[] { R.drawable.chat_bg00,
			R.drawable.chat_bg01, R.drawable.chat_bg02, R.drawable.chat_bg03,
			R.drawable.chat_bg04, R.drawable.chat_bg05, R.drawable.chat_bg06,
			R.drawable.chat_bg07, R.drawable.chat_bg08, R.drawable.chat_bg09,
			R.drawable.chat_bg10, };

	/**
	 * One options object is shared by every cell's image load.
	 */
	private DisplayImageOptions options = ImageLoaderUtil
			.getDisplayImageOptions(true);;

	@Override
	public String getTitle() {

		return "聊天背景";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.bg_set_gridview, null);

		gv = (GridView) view.findViewById(R.id.gv_bg);
		gv.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		headView();
	}

	private void init() {

		adapter = new BgAdapter();
		gv.setAdapter(adapter);

	}

	private void headView() {
		getHeadView().getButtonRight().setText("确定");
		getHeadView().getButtonRight().setVisibility(View.VISIBLE);
		getHeadView().getButtonRight().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v == getHeadView().getButtonRight()) {
			if (select_res_item == -1) {
				showToast("请选择图片");
			} else {
				Intent intent = new Intent();
				// For example, tapping the third cell sets select_res_item to 2, so the result
				// carries R.drawable.chat_bg02.
				intent.putExtra("res_id", bg_res[select_res_item]);
				getActivity().setResult(REQUEST_BG, intent);
				onBackPressed();
				
			}
		}

	}

	public static void startActivity(Fragment fragment, Activity context) {

		SDActivity.startActivityForResult(context, fragment, REQUEST_BG, null,
				BackgroudSetFragment.class.getName());

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		select_res_item = position;
		// Redrawing all visible cells hides the previous selection's overlay and shows the new
		// one.
		adapter.notifyDataSetChanged();
	}

	class BgAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return bg_res.length;
		}

		@Override
		public Object getItem(int position) {

			return bg_res[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.bg_set_item, null);
			}

			RoundedImageView iv_img = (RoundedImageView) convertView
					.findViewById(R.id.iv_img);

			View v_select = convertView.findViewById(R.id.l_img_select);
			// The overlay must be set to GONE for unselected cells because a recycled view may
			// still be VISIBLE from an earlier position.
			if (select_res_item == position) {
				v_select.setVisibility(View.VISIBLE);

			} else {
				v_select.setVisibility(View.GONE);

			}

			// Cancelling any pending load on a recycled ImageView stops an image for an earlier
			// position from landing after this one.
			ImageLoader.getInstance().cancelDisplayTask(iv_img);
			ImageLoader.getInstance().displayImage(
					ImageLoaderUtil.convertDrawablePath2URI(bg_res[position]),
					iv_img, options);

			return convertView;

		}

	}

}
