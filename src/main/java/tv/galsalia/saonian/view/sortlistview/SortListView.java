/*
 * Connects a ListView, its SortAdapter, an optional SideBar with letter popup and an optional
 * search box. The constructor attaches the adapter and shows the source list sorted by
 * PinyinComparator. Side bar touches scroll to the first row of the touched section. Text changes,
 * debounced by 200 ms, filter the current source list by name or pinyin and show the sorted
 * result. updateList replaces that source list, so later filters start from it.
 */
package tv.galsalia.saonian.view.sortlistview;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortListView implements SideBar.OnTouchingLetterChangedListener, TextWatcher {
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private ClearEditText mClearEditText;
    /**
     * Sorted in place by updateList, so the caller's list is reordered and must be modifiable.
     */
    private List<? extends SortModel> SourceDateList;

    private PinyinComparator pinyinComparator;

    public SortListView(ListView sortListView, SideBar sideBar, TextView dialog, SortAdapter adapter, ClearEditText mClearEditText, List<? extends SortModel> SourceDateList) {
        this.sortListView = sortListView;
        this.sideBar = sideBar;
        this.dialog = dialog;
        this.adapter = adapter;
        this.mClearEditText = mClearEditText;
        this.SourceDateList = SourceDateList;

        init();
    }

    private void init() {
        pinyinComparator = new PinyinComparator();

        if (sideBar != null) {
            sideBar.setTextView(dialog);
            sideBar.setOnTouchingLetterChangedListener(this);
        }
        // The adapter is attached before updateList fills it.
        sortListView.setAdapter(adapter);
        updateList(SourceDateList);


        if (mClearEditText != null)
            // 监听输入框内容变化
            mClearEditText.addTextChangedListener(this);

    }

    //更新list,并排序
    public void updateList(List<? extends SortModel> list) {
        this.SourceDateList = list;
        Collections.sort(this.SourceDateList, pinyinComparator);
        adapter.updateListView(this.SourceDateList);
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        // An empty filter shows the source list itself, not a copy.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = ((List<SortModel>) SourceDateList);
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getSortName();
                // A row is kept when its name contains the filter or its pinyin starts with it;
                // both checks are case-sensitive.
                if (name.indexOf(filterStr.toString()) != -1 || sortModel.getPinyin()
                        .startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // 该字母首次出现的位置
        if (s.equals("↑")) {
            sortListView.setSelection(0);
        } else {
            // Sections are keyed by the letter's first character. A result of -1 means no row has
            // it and the list stays put; otherwise header views are added back to get a ListView
            // position.
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                sortListView.setSelection(position + sortListView.getHeaderViewsCount());
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Created on the thread that builds this object and posts to that thread's Looper, so
     * construction must happen on a thread with one, normally the UI thread.
     */
    private Handler handler = new Handler();
    private SearchDataRunnable run_search = new SearchDataRunnable();

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Drops any pending search, then reuses the one runnable with the latest text: typing "a"
        // then "ab" within 200 ms filters only "ab".
        handler.removeCallbacks(run_search);
        handler.postDelayed(run_search.setText(s.toString()), 200);

    }

    class SearchDataRunnable implements Runnable {
        String text;

        public SearchDataRunnable setText(String str) {
            text = str;
            return this;
        }

        @Override
        public void run() {
            filterData(text);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
