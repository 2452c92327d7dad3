package galvadex.custom.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView kept at a width to height ratio of 2:1: the height follows the measured width.
 */
public class Width2_Height1 extends ImageView {

	public Width2_Height1(Context context) {
		super(context);
	}

	public Width2_Height1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// The height spec is ignored. Integer division rounds down, so a width of 301 px gives a
		// height of 150.
		setMeasuredDimension(width, width * 1 / 2);
	}
}
