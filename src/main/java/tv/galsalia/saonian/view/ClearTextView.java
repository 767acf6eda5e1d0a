/*
 * TextView that swaps its right compound drawable between a clear icon while it has text and the
 * layout's own icon while it is empty. onTextChanged keeps the icon in sync with the text.
 * onTouchEvent claims any touch sequence that starts on the clear icon, and on release it clears
 * the text and notifies the listener.
 */
package tv.galsalia.saonian.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 有内容时右边显示清除图标的TextView。只有点在清除图标上才清空内容并回调，其他点击照常。
 */
public class ClearTextView extends TextView {

	public interface TextClearListener {
		void onTextClear(TextView tv);
	}

	private TextClearListener textClearListener;
	private Drawable clearIcon;
	/** 布局里设置的右侧图标，没有内容时显示 */
	private Drawable rightIcon;
	/**
	 * Stays false while the TextView constructor runs; that constructor can already call
	 * onTextChanged before clearIcon is set, and updateIcon would then install a null icon.
	 */
	private boolean ready;
	private boolean iconTouched;

	public ClearTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 2 of the compound drawables (left, top, right, bottom) is the right one.
		rightIcon = getCompoundDrawables()[2];
		// The icon side is 1.3 times the text size in pixels, so 20 px text gives a 26 px icon.
		int size = (int) (getTextSize() * 1.3f);
		clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		clearIcon.setBounds(0, 0, size, size);
		ready = true;
		updateIcon();
	}

	public void setTextClearListener(TextClearListener textClearListener) {
		this.textClearListener = textClearListener;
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
		setCompoundDrawables(d[0], d[1], length() > 0 ? clearIcon : rightIcon, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (ready && getCompoundDrawables()[2] == clearIcon) {
			// The hit test checks only x: a touch counts when it falls within the icon width plus
			// the right padding, measured from the right edge.
			boolean onIcon = event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width();
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN && onIcon) {
				iconTouched = true;
				// Consuming ACTION_DOWN routes the rest of the gesture here, so normal click
				// handling never sees it.
				return true;
			}
			if (iconTouched) {
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					iconTouched = false;
					// Clears only if the finger is released while still over the icon; sliding off
					// before release, or a cancel, just ends the gesture. setText("") triggers
					// onTextChanged, which restores rightIcon.
					if (action == MotionEvent.ACTION_UP && onIcon) {
						setText("");
						if (textClearListener != null) {
							textClearListener.onTextClear(this);
						}
					}
				}
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
