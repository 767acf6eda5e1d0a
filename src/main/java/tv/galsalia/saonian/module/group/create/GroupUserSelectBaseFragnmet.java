/*
 * Shows the user's friends, loaded from the local friend database, as a sorted, letter-indexed
 * list with a checkbox on each row, for picking group members. onCreateView binds the views.
 * onActivityCreated then builds the adapter and SortListView over the shared list field, fills
 * that list from DBFriendTools and sets up the header's right button. Tapping a row flips that
 * friend's checked flag, and the OK button passes every checked entry to the subclass through
 * onFriendsSelected. The header button opens a drop-down menu whose entries go to the other
 * abstract hooks.
 */
package tv.galsalia.saonian.module.group.create;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.ImageLoaderUtil;
import com.galsalia.SDK.utils.ScreenTools;
import com.galsalia.SDK.widget.SDpopupWindow;

import java.util.ArrayList;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.module.main.bean.Friend;
import tv.galsalia.saonian.module.main.bean.Friend4UI;
import tv.galsalia.saonian.view.sortlistview.ClearEditText;
import tv.galsalia.saonian.view.sortlistview.SideBar;
import tv.galsalia.saonian.view.sortlistview.SortAdapter;
import tv.galsalia.saonian.view.sortlistview.SortListView;
import tv.galsalia.saonian.view.sortlistview.SortModel;

/**
 * @Package tv.galsalia.saonian.module.group.create
 * @Description: 选择用户基本界面
 */
