/*
 * Base class for the three system-message row providers. It holds the ViewHolder that each cached
 * row keeps in its tag, and builds the styled verification prompt that the text provider shows for
 * type -1 messages.
 */
package tv.galsalia.saonian.module.systemmsg.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.view.ListViewProvider.IViewProvider;

/**
 * 类名：SysItemProvider
 * 作用：系统消息ItemView生成帮助类
 * 备注：纯文本，带文本的单张图片，单张图片均用该类生成View
 */
public abstract class SysItemProvider implements IViewProvider {


    /**
     * Looks up the row's views once and stores itself as the view's tag, which is how a recycled
     * convertView gets its holder back. findViewById yields null for an id the inflated layout
     * lacks.
     */
    class ViewHolder {
        View msg_root;
        TextView tv_text;
        ImageView iv_img;

        public ViewHolder(View view) {
            msg_root = view.findViewById(R.id.l_msg_root);
            tv_text = (TextView) view.findViewById(R.id.tv_text);
            iv_img = (ImageView) view.findViewById(R.id.iv_img);
            view.setTag(this);
        }
    }

    /**
     * 生成一条认证信息的文本样式
     */
    protected SpannableString getAhthText(Context context) {
        String text1 = "欢迎来到骚年，认识更多朋友。完善个人资料认证可获得更多权限和好友推荐。";
        String text2 = "立即认证>>";
        SpannableString sbs = new SpannableString(text1 + text2);

        // The colour span covers exactly the suffix. The prompt is 35 characters and the suffix 6,
        // so the span runs from index 35 to 41 of the 41-character string, in fully opaque ARGB
        // 0xff199bd1.
        sbs.setSpan(new ForegroundColorSpan(0xff199bd1), text1.length(), text1.length() + text2.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        return sbs;
    }


}
