/*
 * Binds a list of ChatMessage items to list rows by handing each row to an IViewProvider instance
 * picked by the message's provider class. It also gives those providers ready-made bubble views
 * (text, image, location, voice, card) sized from dp values that are converted once in the
 * constructor. Providers are created lazily, one per registered class, and reused for every row of
 * that class. Voice messages share one MediaPlayer. A click records the message id in play_msg_id
 * and refreshes the list, so each voice row starts or stops its animation on rebind. Playback is
 * prepared on a background thread, and a sequence counter ensures only the latest request ever
 * starts.
 */
package tv.galsalia.saonian.module.chat.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.ImageLoaderUtil;
import com.galsalia.SDK.utils.SDLog;
import com.galsalia.SDK.utils.ScreenTools;
import com.galsalia.SDK.utils.Size;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.emoji.EmojiTextView;
import tv.galsalia.saonian.module.chat.bean.ChatMessage;
import tv.galsalia.saonian.module.friend.FriendInfoFragment;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.sharedata.ShareData;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.view.ListViewProvider.IItemBean;
import tv.galsalia.saonian.view.ListViewProvider.IViewProvider;

/**
 * Acts as the completion and error listener for every MediaPlayer it creates, so both events just
 * clear the selected voice id and rebind the rows.
 */
