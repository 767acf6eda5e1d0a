/*
 * Gives fragments a pull-to-refresh list: onCreateView inflates refresh_list, keeps the
 * PullToRefreshListView and its inner ListView, and registers this fragment as both the refresh
 * and item-click listener. The inner adapter forwards every call to the four abstract methods, so
 * subclasses supply data without writing an adapter. Subclasses call setAdapter once their data is
 * ready and notifyDataSetChanged after it changes.
 */
package tv.galsalia.saonian.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galsalia.SDK.pulltorefresh.PullToRefreshBase;
import com.galsalia.SDK.pulltorefresh.PullToRefreshListView;

import tv.galsalia.saonian.R;

public abstract class BaseRefreshListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener{
	protected PullToRefreshListView refreshListView;
	protected ListView listView;
	/**
	 * Created with the fragment but not attached to the list until setAdapter is called.
	 */
	private RefreshListAdapter adapter = new RefreshListAdapter();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's own layout params are not applied against
		// container. A header appears only if this layout contains head_view_root.
		View view = inflater.inflate(R.layout.refresh_list, null);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.refresh_listview);
		listView = refreshListView.getRefreshableView();
		listView.setOnItemClickListener(this);
		refreshListView.setOnRefreshListener(this);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	public abstract int getCount();
	public abstract Object getItem(int position);
	public abstract long getItemId(int position);
	public abstract View getView(int position, View convertView, ViewGroup parent);
	/**
	 * Call after listView exists, i.e. after onCreateView.
	 */
	public void setAdapter(){
		listView.setAdapter(adapter);
	}
	public void notifyDataSetChanged(){
		adapter.notifyDataSetChanged();
	}
	public class RefreshListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return BaseRefreshListFragment.this.getCount();
		}
		@Override
		public Object getItem(int position) {
			return BaseRefreshListFragment.this.getItem(position);
		}
		@Override
		public long getItemId(int position) {
			return BaseRefreshListFragment.this.getItemId(position);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return BaseRefreshListFragment.this.getView(position, convertView, parent);
		}
	}
}
