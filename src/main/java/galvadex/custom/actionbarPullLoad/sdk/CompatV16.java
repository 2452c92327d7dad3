/*
 * Posts the Runnable with View.postOnAnimation, which needs API 16.
 */
package galvadex.custom.actionbarPullLoad.sdk;

import android.view.View;

class CompatV16 {

	static void postOnAnimation(View view, Runnable run) {
		view.postOnAnimation(run);
	}
}
