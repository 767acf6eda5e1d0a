/*
 * Builds the list row for a system message that has both an image and text. It reuses or inflates
 * the row, loads the xiaohui image through ImageLoader, fills tv_text with the content, and makes
 * a tap open a web page when url is non-empty. SystemMsg.getViewProviderClass picks this provider
 * when both xiaohui and content are non-empty.
 */
package tv.galsalia.saonian.module.systemmsg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.StringUtil;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.systemmsg.bean.SystemMsg;
import tv.galsalia.saonian.module.web.WebDefActivity;

/**
 * 类名：SysItemImgTextProvider
 * 作用：系统消息显示带文本的单张图片的ItemView
 */
public class SysItemImgTextProvider extends SysItemProvider {


    @Override
    public View getItemView(BaseAdapter context, View convertView, LayoutInflater inflater, int position, final Context c) {
        final SystemMsgAdapter adapter = (SystemMsgAdapter) context;
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.system_msg_item_img_text, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final SystemMsg msg = (SystemMsg) adapter.getItem(position);
        // This is the same reset as the image-only row: cancel any load still bound to this
        // recycled ImageView, then blank it before starting the new one.
        ImageLoader.getInstance().cancelDisplayTask(viewHolder.iv_img);
        viewHolder.iv_img.setImageResource(0);
        ImageLoader.getInstance().displayImage(msg.getXiaohui(), viewHolder.iv_img, adapter.getDisplayImageOptions());
        viewHolder.tv_text.setText(msg.getContent());
        if (StringUtil.isNotEmpty(msg.getUrl())) {
            viewHolder.msg_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebDefActivity.startWebAcitivity(c, msg.getJz_message(), msg.getUrl(), true);
                }
            });
        } else {
            // Clearing matters because convertView may still carry a listener from an earlier
            // message.
            viewHolder.msg_root.setOnClickListener(null);
        }
        return convertView;
    }

}
