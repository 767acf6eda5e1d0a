/*
 * Renders the sorted friend list: each row shows the friend's display name and head image, plus a
 * section title above the first row of each letter section. The list, context and section lookups
 * (list, mContext, getSectionForPosition, getPositionForSection) come from the SortAdapter
 * superclass, so this class only binds row views.
 */
package tv.galsalia.saonian.module.main.tab3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.ImageLoaderUtil;
import com.galsalia.SDK.utils.StringUtil;

import java.util.ArrayList;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.main.bean.Friend4UI;
import tv.galsalia.saonian.view.sortlistview.SortAdapter;

public class FirendListAdapter extends SortAdapter {
    private DisplayImageOptions options = ImageLoaderUtil.getDisplayImageOptions(true, R.drawable.def_head_img);

    public FirendListAdapter(Context context, ArrayList<Friend4UI> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.contacts_list_item, null);
            holder = new ViewHolder();
            holder.tv_sort = (TextView) view.findViewById(R.id.tv_sort_title);
            holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Friend4UI frd = (Friend4UI) list.get(position);

        // A non-empty remark wins over the user name as the displayed name.
        String name = frd.getRemark();
        if (StringUtil.isEmpty(name)) {
            name = frd.getUser_name();
        }
        holder.tv_name.setText(name);
        ImageLoader.getInstance().displayImage(frd.getUser_head(), holder.iv_head, options);

        // The title is shown only on the row that its section maps back to. For example, with rows
        // A, A, B it appears on positions 0 and 2 and is hidden on 1. Visibility is set on every
        // bind because a recycled row may still carry a visible title. The starred letter "☆" is
        // labelled 星标用户 instead of showing the raw letter.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.tv_sort.setVisibility(View.VISIBLE);
            if (frd.getSortLetters().equals("☆")) {
                holder.tv_sort.setText("星标用户");
            } else {
                holder.tv_sort.setText(frd.getSortLetters());
            }
        } else {
            holder.tv_sort.setVisibility(View.GONE);
        }
        return view;

    }

    class ViewHolder {
        ImageView iv_head;
        TextView tv_name;
        TextView tv_sort;
    }
}
