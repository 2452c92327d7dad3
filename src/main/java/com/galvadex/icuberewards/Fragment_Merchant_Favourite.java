/*
 * Shows the logged-in user's favourite merchants, filtered by the category list built in
 * getMenuItem. The list first shows favourites already stored in the local database. LoadDataTask
 * then fetches the server's favourites and rewrites the local favourite flags. It reads the
 * filtered list back, and onPostExecute hands that list to the adapter. If no user is logged in,
 * the task clears the whole back stack and shows the login screen. The filter menu opens
 * FilterDialogFragment with the same category list and adapter, so the dialog and the task work on
 * shared objects.
 */
package com.galvadex.icuberewards;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import galvadex.custom.actionbarPullLoad.ActionBarPullToRefresh;
import galvadex.custom.actionbarPullLoad.PullToRefreshLayout;
import galvadex.custom.actionbarPullLoad.listener.OnRefreshListener;

import com.galvadex.icuberewards.adapter.MerchantAdapter;
import com.galvadex.icuberewards.model.Merchant_Item;
import com.galvadex.icuberewards.model.Merchant_MenuItem;
import com.galvadex.icuberewards.parser.MerchantParser;
import com.galvadex.icuberewards.sqlitedatabase.Deals_BranchList;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.FilterDialogFragment;
import com.galvadex.icuberewards.utils.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.XMLReader;

public class Fragment_Merchant_Favourite extends Fragment {
	public static final String FRAGMENT_NAME = "Merchant";
	public static final String FRAGMENT_SEARCH_NAME = "Merchant Search";

	private static final String TITLE = "title";

	public final String TAG = this.getClass().toString();
	/**
	 * This holds the instance most recently created by newInstance; getFragment returns it, and
	 * the item-click handler hides it.
	 */
	private static Fragment_Merchant_Favourite mFragment;
	private List<Merchant_MenuItem> menuItem;

	private ListView favourite_merchant_listview;

	private LoadDataTask mLoadDataTask;
	private PullToRefreshLayout mPullToRefreshLayout;
	private MerchantAdapter favourite_adapter;

	public static Fragment newInstance(String title) {

		mFragment = new Fragment_Merchant_Favourite();
		Bundle args = new Bundle();
		args.putString(TITLE, title);

		mFragment.setArguments(args);
		return mFragment;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_favourite_merchant,
				container, false);
		// This one list is passed to the local database read, to every LoadDataTask and to the
		// filter dialog.
		menuItem = getMenuItem(inflater.getContext());
		mPullToRefreshLayout = (PullToRefreshLayout) rootView
				.findViewById(R.id.favourite_merchant_ptr);
		ActionBarPullToRefresh
				.from(getActivity())
				.allChildrenArePullable()
				.listener(new OnRefreshListener() {
					@Override
					public void onRefreshStarted(View view) {
						// A pull is ignored while a previous load is still pending or running.
						if (mLoadDataTask == null
								|| mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED) {
							mLoadDataTask = new LoadDataTask(getActivity(),
									LoadDataTask.PULL_TO_REFRESH, menuItem);
							mLoadDataTask.execute();
						}
					}
				}).setup(mPullToRefreshLayout);

		favourite_merchant_listview = (ListView) rootView
				.findViewById(R.id.favourite_merchant_listview);
		// The adapter is filled from the local database right away, so cached favourites appear
		// before the network load completes.
		Deals_BranchList branchlist_table = new Deals_BranchList(
				Activity_Base.getDealDb(inflater.getContext()));
		favourite_adapter = new MerchantAdapter(inflater.getContext(),
				branchlist_table.readCategoryFavouriteList(menuItem),
				Activity_Base.getImageLoader(inflater.getContext()), false);
		favourite_merchant_listview.setAdapter(favourite_adapter);

