package galvadex.custom.actionbarPullLoad;

import android.app.Activity;

import galvadex.custom.actionbarPullLoad.listener.OnRefreshListener;

/**
 * Entry point of the pull-to-refresh set-up chain:
 * <code>ActionBarPullToRefresh.from(activity).allChildrenArePullable().listener(l).setup(layout)</code>.
 */
public class ActionBarPullToRefresh {

	/**
	 * The activity hosts the layout; the refresh indicator is drawn inside the layout itself, so
	 * nothing else is taken from it.
	 */
	public static SetupWizard from(Activity activity) {
		// The activity is not kept; each call starts a new wizard with no listener set.
		return new SetupWizard();
	}

	public static class SetupWizard {
		/**
		 * Null until listener() is called; setup() then passes null, and a pull only shows the
		 * bar.
		 */
		private OnRefreshListener mListener;

		/**
		 * Every child of the layout may start a pull when it is at its top; this is the only mode
		 * the layout has.
		 */
		public SetupWizard allChildrenArePullable() {
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			mListener = listener;
			return this;
		}

		public void setup(PullToRefreshLayout layout) {
			layout.setOnRefreshListener(mListener);
		}
	}
}
