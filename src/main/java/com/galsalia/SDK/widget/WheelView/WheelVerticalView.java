/*
 * Vertical picker driven by a single scroll offset in pixels: item i sits centred when the offset
 * equals i times the row height. A drag moves the offset directly, and a release with enough
 * velocity starts a Scroller fling. computeScroll copies scroller positions back and snaps to the
 * nearest row when the motion ends. onMeasure sizes the view to the widest item plus margins and
 * five rows, and onDraw paints only rows near the centre, fading them with distance.
 */
package com.galsalia.SDK.widget.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.galsalia.SDK.widget.WheelView.adapter.ArrayWheelAdapter;

/**
 * 竖直滚轮：一次显示 5 行，中间两条线之间的那一行就是当前选中的条目。
 * 拖动或快速滑动后会停在离得最近的一行上。
 */
public class WheelVerticalView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter<?> adapter;
	/**
	 * Row height is fixed at 40 dp and is used for layout, drawing and the index-to-offset math.
	 */
	private final int itemHeight;
	/** 滚动位置（像素），0 表示第 0 行在中间；每次赋值都经过 clampScroll */
	private int scrollPos = 0;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastY;
	private final int minFling, maxFling;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		itemHeight = (int) (40 * dp);
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		minFling = vc.getScaledMinimumFlingVelocity();
		maxFling = vc.getScaledMaximumFlingVelocity();
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFFDCDCDC);
		linePaint.setStrokeWidth(Math.max(1, dp));
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		// Stops any running fling so it cannot continue with bounds from the old item count, then
		// clamps the offset to the new range.
		scroller.forceFinished(true);
		scrollPos = clampScroll(scrollPos);
		// Re-measures because the widest item, and so the wrap-content width, may change.
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		// Out-of-range indices are clamped: with 10 items and 120 px rows, index 15 becomes 1080,
		// the offset of the last row.
		scrollPos = clampScroll(index * itemHeight);
		invalidate();
	}

	public int getCurrentItem() {
		// Rounds to the nearest row: with 120 px rows an offset of 170 gives 1.42, so 1, and 190
		// gives 1.58, so 2.
		return Math.round((float) scrollPos / itemHeight);
	}

	private int getItemsCount() {
		return null == adapter ? 0 : adapter.getItemsCount();
	}

	private int clampScroll(int pos) {
		// With no items max is 0, so the offset is pinned to 0.
		int max = Math.max(0, getItemsCount() - 1) * itemHeight;
		return Math.max(0, Math.min(max, pos));
	}

	private void applyTextStyle() {
		// The adapter's size is in sp and is converted with the display metrics on each call, so a
		// changed size shows at the next measure or draw.
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, adapter.getTextSize(), getResources().getDisplayMetrics()));
		textPaint.setTypeface(adapter.getTextTypeface());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 宽度自适应时按最宽的一行再加左右各 20dp
		float textWidth = 0;
		if (getItemsCount() > 0) {
			applyTextStyle();
			for (int i = 0; i < getItemsCount(); i++) {
				textWidth = Math.max(textWidth, textPaint.measureText(String.valueOf(adapter.getItemText(i))));
			}
		}
		// Width is the text plus 40 dp; resolveSize then honours an exact or at-most spec from the
		// parent.
		int want = (int) (textWidth + 40 * getResources().getDisplayMetrics().density);
		int w = resolveSize(Math.max(getSuggestedMinimumWidth(), want + getPaddingLeft() + getPaddingRight()), widthMeasureSpec);
		// The natural height is five rows plus padding; onDraw puts the selected row in the middle
		// of the padded area.
		int h = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int top = getPaddingTop(), bottom = getHeight() - getPaddingBottom();
		float cy = (top + bottom) / 2f;
		float cx = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
		// The two divider lines sit half a row above and below the centre, and they are drawn even
		// when there is no adapter.
		canvas.drawLine(getPaddingLeft(), cy - itemHeight / 2f, getWidth() - getPaddingRight(), cy - itemHeight / 2f, linePaint);
		canvas.drawLine(getPaddingLeft(), cy + itemHeight / 2f, getWidth() - getPaddingRight(), cy + itemHeight / 2f, linePaint);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int color = adapter.getTextColor();
		applyTextStyle();
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// half is the distance from the centre to the edge used for fading; the max with 1 avoids
		// dividing by zero in a collapsed view.
		float half = Math.max(1, (bottom - top) / 2f);
		canvas.save();
		canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), bottom);
		// Integer division gives the row at or above the centre; drawing 4 rows on either side
		// covers the five visible rows plus the partial ones seen while scrolling.
		int center = scrollPos / itemHeight;
		int range = VISIBLE_ITEMS / 2 + 2;
		for (int i = Math.max(0, center - range); i <= Math.min(count - 1, center + range); i++) {
			// Row centres move up as scrollPos grows: with 120 px rows and scrollPos 240, row 2 is
			// at cy and row 3 at cy + 120.
			float y = cy + i * itemHeight - scrollPos;
			// 离中间越远越淡
			float fade = 1f - 0.7f * Math.min(1f, Math.abs(y - cy) / half);
			textPaint.setColor(color);
			textPaint.setAlpha((int) (Color.alpha(color) * fade));
			CharSequence text = adapter.getItemText(i);
			// Subtracting the average of ascent and descent centres the glyphs vertically on y,
			// instead of putting the baseline there.
			canvas.drawText(String.valueOf(text), cx, y - (fm.ascent + fm.descent) / 2f, textPaint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (null == velocityTracker) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = event.getY();
			if (null != getParent()) {
				// Stops a scrolling parent from taking over the gesture once the wheel has
				// received the down event.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up (y shrinking) raises the offset and brings later items into view.
			scrollPos = clampScroll(scrollPos + (int) (lastY - event.getY()));
			lastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in px per second, capped at the platform's maximum fling speed.
			velocityTracker.computeCurrentVelocity(1000, maxFling);
			int vy = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(vy) > minFling) {
				// Velocity is negated because the offset grows opposite to the finger's direction;
				// clampScroll(Integer.MAX_VALUE) yields the last row's offset as the fling's upper
				// bound.
				scroller.fling(0, scrollPos, 0, -vy, 0, 0, 0, clampScroll(Integer.MAX_VALUE));
				postInvalidateOnAnimation();
			} else {
				snap();
			}
			break;
		}
		return true;
	}

	/**
	 * 滚到离得最近的一行，让它停在中间
	 */
	private void snap() {
		int target = getCurrentItem() * itemHeight;
		if (target != scrollPos) {
			// A 200 ms animated scroll over the remaining distance, driven frame by frame by
			// computeScroll.
			scroller.startScroll(0, scrollPos, 0, target - scrollPos, 200);
			postInvalidateOnAnimation();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Clamped so a scroller value past either end never becomes the offset.
			scrollPos = clampScroll(scroller.getCurrY());
			if (scroller.isFinished()) {
				// A finished fling can stop at any offset, so a snap follows; a finished snap
				// already matches its row and starts nothing.
				snap();
			}
			// Keeps requesting frames until the scroller reports no more offsets.
			postInvalidateOnAnimation();
		}
	}
}
