/*
 * Strokes or fills the oval inscribed in the inherited rectangle, as the inherited paint's style
 * decides.
 */
package com.zalvatra.letters.ui.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zalvatra.player.ui.view.base.BaseShape;

public class BaseOval extends BaseShape {

	public BaseOval(Paint paint) {
		super(paint);
	}
	
	public BaseOval(RectF rect, Paint paint) {
		super(rect, paint);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawOval(getRect(), getPaint());
	}

}
