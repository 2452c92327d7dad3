package galvadex.custom.actionbarPullLoad.listener;

import android.view.View;

public interface HeaderViewListener {

	/**
	 * Header states passed to onStateChanged; values are plain ints, so listeners must compare
	 * against these constants.
	 */
	public static final int STATE_VISIBLE = 0;
	public static final int STATE_MINIMIZED = 1;
	public static final int STATE_HIDDEN = 2;

	/**
	 * Set the showing/hiding of the header view animation, when the
	 * headerview state is maximized/minimized.
	 *
	 * @param view  Current HeaderView
	 * @param state Current State
	 */
	public void onStateChanged(View view, int state);
}
