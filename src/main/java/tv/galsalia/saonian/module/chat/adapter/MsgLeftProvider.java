/*
 * Renders left-aligned message rows. For GROUP or STRANGE conversations it inflates a layout with
 * name, place and school fields; for other kinds it inflates a plain layout. It caches the found
 * views in a ViewHolder on the row, then sets the head image and fills the bubble through the
 * shared MsgProvider helper for the message type. Finally it writes the sender details.
 */
package tv.galsalia.saonian.module.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.chat.bean.ChatMessage;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;

public class MsgLeftProvider extends MsgProvider {

    @Override
    public View getItemView(BaseAdapter adapter, View convertView, LayoutInflater inflater, int position, Context context) {
        final MsgAdapter msgAdapter = (MsgAdapter) adapter;
        MsgProvider.ViewHolder holder;

        // A recycled view always matches the layout picked here, because the adapter's kind never
        // changes and only rows of this provider's type are recycled into it.
        if (convertView == null) {
            holder = new MsgProvider.ViewHolder();
            if (msgAdapter.getMsg_kind() == MessageUtil.MSG_KIND.GROUP || msgAdapter.getMsg_kind() == MessageUtil.MSG_KIND.STRANGE) {
                convertView = inflater.inflate(R.layout.chat_group_item_left, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_place = (TextView) convertView.findViewById(R.id.tv_place);
                holder.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
            } else {
                // In this plain layout tv_name, tv_place and tv_school stay null; setUserInfo only
                // touches them under the same kind check.
                convertView = inflater.inflate(R.layout.chat_item_left, null);
            }
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.l_msg_root = (LinearLayout) convertView.findViewById(R.id.l_msg_root);
            holder.tv_msg_audio_time = (TextView) convertView.findViewById(R.id.tv_audio_time);
            convertView.setTag(holder);
        } else {
            holder = (MsgProvider.ViewHolder) convertView.getTag();
        }


        ChatMessage message = (ChatMessage) msgAdapter.getItem(position);
        setHeadImage(msgAdapter, holder, message, true);
        // Each bubble helper removes the old bubble from l_msg_root before adding the new one, so
        // a recycled row shows only this message's content.
        MessageUtil.MSG_TYPE type = MessageUtil.getMsgType(message.getMsg_type());
        if (type == MessageUtil.MSG_TYPE.TEXT) {
            setTextMsg(msgAdapter, true, holder, message);

        } else if (type == MessageUtil.MSG_TYPE.IMAGE) {
            setImageMsg(msgAdapter, holder, message);
        } else if (type == MessageUtil.MSG_TYPE.VOICE) {
            setVoice(msgAdapter, holder, message, true);
        } else if (type == MessageUtil.MSG_TYPE.LOCATION) {
            setLocalMsg(msgAdapter, holder, message);
        } else if (type == MessageUtil.MSG_TYPE.USER_CARD) {
            setCard(msgAdapter, holder, message, true);
        }
        setUserInfo(msgAdapter, holder, message);
        return convertView;
    }

    /**
     * Only GROUP and STRANGE rows have these fields. A sender id of "-1" in a GROUP conversation
     * blanks place and school, while in STRANGE ones they are still shown.
     */
    private void setUserInfo(MsgAdapter msgAdapter, MsgProvider.ViewHolder holder, ChatMessage message) {
        if (msgAdapter.getMsg_kind() == MessageUtil.MSG_KIND.GROUP || msgAdapter.getMsg_kind() == MessageUtil.MSG_KIND.STRANGE) {
            holder.tv_name.setText(message.getFrom_user_name());
            if ("-1".equals(message.getFrom_user_id()) && msgAdapter.getMsg_kind() == MessageUtil.MSG_KIND.GROUP) {
                holder.tv_place.setText("");
                holder.tv_school.setText("");
            } else {
                holder.tv_place.setText(message.getFrom_user_place());
                holder.tv_school.setText(message.getFrom_user_school());
            }
        }
    }

}
