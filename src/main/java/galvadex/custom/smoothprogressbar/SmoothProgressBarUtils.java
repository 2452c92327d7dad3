package galvadex.custom.smoothprogressbar;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

public final class SmoothProgressBarUtils {

    private SmoothProgressBarUtils() {
    }

    /**
     * Create and initialized a {@link ShapeDrawable} based on the {@param colors}
     * and the {@param strokeWidth}
     */
    public static Drawable generateDrawableWithColors(int[] colors, float strokeWidth) {
        // Returns null for a null or empty color array, so callers must handle a missing drawable.
        return (colors == null || colors.length == 0) ? null :
                new ShapeDrawable(new ColorsShape(strokeWidth, colors));

    }

}
