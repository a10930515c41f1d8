/*
 * Attributes are read once in the constructor into a bit mask and a paint, and onDraw draws the
 * chosen sides with that paint after the layout's own drawing.
 */
package com.dalsalix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that draws the borders its attributes name: borders (left, top, right, bottom
 * flags), borderwidth and bordercolor.
 */
public class CustomLayout extends LinearLayout {
	/**
	 * Bit flags that combine in the borders attribute, e.g. TOP|BOTTOM = 10 draws both horizontal
	 * lines.
	 */
	public static final int LEFT = 1;
	public static final int TOP = 2;
	public static final int RIGHT = 4;
	public static final int BOTTOM = 8;

	private final int mBorders;
	private final Paint mPaint = new Paint();

	public CustomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults when an attribute is absent: no borders, a 1 px stroke and an opaque light
		// grey.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable._controls_CustomLayout);
		mBorders = a.getInt(R.styleable._controls_CustomLayout_borders, 0);
		mPaint.setStrokeWidth(a.getDimension(R.styleable._controls_CustomLayout_borderwidth, 1));
		mPaint.setColor(a.getColor(R.styleable._controls_CustomLayout_bordercolor, 0xFFC8C8C8));
		a.recycle();
		// LinearLayout skips onDraw by default, so without this no border would ever be drawn.
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each line sits half a stroke inside the edge so the whole stroke stays within the view,
		// e.g. width 2 draws the left border at x = 1.
		float half = mPaint.getStrokeWidth() / 2;
		float w = getWidth(), h = getHeight();
		if ((mBorders & LEFT) != 0) canvas.drawLine(half, 0, half, h, mPaint);
		if ((mBorders & TOP) != 0) canvas.drawLine(0, half, w, half, mPaint);
		if ((mBorders & RIGHT) != 0) canvas.drawLine(w - half, 0, w - half, h, mPaint);
		if ((mBorders & BOTTOM) != 0) canvas.drawLine(0, h - half, w, h - half, mPaint);
	}
}