public class MsgAdapter extends BaseAdapter implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private Activity context;
    private Fragment fragment;
    private ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
    private LayoutInflater inflater;
    /**
     * Default only; the constructor overwrites it with the stored chat text size, and setTextSize
     * reads the int as sp.
     */
    private int text_size = 14;//字体大小
    private int text_padding;
    private int img_max_height;
    private int radius_img;//图片圆角半径
    /**
     * Pixel values used as extra margin beside the voice icon, not as the icon's own width.
     */
    private int voice_max_width, voice_min_width;
    /**
     * Fixed pixel size for location snapshots, 153 by 90 dp.
     */
    private Size size_local_img;//本地地图大小


    /**
     * Id of the voice message selected for playback, with an empty string meaning none;
     * addVoiceView compares against it on every bind to start or stop the animation.
     */
    private String play_msg_id = "";//正在放送语音的消息id
    /**
     * Registered provider classes; their order defines the view type numbers returned by
     * getItemViewType, so it must not change while the list shows this adapter.
     */
    private List<Class<? extends IViewProvider>> providers = new ArrayList<Class<? extends IViewProvider>>();
    /**
     * Provider instances keyed by class name, filled on first use in getView and shared by all
     * rows of that class.
     */
    private HashMap<String, Object> mProvidersMap = new HashMap<String, Object>();
    private DisplayImageOptions displayImageOptions = ImageLoaderUtil.getDisplayImageOptions(true, R.drawable.def_img);

    private DisplayImageOptions displayHeadImageOptions = ImageLoaderUtil.getDisplayImageOptions(true, R.drawable.def_head_img);

    /**
     * Bound to the looper of the thread that constructs the adapter; playAudio posts prepare
     * failures through it.
     */
    private Handler handler = new Handler();
    private FragmentManager fragmentManager;
    private MessageUtil.MSG_KIND msg_kind;
    /**
     * Read once at construction; sex is instead supplied later through setSex.
     */
    private String sex_me;
    private String sex;

    /**
     * Every dp dimension is converted to pixels here once so the view factories reuse them. The
     * list is kept as passed, so changes made to it appear after a notifyDataSetChanged.
     */
    public MsgAdapter(Fragment fragment, Activity context, FragmentManager fragmentManager, ArrayList<ChatMessage> list, List<Class<? extends IViewProvider>> providers, MessageUtil.MSG_KIND msg_kind) {
        this.fragment = fragment;
        this.providers = providers;
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.msg_kind = msg_kind;
        inflater = LayoutInflater.from(context);
        this.list = list;
        text_size = new ShareData(context).getChatTextSize();
        text_padding = ScreenTools.dip2px(context, 8);
        img_max_height = ScreenTools.dip2px(context, 180);
        radius_img = ScreenTools.dip2px(context, 8f);
        voice_max_width = ScreenTools.dip2px(context, 90);
        voice_min_width = ScreenTools.dip2px(context, 40);
        int w = ScreenTools.dip2px(context, 153f);
        int h = ScreenTools.dip2px(context, 90f);
        size_local_img = new Size(w, h);

        UserDataUtils ud = new UserDataUtils(context);
        sex_me = ud.getSex();
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Replaces the backing list before refreshing; getCount, getItem and getView all read
     * whichever list was set last.
     */
    public void notifyDataSetChanged(ArrayList<ChatMessage> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * 显示图片的参数设置
     */
    public DisplayImageOptions getDisplayImageOptions() {
        return displayImageOptions;
    }

    public DisplayImageOptions getDisplayHeadImageOptions() {
        return displayHeadImageOptions;
    }

    //get/set-----------------------------------------------------------
    public MessageUtil.MSG_KIND getMsg_kind() {
        return msg_kind;
    }

    public String getSex_me() {
        return sex_me;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Read by setHeadImage for left rows of STRANGE conversations; a null value there selects the
     * plain default head.
     */
    public void setSex(String sex) {
        this.sex = sex;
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

    public Activity getContext() {
        return context;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /**
     * Looks up the row's provider in mProvidersMap. On a miss it checks that the class appears in
     * providers, creates it reflectively and caches it. A message with no provider class, or one
     * whose class was never registered, throws IllegalArgumentException.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage itemBean = list.get(position);
        if (itemBean.getViewProviderClass() == null) {
            throw new IllegalArgumentException(itemBean + " getViewProviderClass() return not null");
        }
        String viewProviderName = itemBean.getViewProviderClass().getName();
        IViewProvider viewProvider = (IViewProvider) mProvidersMap.get(viewProviderName);
        if (viewProvider == null) {
            int size = providers.size();
            boolean have = false;
            for (int i = 0; i < size; i++) {
                if (viewProviderName.equals(providers.get(i).getName())) {
                    have = true;
                }
            }
            if (!have) {
                throw new IllegalArgumentException(viewProviderName + "not add this provider");
            }

            try {
                // The reflective call requires an accessible no-argument constructor on the
                // provider class.
                viewProvider = (IViewProvider) itemBean.getViewProviderClass().newInstance();
                mProvidersMap.put(viewProviderName, viewProvider);
            } catch (Exception e) {
            }
        }
        // The provider may reuse convertView because ListView only passes back views of the same
        // type, and getItemViewType maps each provider class to its own type.
        return viewProvider.getItemView(this, convertView, inflater, position, context);
    }

    /**
     * Returns the index of the row's provider class within providers, e.g. a message whose class
     * is the second registered entry gets type 1. A null list, an out-of-range position or an
     * unregistered class all give 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (list == null)
            return 0;
        if (position >= 0 && position < list.size()) {
            IItemBean item = list.get(position);
            if (item.getViewProviderClass() == null) {
                throw new IllegalArgumentException("ItemBin implimention method getViewProvider() return not null");
            }
            Class<? extends IViewProvider> providerClass = item.getViewProviderClass();
            int size = providers.size();
            for (int i = 0; i < size; i++) {
                if (providerClass.getName().equals(providers.get(i).getName())) {
                    return i;
                }
            }
            return 0;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs at least one type, so an empty providers list still reports 1; every
        // value getItemViewType returns stays below this count.
        int typeSize = providers.size();
        return typeSize > 0 ? typeSize : 1;
    }


    /**
     * A new text bubble is built on every bind; left rows get dark text, all others white, with an
     * 8 dp padding on all sides.
     */
    public TextView getMsgTextView(boolean isLeft) {
        EmojiTextView textView = new EmojiTextView(context);
        textView.setTextSize(text_size);
        textView.setPadding(text_padding, text_padding, text_padding, text_padding);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
        if (isLeft) {
            textView.setTextColor(context.getResources().getColor(R.color.text_color_drak_black));
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.text_color_white));
        }
        return textView;
    }

    /**
     * Location snapshots always get the fixed size_local_img box with rounded corners, centered
     * without scaling.
     */
    public ImageView getLocalImageView() {
        RoundedImageView riv = new RoundedImageView(context);
        riv.setScaleType(ImageView.ScaleType.CENTER);
        riv.setCornerRadius(radius_img);
        riv.setBorderWidth(0f);
        riv.setBorderColor(Color.DKGRAY);
        riv.mutateBackground(true);
        riv.setOval(false);
        riv.setTileModeX(Shader.TileMode.CLAMP);
        riv.setTileModeY(Shader.TileMode.CLAMP);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size_local_img.getWidth(), size_local_img.getHeight());
        riv.setLayoutParams(lp);
        return riv;
    }

    /**
     * Image bubbles keep their aspect ratio through adjustViewBounds and stay between half and all
     * of img_max_height on each side, i.e. 90 to 180 dp.
     */
    public ImageView getMsgImageView() {
        RoundedImageView riv = new RoundedImageView(context);
        riv.setScaleType(ImageView.ScaleType.CENTER);
        riv.setCornerRadius(radius_img);
        riv.setBorderWidth(0f);
        riv.setBorderColor(Color.DKGRAY);
        riv.mutateBackground(true);
        riv.setOval(false);
        riv.setTileModeX(Shader.TileMode.CLAMP);
        riv.setTileModeY(Shader.TileMode.CLAMP);
        riv.setMaxHeight(img_max_height);
        riv.setMaxWidth(img_max_height);
        riv.setMinimumWidth(img_max_height / 2);
        riv.setMinimumHeight(img_max_height / 2);
        riv.setAdjustViewBounds(true);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        riv.setLayoutParams(lp);
        return riv;
    }

    /**
     * Adds the voice icon to root and makes root's click toggle playback. It also starts or stops
     * the icon's animation depending on whether this message is the selected one.
     */
    public void addVoiceView(ViewGroup root, final ChatMessage message, boolean isLeft) {

        ImageView iv = new ImageView(context);
        iv.setPadding(text_padding, text_padding, text_padding, text_padding);

        // The margin grows linearly with the recorded length: voice_max_width / 60 per unit plus
        // the minimum. For example, a length of 30 gives 90/60*30 = 45 dp plus 40 dp = 85 dp, in
        // pixels; a null length keeps just the 40 dp minimum.
        int left_right = voice_min_width;
        if (message.getMsg_voice_length() != null) {
            left_right = (int) ((float) voice_max_width / 60f * message.getMsg_voice_length()) + voice_min_width;
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        AnimationDrawable audio_drawable;
        // Left rows get the extra space as a right margin and the left-facing animation; other
        // rows get a left margin and the right-facing one.
        if (isLeft) {
            lp.rightMargin = left_right;
            audio_drawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.chat_voice_play_anim_left);
        } else {
            lp.leftMargin = left_right;
            audio_drawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.chat_voice_play_anim_right);
        }
        iv.setImageDrawable(audio_drawable);
        iv.setLayoutParams(lp);
        root.addView(iv);

        // Clicking the selected message stops it if it is playing, and otherwise plays it again.
        // Clicking a different message selects it and plays it. notifyDataSetChanged runs in each
        // branch so every voice row rebinds against the new play_msg_id.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getMsg_id().equals(play_msg_id)) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        stopPlay();
                        play_msg_id = "";
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetChanged();
                        playAudio(message.getImg_url());
                    }
                } else {
                    play_msg_id = message.getMsg_id();
                    notifyDataSetChanged();
                    playAudio(message.getImg_url());

                }
            }
        });

        // Runs on every bind, so an animation only changes state when the list is refreshed after
        // play_msg_id changes.
        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
        if (play_msg_id.equals(message.getMsg_id())) {
            animationDrawable.start();
        } else {
            animationDrawable.stop();
        }

    }

    /**
     * Inflates a new card layout on each call with no parent. Its click opens the friend info
     * screen for the card's user id, with the adapter's fragment receiving the result.
     */
    public View getCardView(final ChatMessage message, boolean isLeft) {

        View view = inflater.inflate(R.layout.chat_item_card, null);
        ImageView iv_head = (ImageView) view.findViewById(R.id.iv_card_head);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_card_name);
        TextView tv_text = (TextView) view.findViewById(R.id.tv_card_text);

        ImageLoader.getInstance().displayImage(message.getCard_user_head(), iv_head, displayHeadImageOptions);
        tv_name.setText(message.getCard_user_name());
        if (isLeft) {
            tv_name.setTextColor(context.getResources().getColor(R.color.text_color_drak_black));
            tv_text.setTextColor(context.getResources().getColor(R.color.text_color_drak_gray));
        } else {
            tv_name.setTextColor(context.getResources().getColor(R.color.text_color_white));
            tv_text.setTextColor(context.getResources().getColor(R.color.text_color_white));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendInfoFragment.startActivityForResult(fragment, context, message.getCard_user_id());

            }
        });
        return view;
    }

    /**
     * Increments play_seq first, so a player still preparing in playAudio sees a stale sequence
     * and releases itself. It then stops, resets and releases any current player and clears the
     * reference. With no player, only the counter changes.
     */
    public synchronized void stopPlay() {
        play_seq++;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            mediaPlayer.release();

        }
        mediaPlayer = null;
    }

    private MediaPlayer mediaPlayer;
    /**
     * Generation counter that each stopPlay increments; a preparing thread starts its player only
     * if the value still matches what it captured.
     */
    private int play_seq;

    /**
     * Stops current playback and captures the new generation under the lock, then prepares a fresh
     * player on a new thread because prepare() blocks. Example: clicking A and then B quickly
     * gives A seq n+1 and B seq n+2. If A's prepare ends after B's click, n+1 differs from
     * play_seq, so A's player is released and never plays.
     */
    private void playAudio(final String audio) {
        SDLog.i("voice path " + audio);
        final int seq;
        synchronized (this) {
            stopPlay();
            seq = play_seq;
        }
        new Thread() {
            @Override
            public void run() {
                final MediaPlayer player = new MediaPlayer();
                player.setOnCompletionListener(MsgAdapter.this);
                player.setOnErrorListener(MsgAdapter.this);
                try {
                    // Versions above 14 use the Context and Uri overload with null headers; older
                    // ones pass the string directly.
                    if (Build.VERSION.SDK_INT > 14) {

                        player.setDataSource(context, Uri.parse(audio), null);
                    } else {
                        player.setDataSource(audio);
                    }
                    player.prepare();
                    // The check, assignment and start share the lock with stopPlay, so a stop
                    // cannot run between them and leave a started player unreferenced.
                    synchronized (MsgAdapter.this) {
                        if (seq != play_seq) {
                            player.release();
                            return;
                        }
                        mediaPlayer = player;
                        player.start();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    player.release();
                    // The failure is reported by calling onError on the handler's thread, which
                    // clears the selection and refreshes the rows there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onError(player, 0, 0);
                        }
                    });

                }
            }
        }.start();
    }


    /**
     * Clears the selection and rebinds, which stops the finished message's animation; the player
     * object itself is left as mediaPlayer until the next stopPlay.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        play_msg_id = "";
        notifyDataSetChanged();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        play_msg_id = "";
        notifyDataSetChanged();
        // Returning false tells MediaPlayer, when it raises the error itself, to call the
        // completion listener as well.
        return false;
    }
}