public abstract class GroupUserSelectBaseFragnmet extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Built in initList over list. Row taps cast its items back to Friend4UI, so every entry must
     * be a Friend4UI.
     */
    private SearchListAdapter adapter;
    /**
     * Shared by the adapter, SortListView and onClick: the checked flags flipped by row taps are
     * read back from here when OK is pressed.
     */
    protected ArrayList<Friend4UI> list = new ArrayList<Friend4UI>();

    private SortListView sort_listview;
    private ListView lv;
    private SideBar sideBar;
    private TextView dialog;
    private ClearEditText clearView;
    /**
     * Protected so subclasses can reach it; onClick identifies it by comparing view references,
     * not ids.
     */
    protected Button btn_ok;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_create, null, false);
        lv = (ListView) view.findViewById(R.id.lv_list);
        sideBar = (SideBar) view.findViewById(R.id.side_bar);
        dialog = (TextView) view.findViewById(R.id.tv_dialog);
        clearView = (ClearEditText) view.findViewById(R.id.et_clear);
        btn_ok = (Button) view.findViewById(R.id.btn_create_group);
        // The fragment handles row taps and both button clicks itself, and onClick tells the click
        // sources apart by reference.
        lv.setOnItemClickListener(this);
        btn_ok.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initList needs the views bound in onCreateView and the host activity for the database
        // query, so it runs here rather than in onCreateView.
        init();
        initList();
        headView();
    }

    private void init() {

    }

    private void headView() {
        Button btn_right = getHeadView().getButtonRight();
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_head_more, 0, 0, 0);
        btn_right.setOnClickListener(this);
    }

    private void initList() {
        adapter = new SearchListAdapter(getContext(), list);
        // SortListView ties the list, side index bar, letter dialog, adapter and search field
        // together; it must exist before updateList is called below.
        sort_listview = new SortListView(lv, sideBar, dialog, adapter, clearView, list);
        // Each stored Friend is copied into a new Friend4UI, which carries the checked flag the
        // rows need; with no stored friends the list stays empty.
        ArrayList<Friend> friends = DBFriendTools.getInstance(getActivity()).queryAll();
        for (int i = 0; i < friends.size(); i++) {
            Friend4UI friend4UI = new Friend4UI();
            friend4UI.clone(friends.get(i));
            list.add(friend4UI);
        }
        sort_listview.updateList(list);
    }

    public void updateFriendsList(ArrayList<Friend4UI> list) {
        // After this assignment, later OK presses read checked flags from the caller's list
        // instead of the one built in initList.
        this.list = list;
        sort_listview.updateList(list);
    }

    @Override
    public void onClick(View v) {
        // Only entries with checked set are passed on; if none is checked, the subclass is still
        // called, with an empty list.
        if (v == btn_ok) {
            ArrayList<Friend4UI> list_selected = new ArrayList<Friend4UI>();
            for (Friend4UI friend : list) {
                if (friend.isChecked()) {
                    list_selected.add(friend);
                }
            }
            onFriendsSelected(list_selected);
        } else if (v == getHeadView().getButtonRight()) {
            // A new focusable popup, sized to its content, is built on every header-button tap.
            final SDpopupWindow menu_pop = new SDpopupWindow(getContext(), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            menu_pop.setContentView(R.layout.user_select_menu_pop);
            Button btn_friend = (Button) menu_pop.getContextView().findViewById(R.id.btn_friend);
            Button btn_switch = (Button) menu_pop.getContextView().findViewById(R.id.btn_switch);
            Button btn_tags = (Button) menu_pop.getContextView().findViewById(R.id.btn_tags);
            // 10 dp converted to pixels, used as the vertical gap between the header button and
            // the drop-down.
            int bottom = ScreenTools.dip2px(getContext(), 10);
            menu_pop.showAsDropDown(v, 0, bottom);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every menu tap dismisses the popup first; btn_friend matches neither branch
                    // below, so tapping it only closes the menu.
                    menu_pop.dismiss();
                    if (v == btn_switch) {
                        onMenuAddFriendSwitchClick(v);
                    } else if (v == btn_tags) {
                        onMenuAddFriendLabelClick(v);
                    }
                }
            };
            btn_friend.setOnClickListener(clickListener);
            btn_switch.setOnClickListener(clickListener);
            btn_tags.setOnClickListener(clickListener);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header rows, so the header count is subtracted before indexing
        // the adapter; with one header, a tap at position 3 flips the adapter's item 2.
        position = position - lv.getHeaderViewsCount();
        Friend4UI item = (Friend4UI) adapter.getItem(position);
        item.setChecked(!item.isChecked());
        // getView sets each checkbox from the model, so a redraw makes the tapped row show the
        // flipped flag.
        adapter.notifyDataSetChanged();
    }

    protected abstract void onMenuAddFriendLabelClick(View v);

    protected abstract void onMenuAddFriendSwitchClick(View v);

    /**
     * Receives the subset of list that was checked when OK was pressed.
     */
    protected abstract void onFriendsSelected(ArrayList<Friend4UI> selected);

    /**
     * Draws each friend with avatar, name and checkbox, and shows a section header on the first
     * row of each letter section.
     */
    public class SearchListAdapter extends SortAdapter {

        /**
         * Options passed to ImageLoader for every avatar, built with the default head drawable.
         */
        private DisplayImageOptions options = ImageLoaderUtil.getDisplayImageOptions(true, R.drawable.def_head_img);

        public SearchListAdapter(Context context, ArrayList<? extends SortModel> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view and holder are created only when the ListView has none
            // to reuse.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.fast_search_friend_item, null);
                holder = new ViewHolder();
                holder.tv_sort = (TextView) view.findViewById(R.id.tv_sort_title);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
                holder.cb_check = (CheckBox) view.findViewById(R.id.cb_select_friend);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Friend4UI item = (Friend4UI) list.get(position);
            // The checkbox is always set from the model, so a recycled row never keeps the
            // previous friend's tick.
            holder.cb_check.setChecked(item.isChecked());
            ImageLoader.getInstance().displayImage(item.getUser_head(), holder.iv_head, options);
            holder.tv_name.setText(item.getSortName());

            int section = getSectionForPosition(position);
            // The header shows only on the first row of its section; if section B starts at row 5,
            // row 5 shows B and the later B rows hide the header.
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

            CheckBox cb_check;
            TextView tv_name;
            TextView tv_sort;
            ImageView iv_head;
        }
    }

}
