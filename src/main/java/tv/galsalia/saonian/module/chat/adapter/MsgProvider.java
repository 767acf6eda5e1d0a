/*
 * Shared base for chat row providers. It holds the ViewHolder fields and helpers that clear a
 * row's bubble container and refill it with the view the adapter builds for each message type,
 * loading images and wiring clicks along the way. Image paths prefer an existing local file,
 * converted to a URI for the image loader, and fall back to the message's remote URL. Subclasses
 * call setHeadImage and one bubble helper per bind.
 */
package tv.galsalia.saonian.module.chat.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.ImageLoaderUtil;
import com.galsalia.SDK.utils.SDLog;
import com.galsalia.SDK.utils.StringUtil;

import io.rong.message.LocationMessage;

import java.io.File;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.chat.ChatAMapFragment;
import tv.galsalia.saonian.module.chat.bean.ChatMessage;
import tv.galsalia.saonian.module.friend.FriendInfoFragment;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.view.ImageShowDialog;
import tv.galsalia.saonian.view.ListViewProvider.IViewProvider;

public abstract class MsgProvider implements IViewProvider {

    /**
     * Views found once per inflated row and reused on every rebind; tv_name, tv_place and
     * tv_school are null for layouts without them.
     */
    class ViewHolder {
        TextView tv_name, tv_place, tv_school;
        ImageView iv_head;
        TextView tv_msg_audio_time;
        LinearLayout l_msg_root;
    }

    /**
     * Returns a file URI when the thumbnail path is non-empty and the file exists; otherwise it
     * returns the remote image URL unchanged.
     */
    protected String getImagePath(ChatMessage msg) {
        String file_path = msg.getImg_thum();
        String img_path = "";
        if (StringUtil.isNotEmpty(file_path) && new File(file_path).exists()) {
            img_path = ImageLoaderUtil.convertFilePath2URI(file_path);
        } else {
            img_path = msg.getImg_url();
        }
        SDLog.i("thum img path " + img_path);
        return img_path;

    }

    /**
     * Same preference for an arbitrary path: an existing file becomes a URI, anything else is
     * returned as given.
     */
    protected String getLocationImagePath(String path) {
        File file = new File(path);
        if (file.exists()) {
            return ImageLoaderUtil.convertFilePath2URI(path);
        }
        return path;
    }

    protected void setTextMsg(final MsgAdapter adapter, boolean isLeft, MsgProvider.ViewHolder holder, final ChatMessage message) {
        // INVISIBLE rather than GONE keeps the audio-time view's space in the layout; only
        // setVoice makes it visible.
        holder.tv_msg_audio_time.setVisibility(View.INVISIBLE);
        holder.l_msg_root.removeAllViews();
        TextView textView = adapter.getMsgTextView(isLeft);
        holder.l_msg_root.addView(textView);
        textView.setText(message.getMsg_content());
    }

    protected void setLocalMsg(final MsgAdapter adapter, MsgProvider.ViewHolder holder, final ChatMessage message) {
        holder.tv_msg_audio_time.setVisibility(View.INVISIBLE);
        holder.l_msg_root.removeAllViews();
        ImageView imageView = adapter.getLocalImageView();
        holder.l_msg_root.addView(imageView);
        ImageLoader.getInstance().displayImage(getLocationImagePath(message.getImg_url()), imageView, adapter.getDisplayImageOptions());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the map screen with the message's coordinates, point of interest and
                // snapshot URL.
                ChatAMapFragment.startActivity(adapter.getContext(), LocationMessage.obtain(message.getLatitude(), message.getLongitude(), message.getPoi(), Uri.parse(message.getImg_url())));
            }
        });
    }

    protected void setImageMsg(final MsgAdapter adapter, MsgProvider.ViewHolder holder, final ChatMessage message) {
        holder.tv_msg_audio_time.setVisibility(View.INVISIBLE);
        holder.l_msg_root.removeAllViews();

        ImageView imageView = adapter.getMsgImageView();
        holder.l_msg_root.addView(imageView);

        String img_path = getImagePath(message);

        ImageLoader.getInstance().displayImage(img_path, imageView, adapter.getDisplayImageOptions());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full image from the local copy when that file exists. Otherwise it
                // shows the remote URL and passes it with the message to downLocalImage.
                String path;
                String local_path = message.getImg_local();
                if (StringUtil.isNotEmpty(local_path) && new File(local_path).exists()) {
                    path = ImageLoaderUtil.convertFilePath2URI(local_path);
                } else {
                    path = message.getImg_url();
                    MessageUtil.downLocalImage(adapter.getContext(), path, message);
                }
                ImageShowDialog.show(adapter.getFragmentManager(), path, "image_show");

            }
        });
    }

    protected void setHeadImage(final MsgAdapter adapter, MsgProvider.ViewHolder holder, final ChatMessage message, boolean isLeft) {
        // Cancels any pending load into this recycled head view first, so an earlier row's image
        // cannot arrive after this row's image is set.
        ImageLoader.getInstance().cancelDisplayTask(holder.iv_head);
        // For sender "-1" the head gets no click and a default picture chosen by conversation
        // kind. In STRANGE rows, left rows use the value from setSex and right rows the user's
        // own: "1" picks one image, any other non-null value the other, and null the plain
        // default.
        if ("-1".equals(message.getFrom_user_id())) {
            holder.iv_head.setOnClickListener(null);
            if (adapter.getMsg_kind() == MessageUtil.MSG_KIND.GROUP) {
                holder.iv_head.setImageResource(R.drawable.def_head_img_niming);
            } else if (adapter.getMsg_kind() == MessageUtil.MSG_KIND.STRANGE) {
                String sex;
                if (isLeft) {
                    sex = adapter.getSex();
                } else {
                    sex = adapter.getSex_me();
                }
                if (sex == null) {
                    holder.iv_head.setImageResource(R.drawable.def_head_img_niming);
                } else if (sex.equals("1")) {
                    holder.iv_head.setImageResource(R.drawable.def_head_img_niming_sy_man);
                } else {
                    holder.iv_head.setImageResource(R.drawable.def_head_img_niming_sy_woman);
                }
            }


        } else {
            // Any other sender loads the remote head; its click opens friend info only for a
            // non-empty id that is not "-1".
            ImageLoader.getInstance().displayImage(message.getFrom_user_head(), holder.iv_head, adapter.getDisplayHeadImageOptions());
            holder.iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String user_id = message.getFrom_user_id();
                    if (!StringUtil.isEmpty(user_id) && !"-1".equals(user_id)) {
                        FriendInfoFragment.startActivityForResult(adapter.getFragment(), adapter.getContext(), user_id);
                    }
                }
            });
        }
    }

    protected void setVoice(final MsgAdapter adapter, MsgProvider.ViewHolder holder, final ChatMessage message, boolean isLeft) {
        holder.tv_msg_audio_time.setVisibility(View.VISIBLE);
        holder.l_msg_root.removeAllViews();
        adapter.addVoiceView(holder.l_msg_root, message, isLeft);
        // The length is shown followed by two apostrophes, e.g. 12 becomes 12''.
        holder.tv_msg_audio_time.setText(message.getMsg_voice_length() + "''");
    }

    protected void setCard(final MsgAdapter adapter, MsgProvider.ViewHolder holder, final ChatMessage message, boolean isLeft) {
        holder.tv_msg_audio_time.setVisibility(View.INVISIBLE);
        holder.l_msg_root.removeAllViews();
        // The card view is built fresh on each bind and added as the only child of the bubble
        // container.
        holder.l_msg_root.addView(adapter.getCardView(message, isLeft));
    }
}
