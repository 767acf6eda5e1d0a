/*
 * Full-screen dialog that lists School objects with a search field and a letter side bar, wired
 * together by SortListView. The static show() puts the title and list into the arguments and sets
 * the listener. onActivityCreated builds the header and adapter from those arguments, and a tapped
 * row goes to the listener as a SortModel before the dialog closes. The inner SchoolAdapter builds
 * its rows in code and shows a group header only on the first row of each section.
 */
package tv.galsalia.saonian.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galsalia.SDK.utils.ImageLoaderUtil;
import com.galsalia.SDK.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseDialogFragment;
import tv.galsalia.saonian.module.user.bean.School;
import tv.galsalia.saonian.view.sortlistview.ClearEditText;
import tv.galsalia.saonian.view.sortlistview.SideBar;
import tv.galsalia.saonian.view.sortlistview.SortAdapter;
import tv.galsalia.saonian.view.sortlistview.SortListView;
import tv.galsalia.saonian.view.sortlistview.SortModel;

/**
 * 选择学校：全屏可搜索列表，"↑" 为附近学校，"☆" 为推荐学校，其余按拼音首字母分组。
 * 选中后回调并关闭。
 */
public class SelectSchoolDiloag extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    private ListView lv;
    private SchoolAdapter adapter;
    /**
     * Set only by show() and not stored in the arguments, so a dialog the system recreates has
     * none, and a tap then just closes it.
     */
    private onItemSelectListener onItemSelectListener;

    public interface onItemSelectListener {
        void onItemSelected(SortModel item);
    }

    public static void show(FragmentManager fragmentManager, String title, ArrayList<School> list, onItemSelectListener listener) {
        SelectSchoolDiloag dialog = new SelectSchoolDiloag();
        Bundle bundle = new Bundle();
        // An empty or null title falls back to the default text, and a null list becomes an empty
        // one, so onActivityCreated always finds both.
        bundle.putString("title", StringUtil.isEmpty(title) ? "选择学校" : title);
        bundle.putSerializable("list", list != null ? list : new ArrayList<School>());
        dialog.setArguments(bundle);
        dialog.onItemSelectListener = listener;
        dialog.show(fragmentManager, "select_school_dialog");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, when the dialog window exists and is about to show, so it fills the
        // screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A window feature must be requested before the content is set, so this comes before the
        // layout is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fast_search_dialog, null, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A transparent window background means only the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = getView();
        HeadView hv = new HeadView(getContext(), (ViewGroup) view.findViewById(R.id.head_view_root));
        hv.getTitleTextView().setText(getArguments().getString("title"));
        hv.getButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        lv = (ListView) view.findViewById(R.id.lv_list);
        lv.setOnItemClickListener(this);
        // The same list instance goes to the adapter and to SortListView.
        ArrayList<School> list = (ArrayList<School>) getArguments().getSerializable("list");
        adapter = new SchoolAdapter(getContext(), list);
        // No reference to the SortListView is kept here.
        new SortListView(lv, (SideBar) view.findViewById(R.id.side_bar), (TextView) view.findViewById(R.id.tv_dialog),
                adapter, (ClearEditText) view.findViewById(R.id.et_clear), list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows count in the click position, so they are subtracted first; with one header,
        // a tap at position 3 is item 2.
        int pos = position - lv.getHeaderViewsCount();
        if (onItemSelectListener != null) {
            onItemSelectListener.onItemSelected((SortModel) adapter.getItem(pos));
        }
        // The dialog closes after every tap, even when no listener is set.
        dismissAllowingStateLoss();
    }

    /** 学校列表：分组标题 + 校徽 + 校名，行在代码里生成 */
    private class SchoolAdapter extends SortAdapter {
        private final DisplayImageOptions options = ImageLoaderUtil.getDisplayImageOptions(true, R.drawable.def_img);

        SchoolAdapter(Context context, ArrayList<School> list) {
            super(context, list);
        }

        /**
         * Converts dp to pixels with the screen density, so 12 dp is 24 px at density 2.
         */
        private int dp(int v) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, mContext.getResources().getDisplayMetrics());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is built in code: a header TextView on top, then a horizontal row with a
            // 36 dp badge image and the name. The holder goes into the tag, so recycled rows skip
            // this building step.
            if (convertView == null) {
                LinearLayout root = new LinearLayout(mContext);
                root.setOrientation(LinearLayout.VERTICAL);
                holder = new ViewHolder();
                holder.tv_sort = new TextView(mContext);
                holder.tv_sort.setTextColor(0xff888888);
                holder.tv_sort.setBackgroundColor(0xfff0f0f0);
                holder.tv_sort.setPadding(dp(12), dp(4), dp(12), dp(4));
                root.addView(holder.tv_sort, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout row = new LinearLayout(mContext);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dp(12), dp(8), dp(12), dp(8));
                holder.iv_xiaohui = new ImageView(mContext);
                holder.iv_xiaohui.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(holder.iv_xiaohui, new LinearLayout.LayoutParams(dp(36), dp(36)));
                holder.tv_name = new TextView(mContext);
                holder.tv_name.setTextColor(0xff333333);
                holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                holder.tv_name.setPadding(dp(10), 0, 0, 0);
                row.addView(holder.tv_name);
                root.addView(row);
                root.setTag(holder);
                convertView = root;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each item is cast to School, so the list must hold only School objects.
            School school = (School) list.get(position);
            holder.tv_name.setText(school.getName());
            ImageLoader.getInstance().displayImage(school.getXiaohui(), holder.iv_xiaohui, options);

            String letters = school.getSortLetters();
            // A row is the first of its section when that section's first position is the row
            // itself; if rows 5 to 9 share "B", only row 5 shows the header.
            if (position == getPositionForSection(getSectionForPosition(position))) {
                holder.tv_sort.setVisibility(View.VISIBLE);
                // The ↑ and ☆ markers are replaced by their section titles, and other letters are
                // shown as they are.
                holder.tv_sort.setText("↑".equals(letters) ? "附近学校" : "☆".equals(letters) ? "推荐学校" : letters);
            } else {
                // Hidden explicitly because a recycled row may last have been the start of a
                // section.
                holder.tv_sort.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_sort;
            ImageView iv_xiaohui;
            TextView tv_name;
        }
    }
}
