/*
 * Grid of selectable cells, each drawn from a XingZuoBean's image resource and name. The checked
 * flag lives on the bean itself, so clicking a cell flips it and redraws the grid. Because
 * selection is stored in the caller's list, it survives view recycling and can be read back from
 * the beans.
 */
package tv.galsalia.saonian.module.suiyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.suiyuan.bean.XingZuoBean;

/**
 * 星座/属相选择格子：点击一格切换它的选中状态
 */
public class XinZuoAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<XingZuoBean> list;

    public XinZuoAdapter(Context context, ArrayList<XingZuoBean> list) {
        this.context = context;
        this.list = list;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.xinzuo_grid_item, null);
        }
        final XingZuoBean bean = list.get(position);
        ImageView iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        iv_img.setImageResource(bean.getRes());
        tv_name.setText(bean.getName());
        // Both branches set the background and the text color, because a recycled view may still
        // carry the other state's colors.
        if (bean.isChecked()) {
            convertView.setBackgroundColor(0xFFBFE3F3);
            tv_name.setTextColor(0xFF199BD1);
        } else {
            convertView.setBackgroundColor(0x00000000);
            tv_name.setTextColor(0xFF666666);
        }
        // A new listener is attached on every bind so it captures the bean for this position, not
        // the bean the recycled view last showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bean.setChecked(!bean.isChecked());
                // Redraws every visible cell even though only the clicked bean changed, because
                // BaseAdapter has no single-item refresh.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
