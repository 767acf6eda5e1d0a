/*
 * Edit field that shows a clear icon at its right end while it holds text, and empties itself when
 * a touch ends over that icon; every text change redecides the icon.
 */
package tv.galsalia.saonian.view.sortlistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除图标的输入框：有内容时右边显示清除图标，点击图标清空内容
 */
public class ClearEditText extends EditText {
    private Drawable clearIcon;
    /**
     * Stays false while EditText's own constructor runs, which can already report text changes
     * before clearIcon has been set.
     */
    private boolean ready;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The icon is a square 1.3 times the text size, e.g. 52 px for 40 px text.
        int size = (int) (getTextSize() * 1.3f);
        clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        clearIcon.setBounds(0, 0, size, size);
        ready = true;
        updateIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateIcon();
    }

    private void updateIcon() {
        if (!ready) {
            return;
        }
        Drawable[] d = getCompoundDrawables();
        // Left, top and bottom drawables set elsewhere are kept; only the right one follows the
        // text.
        setCompoundDrawables(d[0], d[1], length() > 0 ? clearIcon : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap counts only while the icon is shown; with width 600, right padding 20 and a 52
        // px icon, a touch from x 528 rightwards clears the text.
        if (ready && event.getActionMasked() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clearIcon
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
