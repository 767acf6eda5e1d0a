package tv.galsalia.saonian.module.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseActivity;
import tv.galsalia.saonian.dbtools.DBMessageTools;
import tv.galsalia.saonian.module.main.tab1.Tab1Fragment;
import tv.galsalia.saonian.module.main.tab2.Tab2Fragment;
import tv.galsalia.saonian.module.main.tab3.Tab3Fragment;
import tv.galsalia.saonian.module.main.tab4.Tab4Fragment;
import tv.galsalia.saonian.module.main.tab5.Tab5Fragment;
import tv.galsalia.saonian.module.msgserver.MsgService;
import tv.galsalia.saonian.module.msgserver.eventbus.OnMessageEvent;
import tv.galsalia.saonian.module.msgserver.message.SuiyuanRequestMessage;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.utils.Utils;
import tv.galsalia.saonian.view.HeadView;

/**
 * 主界面：5个Tab（消息、群聊、通讯录、发现、我）。各Tab只添加一次，用 hide/show 切换，
 * 这样各Tab的 onHiddenChanged 会被调用。底部栏显示未读数。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String[] TAB_TAGS = {"main_tab1", "main_tab2", "main_tab3", "main_tab4", "main_tab5"};
    private static final String[] TAB_NAMES = {"消息", "群聊", "通讯录", "发现", "我"};
    private static final int[] TAB_IDS = {R.id.main_tab_msg, R.id.main_tab_group, R.id.main_tab_contacts, R.id.main_tab_find, R.id.main_tab_me};
    private static final int COLOR_SELECTED = 0xFF199BD1;
    private static final int COLOR_NOMAL = 0xFF888888;

    private TabBaseFragment[] tabs = new TabBaseFragment[5];
    private View[] tab_items = new View[5];
    private TextView[] tv_tab_names = new TextView[5];
    private TextView[] tv_tab_counts = new TextView[5];
    private HeadView headView;
    private int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        headView = new HeadView(this, (ViewGroup) findViewById(R.id.head_view_root));
        headView.getButtonLeft().setVisibility(View.GONE);
        for (int i = 0; i < TAB_IDS.length; i++) {
            tab_items[i] = findViewById(TAB_IDS[i]);
            tv_tab_names[i] = (TextView) tab_items[i].findViewById(R.id.tv_tab_name);
            tv_tab_counts[i] = (TextView) tab_items[i].findViewById(R.id.tv_tab_count);
            tv_tab_names[i].setText(TAB_NAMES[i]);
            tab_items[i].setOnClickListener(this);
        }
        if (savedInstanceState != null) {
            current = savedInstanceState.getInt("current_tab", 0);
        }
        initTabs();
        MsgService.startService(this);
    }

    /**
     * 重建时 FragmentManager 已恢复了各Tab，按 tag 找回，不再重复添加。
     */
    private void initTabs() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = (TabBaseFragment) fm.findFragmentByTag(TAB_TAGS[i]);
            if (tabs[i] == null) {
                tabs[i] = newTab(i);
                ft.add(R.id.main_tab_content, tabs[i], TAB_TAGS[i]);
            }
        }
        setTab(ft, current);
        ft.commitAllowingStateLoss();
    }

    private TabBaseFragment newTab(int index) {
        switch (index) {
            case 0:
                return new Tab1Fragment();
            case 1:
                return new Tab2Fragment();
            case 2:
                return new Tab3Fragment();
            case 3:
                return new Tab4Fragment();
            default:
                return new Tab5Fragment();
        }
    }

    private void setTab(FragmentTransaction ft, int index) {
        for (int i = 0; i < tabs.length; i++) {
            if (i == index) {
                ft.show(tabs[i]);
            } else {
                ft.hide(tabs[i]);
            }
            tv_tab_names[i].setTextColor(i == index ? COLOR_SELECTED : COLOR_NOMAL);
        }
        current = index;
        headView.getTitleTextView().setText(tabs[index].getTitle());
    }

    private void showTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        setTab(ft, index);
        ft.commitAllowingStateLoss();
        updateNoReadMessage();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tab_items.length; i++) {
            if (v == tab_items[i] && i != current) {
                showTab(i);
            }
        }
    }

    /**
     * 未读数：消息=单聊未读，群聊=群聊未读，通讯录=好友申请+组织申请，发现=随缘消息。
     */
    private void updateNoReadMessage() {
        UserDataUtils ud = new UserDataUtils(this);
        DBMessageTools db = DBMessageTools.getInstance(this);
        Utils.setMsgCount(db.queryAllUserNoReadMsg(), tv_tab_counts[0]);
        Utils.setMsgCount(db.queryAllGroupNoReadMsg(), tv_tab_counts[1]);
        Utils.setMsgCount(ud.getNewFriendRequestCount() + ud.getNewGroupRequestCount(), tv_tab_counts[2]);
        Utils.setMsgCount(ud.getSuiyuanMsgCount(), tv_tab_counts[3]);
    }

    public void onEventMainThread(OnMessageEvent event) {
        updateNoReadMessage();
    }

    public void onEventMainThread(SuiyuanRequestMessage event) {
        updateNoReadMessage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateNoReadMessage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_tab", current);
    }
}
