/*
 * Declares one callback, onRefreshStarted, which receives a View.
 */
package galvadex.custom.actionbarPullLoad.listener;

import android.view.View;

public interface OnRefreshListener {

	public void onRefreshStarted(View view);
}
