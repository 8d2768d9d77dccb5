/*
 * Draws the normal ImageView content into an off-screen layer, then erases every pixel outside a
 * circle whose radius is half the shorter side. Padding and scale type still apply before the
 * clipping.
 */
package com.welrenex.baarapp.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its picture clipped to the largest circle centred in the view.
 */
public class CircularImageView extends ImageView {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outsideCircle = new Path();

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_OUT removes destination pixels wherever the mask paints, so painting the outside
        // area erases it.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // INVERSE_WINDING fills everything outside the circle instead of inside it.
        outsideCircle.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // The picture is drawn into a layer, then everything outside the circle is erased.
        int saveCount = canvas.saveLayer(0, 0, width, height, null);
        super.onDraw(canvas);
        outsideCircle.reset();
        // Example: a 200 by 100 view gets a circle of radius 50 centred at (100, 50), and the
        // strips to its left and right are cleared.
        outsideCircle.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        canvas.drawPath(outsideCircle, maskPaint);
        canvas.restoreToCount(saveCount);
    }
}
