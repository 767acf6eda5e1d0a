/*
 * Hosts the verification flow inside R.id.frame_auth, with one child fragment per TagsTab, each
 * added once under a fixed tag string and afterwards shown or hidden. The launcher puts isRegister
 * and a tab ordinal into the arguments. init reads them and shows the first page. Later pages
 * arrive as OnAuthChangeEvent posts from the children, handled on the main thread, or from the
 * radio group, which switches between friend invitation and direct verification. showFragment
 * writes isRegister into every child's arguments so children can hide register-only controls. The
 * EventBus subscription starts in onActivityCreated and ends in onDestroy.
 */
package tv.galsalia.saonian.module.user.ui.authenticate;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.eventbus.OnAuthChangeEvent;
import tv.galsalia.saonian.module.user.ui.authenticate.email.AuthEmailFinishFragment;
import tv.galsalia.saonian.module.user.ui.authenticate.email.AuthEmailFragment;
import tv.galsalia.saonian.module.user.ui.authenticate.frinds.AuthFriendsFinishFragment;
import tv.galsalia.saonian.module.user.ui.authenticate.frinds.AuthFriendsFragment;
import tv.galsalia.saonian.module.user.ui.authenticate.photo.AuthPhotoFinishFragment;
import tv.galsalia.saonian.module.user.ui.authenticate.photo.AuthPhotoFragment;

/**
 * <p>Description：用户认证</p>
 */
