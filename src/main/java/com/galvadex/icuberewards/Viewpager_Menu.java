/*
 * Hosts a two-page ViewPager, with Fragment_Menu_ViewPager at position 0 and
 * Fragment_Promotion_ViewPager at position 1, under an action bar whose title, search target and
 * country/state bar follow the selected page. The pager, its adapter, the current page number, the
 * location views and the shown instance are kept in static fields, so other classes read them
 * through getFragment, getViewPager and getPageNumber; these are only set once newInstance and
 * onCreateView have run. Submitting a search hides this fragment and adds a search fragment for
 * the current page on the back stack. Choosing a share target records an "app_share" user action
 * in the local deals database.
 */
package com.galvadex.icuberewards;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.galvadex.icuberewards.model.Fragment_Item;
import com.galvadex.icuberewards.model.UserAction_Item;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserActions;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.AppFunctions;
import com.galvadex.icuberewards.utils.AppSettings;
import com.galvadex.icuberewards.utils.HttpRequest;
import com.galvadex.icuberewards.utils.LocationDialogFragment;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Viewpager_Menu extends android.support.v4.app.Fragment {

	/**
	 * Used as the back stack name when a search fragment is added over this one.
	 */
	public static final String FRAGMENT_NAME = "Home";

	private static Context mContext;
	private static ViewPager mPager;
	private static MenuViewPagerAdapter mPagerAdapter;
	/**
	 * Holds 0 for the menu page and 1 for the promotion page, matching the adapter list order.
	 */
	private static int mPagerNumber;

	private static final String ARG_SECTION_TITLE_FIRST = "title_home";
	private static final String ARG_SECTION_TITLE_SECOND = "title_promotion";
	private static final String ARG_SECTION_INITAIL_ITEM = "initial_item";

	private static Viewpager_Menu mFragment;
	static TextView txvCountry;
	static TextView txvState;
	static LinearLayout layoutState;
	/**
	 * Set true once the promotion page is selected or the country dialog is opened; the shown code
	 * never resets it, so from then on each country text change refreshes promotions.
	 */
	static boolean promoLoaded = false;


	/**
	 * title_first is the action bar title for page 0, title_second for page 1, and initial_item is
	 * the page to open (0 or 1).
	 */
	public static Viewpager_Menu newInstance(String title_first,
			String title_second, int initial_item) {
		// The shown instance is also kept statically for getFragment (here and in onCreateView, as
		// the system recreates it without this), which search and the home pages use to hide it.
		mFragment = new Viewpager_Menu();

		Bundle args = new Bundle();
		args.putString(ARG_SECTION_TITLE_FIRST, title_first);
		args.putString(ARG_SECTION_TITLE_SECOND, title_second);
		args.putInt(ARG_SECTION_INITAIL_ITEM, initial_item);

		// Kept in a static field so the search listener and getPageNumber read the page without
		// the arguments; onCreateView resets it with the pager and onPageSelected keeps it current.
		mPagerNumber = initial_item;
		mFragment.setArguments(args);

		return mFragment;
	}

	@Override
	public void onDestroyView() {

		// remove the child page fragments before the view goes away
		for (int i = 0; i < mPagerAdapter.getRegisteredFragment().size(); i++) {
			// An exception from one removal is ignored so the loop goes on to the other pages;
			// commitAllowingStateLoss lets the commit go through even after the activity has saved
			// its state.
			try {
				getChildFragmentManager()
						.beginTransaction()
						.remove(mPagerAdapter.getRegisteredFragment().get(i)
								.getFragment()).commitAllowingStateLoss();
				} catch (Exception e) {
				}
		}

		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.viewpager_home,
				container, false);

		mContext = getActivity();
		mFragment = this;

		mPager = (ViewPager) rootView.findViewById(R.id.pager);
		txvCountry = (TextView) rootView.findViewById(R.id.viewpager_home_txvCountry);
		txvState = (TextView) rootView.findViewById(R.id.viewpager_home_txvState);
		layoutState = (LinearLayout) rootView.findViewById(R.id.viewpager_home_layout_state);

		// The order here fixes the positions: index 0 is the menu page, index 1 the promotion
		// page, which onPageSelected, the title logic and search all rely on.
		List<Fragment> mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(Fragment_Menu_ViewPager.create());
		mFragmentList.add(Fragment_Promotion_ViewPager.create());

		mPagerAdapter = new MenuViewPagerAdapter(getChildFragmentManager(),
				mFragmentList);
		mPager.setAdapter(mPagerAdapter);

		// The page change listener is attached only further down, so this initial selection fires
		// no onPageSelected; that is why the state bar is hidden by hand for page 1 just below.
		mPager.setCurrentItem(getArguments().getInt(ARG_SECTION_INITAIL_ITEM));
		mPagerNumber = getArguments().getInt(ARG_SECTION_INITAIL_ITEM);


		if(getArguments().getInt(ARG_SECTION_INITAIL_ITEM) == 1) layoutState.setVisibility(View.GONE);


		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

				// Writing the page back into the arguments lets onCreateOptionsMenu and a
				// recreated view pick the last shown page, not the one first passed to
				// newInstance.
				mPagerNumber = arg0;
				getArguments().putInt(ARG_SECTION_INITAIL_ITEM, arg0);
				// The drawer index is the reverse of the page index: page 0 selects drawer entry 1
				// and page 1 selects entry 0.
				if (arg0 == 0) {
					Fragment_NavigationDrawer.updateListSelection(1);// update
																		// navigation
				} else {
					Fragment_NavigationDrawer.updateListSelection(0);// update
																		// navigation
				}

				if (mPagerNumber == 0 ) {

					layoutState.setVisibility(View.VISIBLE);
					getActivity().getActionBar().setTitle(getArguments().getString(ARG_SECTION_TITLE_FIRST));

				}
				else if( mPagerNumber == 1 ){
					// The promotion page has no state selector, so the state bar is hidden while
					// it shows.
					promoLoaded = true;
					layoutState.setVisibility(View.GONE);
					getActivity().getActionBar().setTitle(
							getArguments().getString(ARG_SECTION_TITLE_SECOND));

				}



			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Shows the country name looked up from the country code stored in AppSettings.
		txvCountry.setText(LocationDialogFragment.getCountyByCode(getActivity(),AppSettings.getContry(getActivity())));

		txvCountry.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				promoLoaded = true;
				// The dialog gets both text views to update; a changed country text then reaches
				// the TextWatcher below.
				LocationDialogFragment.getCountriesDialog(getActivity(),txvCountry,txvState);
			}

		});

		txvState.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				LocationDialogFragment.getLocationDialog(getActivity());
			}

		});

		txvCountry.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Refreshes promotions by calling the promotion page's onResume directly, but only
				// after promoLoaded was set.
				if(promoLoaded)
					Fragment_Promotion_ViewPager.getFragment().onResume();



			}

		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setHasOptionsMenu is what makes the system call onCreateOptionsMenu for this fragment.
		Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(true);
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		String code= AppSettings.getContry(getActivity());
		// The state name is looked up by the stored selection index only when a country code is
		// stored.
		if(code != null ){
			int indx=AppSettings.getLocationSelection(getActivity());
			txvState.setText(LocationDialogFragment.getLocationCodeByIdx(getActivity(),"name",indx));
			}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items other fragments may have added, so the search and share items
		// appear once.
		menu.clear();
		inflater.inflate(R.menu.action_menu_search_share, menu);
		ActionBar actionBar = getActivity().getActionBar();

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);

		// The argument tracks the current page because onPageSelected rewrites it, so the title
		// matches the page after a menu rebuild.
		if (getArguments().getInt(ARG_SECTION_INITAIL_ITEM) == 0)
			actionBar.setTitle(getArguments().getString(ARG_SECTION_TITLE_FIRST));
		else if (getArguments().getInt(ARG_SECTION_INITAIL_ITEM) == 1)
			actionBar.setTitle(getArguments().getString(ARG_SECTION_TITLE_SECOND));

		// Declared final so the query listener below can clear its focus after a submit.
		final SearchView searchView = (SearchView) menu.findItem(R.id.menu_action_search).getActionView();

		SearchManager searchManager = (SearchManager) getActivity().getSystemService(
				Context.SEARCH_SERVICE);

		// Assumes current activity is the searchable activity
		if (searchManager != null)
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		searchView.setIconifiedByDefault(true);
		searchView.setQueryHint("Search");

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				// Page 0 searches outlets through Fragment_Merchant and page 1 searches promotions
				// through Fragment_Search_Promotion. Both hide this fragment instead of replacing
				// it, and add to the back stack under FRAGMENT_NAME, so Back shows the pager again
				// with its state.
				if (mPagerNumber == 0 ) {

					getActivity().getSupportFragmentManager().beginTransaction()
							.hide(getFragment()).addToBackStack(FRAGMENT_NAME)
							.add(R.id.container,
									Fragment_Merchant.searchInstance("Search Outlet", query, ""), "Merchant")
							.commit();


				} 
				else if ( mPagerNumber == 1 ) {

					getActivity().getSupportFragmentManager().beginTransaction()
							.hide(getFragment()).addToBackStack(FRAGMENT_NAME)
							.add(R.id.container,
									Fragment_Search_Promotion.searchInstance("Search Promotion", query), "Merchant Search")
							.commit();


				}
				
				// Returning true marks the submit as handled by this listener.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Typing alone starts no search; only a submit does.
				return true;
			}

			

		
		});

		ShareActionProvider mShareActionProvider = (ShareActionProvider) menu.findItem(R.id.menu_action_share)
						.getActionProvider();
		// The share intent is built once per menu creation and carries the download link text.
		mShareActionProvider.setShareIntent(getShareIntent());
		mShareActionProvider.setOnShareTargetSelectedListener(getShareTargetSelectedListener());

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard each time the menu is built.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	private ShareActionProvider.OnShareTargetSelectedListener getShareTargetSelectedListener() {

		return new ShareActionProvider.OnShareTargetSelectedListener() {

			@Override
			public boolean onShareTargetSelected(ShareActionProvider source,
					Intent intent) {

				Deals_UserLogin userLoginTable = new Deals_UserLogin(
						Activity_Base.getDealDb(getActivity()));
				Deals_UserActions userActionTable = new Deals_UserActions(
						Activity_Base.getDealDb(getActivity()));

				UserAction_Item userActionItem = new UserAction_Item();
				userActionItem.setTagName("app_share");
				userActionItem.setItemId("Android");
				userActionItem.setCount("1");
				// Logged-out users are recorded with user id 0.
				userActionItem.setUserId(userLoginTable.isUserLogIn() ? userLoginTable
						.getUserProfile().getUid() : 0);
				// The time stamp is the current time in java.sql.Timestamp's string form.
				userActionItem.setCreatedTimeStamp(new Timestamp(new Date()
						.getTime()).toString());
				userActionTable.insertUserAction(userActionItem);

				return false;
			}
		};

	}
	
	
	


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Any menu item tap hides the keyboard first; every item id falls to the default branch
		// and is left to the superclass.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

		switch (item.getItemId()) {
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private Intent getShareIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
		List<NameValuePair> parameter = new ArrayList<NameValuePair>();
		parameter.add(new BasicNameValuePair("id", AppFunctions
				.getAppPackageName(getActivity())));
		// The shared text is the URL that HttpRequest.setupURL builds with null parameters,
		// followed by a fixed sentence.
		intent.putExtra(Intent.EXTRA_TEXT, HttpRequest.setupURL(
				"http://rewards.example/qrdownload", null, HttpRequest.HTTP_GET)
				+ ". This app is great, I want to share with you");

		return intent;
	}

	/**
	 * Serves the pre-built fragments from the list and keeps a record of which ones the pager has
	 * instantiated, for onDestroyView.
	 */
	private class MenuViewPagerAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> mFragmentList;
		// fragments currently instantiated by the pager, with their positions
		private List<Fragment_Item> registeredFragments = new ArrayList<Fragment_Item>();

		public MenuViewPagerAdapter(FragmentManager fm,
				List<Fragment> fragmentList) {
			super(fm);
			mFragmentList = fragmentList;
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the fragment for this position, and each call appends a new
			// Fragment_Item, so one position can be listed more than once until destroyItem
			// removes it.
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);

			Fragment_Item fragment_item = new Fragment_Item();
			fragment_item.setFragment(fragment);
			fragment_item.setPosition(position);

			registeredFragments.add(fragment_item);

			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			// Drops the entries recorded for the position the pager has just destroyed.
			for (int i = 0; i < registeredFragments.size(); i++) {
				if (registeredFragments.get(i).getPosition() == position) {
					registeredFragments.remove(i);
				}
			}

		}

		public List<Fragment_Item> getRegisteredFragment() {
			return registeredFragments;
		}

	}

	/**
	 * Returns the instance most recently made by newInstance or whose view was created last.
	 */
	public static Fragment getFragment() {
		return mFragment;
	}

	public static ViewPager getViewPager() {
		return mPager;
	}

	/**
	 * Returns 0 or 1 as kept by newInstance, onCreateView and onPageSelected.
	 */
	public static int getPageNumber() {
		return mPagerNumber;
	}


}
