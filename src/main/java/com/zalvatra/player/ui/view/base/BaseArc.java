/*
 * Draws an unfilled arc of the oval inscribed in the inherited rectangle. The value stored as the
 * end angle is handed to drawArc as the sweep.
 */
package com.zalvatra.player.ui.view.base;

import android.graphics.Canvas;
import android.graphics.Paint;

public class BaseArc extends BaseShape {
	
	private float mStartAngle;
	private float mEndAngle;
	private float mRadius;
	private float mStrokeWidth;

	public BaseArc(Paint paint) {
		super(paint);
	}
	
	public BaseArc(Paint paint, float startAngle, float endAngle) {
		super(paint);
		mStartAngle = startAngle;
		mEndAngle = endAngle;
	}

	public float getStartAngle() {
		return mStartAngle;
	}

	public void setStartAngle(float startAngle) {
		this.mStartAngle = startAngle;
	}

	public float getEndAngle() {
		return mEndAngle;
	}

	public void setEndAngle(float endAngle) {
		this.mEndAngle = endAngle;
	}

	public float getRadius() {
		// Half the rectangle's width, so left 10 and right 110 give 50.
		return (getRect().right - getRect().left) / 2;
	}

	public void setRadius(float radius) {
		this.mRadius = radius;
	}

	public float getStrokeWidth() {
		return mStrokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.mStrokeWidth = strokeWidth;
		// Also written to the Paint object, so every shape sharing that Paint gets the new width.
		getPaint().setStrokeWidth(mStrokeWidth);
	}

	@Override
	public void draw(Canvas canvas) {
		// useCenter is false, so only the curve is drawn with no lines to the center. With start
		// 90 and end 180, the arc runs from 90 to 270 degrees.
		canvas.drawArc(getRect(), getStartAngle(), getEndAngle(), false, getPaint());
	}
	
	/**
	 * Uses the given angles without storing them.
	 */
	public void draw(Canvas canvas, float start, float end) {
		canvas.drawArc(getRect(), start, end, false, getPaint());
	}

}