public class AuthenticateFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * 各种tab枚举类
     */
    public enum TagsTab {
        /**
         * Ordinals matter: they index the tags array and travel as the "tabs" int, so the
         * constants and the tags entries must stay in the same order.
         */
        tags_auth_friends,      // 好友邀请页面
        tags_auth_friends_finish,// 好友邀请完成页面
        tags_auth_others,       // 其他认证方式(邮箱和照片)
        tags_auth_photo,        // 照片认证页面
        tags_auth_photo_finish, // 照片完成页面
        tags_auth_email,        // 邮箱认证页面
        tags_auth_email_finish, // 邮箱完成页面
    }

    //使用tag来保存位置
    private final static String[] tags = new String[]{
            "tags_auth_friends",
            "tags_auth_friends_finish",
            "tags_auth_others",
            "tags_auth_photo",
            "tags_auth_photo_finish",
            "tags_auth_email",
            "tags_auth_email_finish",
    };

    private RadioGroup rg_tabs;

    /**
     * Defaults to true until init reads the argument. When false, the radio group is hidden and
     * every child receives false.
     */
    private boolean isRegister = true;
    // 控制打开某一个tab
    private int tabs = TagsTab.tags_auth_friends.ordinal();

    @Override
    public String getTitle() {
        return "实名认证";
    }

    /**
     * Maps an ordinal back to its constant. Any value outside 0–6, for example 9, falls back to
     * tags_auth_friends.
     */
    private TagsTab getTagsTab(int tabs) {
        return tabs == TagsTab.tags_auth_friends.ordinal() ? TagsTab.tags_auth_friends :
                tabs == TagsTab.tags_auth_friends_finish.ordinal() ? TagsTab.tags_auth_friends_finish :
                        tabs == TagsTab.tags_auth_others.ordinal() ? TagsTab.tags_auth_others :
                                tabs == TagsTab.tags_auth_photo.ordinal() ? TagsTab.tags_auth_photo :
                                        tabs == TagsTab.tags_auth_photo_finish.ordinal() ? TagsTab.tags_auth_photo_finish :
                                                tabs == TagsTab.tags_auth_email.ordinal() ? TagsTab.tags_auth_email :
                                                        tabs == TagsTab.tags_auth_email_finish.ordinal() ? TagsTab.tags_auth_email_finish :
                                                                TagsTab.tags_auth_friends;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.authenticate, null);
        rg_tabs = (RadioGroup) view.findViewById(R.id.rg_auth);
        rg_tabs.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerEventBus();
        init();
    }

    private void init() {
        // Relies on arguments being present; startActivity always supplies a Bundle.
        isRegister = getArguments().getBoolean("isRegister", true);
        // A missing key reads as 0, which maps to tags_auth_friends.
        tabs = getArguments().getInt("tabs");
        if (!isRegister) {
            rg_tabs.setVisibility(View.GONE);
        }
        showFragment(getTagsTab(tabs), getArguments(), null);
    }

    /**
     * 隐藏所有的fragment
     */
    private void hideAllFragments() {
        // Used only by the radio switch. It commits in its own transaction, before showFragment
        // commits, so every tagged page is hidden and the chosen one then becomes the only visible
        // page.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment;
        for (int i = 0; i < tags.length; i++) {
            fragment = fm.findFragmentByTag(tags[i]);
            if (fragment != null) {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * 页面跳转函数
     *
     * @param event
     */
    public void onEventMainThread(OnAuthChangeEvent event) {
        // The sender is removed rather than hidden. The next time its tab is requested,
        // getFragment finds no fragment under that tag and builds a new one, so the new arguments,
        // for example is_reset, take effect.
        showFragment(event.getTab(), event.getArgs(), event.getRemoveFragment());
    }

    /**
     * 显示某一个fragment，会自动隐藏其他的
     *
     * @param tab tab 新的fragment的tag
     */
    private void showFragment(TagsTab tab, Bundle args, Fragment removeFragment) {
        if (args == null) {
            args = new Bundle();
        }
        // This writes into the bundle it is given, including the host's own arguments when called
        // from init or the radio switch.
        args.putBoolean("isRegister", isRegister);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (removeFragment != null) {
            ft.remove(removeFragment);
        }
        Fragment fragment = getFragment(tab);
        // Arguments are set only before the first add. A page that is already added is just shown,
        // and any new args are ignored.
        if (!fragment.isAdded()) {
            fragment.setArguments(args);
            ft.add(R.id.frame_auth, fragment, tags[tab.ordinal()]);
        } else {
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * 返回一个TabFragment，如果存在，则返回已在FragmentManager中存在的，否则返回一个新的
     *
     * @param tab TabFragment的tag
     * @return
     */
    private Fragment getFragment(TagsTab tab) {
        // Lookup is by tag string, so a page that survives in the FragmentManager is reused rather
        // than duplicated.
        Fragment fragment = getFragmentManager().findFragmentByTag(tags[tab.ordinal()]);
        // 如果没有找到对应标签的fragment则新建一个，否则返回已存在的
        if (fragment == null) {
            if (tab == TagsTab.tags_auth_friends) {
                fragment = new AuthFriendsFragment();
            } else if (tab == TagsTab.tags_auth_friends_finish) {
                fragment = new AuthFriendsFinishFragment();
            } else if (tab == TagsTab.tags_auth_others) {
                fragment = new AuthOtherFragment();
            } else if (tab == TagsTab.tags_auth_photo) {
                fragment = new AuthPhotoFragment();
            } else if (tab == TagsTab.tags_auth_photo_finish) {
                fragment = new AuthPhotoFinishFragment();
            } else if (tab == TagsTab.tags_auth_email) {
                fragment = new AuthEmailFragment();
            } else if (tab == TagsTab.tags_auth_email_finish) {
                fragment = new AuthEmailFinishFragment();
            }
        }
        if (fragment != null) {
            //设置Fragment可以传递预定值, 这里我们可以设定我们需要的典型值来返回
            fragment.setTargetFragment(this, tab.ordinal());
        }
        return fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Hiding first keeps a single page visible when the user flips tabs, since showFragment
        // itself never hides anything.
        hideAllFragments();
        if (checkedId == R.id.rb_auth_friends) {
            showFragment(TagsTab.tags_auth_friends, getArguments(), null);
        } else if (checkedId == R.id.rb_auth_direct) {
            showFragment(TagsTab.tags_auth_others, getArguments(), null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerEventBus in onActivityCreated, so child events are handled only while
        // this fragment lives.
        unRegisterEventBus();
    }

    /**
     * Create intent and start activity with extra.
     *
     * @param context
     * @param extras      extras, can set null.
     * @param isRegister  是否为注册流程
     * @param tabs        需要打开的fragment类型
     */
    public static void startActivity(Context context, Bundle extras, boolean isRegister, TagsTab tabs) {
        // Null extras are replaced so the two keys init reads are always present. SDActivity then
        // hosts this fragment by class name.
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putBoolean("isRegister", isRegister);
        extras.putInt("tabs", tabs.ordinal());
        SDActivity.startActivity(context, extras,
                AuthenticateFragment.class.getName());
    }

    /**
     * Convenience form with no extra arguments.
     */
    public static void startActivity(Context context, boolean isRegister, TagsTab tabs) {
        startActivity(context, null, isRegister, tabs);
    }
}
