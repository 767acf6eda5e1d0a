/*
 * Only the two-argument constructor exists, so it is meant for XML inflation; scale type and oval
 * mode are set after the superclass reads its attributes, so they override the XML values.
 */
package com.galsalia.SDK.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 圆形图片：按 CENTER_CROP 铺满后只显示圆形部分（RoundedImageView 的椭圆模式，方形 View 里即内切圆）。
 */
public class CircleImageView extends RoundedImageView {

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
		setOval(true);
	}
}
