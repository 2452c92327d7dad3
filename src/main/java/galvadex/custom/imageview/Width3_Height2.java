package galvadex.custom.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView kept at a width to height ratio of 3:2: the height follows the measured width.
 */
public class Width3_Height2 extends ImageView {

	public Width3_Height2(Context context) {
		super(context);
	}

	public Width3_Height2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// The height spec is ignored. Multiplying before dividing keeps precision: a width of 301
		// px gives 602 / 3 = 200.
		setMeasuredDimension(width, width * 2 / 3);
	}
}
