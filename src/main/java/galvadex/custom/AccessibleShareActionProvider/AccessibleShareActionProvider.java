/*
 * Extends the platform ShareActionProvider so the view it creates can be asked whether its popup
 * is open. Both onCreateActionView overloads store the created view. isShowingPopup then calls
 * that view's isShowingPopup by reflection on android.widget.ActivityChooserView, and returns
 * false if any step throws, including before a view exists.
 */
package galvadex.custom.AccessibleShareActionProvider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.ShareActionProvider;

import java.lang.reflect.Method;

public class AccessibleShareActionProvider extends ShareActionProvider
{
	/**
	 * Null until one of the onCreateActionView overloads runs.
	 */
	private View mActivityChooserView;

	@SuppressWarnings("unused")
	public AccessibleShareActionProvider(Context context)
	{
		super(context);
		// No-op; simply hooks onto the superclass.
	}

	@Override
    @SuppressLint("NewApi")
	public View onCreateActionView(MenuItem forItem)
	{
        mActivityChooserView = super.onCreateActionView(forItem);
		return mActivityChooserView;
	}

	@Override
	public View onCreateActionView()
	{
        mActivityChooserView = super.onCreateActionView();
		return mActivityChooserView;
	}

	/**
	 * @return <code>True</code> if the <strong>popup</strong> is showing, and <code>False</code> otherwise.
	 */
	public boolean isShowingPopup()
	{
        boolean isShowingPopup = false;

        try {
            Class<?> acv = Class.forName("android.widget.ActivityChooserView");
            Method isShowingPopupMethod = acv.getMethod("isShowingPopup");
            isShowingPopup = (Boolean) isShowingPopupMethod.invoke(mActivityChooserView);
        } catch (Exception e) { /* Fail. */ }

		return isShowingPopup;
	}
}
