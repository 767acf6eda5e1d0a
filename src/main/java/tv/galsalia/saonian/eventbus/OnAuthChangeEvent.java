/*
 * Carries a request to switch tabs on the authentication screen: the target
 * AuthenticateFragment.TagsTab, a Bundle of arguments and a Fragment to remove. The constructor
 * sets all three, and the setters can replace them.
 */
package tv.galsalia.saonian.eventbus;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import tv.galsalia.saonian.module.user.ui.authenticate.AuthenticateFragment;

/**
 * 认证标签页切换事件
 */
public class OnAuthChangeEvent {
    AuthenticateFragment.TagsTab tab;
    Bundle args;
    Fragment removeFragment;

    /**
     * Nothing here checks for null, so any of the three values may arrive as null.
     */
    public OnAuthChangeEvent(AuthenticateFragment.TagsTab tab, Bundle args, Fragment removeFragment) {
        this.tab = tab;
        this.args = args;
        this.removeFragment = removeFragment;
    }

    public AuthenticateFragment.TagsTab getTab() {
        return tab;
    }

    public void setTab(AuthenticateFragment.TagsTab tab) {
        this.tab = tab;
    }

    public Bundle getArgs() {
        return args;
    }

    public void setArgs(Bundle args) {
        this.args = args;
    }

    public Fragment getRemoveFragment() {
        return removeFragment;
    }

    public void setRemoveFragment(Fragment removeFragment) {
        this.removeFragment = removeFragment;
    }
}
