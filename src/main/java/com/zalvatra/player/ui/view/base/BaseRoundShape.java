/*
 * Draws a rectangle with rounded corners as one closed path of four quadratic curves and four
 * straight edges. The horizontal and vertical corner radii are set separately. Each radius is
 * clamped to between 0 and half the matching side before the path is built.
 */
package com.zalvatra.player.ui.view.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class BaseRoundShape extends BaseShape {
	
	private float mRoundX;
	private float mRoundY;
	/**
	 * Reused and reset on each draw, so no new Path is made for each frame.
	 */
	private Path path = new Path();
	
	public BaseRoundShape(Paint paint) {
		super(paint);
	}
	
	public BaseRoundShape(RectF rectF, Paint paint) {
		super(rectF, paint);
	}
	
	public void setRoundX(float roundX) {
		this.mRoundX = roundX;
	}
	
	public void setRoundY(float roundY) {
		this.mRoundY = roundY;
	}
	
	@Override
	public void draw(Canvas canvas) {
		drawRoundRect(getRect().left, getRect().top, getRect().right, getRect().bottom, getPaint(), mRoundX, mRoundY, canvas);
	}
	
	/**
     * 画圆角矩形(保证不因为圆角半径而使矩形变样)
     *
     * @param left        左
     * @param top         上
     * @param right       右
     * @param bottom      下
     * @param paint       画笔
     * @param conner_left 左圆角半径,单位为px
     * @param conner_top  上圆角半径,单位为px
     */
    private void drawRoundRect(float left, float top, float right, float bottom, Paint paint, float conner_left, float conner_top, Canvas canvas)
    {
        path.reset();
        // A negative radius becomes 0, which gives a square corner.
        if (conner_left < 0)
        {
            conner_left = 0;
        }
        if (conner_top < 0)
        {
            conner_top = 0;
        }

        final float width = right - left;
        final float height = bottom - top;
        if (conner_left > width / 2)
        {
            //左圆角半径不能大于宽度的一半
            conner_left = width / 2;
        }
        if (conner_top > height / 2)
        {
            //上圆角半径不能大于高度的一半
            conner_top = height / 2;
        }
        // The lengths of the straight edges left between corners. For a width of 100 and a radius
        // of 60, the radius clamps to 50 and this becomes 0.
        final float width_minus_corners = width - (2 * conner_left);
        final float height_minus_corners = height - (2 * conner_top);

        // Starts on the right edge just below the top-right corner. It then goes counterclockwise
        // on screen with relative moves and ends back at the start point.
        path.moveTo(right, top + conner_top);
        // The control point sits on the true corner, so each curve bends from one edge onto the
        // next.
        path.rQuadTo(0, -conner_top, -conner_left, -conner_top);//第一象限
        path.rLineTo(-width_minus_corners, 0);
        path.rQuadTo(-conner_left, 0, -conner_left, conner_top);//第二象限
        path.rLineTo(0, height_minus_corners);

        path.rQuadTo(0, conner_top, conner_left, conner_top);//第三象限
        path.rLineTo(width_minus_corners, 0);
        path.rQuadTo(conner_left, 0, conner_left, -conner_top);//第四象限
        path.rLineTo(0, -height_minus_corners);

        path.close();//闭合
        canvas.drawPath(path, paint);//绘制路径
    }

}
