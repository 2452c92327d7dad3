package com.galvadex.icuberewards;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galvadex.icuberewards.adapter.NavigationDrawerAdapter;
import com.galvadex.icuberewards.model.NavigationPanel_ListItem;
import com.galvadex.icuberewards.utils.ImageLoaderSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer: a profile header (position -1) above the rows of drawer_menu. It owns the
 * action bar toggle, and its views are static so the screens can update it without a reference.
 */
public class Fragment_NavigationDrawer extends Fragment {

	/**
	 * Implemented by the activity that shows the screen for the chosen position.
	 */
	public static interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	/**
	 * Static so every screen can switch between the drawer icon and the up arrow; set by setUp.
	 */
	public static ActionBarDrawerToggle mDrawerToggle;

	/**
	 * These static views belong to the most recently created instance. The static methods below
	 * need onCreateView and setUp to have run first.
	 */
	private static DrawerLayout mDrawerLayout;
	private static View mFragmentContainerView;
	private static ListView mDrawerListView;
	private static ImageView mProfileImage;
	private static NavigationDrawerAdapter mAdapter;

	private NavigationDrawerCallbacks mCallbacks;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement NavigationDrawerCallbacks; any other activity fails
		// this cast at attach.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the detached fragment keeps no reference to the activity. selectItem must not
		// run after this.
		mCallbacks = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, the fragment never sees the home button, and the toggle cannot open the
		// drawer.
		setHasOptionsMenu(true);
	}

	/**
	 * Runs after the activity's onCreate, so setUp has kept the drawer. Home shows on start; a
	 * restored activity keeps the screens it had.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState == null) {
			selectItem(1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

		mProfileImage = (ImageView) rootView.findViewById(R.id.navigation_drawer_profile_image);
		rootView.findViewById(R.id.navigation_drawer_header).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItem(-1);
			}
		});

		mDrawerListView = (ListView) rootView.findViewById(R.id.navigation_drawer_list);
		mAdapter = new NavigationDrawerAdapter(inflater.getContext(),
				R.layout.list_navigation_drawer,
				R.id.list_navigation_drawer_text,
				getNavigationItem(inflater.getContext()));
		mDrawerListView.setAdapter(mAdapter);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});

		// Shows the picture once at creation. Later changes go through updateProfileImage.
		updateProfileImage(inflater.getContext());

		return rootView;
	}

	/**
	 * Called by the activity once its layout is set: keeps the drawer and turns the action bar home
	 * button into the drawer toggle.
	 *
	 * @param fragmentId   id of this fragment in the activity layout
	 * @param drawerLayout the activity's DrawerLayout
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// isDrawerOpen and closeDrawer pass this view to the DrawerLayout to name the drawer.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.drawable.ic_drawer,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		// As the listener, the toggle turns its indicator as the drawer slides and when it opens
		// or closes.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// The activity does not forward onPostCreate, so the indicator is synced once the layout
		// has been set.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});
	}

	/**
	 * Marks the row, closes the drawer and lets the activity show the screen. -1 is the profile
	 * header, which marks no row.
	 */
	private void selectItem(int position) {
		// The adapter reads this static field when it draws rows, so it is set before
		// notifyDataSetChanged.
		NavigationDrawerAdapter.mCurrentSelectedPosition = position;
		if (position >= 0) {
			mDrawerListView.setItemChecked(position, true);
		} else {
			// Leaves no row checked while the profile screen is shown.
			mDrawerListView.clearChoices();
		}
		mAdapter.notifyDataSetChanged();
		closeDrawer();
		// Called last, after the drawer has begun closing. mCallbacks is null once detached.
		mCallbacks.onNavigationDrawerItemSelected(position);
	}

	/**
	 * Rows from drawer_menu, each with its icon and its selected icon.
	 */
	private static List<NavigationPanel_ListItem> getNavigationItem(Context context) {
		List<NavigationPanel_ListItem> mListItem = new ArrayList<NavigationPanel_ListItem>();
		String[] menuName = context.getResources().getStringArray(R.array.drawer_menu);
		// Icons are matched to drawer_menu by index. An entry that is not a resource gives 0,
		// which is no icon.
		TypedArray iconTypedArray = context.getResources().obtainTypedArray(R.array.drawer_menu_icon);
		TypedArray iconSelectedTypedArray = context.getResources().obtainTypedArray(R.array.drawer_menu_icon_selected);
		for (int i = 0; i < menuName.length; i++) {
			NavigationPanel_ListItem listItem = new NavigationPanel_ListItem();
			listItem.setName(menuName[i]);
			listItem.setImageResource(iconTypedArray.getResourceId(i, 0));
			listItem.setImageResource_after(iconSelectedTypedArray.getResourceId(i, 0));
			mListItem.add(listItem);
		}
		// Recycled only after the loop; a TypedArray cannot be read once recycled.
		iconTypedArray.recycle();
		iconSelectedTypedArray.recycle();
		return mListItem;
	}

	public static boolean isDrawerOpen() {
		return mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public static void closeDrawer() {
		mDrawerLayout.closeDrawer(mFragmentContainerView);
	}

	/**
	 * Marks the row of the page the home pager turned to.
	 */
	public static void updateListSelection(int position) {
		NavigationDrawerAdapter.mCurrentSelectedPosition = position;
		// Unlike selectItem, this neither closes the drawer nor calls the activity back. It only
		// moves the mark.
		mDrawerListView.setItemChecked(position, true);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the saved profile picture in the header, or the default picture when there is none
	 * (not logged in with Facebook, or logged out).
	 */
	public static void updateProfileImage(Context context) {
		File file_directory = ImageLoaderSettings.getFileDirectory(context, ImageLoaderSettings.STORAGE_LOGIN_PROFILE, null, null, null);
		// The existence of this file is the only test for a saved picture.
		if (file_directory.exists()) {
			// decodeFile returns null for a file it cannot decode, which leaves the header without
			// a picture.
			mProfileImage.setImageBitmap(BitmapFactory.decodeFile(file_directory.getPath()));
		} else {
			mProfileImage.setImageResource(R.drawable.com_facebook_profile_default_icon);
		}
	}

	/**
	 * Reloads the row names after a language change.
	 */
	public static void refreshNavigationList(Context context) {
		// Built anew from the resources, so the names follow the locale that changeLang set.
		mAdapter.replaceNavigationItem(getNavigationItem(context));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle needs configuration changes passed on to keep its indicator right.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * The toggle takes home only while it shows the drawer icon; with the up arrow the screens'
	 * own home handling runs.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
