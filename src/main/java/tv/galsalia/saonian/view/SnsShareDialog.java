/*
 * Builds a centered dialog with a grid of share targets and sends the share content to the target
 * the user taps. The constructor creates ShareUtil, QzoneUtil and QfirendUtil, then builds the
 * dialog and the default items once. show() loads the share content into all three helpers before
 * it displays the dialog, so it must run before any item can be tapped. A tap reports its position
 * to the optional callback, dismisses the dialog, and branches on the item's SNS value to a
 * ShareUtil send call. The inner adapter and onItemClick both read the shared list field by
 * position, so they always agree on which item sits where.
 */
package tv.galsalia.saonian.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.sns.AppIDReader;
import com.galsalia.SDK.sns.Qfirend.QfirendUtil;
import com.galsalia.SDK.sns.Qzone.QzoneUtil;
import com.galsalia.SDK.sns.utils.ShareUtil;
import com.galsalia.SDK.utils.ImageLoaderUtil;
import com.galsalia.SDK.utils.SDLog;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.widget.SnsSharePopWindow;
import com.galsalia.SDK.widget.SnsSharePopWindow.SNS;
import com.galsalia.SDK.widget.callback.OnCallbackListener;
import com.galsalia.SDK.widget.callback.OnSuccessCallbakListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

import tv.galsalia.saonian.R;

public class SnsShareDialog implements AdapterView.OnItemClickListener {
    private OnCallbackListener onItemCallback;// item回调
    /**
     * Items currently shown. When show() replaces this list, notifyDataSetChanged redraws the
     * grid.
     */
    private ArrayList<SnsSharePopItem> list;
    /**
     * Five default items built in initViews; used when the caller supplies no list.
     */
    private ArrayList<SnsSharePopItem> list_def;

    private Dialog dialog;
    private GridView gv;
    private SnsShareAdapter adapter;
    private TextView tv_title;
    private ShareUtil shareUtil;
    private Context context;

    private QzoneUtil mQzoneUtil;
    private QfirendUtil mQfirendUtil;

