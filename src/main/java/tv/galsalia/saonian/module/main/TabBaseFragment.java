package tv.galsalia.saonian.module.main;

import tv.galsalia.saonian.base.BaseFragment;

/**
 * 主界面各个Tab的基类。MainActivity 用 FragmentTransaction 的 hide/show 切换各Tab，
 * 所以各Tab靠 onHiddenChanged 重新注册 EventBus 并刷新数据（BaseFragment.registerEventBus 在隐藏时不注册）。
 */
public abstract class TabBaseFragment extends BaseFragment {
}
