package galvadex.custom.smoothprogressbar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * A shape that draws the given colours as a row of equal horizontal stripes across its middle,
 * each as thick as the stroke width.
 */
public class ColorsShape extends Shape {

    private final float mStrokeWidth;
    private final int[] mColors;

    public ColorsShape(float strokeWidth, int[] colors) {
        mStrokeWidth = strokeWidth;
        mColors = colors;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Each colour gets an equal share of the width: 4 colours over 200 px give 50 px stripes.
        // An empty array draws nothing.
        float ratio = 1f / mColors.length;
        float y = getHeight() / 2;
        // The paint passed in is changed, and keeps the last colour and this stroke width
        // afterwards.
        paint.setStrokeWidth(mStrokeWidth);
        for (int i = 0; i < mColors.length; i++) {
            paint.setColor(mColors[i]);
            canvas.drawLine(i * ratio * getWidth(), y, (i + 1) * ratio * getWidth(), y, paint);
        }
    }
}
