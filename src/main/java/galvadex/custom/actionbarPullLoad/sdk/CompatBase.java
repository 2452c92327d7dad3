/*
 * Fallback: setAlpha does nothing; postOnAnimation runs the task after 10 ms.
 */
package galvadex.custom.actionbarPullLoad.sdk;

import android.view.View;

class CompatBase {

	static void setAlpha(View view, float alpha) {
		;
	}

	static void postOnAnimation(View view, Runnable run) {
		view.postDelayed(run, 10);
	}

}
