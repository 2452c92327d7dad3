package galvadex.custom.prefrencefragmentv4;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Support-library Fragment that shows an android.preference hierarchy in a ListView, as the
 * platform PreferenceFragment does for platform fragments. The PreferenceManager members it needs
 * are hidden from apps, so they are reached by reflection.
 */
public class PreferenceFragmentV4 extends Fragment {

	/**
	 * Passed to the hidden PreferenceManager constructor.
	 */
	private static final int FIRST_REQUEST_CODE = 100;

	private PreferenceManager mPreferenceManager;
	private PreferenceScreen mPreferenceScreen;
	private ListView mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The (Activity, int) constructor is not public. If it is missing or throws, the
			// fragment cannot work, so onCreate fails with IllegalStateException.
			Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
			constructor.setAccessible(true);
			mPreferenceManager = constructor.newInstance(getActivity(), FIRST_REQUEST_CODE);
		} catch (Exception e) {
			throw new IllegalStateException("PreferenceManager", e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mList = new ListView(inflater.getContext());
		// The platform list id lets callers find the list the same way as in a platform preference
		// screen.
		mList.setId(android.R.id.list);
		return mList;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Binding hands the list's item clicks to the preferences and their listeners.
		if (mPreferenceScreen != null) {
			mPreferenceScreen.bind(mList);
		}
	}

	@Override
	public void onDestroyView() {
		// With no list, addPreferencesFromResource binds nothing. A newly created view is bound
		// again in onActivityCreated.
		mList = null;
		super.onDestroyView();
	}

	/** Inflates the preference XML, adding it to the current screen, if any. Call after super.onCreate. */
	public void addPreferencesFromResource(int preferencesResId) {
		// On the first call the current screen is null and a new one is made; on later calls the
		// XML is merged into it.
		PreferenceScreen screen = (PreferenceScreen) callManager("inflateFromResource",
				new Class<?>[] { Context.class, int.class, PreferenceScreen.class }, getActivity(), preferencesResId, mPreferenceScreen);
		// Only a true result from the manager keeps and binds the new screen.
		if ((Boolean) callManager("setPreferences", new Class<?>[] { PreferenceScreen.class }, screen)) {
			mPreferenceScreen = screen;
			// Before onCreateView there is no list yet; onActivityCreated binds it later.
			if (mList != null) {
				mPreferenceScreen.bind(mList);
			}
		}
	}

	public Preference findPreference(CharSequence key) {
		return mPreferenceScreen == null ? null : mPreferenceScreen.findPreference(key);
	}

	private Object callManager(String name, Class<?>[] types, Object... args) {
		try {
			// The method is looked up on every call by its exact parameter types. Any failure
			// becomes IllegalStateException.
			Method method = PreferenceManager.class.getDeclaredMethod(name, types);
			method.setAccessible(true);
			return method.invoke(mPreferenceManager, args);
		} catch (InvocationTargetException e) {
			// Unwrapped, so the method's own exception is the cause.
			throw new IllegalStateException(name, e.getCause());
		} catch (Exception e) {
			throw new IllegalStateException(name, e);
		}
	}
}
