package com.galvadex.icuberewards;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Shows a web page, such as the About page, under the given title.
 */
public class Fragment_WebView extends Fragment {

	private static final String TITLE = "title";
	private static final String URL = "url";

	private ProgressBar mProgressBar;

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
		View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.fragment_webview_progress);

		WebView webView = (WebView) rootView.findViewById(R.id.fragment_webview_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this view; the progress bar shows while a page loads.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(getArguments().getString(URL));

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(true);

		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getArguments().getString(TITLE));
	}
}
