/*
 * Builds the plain-text row for a system message. A type -1 message shows the styled verification
 * prompt instead of its content. A tap opens a web page when url is non-empty, otherwise opens the
 * verification screen for type -1, otherwise does nothing.
 */
package tv.galsalia.saonian.module.systemmsg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.galsalia.SDK.utils.StringUtil;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.systemmsg.bean.SystemMsg;
import tv.galsalia.saonian.module.user.ui.userinfo.auth.UserAuthInfoFragment;
import tv.galsalia.saonian.module.web.WebDefActivity;
import tv.galsalia.saonian.sharedata.UserDataUtils;

/**
 * 类名：SysItemTextProvider
 * 作用：系统消息显示纯文本的ItemView
 */
public class SysItemTextProvider extends SysItemProvider {


    @Override
    public View getItemView(BaseAdapter context, View convertView, LayoutInflater inflater, int position, final Context c) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.system_msg_item_text, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Unlike the image providers, this reads the item through plain BaseAdapter.getItem, so it
        // needs no SystemMsgAdapter cast.
        final SystemMsg msg = (SystemMsg) context.getItem(position);
        if (msg.getType() == -1) {
            viewHolder.tv_text.setText(getAhthText(c));
        } else {
            viewHolder.tv_text.setText(msg.getContent());
        }
        // url is checked before type. A type -1 message that also has a url therefore shows the
        // verification text but opens the web page when tapped.
        if (StringUtil.isNotEmpty(msg.getUrl())) {
            viewHolder.msg_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebDefActivity.startWebAcitivity(c, msg.getJz_message(), msg.getUrl(), true);
                }
            });
        } else if (msg.getType() == -1) {
            viewHolder.msg_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The UUID is read from UserDataUtils when the row is tapped, not when the row
                    // is bound.
                    UserAuthInfoFragment.startAcitivty(c, new UserDataUtils(c).getUUID());
                }
            });
        } else {
            viewHolder.msg_root.setOnClickListener(null);
        }
        return convertView;
    }

}
