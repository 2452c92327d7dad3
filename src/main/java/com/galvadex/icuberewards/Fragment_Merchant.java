/*
 * Shows a pageable list of merchant outlets for a category, a text search or a "view by" filter,
 * fetched page by page from a web service and displayed through MerchantAdapter in a
 * LoadMoreListView. The factory methods store the mode in the argument bundle. onCreateView seeds
 * the adapter, from the local branch table in category mode or empty for a search, wires
 * pull-to-refresh, load-more and item clicks, then starts the first load. Each load is one
 * LoadDataTask: it builds the request from the bundle, parses the XML reply with MerchantParser,
 * writes category pages to the local table and hands the merged rows to the adapter on the UI
 * thread. All three triggers share mLoadDataTask, and each starts a new task only when none exists
 * or the last one has finished.
 */
package com.galvadex.icuberewards;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import galvadex.custom.actionbarPullLoad.ActionBarPullToRefresh;
import galvadex.custom.actionbarPullLoad.PullToRefreshLayout;
import galvadex.custom.actionbarPullLoad.listener.OnRefreshListener;
import galvadex.custom.loadmore.LoadMoreListView;

import com.galvadex.icuberewards.adapter.MerchantAdapter;
import com.galvadex.icuberewards.model.GPSInfoArea_Item;
import com.galvadex.icuberewards.model.Merchant_Item;
import com.galvadex.icuberewards.model.Merchant_MenuItem;
import com.galvadex.icuberewards.parser.MerchantParser;
import com.galvadex.icuberewards.sqlitedatabase.Deals_BranchList;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.AppSettings;
import com.galvadex.icuberewards.utils.HttpRequest;
import com.galvadex.icuberewards.utils.LocationIntentService;
import com.galvadex.icuberewards.utils.LocationProviderFunctions;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Fragment_Merchant extends Fragment {

	/**
	 * Holds the most recently created instance from any factory method. getFragment() returns it;
	 * the hide() calls in the transactions below hide this instance itself.
	 */
	private static Fragment_Merchant mFragment;

	/**
	 * Keys of the argument bundle. The factory methods write them; onCreateView, the menu code and
	 * LoadDataTask read them. CATEGORY doubles as the request parameter name for the category.
	 */
	private static final String TITLE = "title";
	private static final String CATEGORY = "category";
	private static final String SEARCH_TEXT = "search_text";
	private static final String IS_SEARCH = "is_search";
	private static final String LOCATION = "location";
	/**
	 * Holds a "name|value" pair that the task splits on '|' into one request parameter; for
	 * example "a|b" is sent as a=b.
	 */
	private static final String VIEWBY = "sViewByText";
	/**
	 * Set only by the single-argument searchInstance. In the other modes the key is absent, so
	 * getBoolean yields false.
	 */
	private static final String IS_VIEWBY = "is_viewby";

	private MerchantAdapter branch_adapter;
	private LoadMoreListView merchant_listview;
	private TextView merchant_no_item;
	private LoadDataTask mLoadDataTask;
	private PullToRefreshLayout mPullToRefreshLayout;

	/**
	 * Sent with every request. They are 0.0 when the stored fix is stale, and load-more reuses the
	 * values from the last refresh or first load.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;

	public static final String FRAGMENT_NAME = "Merchant";
	public static final String FRAGMENT_SEARCH_NAME = "Merchant Search";
	public final String TAG = getClass().toString();

	/**
	 * Category mode: IS_SEARCH is false, and the search and view-by texts are empty, so
	 * onCreateView picks the category message. The location string is later sent as loc_cat.
	 */
	public static Fragment newInstance(Merchant_MenuItem item, String location) {
		mFragment = new Fragment_Merchant();

		Bundle bundle = new Bundle();
		bundle.putString(TITLE, item.getName());
		bundle.putString(CATEGORY, item.getCategory());
		bundle.putString(SEARCH_TEXT, "");
		bundle.putBoolean(IS_SEARCH, false);
		bundle.putString(LOCATION, location);
		bundle.putString(VIEWBY, "");
		mFragment.setArguments(bundle);
		return mFragment;
	}

	/**
	 * Text search mode: the category passes through so the query stays scoped to it, and the
	 * location is empty.
	 */
	public static Fragment searchInstance(String title, String searchText, String category) {
		mFragment = new Fragment_Merchant();

		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		bundle.putString(CATEGORY, category);
		bundle.putString(SEARCH_TEXT, searchText);
		bundle.putBoolean(IS_SEARCH, true);
		bundle.putString(LOCATION, "");
		bundle.putString(VIEWBY, "");
		mFragment.setArguments(bundle);
		return mFragment;
	}

	/**
	 * View-by mode sets no TITLE, CATEGORY or SEARCH_TEXT. Only this mode can make a single result
	 * jump straight to the details screen.
	 */
	public static Fragment searchInstance(String i_sViewByText) {
		mFragment = new Fragment_Merchant();

		Bundle bundle = new Bundle();
		bundle.putBoolean(IS_VIEWBY, true);
		bundle.putBoolean(IS_SEARCH, true);
		bundle.putString(LOCATION, "");
		bundle.putString(VIEWBY, i_sViewByText);
		mFragment.setArguments(bundle);
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_merchant, container, false);

		mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.merchant_ptr);
		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(new OnRefreshListener() {

			@Override
			public void onRefreshStarted(View view) {

				// Starting a task while one is running would overlap requests and adapter updates,
				// so a pull is ignored until the current task finishes.
				if (mLoadDataTask == null || mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED) {

					// With a stale fix, the service is asked for a new location, but this load
					// does not wait for it and sends 0,0 instead.
					if (LocationProviderFunctions.isOldTimeStamp(getActivity())) {
						getActivity().startService(new Intent(getActivity(), LocationIntentService.class));
						latitude = 0.0;
						longitude = 0.0;
					} else {
						latitude = LocationProviderFunctions.getLatitude(getActivity());
						longitude = LocationProviderFunctions.getLongitude(getActivity());
					}

					// The task code follows the mode: category refreshes also update the local
					// table, search refreshes do not.
					if (!getArguments().getBoolean(IS_SEARCH)) {
						mLoadDataTask = new LoadDataTask(getActivity(), LoadDataTask.PULL_TO_REFRESH, getArguments(), longitude, latitude);
						mLoadDataTask.execute();
					} else {
						mLoadDataTask = new LoadDataTask(getActivity(), LoadDataTask.SEARCH_PULL_TO_REFRESH, getArguments(), longitude, latitude);
						mLoadDataTask.execute();
					}
				}

			}

		}).setup(mPullToRefreshLayout);

		merchant_no_item = (TextView) rootView.findViewById(R.id.merchant_listview_no_item);
		// The empty-list message is chosen in order: any view-by text first, then search text
		// (quoted), then the category default.
		if (getArguments().getString(VIEWBY).trim().length() > 0)
			merchant_no_item.setText(getStrResource(R.string.msg_no_outlet_found));
		else if (getArguments().getString(SEARCH_TEXT).trim().length() > 0)
			merchant_no_item.setText(getStrResource(R.string.msg_no_outlet_found_for) + " '" + getArguments().getString(SEARCH_TEXT) + "'");
		else
			merchant_no_item.setText(getStrResource(R.string.msg_no_outlet_for_cat));

		merchant_listview = (LoadMoreListView) rootView.findViewById(R.id.merchant_listview);

		// Category mode shows the cached rows for the category at once, before the network reply
		// replaces them; search mode starts with an empty list.
		if (!getArguments().getBoolean(IS_SEARCH)) {
			Deals_BranchList branchlist_table = new Deals_BranchList(Activity_Base.getDealDb(inflater.getContext()));
			branch_adapter = new MerchantAdapter(inflater.getContext(), branchlist_table.readCategoryWebList(getArguments().getString(CATEGORY)),
					Activity_Base.getImageLoader(inflater.getContext()), AppSettings.isShowOutletDistance(inflater.getContext()));
			merchant_listview.setAdapter(branch_adapter);
		} else {
			List<Merchant_Item> merchantItem = new ArrayList<Merchant_Item>();
			branch_adapter = new MerchantAdapter(inflater.getContext(), merchantItem, Activity_Base.getImageLoader(inflater.getContext()), AppSettings.isShowOutletDistance(inflater
					.getContext()));
			merchant_listview.setAdapter(branch_adapter);
		}

		merchant_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hides this list rather than replacing it, and records the change under
				// FRAGMENT_NAME, so Back returns to the same list and scroll position.
				getActivity().getSupportFragmentManager().beginTransaction().hide(Fragment_Merchant.this).addToBackStack(Fragment_Merchant.FRAGMENT_NAME)
						.add(R.id.container, Viewpager_MerchantDetail.newInstance((Merchant_Item) parent.getItemAtPosition(position), view), "Merchant Details")
						.commit();
			}

		});

		merchant_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {

				// Load-more skips the location check and sends the coordinates saved by the last
				// refresh or first load.
				if (mLoadDataTask == null || mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED) {

					if (!getArguments().getBoolean(IS_SEARCH)) {
						mLoadDataTask = new LoadDataTask(getActivity(), LoadDataTask.LOAD_MORE, getArguments(), longitude, latitude);
						mLoadDataTask.execute();
					} else {
						mLoadDataTask = new LoadDataTask(getActivity(), LoadDataTask.SEARCH_LOAD_MORE, getArguments(), longitude, latitude);
						mLoadDataTask.execute();
					}
				}
			}
		});

		// First load, run each time the view is created, unless a task from this instance is still
		// running.
		if (mLoadDataTask == null || mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED) {

			if (LocationProviderFunctions.isOldTimeStamp(inflater.getContext())) {
				getActivity().startService(new Intent(getActivity(), LocationIntentService.class));
				latitude = 0.0;
				longitude = 0.0;
			} else {
				latitude = LocationProviderFunctions.getLatitude(inflater.getContext());
				longitude = LocationProviderFunctions.getLongitude(inflater.getContext());
			}

			if (!getArguments().getBoolean(IS_SEARCH)) {
				mLoadDataTask = new LoadDataTask(getActivity(), LoadDataTask.PULL_TO_REFRESH, getArguments(), longitude, latitude);
				mLoadDataTask.execute();
			} else {
				mLoadDataTask = new LoadDataTask(getActivity(), LoadDataTask.SEARCH_PULL_TO_REFRESH, getArguments(), longitude, latitude);
				mLoadDataTask.execute();
			}
		}

		return rootView;
	}

	/**
	 * Returns the instance most recently built by any factory, which may not be the one on screen.
	 */
	public static Fragment getFragment() {
		return mFragment;
	}

	@Override
	public void onPause() {
		super.onPause();
		// A task still running is cancelled, so its onPostExecute does not run after the fragment
		// has paused; the indicators are then cleared here.
		if (mLoadDataTask.getStatus() != AsyncTask.Status.FINISHED)
			mLoadDataTask.cancel(true);

		mPullToRefreshLayout.setRefreshComplete();
		merchant_listview.onLoadMoreComplete();
	}

	/**
	 * Needs an attached activity; it is called from onCreateView and from onPostExecute.
	 */
	public String getStrResource(int rId) {
		return getActivity().getResources().getString(rId);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Turns off the drawer icon, so the home button acts as Up, which onOptionsItemSelected
		// routes to onBackPressed.
		Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(false);
		setHasOptionsMenu(true);
		android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		// Clears items left by other fragments. Category mode offers search and map, search mode
		// offers only the map, so a search cannot start another search.
		menu.clear();
		if (!getArguments().getBoolean(IS_SEARCH)) {
			inflater.inflate(R.menu.action_menu_search_map, menu);
			final SearchView searchView = (SearchView) menu.findItem(R.id.menu_action_search).getActionView();

			SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
			if (null != searchManager) {
				searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
			}
			searchView.setIconifiedByDefault(true);

			searchView.setQueryHint("Search");
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {

					searchView.clearFocus();
					// A submitted query opens a new search fragment over this one, titled "Search
					// In " plus the current title and scoped to the same category.
					getActivity().getSupportFragmentManager().beginTransaction().hide(Fragment_Merchant.this).addToBackStack(FRAGMENT_NAME)
							.add(R.id.container, searchInstance("Search In " + getArguments().getString(TITLE), query, getArguments().getString(CATEGORY)), FRAGMENT_SEARCH_NAME)
							.commit();
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					return true;
				}
			});
		} else {
			inflater.inflate(R.menu.action_menu_map, menu);
		}

		// Puts back the standard action bar with this list's title, which a hidden fragment's
		// title may have replaced.
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getArguments().getString(TITLE));

		android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

		int id = item.getItemId();

		// Up behaves like the system Back key, popping the transaction that showed this list.
		if (id == android.R.id.home) {
			((Activity_Base) getActivity()).onBackPressed();
			return true;
		} else if (id == R.id.menu_action_map) {

			// Every loaded outlet becomes a map marker, and is stored when the local table lacks
			// it, as the marker's Info reads it from there. When the list is empty, the menu tap
			// is consumed and no map is opened.
			List<Merchant_Item> merchantItem = branch_adapter.getBranchItem();
			List<GPSInfoArea_Item> gpsInfoList = new ArrayList<GPSInfoArea_Item>();
			Deals_BranchList branchlist_table = new Deals_BranchList(Activity_Base.getDealDb(getActivity()));

			for (int i = 0; i < merchantItem.size(); i++) {
				if (!branchlist_table.isRecordExist(merchantItem.get(i).getBid()))
					branchlist_table.createBranchItem(merchantItem.get(i));
				GPSInfoArea_Item gpsItem = new GPSInfoArea_Item();
				gpsItem.setId(merchantItem.get(i).getBid());
				gpsItem.setName(merchantItem.get(i).getName());
				gpsItem.setLatitude(merchantItem.get(i).getLatitude());
				gpsItem.setLongitude(merchantItem.get(i).getLongitude());
				gpsInfoList.add(gpsItem);
			}

			if (gpsInfoList.size() > 0)
				getActivity().getSupportFragmentManager().beginTransaction().hide(Fragment_Merchant.this).addToBackStack(FRAGMENT_NAME)
						.add(R.id.container, Fragment_Map.newInstance("List of Merchant", gpsInfoList, true), "Google Map").commit();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs one request for one of the four task codes and reports one of the five result codes.
	 * Background work builds mRows, and onPostExecute applies them to the adapter.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Refresh codes (0 and 2) fetch from offset 0 and replace the list; load-more codes (1 and
		 * 3) fetch from the current row count and append.
		 */
		public static final int PULL_TO_REFRESH = 0;
		public static final int LOAD_MORE = 1;
		public static final int SEARCH_PULL_TO_REFRESH = 2;
		public static final int SEARCH_LOAD_MORE = 3;

		/**
		 * Returned by doInBackground and turned into a toast or a list update in onPostExecute.
		 */
		private final int FAILED_INVALID_REQUEST = 0;
		private final int FAILED_NO_CONNECTION = 1;
		private final int FAILED_INVALID_XML = 2;
		private final int SUCCESS_GET_DATA = 3;
		private final int SUCCESS_GET_DATA_IS_ONE = 4;

		private Context mContext;
		private int mTask = -1;
		private int mLimitStart = 0;

		private String mCategory = "";
		private String mSearchText = "";
		private String mViewByText = "";
		private boolean mIsViewBy = false;

		private double mLongitude = 0;
		private double mLatitude = 0;

		private int mTotalItem = 0;
		// The rows to show, handed to the adapter on the UI thread in onPostExecute.
		private List<Merchant_Item> mRows;

		/**
		 * Copies the mode values from the bundle; the coordinates are the fragment's values at the
		 * moment the task is created.
		 */
		public LoadDataTask(Context context, int i_Task, Bundle i_bundle, double currentLongi, double currentLatti) {
			mContext = context;
			mTask = i_Task;
			mCategory = i_bundle.getString(CATEGORY);
			mSearchText = i_bundle.getString(SEARCH_TEXT);
			mViewByText = i_bundle.getString(VIEWBY);
			mIsViewBy = i_bundle.getBoolean(IS_VIEWBY);
			mLongitude = currentLongi;
			mLatitude = currentLatti;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// The refresh indicator is shown for load-more as well, and is cleared in
			// onPostExecute or onCancelled.
			mPullToRefreshLayout.setRefreshing(true);
		};

		@Override
		protected Integer doInBackground(Void... arg0) {

			try {
				// Any code outside 0..3 ends the task with the invalid-request toast.
				if (mTask < PULL_TO_REFRESH || mTask > SEARCH_LOAD_MORE)
					return FAILED_INVALID_REQUEST;

				switch (mTask) {
				case PULL_TO_REFRESH:
					mLimitStart = 0;
					break;
				case LOAD_MORE:
					// The offset is the number of rows already shown; for example, 20 shown rows
					// give limit_start=20, which asks for the next page.
					mLimitStart = branch_adapter.getCount();
					break;
				case SEARCH_PULL_TO_REFRESH:
					mLimitStart = 0;
					break;
				case SEARCH_LOAD_MORE:
					mLimitStart = branch_adapter.getCount();
					break;
				}

				Deals_UserLogin userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(mContext));

				String weblink = "https://api.example/genlocator.php";
				List<NameValuePair> parameter = new ArrayList<NameValuePair>();

				// In search modes a view-by pair takes precedence over the free-text query, and at
				// most one of the two is sent.
				if (mTask == SEARCH_PULL_TO_REFRESH || mTask == SEARCH_LOAD_MORE) {
					if (mViewByText.trim().length() > 0)
						parameter.add(new BasicNameValuePair(mViewByText.trim().split("\\|")[0], mViewByText.trim().split("\\|")[1]));
					else if (mSearchText.length() > 0)
						parameter.add(new BasicNameValuePair("q", mSearchText));
				}
				// Adds the user id whenever a login is stored, in every mode.
				if (userLoginTable.isUserLogIn())
					parameter.add(new BasicNameValuePair("user_id", Integer.toString(userLoginTable.getUserProfile().getUid())));

				// With a view-by pair the request carries only that pair and the user id.
				// Category, paging, location and country are sent only otherwise.
				if (mViewByText.trim().length() <= 0) {
					parameter.add(new BasicNameValuePair(CATEGORY, mCategory));
					parameter.add(new BasicNameValuePair("limit_start", Integer.toString(mLimitStart)));
					// The page size comes from settings, so each request asks for at most that
					// many rows.
					parameter.add(new BasicNameValuePair("limit_dur", Integer.toString(AppSettings.getOutletPageLimit(mContext))));
					parameter.add(new BasicNameValuePair("lat", Double.toString(mLatitude)));
					parameter.add(new BasicNameValuePair("lon", Double.toString(mLongitude)));
					// Tells the service whether to use the coordinates, following the
					// show-distance setting.
					parameter.add(new BasicNameValuePair("use_gps", Boolean.toString(AppSettings.isShowOutletDistance(mContext))));
					parameter.add(new BasicNameValuePair("loc_cat", getArguments().getString(LOCATION)));
					parameter.add(new BasicNameValuePair("loc_country_cd", AppSettings.getContry(getActivity())));
				}

				String responseString = HttpRequest.getStringHttpResponse(weblink, parameter, 0);
				// An empty reply is treated as no connection; any other text goes to the XML
				// parser.
				if (responseString.length() == 0)
					return FAILED_NO_CONNECTION;
				else {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// external entities in the response are never resolved
					xr.setEntityResolver(new EntityResolver() {
						@Override
						public InputSource resolveEntity(String publicId, String systemId) {
							return new InputSource(new StringReader(""));
						}
					});
					MerchantParser mBranchParser = new MerchantParser();
					xr.setContentHandler(mBranchParser);
					xr.parse(HttpRequest.getInputSourceFromString(responseString));
					// The service reports how many rows exist in total, which decides below
					// whether more pages can be loaded.
					mTotalItem = mBranchParser.getTotalItem();

					Deals_BranchList branchlist_table = new Deals_BranchList(Activity_Base.getDealDb(mContext));
					// Only the non-search category list is written to the local branch table, so
					// it can seed the list on the next open. A refresh first calls
					// updateCategoryDataToLocal for the category and then stores the new page.
					// Search results are kept in the adapter, and stored only when the map is opened.
					if (mTask == PULL_TO_REFRESH) {
						branchlist_table.updateCategoryDataToLocal(mCategory);
						branchlist_table.insertORupdateWeb_ArrayData(mBranchParser.getBranchList(), mCategory);
						mRows = mBranchParser.getBranchList();
					} else if (mTask == LOAD_MORE) {
						// Copies the adapter's rows into a new list and appends the new page, so
						// the adapter's own list is not changed off the UI thread.
						List<Merchant_Item> mMerchantList = new ArrayList<Merchant_Item>(branch_adapter.getBranchItem());
						for (int i = 0; i < mBranchParser.getBranchList().size(); i++) {
							mMerchantList.add(mBranchParser.getBranchList().get(i));
						}
						branchlist_table.insertORupdateWeb_ArrayData(mBranchParser.getBranchList(), mCategory);
						mRows = mMerchantList;
					} else if (mTask == SEARCH_PULL_TO_REFRESH) {
						mRows = mBranchParser.getBranchList();
					} else if (mTask == SEARCH_LOAD_MORE) {
						List<Merchant_Item> mMerchantList = new ArrayList<Merchant_Item>(branch_adapter.getBranchItem());
						for (int i = 0; i < mBranchParser.getBranchList().size(); i++) {
							mMerchantList.add(mBranchParser.getBranchList().get(i));
						}
						mRows = mMerchantList;
					}

					// Load-more stays enabled until the shown rows reach the reported total. For
					// example, with a total of 45 and a page size of 20, it stays on at 20 and 40
					// rows and turns off at 45.
					if (mTotalItem == mRows.size()) {
						merchant_listview.setAllowLoadMore(false);
					} else {
						merchant_listview.setAllowLoadMore(true);
					}

					// A view-by search that yields exactly one outlet skips the list and opens
					// that outlet's details.
					if (mIsViewBy && mTotalItem == 1)
						return SUCCESS_GET_DATA_IS_ONE;
					else
						return SUCCESS_GET_DATA;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return FAILED_INVALID_XML;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// mRows is set only on the success paths, so a failed load leaves the shown rows
			// unchanged.
			if (mRows != null)
				branch_adapter.replaceBranchItem(mRows);
			switch (result) {
			case FAILED_INVALID_REQUEST:
				Toast.makeText(mContext, getStrResource(R.string.toast_invalid_request), Toast.LENGTH_SHORT).show();
				break;
			case FAILED_NO_CONNECTION:
				Toast.makeText(mContext, getStrResource(R.string.toast_check_conn), Toast.LENGTH_SHORT).show();
				break;
			case FAILED_INVALID_XML:
				Toast.makeText(mContext, getStrResource(R.string.toast_no_conn), Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS_GET_DATA:

				// A refresh scrolls back to the top; load-more keeps the position so the appended
				// rows follow the current ones.
				if (mTask == PULL_TO_REFRESH || mTask == SEARCH_PULL_TO_REFRESH)
					merchant_listview.setSelection(0);

				branch_adapter.notifyDataSetChanged();
				// The empty message is shown only when the list has no rows after a successful
				// load.
				merchant_no_item.setVisibility(branch_adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				break;
			case SUCCESS_GET_DATA_IS_ONE:

				// Clears the indicators before navigating, because this fragment is hidden right
				// after.
				mPullToRefreshLayout.setRefreshComplete();
				merchant_listview.onLoadMoreComplete();

				try {
					int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
					// Finds the newest back-stack entry so it can be popped inclusively, and the
					// details screen then replaces it rather than stacking above it.
					int backStackId = getActivity().getSupportFragmentManager().getBackStackEntryAt(count - 1).getId();

					getActivity().getSupportFragmentManager().popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);

					// Opens details for the single row, with a row view built fresh from the
					// adapter for position 0.
					getActivity().getSupportFragmentManager().beginTransaction().hide(Fragment_Merchant.this).addToBackStack(Fragment_Merchant.FRAGMENT_NAME)
							.add(R.id.container, Viewpager_MerchantDetail.newInstance(branch_adapter.getItem(0), merchant_listview.getAdapter().getView(0, null, null)),
									"Merchant Details")
							.commit();

					Log.d("backstack id", String.valueOf(backStackId));

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}

			// Runs after every result, so neither indicator stays active.
			mPullToRefreshLayout.setRefreshComplete();
			merchant_listview.onLoadMoreComplete();
		}

		/**
		 * Called instead of onPostExecute once the task is cancelled, as in onPause; the rows are
		 * not applied, only the indicators are cleared.
		 */
		protected void onCancelled() {
			mPullToRefreshLayout.setRefreshComplete();
			merchant_listview.onLoadMoreComplete();
		}

	}
}
