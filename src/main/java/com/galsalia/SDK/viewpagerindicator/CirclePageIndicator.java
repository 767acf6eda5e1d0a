/*
 * Draws one circle per adapter page of a bound ViewPager, centred in the padded area, and fills
 * the circle of the current item. setViewPager registers a listener that redraws on each page
 * selection, and every setter invalidates so the next onDraw uses the new paint or size. Radius
 * starts at 3 dp and stroke width at 1 dp, taken from the display density.
 */
package com.galsalia.SDK.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager 的圆点指示器：每页一个圆点，当前页的圆点用填充色，水平居中。
 */
public class CirclePageIndicator extends View {
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	/** 两个圆点之间的空隙，像素 */
	private float spacing;
	private ViewPager viewPager;

	public CirclePageIndicator(Context context) {
		super(context);
		float dp = getResources().getDisplayMetrics().density;
		radius = 3 * dp;
		spacing = 3 * dp;
		pagePaint.setStyle(Paint.Style.FILL);
		// A fully transparent page color makes onDraw skip the background circle pass.
		pagePaint.setColor(0x00000000);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0xFFDDDDDD);
		strokePaint.setStrokeWidth(dp);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xFFFFFFFF);
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	public void setPageColor(int color) {
		pagePaint.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}

	/**
	 * @param width 圆点描边宽度，像素
	 */
	public void setStrokeWidth(float width) {
		strokePaint.setStrokeWidth(width);
		invalidate();
	}

	/**
	 * @param spacing 两个圆点之间的空隙，单位 dp
	 */
	public void setSpacing(int spacing) {
		// Unlike setRadius and setStrokeWidth, this setter takes dp and converts it: 4 dp at
		// density 2 is 8 px.
		this.spacing = spacing * getResources().getDisplayMetrics().density;
		invalidate();
	}

	/**
	 * @param radius 圆点半径，像素
	 */
	public void setRadius(float radius) {
		this.radius = radius;
		invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// Redraws only when a page is selected, so scroll offsets between pages do not move the
		// filled dot.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				invalidate();
			}
		});
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		PagerAdapter adapter = null == viewPager ? null : viewPager.getAdapter();
		int count = null == adapter ? 0 : adapter.getCount();
		if (count == 0) {
			return;
		}
		// Example: 3 pages with radius 6 and spacing 6 give step 18 and a total width of 3*12 +
		// 2*6 = 48. In a 100 px view with no padding, the first centre is (100 - 48) / 2 + 6 = 32,
		// then 50 and 68.
		float step = 2 * radius + spacing;
		float width = count * 2 * radius + (count - 1) * spacing;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - width) / 2f + radius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * step;
			// Alpha checks skip passes that would paint nothing, so a transparent color or zero
			// stroke width draws no ring.
			if (pagePaint.getAlpha() > 0) {
				canvas.drawCircle(cx, cy, radius, pagePaint);
			}
			if (strokePaint.getStrokeWidth() > 0 && strokePaint.getAlpha() > 0) {
				canvas.drawCircle(cx, cy, radius, strokePaint);
			}
		}
		// min keeps the index inside the dot range; viewPager is non-null here because count came
		// from its adapter.
		canvas.drawCircle(left + Math.min(viewPager.getCurrentItem(), count - 1) * step, cy, radius, fillPaint);
	}
}
