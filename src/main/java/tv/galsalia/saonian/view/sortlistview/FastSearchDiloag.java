/*
 * Shows a full-screen dialog with a searchable, letter-indexed list of SortModel items and hands
 * the tapped item to a listener. The static show() puts the title and list into the arguments,
 * attaches the listener and shows the fragment. onCreateView finds the list, side bar, letter
 * popup and search box. onActivityCreated then builds the header and gives those views to a
 * SortListView, which sorts the list and drives filtering and letter jumps. A row click maps the
 * list position to an adapter index, reports the item and closes the dialog.
 */
package tv.galsalia.saonian.view.sortlistview;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsalia.SDK.utils.StringUtil;

import java.util.ArrayList;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseDialogFragment;
import tv.galsalia.saonian.view.HeadView;

public class FastSearchDiloag extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    private ListView lv;
    private SideBar sideBar;
    private TextView dialog;
    private SortListView sort_listview;
    private SearchListAdapter adapter;
    private ClearEditText clearView;
    private ArrayList<? extends SortModel> list = new ArrayList<>();

    @Override
    public void onStart() {
        super.onStart();
        // Sizing the window once the dialog exists makes it fill the screen in both directions.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must be requested before the dialog's content is attached, so it runs first here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.fast_search_dialog, null, false);
        lv = (ListView) view.findViewById(R.id.lv_list);
        sideBar = (SideBar) view.findViewById(R.id.side_bar);
        dialog = (TextView) view.findViewById(R.id.tv_dialog);
        clearView = (ClearEditText) view.findViewById(R.id.et_clear);
        lv.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //主题设置
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Both steps need the views found in onCreateView, and headView also reads the arguments
        // set by show().
        headView();

        initList();
    }

    private void headView() {
        HeadView hv = new HeadView(getContext(), (ViewGroup) getView().findViewById(R.id.head_view_root));
        hv.getTitleTextView().setText(getArguments().getString("title"));
        hv.getButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss closes the dialog even if the host state was already
                // saved.
                dismissAllowingStateLoss();
            }
        });
    }

    private void initList() {
        // The adapter and SortListView start from the field's initial empty list; the SortListView
        // constructor attaches the adapter and wires the side bar and search box.
        adapter = new SearchListAdapter(getContext(), list);
        sort_listview = new SortListView(lv, sideBar, dialog, adapter, clearView, list);

        //获取数据
        if (getArguments() != null) {
            // The field is then replaced by the list from the arguments, or by an empty list when
            // the key is absent, as when show() got null.
            list = getArguments().getParcelableArrayList("list");
            if (list == null) {
                list = new ArrayList<>();
            }
        }
        // updateList sorts this list in place and passes it to the adapter.
        sort_listview.updateList(list);
    }


    //--------------------------------入口-------------------------------------//
    public static void show(FragmentManager fragmentManager, String title, ArrayList<? extends SortModel> list, onItemSelectListener listener) {
        FastSearchDiloag dialog = new FastSearchDiloag();
        Bundle bundle = new Bundle();
        // An empty or null title falls back to a fixed default.
        bundle.putString("title", StringUtil.isEmpty(title) ? "搜索" : title);
        if (list != null)
            bundle.putSerializable("list", list);
        dialog.setArguments(bundle);
        // The listener is held only in a field, not in the bundle, and with no listener set a row
        // click does nothing, not even dismiss.
        dialog.setOnItemSelectListener(listener);
        dialog.show(fragmentManager, "fast_dialog");
    }

    private onItemSelectListener onItemSelectListener;

    public interface onItemSelectListener {
        void onItemSelected(SortModel sortModel);
    }

    public void setOnItemSelectListener(onItemSelectListener onitemselectlistener) {
        this.onItemSelectListener = onitemselectlistener;
    }
    //--------------------------------入口结束-------------------------------------//


    //-----------------------------列表item点击监听---------------------------------//
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onItemSelectListener != null) {
            // The ListView position counts header views, so they are subtracted to get the adapter
            // index; with one header, position 3 becomes item 2.
            int pos = position - lv.getHeaderViewsCount();
            SortModel model = (SortModel) adapter.getItem(pos);
            onItemSelectListener.onItemSelected(model);
            // The dialog closes only after the callback has run.
            dismissAllowingStateLoss();
        }
    }
    //-----------------------------列表item点击监听end---------------------------------//

    //-----------------------------列表适配器---------------------------------//
    public class SearchListAdapter extends SortAdapter {
        public SearchListAdapter(Context mContext, ArrayList<? extends SortModel> list) {
            super(mContext, list);
        }

        /**
         * Recycles convertView with a ViewHolder kept in its tag, sets the name, and shows the
         * letter header only on the row that the adapter reports as the first of its section.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(this.mContext).inflate(R.layout.fast_search_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_sort = (TextView) convertView.findViewById(R.id.tv_sort_title);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            SortModel mContent = list.get(position);
            viewHolder.tv_name.setText(mContent.getSortName());

            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                viewHolder.tv_sort.setVisibility(View.VISIBLE);
                if (mContent.getSortLetters().equals("#")) {
                    viewHolder.tv_sort.setText("#");
                } else if (mContent.getSortLetters().equals("↑")) {
                    viewHolder.tv_sort.setText("↑");
                } else {
                    viewHolder.tv_sort.setText(mContent.getSortLetters());
                }
            } else {
                // GONE rather than INVISIBLE, so rows inside a section take no space for the
                // header.
                viewHolder.tv_sort.setVisibility(View.GONE);
            }
            return convertView;
        }


        /**
         * Caches the two TextViews of a row so recycled views skip findViewById.
         */
        class ViewHolder {
            TextView tv_sort;
            TextView tv_name;
        }

    }
    //-----------------------------列表适配器end---------------------------------//
}
