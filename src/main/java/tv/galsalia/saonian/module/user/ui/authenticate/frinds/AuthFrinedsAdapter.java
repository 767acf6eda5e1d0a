/*
 * Grid adapter over string maps that shows an avatar, a name and a selection marker driven by the
 * "checked" key. The caller owns the list. It changes selection by editing the maps and redrawing,
 * or swaps the whole list with notifyDataSetChanged(list).
 */
package tv.galsalia.saonian.module.user.ui.authenticate.frinds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.HashMap;

import tv.galsalia.saonian.R;

/**
 * 认证好友格子：头像、名字；"checked" 为 "1" 时显示选中标记
 */
public class AuthFrinedsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> list;
	/**
	 * One options object shared by every cell, with def_head_img as the placeholder.
	 */
	private DisplayImageOptions options = ImageLoaderUtil.getDisplayImageOptions(true, R.drawable.def_head_img);

	public AuthFrinedsAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Keeps the caller's list by reference, not as a copy; a null list would make getCount throw.
	 */
	public void notifyDataSetChanged(ArrayList<HashMap<String, String>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps its old content until every field below is set again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.auth_friends_grid_item, null);
		}
		HashMap<String, String> map = list.get(position);
		ImageView iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_checked = (TextView) convertView.findViewById(R.id.tv_checked);
		ImageLoader.getInstance().displayImage(map.get("avatar"), iv_head, options);
		tv_name.setText(map.get("name"));
		// Only the exact string "1" shows the marker; an absent key or any other value hides it
		// with GONE.
		tv_checked.setVisibility("1".equals(map.get("checked")) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
