/*
 * An image view whose drawing is clipped to its full bounds with 18-pixel rounded corners.
 */
package com.zalvatra.letters.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RoundedImageView extends AppCompatImageView {

    private static final String TAG = "RoundedImageView";

    private Path path;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Drops the cached clip path so the next onDraw rebuilds it at the new size.
        path = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // clip drawing to a rounded rectangle, built on the first draw after each size change
        if (path == null) {
            path = new Path();
            RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
            path.addRoundRect(rect, 18, 18, Path.Direction.CW);
        }
        // The clip must be set before super.onDraw so that the image drawing is cut to the rounded
        // corners.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

}
