package galvadex.custom.actionbarPullLoad;

import android.app.Activity;
import android.content.Context;

/**
 * Lets the host supply the Context used to inflate views, for example a themed action bar context.
 */
public interface EnvironmentDelegate {

	/**
	 * Called when the LayoutInflaters are being requested. This should return a
	 * Context.
	 * <p/>
	 * This is an example implementation for HoloEverywhere Library
	 * <code><pre>
	 * @Override
	 * public Context getContextForInflater(Activity activity) {
	 *     if (android.os.Build.VERSION.SDK_INT >= 14) {
	 *         return activity.getActionBar().getThemedContext();
	 *     }
	 *     return activity;
	 * }
	 * </pre></code>
	 *
	 * @param activity - Activity. Use activity.getActionBar().getThemedContext() if
	 *                 minSDK is >= 14.
	 * @return Context to use in the LayoutInflaters
	 */
	public Context getContextForInflater(Activity activity);
}
