/*
 * Shows a full-width friend-picker dialog that lets the user pick one friend, tick several and
 * confirm, or just browse and open a friend's profile. A static show() method stores the friend
 * list, the flags and the listener before the dialog is shown. The lifecycle then builds the
 * views, reads the flags, builds the header and fills a sortable, searchable list. The checked
 * state lives on the Friend4UI items themselves, so the confirm button gathers selections straight
 * from the list. A tap is routed by isCheck, isRadio and whether a listener is set.
 */
package tv.galsalia.saonian.module.friend;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.ImageLoaderUtil;
import com.galsalia.SDK.utils.StringUtil;

import java.util.ArrayList;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseDialogFragment;
import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.module.main.bean.Friend;
import tv.galsalia.saonian.module.main.bean.Friend4UI;
import tv.galsalia.saonian.view.HeadView;
import tv.galsalia.saonian.view.sortlistview.ClearEditText;
import tv.galsalia.saonian.view.sortlistview.SideBar;
import tv.galsalia.saonian.view.sortlistview.SortAdapter;
import tv.galsalia.saonian.view.sortlistview.SortListView;
import tv.galsalia.saonian.view.sortlistview.SortModel;

public class FastCheckFriendDiloag extends BaseDialogFragment implements
        AdapterView.OnItemClickListener {

    /**
     * Stored by reference through setList. If it is still null when the list is built, it is
     * filled from the friend database. The multi-select confirm button scans this same list for
     * checked items.
     */
    private ArrayList<Friend4UI> list;
    private SearchListAdapter adapter;
    /**
     * May be null. With no listener, taps open the friend's profile even when selection is
     * enabled.
     */
    private OnFriendsSelectListener onFriendsSelectListener;

    private ListView lv;
    private SideBar sideBar;
    private TextView dialog;
    private ClearEditText clearView;
    private SortListView sort_listview;
    /**
     * 是否是选框，true为单选
     */
    private boolean isRadio = true;
    /**
     * 是否可选，true为可选
     */
    private boolean isCheck = true;


    public void setList(ArrayList<Friend4UI> list) {
        this.list = list;
    }

    /**
     * Stretches the dialog window to the full screen width and keeps the height already in the
     * window attributes. This is done in onStart because the dialog's window exists by then.
     */
    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels,getDialog().getWindow().getAttributes().height);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent, so the dialog window, not a container, decides the layout
        // size.
        View view = inflater.inflate(R.layout.fast_search_dialog, null, false);
        lv = (ListView) view.findViewById(R.id.lv_list);
        sideBar = (SideBar) view.findViewById(R.id.side_bar);
        dialog = (TextView) view.findViewById(R.id.tv_dialog);
        clearView = (ClearEditText) view.findViewById(R.id.et_clear);
        lv.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        getDialog().getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // The order matters: init() must set isCheck and isRadio before headView() decides whether
        // to show the confirm button, and before the list's adapter reads isRadio.
        init();
        headView();
        initList();
    }

    private void init() {
        // getArguments() must be non-null, so the dialog must be created through show(). A missing
        // "isRadio" key yields false, which overrides the field's default of true.
        isRadio = getArguments().getBoolean("isRadio");
        isCheck = getArguments().getBoolean("isCheck", true);
        if (!isCheck){
            // A dialog that cannot select has no confirm button, and the adapter hides every
            // checkbox for it.
            isRadio = true;//如果是不能选的，一定是单选
        }
    }
    /**
     * 初始化顶部
     */
    private void headView() {
        HeadView hv = new HeadView(getContext(), (ViewGroup) getView()
                .findViewById(R.id.head_view_root));
        hv.getTitleTextView().setText(getArguments().getString("title"));
        hv.getButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();//点击返回直接关闭
            }
        });
        // Only multi-select mode gets a right-hand "确定" button. The call with resource 0 clears
        // its background image so that only the text shows.
        if (isCheck && !isRadio) {
            hv.getButtonRight().setBackgroundResource(0);
            hv.getButtonRight().setVisibility(View.VISIBLE);
            hv.getButtonRight().setText("确定");
            hv.getButtonRight().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<Friend4UI> list_selected = new ArrayList<>();
                    // Collects every item whose checked flag is set, including items that the
                    // caller passed in already checked. With none checked, the listener gets an
                    // empty list and the dialog still closes.
                    for (Friend4UI friend : list) {
                        if (friend.isChecked()) {
                            list_selected.add(friend);
                        }
                    }
                    if (onFriendsSelectListener != null){
                        onFriendsSelectListener.onFriendsSelected(list_selected);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }
    }

    private void initList() {
        // A null list comes from the four-argument show(). Each stored Friend is copied into a new
        // Friend4UI through clone(), in database order.
        if (list == null) {
            list = new ArrayList<>();
            //数据库获取好友信息
            ArrayList<Friend> Friends = DBFriendTools.getInstance(getActivity()).queryAll();
            //构造基础数据
            for (int i = 0; i < Friends.size(); i++) {
                Friend4UI friend4UI = new Friend4UI();
                friend4UI.clone(Friends.get(i));
                list.add(friend4UI);
            }
        }
        adapter = new SearchListAdapter(getContext(), list);
        // Connects the list view, side letter bar, letter overlay text and search box to the
        // adapter and the data. updateList then loads the data into the adapter.
        sort_listview = new SortListView(lv, sideBar, dialog, adapter, clearView, list);
        sort_listview.updateList(list);
    }

    public void setOnFriendsSelectListener(
            OnFriendsSelectListener onFriendsSelectListener) {
        this.onFriendsSelectListener = onFriendsSelectListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position counts header rows. Subtracting them gives the adapter index; for
        // example, with one header a tap at position 3 reads adapter item 2.
        position = position - lv.getHeaderViewsCount();
        Friend4UI item = (Friend4UI) adapter.getItem(position);
        // Single-select returns a one-item list and closes at once. Multi-select only flips the
        // item's flag and redraws, and the result is delivered by the confirm button.
        if (onFriendsSelectListener != null && isCheck) {
            if (isRadio) {//如果是单选
                ArrayList<Friend4UI> list = new ArrayList<>();
                list.add(item);
                onFriendsSelectListener.onFriendsSelected(list);
                dismissAllowingStateLoss();
            } else {
                item.setChecked(!item.isChecked());
                adapter.notifyDataSetChanged();
            }
        } else {
            // Reached when selection is off or no listener is set: opens the tapped friend's info
            // screen using the item's user id.
            FriendInfoFragment.startActivityForResult(this, getActivity(), item.getUser_id());
        }
    }

    public interface OnFriendsSelectListener {
        void onFriendsSelected(ArrayList<Friend4UI> list);
    }

    /**
     * 显示选择好友的对话框
     *
     * @param title           标题
     * @param isRadio         是否单选按钮
     * @param onSelectListener 回调
     */
    public static FastCheckFriendDiloag show(FragmentManager fragmentManager, String title, boolean isCheck,
            boolean isRadio, ArrayList<Friend4UI> list, OnFriendsSelectListener onSelectListener) {
        FastCheckFriendDiloag dialog = new FastCheckFriendDiloag();
        dialog.setList(list);
        Bundle bundle = new Bundle();
        // An empty title falls back to "选择联系人". The dialog is added under the tag
        // "select_friend_dialog".
        bundle.putString("title", StringUtil.isEmpty(title) ? "选择联系人" : title);
        bundle.putBoolean("isCheck", isCheck);
        bundle.putBoolean("isRadio", isRadio);
        dialog.setArguments(bundle);
        dialog.setOnFriendsSelectListener(onSelectListener);
        dialog.show(fragmentManager, "select_friend_dialog");
        return dialog;
    }

    /**
     * 显示选择好友的对话框
     *
     * @param title           标题
     * @param isRadio         是否单选按钮
     * @param list            已经选择的list
     * @param onSelectListener 回调
     */
    public static FastCheckFriendDiloag show(FragmentManager fragmentManager, String title,
            boolean isRadio, ArrayList<Friend4UI> list,
            OnFriendsSelectListener onSelectListener) {
        // Always enables selection (isCheck true). Items in list whose checked flag is already set
        // count as pre-selected when the user confirms.
        return show(fragmentManager, title, true, isRadio, list, onSelectListener);
    }

    /**
     * 显示选择好友的对话框
     *
     * @param title           标题
     * @param isRadio         是否单选按钮
     * @param onSelectListener 回调
     */
    public static FastCheckFriendDiloag show(FragmentManager fragmentManager, String title,
            boolean isRadio, OnFriendsSelectListener onSelectListener) {
        // Passing a null list makes initList load all friends from the database.
        return show(fragmentManager, title, isRadio, null, onSelectListener);
    }

    /** 适配器 */
    public class SearchListAdapter extends SortAdapter {
        public SearchListAdapter(Context context, ArrayList<? extends SortModel> list) {
            super(context, list);
        }

        /**
         * Image options that use def_head_img as the default head picture for rows.
         */
        private DisplayImageOptions options = ImageLoaderUtil.getDisplayImageOptions(true,
                R.drawable.def_head_img);

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            SearchListAdapter.ViewHolder holder = null;
            // Inflates a new row and caches its child views in a ViewHolder tag only when there is
            // no recycled row; recycled rows reuse the cached holder.
            if (view == null) {
                view =
                        LayoutInflater.from(mContext).inflate(R.layout.fast_search_friend_item,
                                null);
                holder = new SearchListAdapter.ViewHolder();
                holder.tv_sort = (TextView) view.findViewById(R.id.tv_sort_title);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
                holder.cb_check = (CheckBox) view.findViewById(R.id.cb_select_friend);
                view.setTag(holder);
            } else {
                holder = (SearchListAdapter.ViewHolder) view.getTag();
            }
            Friend4UI item = (Friend4UI) list.get(position);
            // In single-select (including non-selectable) mode the checkbox is hidden. Otherwise
            // it mirrors the item's flag, so a toggle shows after notifyDataSetChanged.
            if (isRadio) {//单选的
                holder.cb_check.setVisibility(View.GONE);
            } else {
                holder.cb_check.setVisibility(View.VISIBLE);
                holder.cb_check.setChecked(item.isChecked());
            }
            ImageLoader.getInstance().displayImage(item.getUser_head(), holder.iv_head, options);
            holder.tv_name.setText(item.getSortName());

            // The letter header shows only on the first row of its section: the row whose position
            // equals getPositionForSection of its own section. For rows A, A, B, the header shows
            // at positions 0 and 2 and is hidden at 1.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                holder.tv_sort.setVisibility(View.VISIBLE);
                if (item.getSortLetters().equals("#")) {
                    holder.tv_sort.setText("#");
                } else if (item.getSortLetters().equals("↑")) {
                    holder.tv_sort.setText("星标");
                } else {
                    holder.tv_sort.setText(item.getSortLetters());
                }
            } else {
                holder.tv_sort.setVisibility(View.GONE);
            }
            return view;
        }

        class ViewHolder {
            TextView tv_sort;
            TextView tv_name;
            ImageView iv_head;
            CheckBox cb_check;
        }
    }
}
