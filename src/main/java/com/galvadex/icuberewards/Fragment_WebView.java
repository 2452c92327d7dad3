/*
 * Builds a page from a title and a URL kept in its arguments, loads the URL into a WebView when
 * the view is made, and once the activity exists restores the drawer icon and shows the title on
 * the action bar. The arguments are its only state, so it has to be made through newInstance or
 * getArguments returns null.
 */
package com.galvadex.icuberewards;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows a web page, such as the About page, under the given title.
 */
public class Fragment_WebView extends Fragment {

	/**
	 * Argument keys: newInstance writes both, onCreateView reads the URL and onCreateOptionsMenu
	 * reads the title.
	 */
	private static final String TITLE = "title";
	private static final String URL = "url";

	public static Fragment_WebView newInstance(String title, String url) {
		Fragment_WebView fragment = new Fragment_WebView();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
		((WebView) rootView.findViewById(R.id.fragment_webview_webview)).loadUrl(getArguments().getString(URL));

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Another screen may have left the up arrow showing; this puts the drawer icon back so
		// home opens the drawer.
		Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(true);

		// Asked for here, so onCreateOptionsMenu runs and sets the title.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes items added by earlier screens; this page adds none of its own.
		menu.clear();

		ActionBar actionBar = getActivity().getActionBar();
		// Standard mode drops any tabs or list navigation left from another screen, so the title
		// shows.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getArguments().getString(TITLE));
	}
}
