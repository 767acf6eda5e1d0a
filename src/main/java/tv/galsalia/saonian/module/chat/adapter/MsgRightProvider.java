/*
 * Builds the chat list row for a message the current user sent; ChatMessage picks this provider
 * when is_me is 1 and the message is not an information message. On first use it inflates the
 * group layout for GROUP or STRANGE conversations and the one-to-one layout otherwise, then keeps
 * the looked-up child views in a ViewHolder stored as the view's tag. Each call sets the head
 * image, fills the body with the MsgProvider helper that matches the message type, and then sets
 * the sender name label.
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

public class MsgRightProvider extends MsgProvider {

    @Override
    public View getItemView(final BaseAdapter msgAdapter, View view, LayoutInflater inflater, final int i, Context context) {
        // The cast assumes the list is backed by a MsgAdapter; any other BaseAdapter throws
        // ClassCastException here.
        MsgAdapter adapter = (MsgAdapter) msgAdapter;
        MsgProvider.ViewHolder holder = null;
        // Only a fresh row is inflated and bound; a recycled row brings its ViewHolder back
        // through its tag.
        if (view == null) {
            if (adapter.getMsg_kind() == MessageUtil.MSG_KIND.GROUP || adapter.getMsg_kind() == MessageUtil.MSG_KIND.STRANGE) {
                view = inflater.inflate(R.layout.chat_group_item_right, null);
            } else {
                view = inflater.inflate(R.layout.chat_item_right, null);
            }
            holder = new MsgProvider.ViewHolder();
            holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.l_msg_root = (LinearLayout) view.findViewById(R.id.l_msg_root);
            holder.tv_msg_audio_time = (TextView) view.findViewById(R.id.tv_audio_time);
            view.setTag(holder);
        } else {
            holder = (MsgProvider.ViewHolder) view.getTag();
        }
        ChatMessage cm = (ChatMessage) adapter.getItem(i);
        setHeadImage(adapter, holder, cm, false);
        // Types other than these five get no body content, so such a row shows only the head image
        // and the name label.
        if (MessageUtil.getMsgType(cm.getMsg_type()) == MessageUtil.MSG_TYPE.TEXT) {
            setTextMsg(adapter, false, holder, cm);
        } else if (MessageUtil.getMsgType(cm.getMsg_type()) == MessageUtil.MSG_TYPE.IMAGE) {
            setImageMsg(adapter, holder, cm);
        }else if (MessageUtil.getMsgType(cm.getMsg_type()) == MessageUtil.MSG_TYPE.VOICE) {
            setVoice(adapter, holder, cm, false);
        }else if (MessageUtil.getMsgType(cm.getMsg_type()) == MessageUtil.MSG_TYPE.LOCATION) {
            setLocalMsg(adapter, holder, cm);
        }else if (MessageUtil.getMsgType(cm.getMsg_type()) == MessageUtil.MSG_TYPE.USER_CARD){
            setCard(adapter, holder, cm, false);
        }
        setUserInfo(adapter, holder, cm);
        return view;
    }

    private void setUserInfo(MsgAdapter adapter, ViewHolder holder, ChatMessage cm) {
        if (adapter.getMsg_kind() == MessageUtil.MSG_KIND.GROUP || adapter.getMsg_kind() == MessageUtil.MSG_KIND.STRANGE) {
            // In group and stranger chats the name shows only when the sender id is "-1"; any
            // other id clears the label, so a recycled row never keeps an old name. The sender id
            // must be non-null here.
            if (cm.getFrom_user_id().equals("-1")) {
                holder.tv_name.setText(cm.getFrom_user_name());
            } else {
                holder.tv_name.setText("");
            }
        }
    }
}
