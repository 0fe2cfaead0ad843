/*
 * Abstract base for drawable shapes. It holds the bounding rectangle and Paint that subclasses
 * read through getters in draw, and each subclass supplies its own draw.
 */
package com.zalvatra.player.ui.view.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public abstract class BaseShape {
	
	private RectF mRect;
	private Paint mPaint;
	
	public BaseShape(Paint paint) {
		// Starts with an empty rectangle at the origin; bounds come from setRect or from changing
		// the RectF returned by getRect.
		this(new RectF(), paint);
	}
	
	public BaseShape(RectF rect, Paint paint) {
		this.mRect = rect;
		this.mPaint = paint;
	}

	public RectF getRect() {
		return mRect;
	}

	public void setRect(RectF rect) {
		this.mRect = rect;
	}


	public Paint getPaint() {
		return mPaint;
	}

	public void setPaint(Paint paint) {
		this.mPaint = paint;
	}

	public abstract void draw(Canvas canvas);

}
