package galvadex.custom.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView that asks its OnLoadMoreListener for more rows once its last row comes into view,
 * while load-more is allowed and none is pending. A small spinner in a non-selectable footer
 * shows until onLoadMoreComplete(). No header views are added, so position 0 is the first row.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Called on the UI thread, and at most once until onLoadMoreComplete().
	 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private final ProgressBar mFooterProgress;
	private OnLoadMoreListener mOnLoadMoreListener;
	/** Set from the load tasks' worker threads, so it is only a flag; the views are left alone. */
	private volatile boolean mAllowLoadMore;
	/**
	 * Used only on the UI thread; set when a load is asked for and cleared by
	 * onLoadMoreComplete().
	 */
	private boolean mLoadingMore;

	public LoadMoreListView(Context context) {
		this(context, null);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FrameLayout footer = new FrameLayout(context);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(GONE);
		footer.addView(mFooterProgress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Added before any adapter (required before API 19); not selectable, so a click on it
		// never reaches the item click listener.
		addFooterView(footer, null, false);
		setFooterDividersEnabled(false);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	/** May be called from any thread. */
	public void setAllowLoadMore(boolean allow) {
		mAllowLoadMore = allow;
	}

	/** Ends a pending load-more and hides the footer; safe to call when none is pending. */
	public void onLoadMoreComplete() {
		mLoadingMore = false;
		mFooterProgress.setVisibility(GONE);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer is always counted in totalItemCount, so a list holding only the footer never
		// asks for more.
		boolean hasRows = totalItemCount > getFooterViewsCount();
		if (mOnLoadMoreListener == null || !mAllowLoadMore || mLoadingMore || !hasRows
				|| firstVisibleItem + visibleItemCount < totalItemCount) {
			return;
		}
		// Set before posting, so scroll callbacks that arrive before the runnable runs do not
		// queue a second load.
		mLoadingMore = true;
		// Called outside the layout pass that reported the scroll, since the listener starts a
		// task that updates the screen.
		post(new Runnable() {
			public void run() {
				mFooterProgress.setVisibility(VISIBLE);
				mOnLoadMoreListener.onLoadMore();
			}
		});
	}
}
