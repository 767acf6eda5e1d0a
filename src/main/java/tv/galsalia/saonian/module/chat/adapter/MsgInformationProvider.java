/*
 * Builds one centered text row for list items of the information type, reusing convertView when
 * given and inflating chat_item_information otherwise. The adapter is cast to MsgAdapter to fetch
 * the ChatMessage at position, so this provider works only inside that adapter. Views are looked
 * up on every call, with no holder.
 */
package tv.galsalia.saonian.module.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.chat.bean.ChatMessage;
import tv.galsalia.saonian.view.ListViewProvider.IViewProvider;

/**
 * INFORMATION 类型的行：时间行、群通知、"对方已退出随缘"等，居中显示 msg_content。
 */
public class MsgInformationProvider implements IViewProvider {

    @Override
    public View getItemView(BaseAdapter adapter, View convertView, LayoutInflater inflater, int position, Context context) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_item_information, null);
        }
        TextView tv_information = (TextView) convertView.findViewById(R.id.tv_information);
        ChatMessage message = (ChatMessage) ((MsgAdapter) adapter).getItem(position);
        tv_information.setText(message.getMsg_content());
        return convertView;
    }
}
