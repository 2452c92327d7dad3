/*
 * Keeps a horizontally scrolling row of text tabs in step with a ViewPager. setViewPager builds
 * one TextView per adapter page, wires each tab's click to setCurrentItem, and installs a
 * page-change listener that stores the current position and scroll offset in mPosition and
 * mPositionOffset. onDraw reads those two fields to paint the bar under the current tab, sliding
 * it toward the next tab as the offset grows, while onPageSelected scrolls the strip to centre the
 * selected tab. The pager's adapter must be set first, and any listener the pager had is replaced.
 */
package galvadex.custom.pagerslidingtabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of a ViewPager, with a bar under the current tab that follows
 * the paging. A click on a tab shows its page. It sets the pager's OnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int INDICATOR_HEIGHT_DP = 3;
	private static final int TAB_PADDING_DP = 12;

	private final LinearLayout mTabs;
	private final Paint mIndicatorPaint = new Paint();
	private final float mDensity;
	private int mPosition;
	private float mPositionOffset;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		// Stretches the tab row to at least the strip's width, so with few tabs their weight of 1
		// spreads them across it.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// A ViewGroup skips its own onDraw by default; without this the indicator bar is never
		// painted.
		setWillNotDraw(false);
		mIndicatorPaint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Builds the tabs from the pager's adapter, which must be set first. */
	public void setViewPager(final ViewPager pager) {
		PagerAdapter adapter = pager.getAdapter();
		mTabs.removeAllViews();
		int padding = (int) (TAB_PADDING_DP * mDensity);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			mTabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		}
		mPosition = pager.getCurrentItem();
		mPositionOffset = 0f;
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mPosition = position;
				mPositionOffset = positionOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				View tab = mTabs.getChildAt(position);
				if (tab != null) {
					// Scrolls so the tab's centre lands on the strip's centre: a 100 px tab at
					// left 400 in a 300 px strip scrolls to 400 - (300 - 100) / 2 = 300.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			}
		});
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = mTabs.getChildAt(mPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft(), right = tab.getRight();
		View next = mTabs.getChildAt(mPosition + 1);
		if (next != null && mPositionOffset > 0f) {
			// Interpolates both edges: half-way (offset 0.5) from a tab spanning 0..100 to one
			// spanning 100..250, the bar covers 50..175.
			left += (next.getLeft() - left) * mPositionOffset;
			right += (next.getRight() - right) * mPositionOffset;
		}
		canvas.drawRect(left, getHeight() - INDICATOR_HEIGHT_DP * mDensity, right, getHeight(), mIndicatorPaint);
	}
}