		favourite_merchant_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View view, int position,
					long id) {
				// The clicked row view is passed along with the merchant to the detail pager. The
				// fragment hidden is the one kept in the static field, not necessarily this
				// instance.
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.hide(Fragment_Merchant_Favourite.getFragment())
						.addToBackStack(FRAGMENT_NAME)
						.add(R.id.container,
								Viewpager_MerchantDetail.newInstance(
										(Merchant_Item) l
												.getItemAtPosition(position),
										view), "Merchant Details").commit();
			}
		});

		// The first load runs as a refresh, which replaces local favourite flags with the
		// server's.
		if (mLoadDataTask == null
				|| mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED) {
			mLoadDataTask = new LoadDataTask(getActivity(),
					LoadDataTask.PULL_TO_REFRESH, menuItem);
			mLoadDataTask.execute();
		}
		return rootView;
	}

	public static Fragment getFragment() {
		return mFragment;
	}

	public String getStrResource(int id) {
		return getActivity().getResources().getString(id);
	}

	@Override
	public void onPause() {
		// A running load is cancelled when the fragment pauses; its onCancelled then stops the
		// refresh indicator.
		if (mLoadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoadDataTask.cancel(true);
		}
		super.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Fragment_NavigationDrawer.mDrawerToggle
				.setDrawerIndicatorEnabled(true);

		// Without this call the framework never calls onCreateOptionsMenu or onOptionsItemSelected
		// for this fragment.
		setHasOptionsMenu(true);

		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This closes the soft keyboard so it does not stay open over the list.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Existing items are cleared so the action bar shows only this fragment's filter menu.
		menu.clear();
		inflater.inflate(R.menu.action_menu_filter, menu);

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getArguments().getString(TITLE));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			((Activity_Base) getActivity()).onBackPressed();
			result = true;
			break;

		case R.id.menu_action_filter:
			// The dialog receives the shared category list and the live adapter, so a filter
			// choice can change what this list shows.
			FilterDialogFragment mFilterDialog = FilterDialogFragment
					.newInstance("Filter", menuItem, favourite_adapter);
			mFilterDialog.show(getActivity().getSupportFragmentManager(),
					"filter");
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Builds one entry per name in menu_home_name, taking the category key and image at the same
	 * index from the parallel arrays. A final entry gets the select-all label and no category. For
	 * example, 3 names produce 3 category entries plus 1 select-all entry, 4 in all.
	 */
	private List<Merchant_MenuItem> getMenuItem(Context mContext) {
		List<Merchant_MenuItem> mMenuItem = new ArrayList<Merchant_MenuItem>();
		String menuName[] = mContext.getResources().getStringArray(
				R.array.menu_home_name);
		String menuCategory[] = mContext.getResources().getStringArray(
				R.array.menu_home_key);
		TypedArray menuImageTypedArray = mContext.getResources()
				.obtainTypedArray(R.array.menu_home_image);

		for (int i = 0; i < menuName.length; i++) {
			Merchant_MenuItem menuItem = new Merchant_MenuItem();
			menuItem.setName(menuName[i]);
			menuItem.setCategory(menuCategory[i]);
			menuItem.setImageResource(menuImageTypedArray.getResourceId(i, 0));
			mMenuItem.add(menuItem);
		}

		Merchant_MenuItem menuItem = new Merchant_MenuItem();
		menuItem.setName(mContext.getResources().getString(
				R.string.lbl_select_all));
		mMenuItem.add(menuItem);

		// The TypedArray is recycled only after every image resource id has been read from it.
		menuImageTypedArray.recycle();

		return mMenuItem;
	}

	/**
	 * This task has only a refresh mode. It returns one of five status codes, and onPostExecute
	 * maps each code to a toast, a redirect to login or an adapter update.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Integer> {
		public static final int PULL_TO_REFRESH = 0;

		private int mTask = -1;
		private List<Merchant_MenuItem> mMenuItem;
		private List<Merchant_Item> mFavouriteList;

		private final int FAILED_LOGIN_REQUIRED = 0;
		private final int FAILED_INVALID_REQUEST = 1;
		private final int FAILED_NO_CONNECTION = 2;
		private final int FAILED_INVALID_XML = 3;
		private final int SUCCESS_GET_DATA = 4;
		private Context mContext;

		public LoadDataTask(Context context, int task,
				List<Merchant_MenuItem> menuItem) {
			mContext = context;
			mTask = task;
			mMenuItem = menuItem;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPullToRefreshLayout.setRefreshing(true);
		}

		@Override
		protected Integer doInBackground(Void... params) {

			// Any mode other than PULL_TO_REFRESH fails before any database or network work.
			if (mTask != PULL_TO_REFRESH)
				return FAILED_INVALID_REQUEST;

			try {
				Deals_UserLogin userLoginTable = new Deals_UserLogin(
						Activity_Base.getDealDb(mContext));
				String weblink = "http://loyalty-service.example/genlocator.php";

				// Login is checked before any request is made; the logged-in profile's uid becomes
				// the user_id parameter.
				if (!userLoginTable.isUserLogIn()) {
					return FAILED_LOGIN_REQUIRED;
				}

				List<NameValuePair> parameter = new ArrayList<NameValuePair>();
				parameter.add(new BasicNameValuePair("user_id", Integer
						.toString(userLoginTable.getUserProfile().getUid())));
				parameter.add(new BasicNameValuePair("fav_only", "true"));

				String result = HttpRequest.getStringHttpResponse(weblink,
						parameter, 0);

				// An empty response body is reported as no connection, without attempting to parse
				// it.
				if (result.length() == 0) {
					return FAILED_NO_CONNECTION;
				}

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				MerchantParser mBranchParser = new MerchantParser();
				xr.setContentHandler(mBranchParser);
				xr.parse(HttpRequest.getInputSourceFromString(result));

				Deals_BranchList branchlist_table = new Deals_BranchList(
						Activity_Base.getDealDb(mContext));
				// The order matters. All local favourite flags are cleared first, then the
				// server's list is written. Merchants the server no longer lists as favourites
				// therefore end up non-favourite locally. The result is then read back filtered by
				// mMenuItem.
				if (mTask == PULL_TO_REFRESH) {
					branchlist_table.removeAllFavouriteToNoFavourite();
					branchlist_table.insertORupdateFavourite_ArrayData(mBranchParser
							.getBranchList());
					mFavouriteList = branchlist_table
							.readCategoryFavouriteList(mMenuItem);
				}

				return SUCCESS_GET_DATA;

			} catch (Exception e) {
				e.printStackTrace();
				return FAILED_INVALID_XML;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			switch (result) {
			case FAILED_LOGIN_REQUIRED:
				// mContext is the activity passed in by the fragment. The whole back stack is
				// popped inclusively before the container is replaced with the login screen, so
				// going back does not return to this list.
				Toast.makeText(mContext,
						getStrResource(R.string.toast_login_required),
						Toast.LENGTH_SHORT).show();
				((FragmentActivity) mContext).getSupportFragmentManager()
						.popBackStack(null,
								FragmentManager.POP_BACK_STACK_INCLUSIVE);
				((FragmentActivity) mContext)
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.container,
								Fragment_Login.newInstance("Login"), "Login")
						.commit();
				break;

			case FAILED_INVALID_REQUEST:
				Toast.makeText(mContext,
						getStrResource(R.string.toast_invalid_request),
						Toast.LENGTH_SHORT).show();
				break;

			case FAILED_NO_CONNECTION:
				Toast.makeText(mContext,
						getStrResource(R.string.toast_check_conn),
						Toast.LENGTH_SHORT).show();
				break;

			case FAILED_INVALID_XML:
				Toast.makeText(mContext, getStrResource(R.string.toast_no_conn),
						Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS_GET_DATA:
				if (mTask == PULL_TO_REFRESH) {
					favourite_merchant_listview.setSelection(0);
				}
				// The adapter's rows are replaced with the freshly read, category-filtered
				// favourites.
				favourite_adapter.replaceBranchItem(mFavouriteList);
				favourite_adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			// The refresh indicator is stopped on every outcome, including the login redirect.
			mPullToRefreshLayout.setRefreshComplete();
		}

		@Override
		protected void onCancelled() {
			// Cancellation from onPause skips onPostExecute, so the indicator is stopped here
			// instead.
			mPullToRefreshLayout.setRefreshComplete();
		}

	}
}
