/*
 * Wraps an already inflated header layout, looking up its left and right buttons, title, icon,
 * progress bar, background and right-side container once by id so callers can reach them through
 * getters. It also switches between a loading state, where the progress bar takes the right
 * button's place, and the normal state.
 */
package tv.galsalia.saonian.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.galsalia.saonian.R;

public class HeadView {
    private Button btn_left;
    private Button btn_right;
    private View v_title;
    private ImageView iv_icon;
    private TextView tv_title;
    private ProgressBar pb_refresh;
    private View head_view_bg;
    private Context context;
    private ViewGroup mViewGroup;
    private LinearLayout l_right;

    /**
     * The layout passed in must contain these ids; any id that is not found leaves its getter
     * returning null.
     */
    public HeadView(Context context, ViewGroup layout) {
        this.context = context;
        this.mViewGroup = layout;
        btn_left = (Button) mViewGroup.findViewById(R.id.head_view_btn_left);
        btn_right = (Button) mViewGroup.findViewById(R.id.head_view_btn_right);
        v_title = mViewGroup.findViewById(R.id.head_view_v_title);
        iv_icon = (ImageView) mViewGroup.findViewById(R.id.head_view_icon);
        tv_title = (TextView) mViewGroup.findViewById(R.id.head_view_title);
        pb_refresh = (ProgressBar) mViewGroup.findViewById(R.id.head_view_right_progress_bar);
        head_view_bg = mViewGroup.findViewById(R.id.head_view_bg);
        l_right = (LinearLayout) mViewGroup.findViewById(R.id.head_view_right_l);
    }

    public View getBackGroundView() {
        return head_view_bg;
    }

    public void addViewRight(View v) {
        // Index 0 inserts the view first in the container, so each later call places its view
        // before the earlier ones.
        l_right.addView(v,0);
    }

    public Button getButtonLeft() {
        return btn_left;
    }

    public Button getButtonRight() {
        return btn_right;
    }

    public View getTitleView() {
        return v_title;
    }

    public TextView getTitleTextView() {
        return tv_title;
    }

    public ImageView getIconView() {
        return iv_icon;
    }

    public ProgressBar getProgressBar() {
        return pb_refresh;
    }

    public void startLoadding() {
        pb_refresh.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space, so the header layout does not shift
        // while loading.
        btn_right.setVisibility(View.INVISIBLE);
    }

    public void stopLoadding(boolean isShowBtn) {
        // The right button is restored only when asked; otherwise it stays hidden after loading
        // ends.
        if (isShowBtn)
            btn_right.setVisibility(View.VISIBLE);
        pb_refresh.setVisibility(View.INVISIBLE);
    }

    public void setVisibility(int visibility) {
        mViewGroup.setVisibility(visibility);
    }

    public View getRootView() {
        return mViewGroup;
    }
}
