/*
 * Setters store a value and invalidate, and onDraw recomputes the dot size and positions from the
 * current width and height on every pass.
 */
package com.dalsalix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalsalix.things.Utils;

/**
 * A centred row of page dots; the selected one is drawn in its own colour.
 */
public class PointsDraw extends View {
	private int mPointCount = 0;
	private int mSelectIndex = 0;
	/**
	 * ARGB values: unselected dots are translucent white, the selected one opaque white.
	 */
	private int mPointColor = 0x44FFFFFF;
	private int mSelectColor = 0xFFFFFFFF;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PointsDraw(Context context) {
		super(context);
	}

	public PointsDraw(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPointCount(int count) {
		mPointCount = count;
		invalidate();
	}

	public void setSelectIndex(int index) {
		mSelectIndex = index;
		invalidate();
	}

	public void setPointColor(int color) {
		mPointColor = color;
		invalidate();
	}

	public void setSelectColor(int color) {
		mSelectColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Radius is 4 dp in pixels, and the step of four radii leaves a gap of two radii between
		// dots.
		float radius = Utils.dip2px(getContext(), 4);
		float step = radius * 4;
		// Example: width 200, radius 6, step 24, three dots gives x = (200 - 48) / 2 = 76, so the
		// centres are at 76, 100 and 124.
		float x = (getWidth() - step * (mPointCount - 1)) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < mPointCount; i++) {
			// A selected index outside 0..count-1 leaves every dot in the plain colour.
			mPaint.setColor(i == mSelectIndex ? mSelectColor : mPointColor);
			canvas.drawCircle(x + step * i, y, radius, mPaint);
		}
	}
}
