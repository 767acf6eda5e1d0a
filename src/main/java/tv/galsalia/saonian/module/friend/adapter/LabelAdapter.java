/*
 * Backs a list of labels with a BaseAdapter, building each row from one of three layouts picked by
 * the Label's type code. Check boxes write their state back into the Label objects, so the
 * selection is kept in the data list rather than in views. The add row forwards its clicks to a
 * listener supplied from outside.
 */
package tv.galsalia.saonian.module.friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.friend.bean.Label;

/**
 * 添加好友标签列表适配器
 */
public class LabelAdapter extends BaseAdapter {
    /**
     * getCount and getItem read this list directly, so it must not be null;
     * notifyDataSetChanged(ArrayList) replaces it wholesale.
     */
    private ArrayList<Label> list;
    private LayoutInflater inflater;

    /**
     * This listener is only read when a type 3 row is built, so set it before the list is shown or
     * refresh afterwards.
     */
    private View.OnClickListener listener;

    public LabelAdapter(Context context, ArrayList<Label> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public void setAddLableListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given list reference without copying it, then tells the attached view to redraw
     * from it.
     */
    public void notifyDataSetChanged(ArrayList<Label> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(final int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh view is inflated on every call and convertView is not reused; for a type other
        // than 1, 2 or 3 the passed convertView is returned unchanged.
        final Label label = (Label) getItem(position);
        int type = label.getType();
        // 1: 标题, 2: 标签项, 3: 添加按钮
        if (type == 1) {
            convertView = inflater.inflate(R.layout.add_friend_label_item_title, null);

            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_name.setText(label.getName());

        } else if (type == 2) {
            convertView = inflater.inflate(R.layout.add_friend_label_item, null);

            CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_label_item);
            cb.setText(label.getName());
            // The checked state is set before the listener is attached, so this initial value is
            // not written back into the label.
            cb.setChecked(label.isCheck());
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    label.setCheck(isChecked);
                }
            });

        } else if (type == 3) {
            convertView = inflater.inflate(R.layout.add_friend_label_item_add, null);

            convertView.findViewById(R.id.ibtn_add).setOnClickListener(listener);

        }
        return convertView;
    }
}