    /**
     * Passed to sendQzone as its result listener. It shows a toast on cancel and on completion,
     * and its error handler is empty.
     */
    IUiListener qZoneShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            Toast.makeText(context, "cancel", 0).show();
        }

        @Override
        public void onError(UiError error) {
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(context, "complete", 0).show();
        }
    };

    /**
     * The context is kept for the toasts, item inflation and the app ID lookup. The fragment and
     * the callback go only to ShareUtil. Calling init here means the views and the adapter exist
     * before any show() call.
     */
    public SnsShareDialog(Context context, Fragment fragment, OnSuccessCallbakListener mCallbakListener) {
        this.context = context;
        this.shareUtil = new ShareUtil(context, fragment, mCallbakListener);
        this.mQzoneUtil = new QzoneUtil();
        this.mQfirendUtil = new QfirendUtil();
        init();
    }


    private void init() {
        dialog = new Dialog(context);
        // On Android, requestWindowFeature must come before setContentView, or the platform
        // throws. That is why it precedes setContentView in this sequence.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(R.layout.share_dialog);
        initViews();
    }

    private void initViews() {
        tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        gv = (GridView) dialog.findViewById(R.id.gv_items);
        list_def = new ArrayList<SnsSharePopItem>();
        int sina_icon = R.drawable.share_icon_weibo;
        int wx_friend_icon = R.drawable.share_icon_wx_friends;
        int wx_user_icon = R.drawable.share_icon_wx_user;
        int qFriend_icon = R.drawable.share_icon_qq;
        int qZone_icon = R.drawable.share_icon_qq_area;

        // Each drawable resource id becomes a URI string, so the adapter can load bundled icons
        // through ImageLoader the same way it loads any image path.
        SnsSharePopItem item = new SnsSharePopItem(ImageLoaderUtil.convertDrawablePath2URI(sina_icon), "微博",
                SnsSharePopWindow.SNS.SINA_WEIBO);
        list_def.add(item);
        SnsSharePopItem item1 = new SnsSharePopItem(ImageLoaderUtil.convertDrawablePath2URI(wx_user_icon), "微信好友",
                SnsSharePopWindow.SNS.WX_USER);
        list_def.add(item1);
        SnsSharePopItem item2 = new SnsSharePopItem(ImageLoaderUtil.convertDrawablePath2URI(wx_friend_icon), "朋友圈",
                SnsSharePopWindow.SNS.WX_FRIENDS);
        list_def.add(item2);
        SnsSharePopItem item3 = new SnsSharePopItem(ImageLoaderUtil.convertDrawablePath2URI(qFriend_icon), "QQ好友",
                SnsSharePopWindow.SNS.TX_QFRIENDS);
        list_def.add(item3);
        SnsSharePopItem item4 = new SnsSharePopItem(ImageLoaderUtil.convertDrawablePath2URI(qZone_icon), "QQ空间",
                SnsSharePopWindow.SNS.TX_QZONE);
        list_def.add(item4);

        // This runs only from the constructor, where list is still null, so the grid starts with
        // the defaults.
        if (list == null) {
            list = list_def;
        }
        adapter = new SnsShareAdapter();
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
    }

    /**
     * @param list       可不传，默认用自带的
     * @param head_title 头标题
     * @param share_text 分享内容
     */
    public void show(ArrayList<SnsSharePopItem> list, String head_title, String share_title, String share_text, File share_pic, String share_url) {
        // A null list keeps the list that is already current. After an earlier custom list, that
        // is the custom one, not list_def.
        if (list != null) {
            this.list = list;
            adapter.notifyDataSetChanged();
        }
        // An empty title leaves the text the title view already shows.
        if (StringUtil.isNotEmpty(head_title)) {
            tv_title.setText(head_title);
        }
        SDLog.i("share " + share_title + "   " + share_text + "  " + share_pic + "  " + share_url);
        // These setShare calls prepare the helpers' state. onItemClick later reads it through the
        // ShareUtil send methods and the getBundle calls.
        shareUtil.setShare(share_title, share_text, share_pic, share_url);
        mQzoneUtil.setShare(share_text, share_text, share_pic, share_url);
        mQfirendUtil.setShare(share_text, share_text, share_pic, share_url);

        dialog.show();
    }

    /**
     * Same as the full show() but keeps the current item list.
     */
    public void show(String head_title, String share_title, String share_text, File share_pic, String share_url) {
        show(null, head_title, share_title, share_text, share_pic, share_url);
    }


    public OnCallbackListener getOnItemCallback() {
        return onItemCallback;
    }

    public void setOnItemCallback(OnCallbackListener onItemCallback) {
        this.onItemCallback = onItemCallback;
    }


    /**
     * The dialog is not a fragment, so it never receives activity results itself. The host has to
     * pass them here for ShareUtil.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent intent) {
        shareUtil.authorizeCallBack(requestCode, resultCode, intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The item is read before dismiss, at the same index the adapter drew it from.
        final SnsSharePopItem item = list.get(position);
        // The callback receives only the position. It runs before the dialog closes and before any
        // share starts.
        if (onItemCallback != null) {
            onItemCallback.onCallback(position);
        }
        dialog.dismiss();
        switch (item.sns) {
            case SINA_WEIBO:
                shareUtil.sendSinaMsg();
                break;
            // No default item carries TX_WEIBO, so this branch is reached only through a list
            // passed to show().
            case TX_WEIBO:
                shareUtil.sendQQ();
                break;
            case WX_USER:
                shareUtil.shareWX(false);
                break;
            case WX_FRIENDS:
                shareUtil.shareWX(true);
                break;
            case TX_QFRIENDS:
                // registerEventBus is called in these two branches only, each time just before its
                // send.
                shareUtil.registerEventBus();
                // The app ID is read through the application context, not the context held by the
                // dialog.
                shareUtil.sendQf(AppIDReader.getQQAppID(context.getApplicationContext()),mQfirendUtil.getBundle());
                break;
            case TX_QZONE:
                shareUtil.registerEventBus();
                shareUtil.sendQzone(AppIDReader.getQQAppID(context.getApplicationContext()),qZoneShareListener,mQzoneUtil.getBundle());
                break;
            default:
                break;
        }
    }


    /**
     * Inner, not static, so it reads the outer list and context on every call and needs no copy of
     * the data.
     */
    class SnsShareAdapter extends BaseAdapter {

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
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled view is reused as is, and its child views are looked up again on every
            // call. Inflating with a null parent means the item layout's root layout params are
            // ignored.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.share_dialog_item, null);
            }
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            ImageView iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            SnsSharePopItem item = (SnsSharePopItem) getItem(position);
            // Universal Image Loader's getInstance() throws if the loader was never initialized
            // with a configuration, so that setup has to happen before the grid draws.
            ImageLoader.getInstance().displayImage(item.getImg(), iv_img, ImageLoaderUtil.getDisplayImageOptions(true));
            tv_name.setText(item.getName());
            return convertView;
        }

    }


    /**
     * Holds one grid entry. img is a URI string for ImageLoader, and sns selects the branch in
     * onItemClick. The no-argument constructor leaves every field null, and switching on a null
     * enum throws NullPointerException, so sns must be set before the item can be tapped.
     */
    public static class SnsSharePopItem {
        private String img;
        private String name;
        private SNS sns;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public SNS getSns() {
            return sns;
        }

        public void setSns(SNS sns) {
            this.sns = sns;
        }


        public SnsSharePopItem(String img, String name, SNS sns) {
            super();
            this.img = img;
            this.name = name;
            this.sns = sns;
        }


        public SnsSharePopItem() {
            super();

        }


    }
}
