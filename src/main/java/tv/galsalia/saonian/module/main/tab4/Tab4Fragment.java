package tv.galsalia.saonian.module.main.tab4;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsalia.SDK.widget.callback.OnSuccessCallbakListener;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.module.main.TabBaseFragment;
import tv.galsalia.saonian.module.msgserver.eventbus.OnMessageEvent;
import tv.galsalia.saonian.module.msgserver.message.SuiyuanRequestMessage;
import tv.galsalia.saonian.module.recommend.RecommendFragment;
import tv.galsalia.saonian.module.suiyuan.SuiYuanChatFragment;
import tv.galsalia.saonian.sharedata.ShareData;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.utils.Utils;
import tv.galsalia.saonian.view.SnsShareDialog;

public class Tab4Fragment extends TabBaseFragment implements View.OnClickListener, OnSuccessCallbakListener {
    private TextView tv_no_read_msg_find;
    private View[] view_items = new View[3];

    private ImageView iv_reward;
    private int reward_res_id = R.drawable.share_reward_samall;

    private SnsShareDialog share_dialog;

    @Override
    public String getTitle() {
        return "发现";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_tab4, null);
        tv_no_read_msg_find = (TextView) view.findViewById(R.id.tv_no_read_msg_find);
        view_items[0] = view.findViewById(R.id.item_suiyuan);
        view_items[1] = view.findViewById(R.id.item_tuijian);
        view_items[2] = view.findViewById(R.id.item_my_tuijian);

        iv_reward = (ImageView) view.findViewById(R.id.iv_reward);

        iv_reward.setOnClickListener(this);

        for (int i = 0; i < view_items.length; i++) {
            view_items[i].setOnClickListener(this);
        }

        setHeadItem(view_items[0], "随缘", R.drawable.find_icon_suiyuan);
        setHeadItem(view_items[1], "推荐骚年", R.drawable.find_icon_tuijian);
        setHeadItem(view_items[2], "我的推荐", R.drawable.find_icon_my_tuijian);
        return view;
    }

    private void setHeadItem(View item, String name, int res) {
        ImageView iv_img = (ImageView) item.findViewById(R.id.iv_head);
        iv_img.setImageResource(res);
        TextView tv_name = (TextView) item.findViewById(R.id.tv_name);
        tv_name.setText(name);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        updateNoReadMessage();
    }

    private void init() {
        share_dialog = new SnsShareDialog(getContext(), this, this);
    }

    public void onEventMainThread(OnMessageEvent event) {
        updateNoReadMessage();
    }

    public void onEventMainThread(SuiyuanRequestMessage event) {
        updateNoReadMessage();
    }

    private void updateNoReadMessage() {
        UserDataUtils ud = new UserDataUtils(getContext());
        Utils.setMsgCount(ud.getSuiyuanMsgCount(), tv_no_read_msg_find);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_suiyuan) {
            SDActivity.startActivity(getContext(), null, SuiYuanChatFragment.class.getName());
        } else if (v.getId() == R.id.item_tuijian) {
            share_dialog.show("推荐骚年"
                    , getString(R.string.share_title)
                    , getString(R.string.share_text)
                    , Utils.getSharePicFile(getContext())
                    , new ShareData(getContext()).getShareUrl());
        } else if (v.getId() == R.id.item_my_tuijian) {
            SDActivity.startActivity(getActivity(), null, RecommendFragment.class.getName());
        } else if (v == iv_reward) {
            if (reward_res_id == R.drawable.share_reward_samall) {
                reward_res_id = R.drawable.share_reward;
            } else {
                reward_res_id = R.drawable.share_reward_samall;
            }
            ((ImageView) v).setImageResource(reward_res_id);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        share_dialog.authorizeCallBack(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(Object... args) {

    }

    @Override
    public void onFail(Object... args) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            registerEventBus();
            updateNoReadMessage();
        } else {
            unRegisterEventBus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerEventBus();
        updateNoReadMessage();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterEventBus();
    }
}
