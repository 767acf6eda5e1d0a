/*
 * Menu screen whose rows each open another fragment inside SDActivity. Two parallel arrays tie
 * each view id to the fragment class at the same index. onCreateView looks the views up in that
 * order, and onClick finds the clicked view's index to pick the class.
 */
package tv.galsalia.saonian.module.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.module.friend.FindFriendToNumFragment;
import tv.galsalia.saonian.module.friend.addfriend.AddFriendSwitchFragment;
import tv.galsalia.saonian.module.friend.addfriend.AddFrinendLabelFragment;
import tv.galsalia.saonian.module.group.FindGroupFromKeyFragment;
import tv.galsalia.saonian.module.recommend.RecommendFragment;
import tv.galsalia.saonian.module.suiyuan.SuiYuanChatFragment;

/**
 * 功能列表：应用已有的各项功能的入口，每行不带参数打开对应页面。
 */
public class FunListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Must keep the same length and order as ITEM_FRAGMENTS, since entry i here opens entry i
     * there; for example, btn_fun_suiyuan at index 4 opens SuiYuanChatFragment.
     */
    private static final int[] ITEM_IDS = {R.id.btn_fun_add_friend_num, R.id.btn_fun_add_friend_switch,
            R.id.btn_fun_add_friend_label, R.id.btn_fun_find_group, R.id.btn_fun_suiyuan, R.id.btn_fun_recommend};
    private static final Class<?>[] ITEM_FRAGMENTS = {FindFriendToNumFragment.class, AddFriendSwitchFragment.class,
            AddFrinendLabelFragment.class, FindGroupFromKeyFragment.class, SuiYuanChatFragment.class, RecommendFragment.class};

    /**
     * Filled by onCreateView; onClick compares against these by identity, so it only matches views
     * from the current layout.
     */
    private View[] items = new View[ITEM_IDS.length];

    @Override
    public String getTitle() {
        return "功能";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fun_list, null);
        for (int i = 0; i < ITEM_IDS.length; i++) {
            items[i] = view.findViewById(ITEM_IDS[i]);
            // findViewById returns null if the layout lacks one of the ids, and this call would
            // then throw.
            items[i].setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < items.length; i++) {
            if (v == items[i]) {
                // No Bundle is passed, and the target fragment is named only by its class name.
                SDActivity.startActivity(getContext(), null, ITEM_FRAGMENTS[i].getName());
            }
        }
    }
}
