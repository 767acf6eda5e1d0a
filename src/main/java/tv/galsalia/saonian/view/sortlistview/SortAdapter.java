/*
 * List adapter base over SortModel items whose sections are the char values of each item's first
 * sort letter, so that an index can jump to the first row of a letter. Subclasses draw the rows,
 * and updateListView swaps in a whole new list and redraws.
 */
package tv.galsalia.saonian.view.sortlistview;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * 按首字母分组的列表适配器，子类实现 getView
 */
public abstract class SortAdapter extends BaseAdapter implements SectionIndexer {
    protected Context mContext;
    protected List<? extends SortModel> list;

    public SortAdapter(Context mContext, ArrayList<? extends SortModel> list) {
        this.mContext = mContext;
        // A null list becomes an empty one, so getCount never sees null.
        this.list = list != null ? list : new ArrayList<SortModel>();
    }

    /**
     * 数据变化时更新列表
     */
    public void updateListView(List<? extends SortModel> list) {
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

    /**
     * 位置所在分组：首字母的字符值
     */
    @Override
    public int getSectionForPosition(int position) {
        // The section is the char code itself, e.g. 'B' gives 66.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 分组（首字母字符值）第一次出现的位置，没有返回 -1
     */
    @Override
    public int getPositionForSection(int section) {
        // Linear scan in list order, so on a list sorted by letter it finds the group's first row;
        // items with empty letters are skipped.
        for (int i = 0; i < list.size(); i++) {
            String letters = list.get(i).getSortLetters();
            if (letters.length() > 0 && letters.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
