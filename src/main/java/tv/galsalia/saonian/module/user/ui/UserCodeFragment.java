/*
 * Shows a code card for a user or group: a name, a head image, a background image and a code
 * image, all loaded through ImageLoader. The static startActivity packs these values into a Bundle
 * and opens the fragment inside SDActivity. onCreate reads them back, onCreateView binds the
 * views, and onActivityCreated fills them once the views exist.
 */
package tv.galsalia.saonian.module.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.sharedata.ShareData;

public class UserCodeFragment extends BaseFragment {

    /**
     * Default title. onCreate replaces it when the isGroup argument is true, and getTitle returns
     * whichever value is set at that point.
     */
    private String title = "二维码";//标题栏标题
    private ImageView iv_head, iv_ewm_bg, iv_ewm_code;
    private TextView tv_name;
    private boolean isGroup;
    private String id;
    private String head;
    private String name;
    private String xiaohui;//二维码背景图

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is assumed non-null here. That holds when the fragment is opened through
        // startActivity below, which always supplies a Bundle.
        isGroup = getArguments().getBoolean("isGroup", false);
        if (isGroup) {
            title = "群二维码";
        }
        id = getArguments().getString("id");
        head = getArguments().getString("head");
        name = getArguments().getString("name");
        xiaohui = getArguments().getString("xiaohui");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_ewm, null);

        iv_head = (ImageView) view.findViewById(R.id.iv_head);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        iv_ewm_bg = (ImageView) view.findViewById(R.id.iv_ewm_bg);
        iv_ewm_code = (ImageView) view.findViewById(R.id.iv_ewm_code);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        tv_name.setText(name);
        // Each image load passes a fallback drawable, so a null or failing URL shows a local
        // default instead.
        ImageLoader.getInstance().displayImage(head, iv_head, getDisplayImageOptions(true, R.drawable.def_head_img));
        //二维码背景
        ImageLoader.getInstance().displayImage(xiaohui, iv_ewm_bg, getDisplayImageOptions(true, R.drawable.ewm_bg_saonian));
        //二维码地址
        ShareData shareData = new ShareData(getContext());
        // The code image comes from ShareData, not from the id or name arguments, so it is the
        // same for every user or group shown.
        ImageLoader.getInstance().displayImage(shareData.getAppDownloadCode(), iv_ewm_code, getDisplayImageOptions(true, R.drawable.def_img));

    }

    /**
     * These Bundle keys must match the ones read in onCreate; a renamed key would be read back as
     * null or false.
     */
    public static void startActivity(Context context, boolean isGroup, String id, String head, String name, String xiaohui) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isGroup", isGroup);
        bundle.putString("id", id);
        bundle.putString("head", head);
        bundle.putString("name", name);
        bundle.putString("xiaohui", xiaohui);
        SDActivity.startActivity(context, bundle, UserCodeFragment.class.getName());
    }
}
