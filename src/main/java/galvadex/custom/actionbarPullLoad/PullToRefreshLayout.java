package galvadex.custom.actionbarPullLoad;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import galvadex.custom.actionbarPullLoad.listener.OnRefreshListener;
import galvadex.custom.actionbarPullLoad.viewdelegates.ViewDelegate;

/**
 * FrameLayout whose children (a list and, for example, its empty-message text) can be pulled down
 * while at their top. A pull of {@link #PULL_DISTANCE_DP} dp shows an indeterminate bar along the
 * top edge and calls the OnRefreshListener with the pulled child. setRefreshing(true) shows the
 * bar without calling the listener; setRefreshComplete() hides it.
 */
public class PullToRefreshLayout extends FrameLayout {

	/**
	 * How far below its down point the finger must go to start a refresh. It is converted to
	 * pixels in the constructor.
	 */
	static final int PULL_DISTANCE_DP = 64;

	/** A list is ready when its first row is at the top or it has no rows; other views when not scrolled. */
	private static final ViewDelegate READY_FOR_PULL = new ViewDelegate() {
		// x and y are in the child's coordinates; this check does not use them.
		public boolean isReadyForPull(View view, float x, float y) {
			if (view instanceof AbsListView) {
				AbsListView list = (AbsListView) view;
				// A list with no rows counts as at its top. Comparing with the top padding stops a
				// first row that is partly scrolled off from counting.
				return list.getChildCount() == 0
						|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
			}
			return view.getScrollY() <= 0;
		}
	};

	private final ProgressBar mProgressBar;
	private final int mTouchSlop;
	private final float mPullDistance;
	private final Rect mHitRect = new Rect();
	private OnRefreshListener mListener;
	private boolean mRefreshing;
	private View mPullView;
	private boolean mPulling;
	private float mDownX, mDownY;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// For example, 64 dp at density 2 is 128 px.
		mPullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setIndeterminate(true);
		mProgressBar.setVisibility(GONE);
		// Added first, so children inflated later lie above it until setRefreshing(true) brings it
		// to the front.
		addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Shows or hides the refresh bar. Only a pull calls the listener. Safe before the layout is
	 * attached to a window.
	 */
	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		mProgressBar.setVisibility(refreshing ? VISIBLE : GONE);
		if (refreshing) {
			// Children inflated after the bar would otherwise draw over it.
			mProgressBar.bringToFront();
		}
	}

	/** Hides the refresh bar; safe to call at any time, any number of times. */
	public void setRefreshComplete() {
		setRefreshing(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return trackPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Keeps the gesture when no child took the down event, e.g. over an empty message.
		return trackPull(ev) || mPullView != null;
	}

	/** Follows one gesture; returns true while it is a downward pull that this layout owns. */
	private boolean trackPull(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = false;
			// A new pull cannot start while a refresh is showing, or over a child that is not
			// ready.
			mPullView = mRefreshing ? null : pullableChildAt(mDownX, mDownY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullView == null) {
				break;
			}
			float dy = ev.getY() - mDownY;
			// A pull starts only once the finger has moved down past the touch slop, and further
			// down than sideways. Small jitters and horizontal swipes stay with the child.
			if (!mPulling && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX)) {
				mPulling = true;
			}
			// Fires once per gesture: clearing mPullView makes later moves break out early.
			// mPulling stays true, so the rest of the gesture stays with this layout.
			if (mPulling && dy >= mPullDistance) {
				View pulled = mPullView;
				mPullView = null;
				setRefreshing(true);
				if (mListener != null) {
					mListener.onRefreshStarted(pulled);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean wasPulling = mPulling;
			mPulling = false;
			mPullView = null;
			// An up or cancel ends the gesture; it is consumed only if it was a pull.
			return wasPulling;
		}
		// When onInterceptTouchEvent returns true here, the child gets a cancel and later events
		// come to onTouchEvent.
		return mPulling;
	}

	private View pullableChildAt(float x, float y) {
		// Walks from the last child, which is drawn on top, so the view under the finger wins. The
		// bar itself never starts a pull.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child == mProgressBar || child.getVisibility() != VISIBLE) {
				continue;
			}
			child.getHitRect(mHitRect);
			if (mHitRect.contains((int) x, (int) y)) {
				// Only the topmost hit child is checked; a ready child beneath it is not tried.
				return READY_FOR_PULL.isReadyForPull(child, x - child.getLeft(), y - child.getTop()) ? child : null;
			}
		}
		return null;
	}
}
