/*
 * Shows one merchant's promotions in a paged list that supports pull-to-refresh and load-more. The
 * merchant arrives through the arguments bundle, and onCreateView builds the views and starts the
 * first load. LoadDataTask requests one page of promotion XML in the background and parses it with
 * PromotionParser. For a refresh it uses the fresh rows; for load-more it appends them to the rows
 * already shown. onPostExecute then swaps the rows into the adapter and stops both progress
 * indicators. Every trigger shares the mLoadDataTask field and only starts a task when none exists
 * or the last one has finished, so one load runs at a time.
 */
package com.galvadex.icuberewards;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import galvadex.custom.actionbarPullLoad.ActionBarPullToRefresh;
import galvadex.custom.actionbarPullLoad.PullToRefreshLayout;
import galvadex.custom.actionbarPullLoad.listener.OnRefreshListener;
import galvadex.custom.loadmore.LoadMoreListView;

import com.galvadex.icuberewards.adapter.Menu_PromotionAdapter;
import com.galvadex.icuberewards.model.Merchant_Item;
import com.galvadex.icuberewards.model.Promotion_Item;
import com.galvadex.icuberewards.parser.PromotionParser;
import com.galvadex.icuberewards.utils.AppSettings;
import com.galvadex.icuberewards.utils.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.XMLReader;

public class Fragment_MerchantDetails_Promotion_ViewPager extends Fragment {
	public final String TAG = this.getClass().toString();

	private LoadMoreListView menu_promotion_listview;

	private LoadDataTask mLoadDataTask;
	private PullToRefreshLayout mPullToRefreshLayout;
	private Menu_PromotionAdapter promotion_adapter;
	private Merchant_Item mMerchantItem;
	private static final String MERCHANT_ITEM = "merchant_item";

	/**
	 * The merchant is stored as a Serializable under MERCHANT_ITEM, and onCreateView reads it back
	 * from there, so the fragment must be built through this factory.
	 */
	public static Fragment create(Merchant_Item merchant_item) {
		Fragment_MerchantDetails_Promotion_ViewPager fragment_MerchantDetails_Promotion_ViewPager = new Fragment_MerchantDetails_Promotion_ViewPager();

		Bundle args = new Bundle();
		args.putSerializable(MERCHANT_ITEM, merchant_item);
		fragment_MerchantDetails_Promotion_ViewPager.setArguments(args);

		return fragment_MerchantDetails_Promotion_ViewPager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The merchant's getBid() value becomes the seller_id request parameter for every load
		// this view starts.
		mMerchantItem = (Merchant_Item) getArguments().getSerializable(MERCHANT_ITEM);

		View rootView = inflater.inflate(
				R.layout.fragment_merchant_details_promotion, container, false);
		mPullToRefreshLayout = (PullToRefreshLayout) rootView
				.findViewById(R.id.merchant_details_promotion_ptr);
		ActionBarPullToRefresh
				.from(getActivity())
				.allChildrenArePullable()
				.listener(new OnRefreshListener() {
					@Override
					public void onRefreshStarted(View view) {
						// A pull that arrives while a load is still pending or running is ignored.
						if (mLoadDataTask == null
								|| mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED) {
							mLoadDataTask = new LoadDataTask(getActivity(),
									LoadDataTask.PULL_TO_REFRESH,
									mMerchantItem.getBid());
							mLoadDataTask.execute();
						}
					}
				}).setup(mPullToRefreshLayout);
		// The adapter starts empty; its rows arrive when the first LoadDataTask finishes.
		List<Promotion_Item> mPromotionItem = new ArrayList<Promotion_Item>();
		promotion_adapter = new Menu_PromotionAdapter(inflater.getContext(),
				mPromotionItem, Activity_Base.getImageLoader(inflater
						.getContext()));
		menu_promotion_listview = (LoadMoreListView) rootView
				.findViewById(R.id.merchant_details_listview);

		menu_promotion_listview.setAdapter(promotion_adapter);
		menu_promotion_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				// The parent fragment is hidden, not replaced, and the details fragment is added
				// over it. Going back through the "Home" back-stack entry shows the list again.
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.hide(getParentFragment())
						.addToBackStack("Home")
						.add(R.id.container,
								Fragment_PromotionDetails.newInstance((Promotion_Item) l
										.getItemAtPosition(position)),
								"Promotion Details").commit();
			}
		});
		menu_promotion_listview
				.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						// This uses the same single-task guard as pull-to-refresh, so scrolling to
						// the end during a refresh starts nothing.
						if (mLoadDataTask == null
								|| mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED) {
							mLoadDataTask = new LoadDataTask(getActivity(),
									LoadDataTask.LOAD_MORE, mMerchantItem
											.getBid());
							mLoadDataTask.execute();
						}

					}
				});

		// The first load runs in PULL_TO_REFRESH mode, so it fetches from offset 0.
		if (mLoadDataTask == null
				|| mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED) {
			mLoadDataTask = new LoadDataTask(getActivity(),
					LoadDataTask.PULL_TO_REFRESH, mMerchantItem.getBid());
			mLoadDataTask.execute();
		}
		return rootView;
	}

	public String getStrResource(int id) {
		return getActivity().getResources().getString(id);
	}

	/**
	 * doInBackground reduces each load to one of four status codes. onPostExecute turns that code
	 * into either a toast or an adapter update.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Integer> {
		public static final int PULL_TO_REFRESH = 0;
		public static final int LOAD_MORE = 1;

		/**
		 * The value stays -1 only if the constructor were never given a mode; any value outside
		 * PULL_TO_REFRESH..LOAD_MORE yields FAILED_INVALID_REQUEST.
		 */
		private int mTask = -1;
		private int mLimitStart = 0;
		private String mSellerId = "";

		private final int FAILED_INVALID_REQUEST = 0;
		private final int FAILED_NO_CONNECTION = 1;
		private final int FAILED_INVALID_XML = 2;
		private final int SUCCESS_GET_DATA = 3;
		private Context mContext;
		// The rows to show, handed to the adapter on the UI thread in onPostExecute.
		private List<Promotion_Item> mRows;

		public LoadDataTask(Context context, int task, String seller_id) {
			mContext = context;
			mTask = task;
			mSellerId = seller_id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPullToRefreshLayout.setRefreshing(true);
		}

		@Override
		protected Integer doInBackground(Void... params) {

			Integer mMessageStatus = FAILED_INVALID_REQUEST;

			if (mTask < PULL_TO_REFRESH || mTask > LOAD_MORE)
				return mMessageStatus;

			try {
				String weblink = "https://loyalty-service.example/genrss_ts.php";

				// The page offset is 0 for a refresh and the current row count for load-more. For
				// example, with 20 rows shown and a page limit of 10, the request sends
				// limit_start=20 and limit_dur=10.
				switch (mTask) {
				case PULL_TO_REFRESH:
					mLimitStart = 0;
					break;

				case LOAD_MORE:
					mLimitStart = promotion_adapter.getCount();
					break;
				}

				List<NameValuePair> parameter = new ArrayList<NameValuePair>();
				parameter.add(new BasicNameValuePair("feed_id", "rw_OFF"));
				parameter.add(new BasicNameValuePair("seller_id", mSellerId));
				parameter.add(new BasicNameValuePair("limit_start",
						Integer.toString(mLimitStart)));
				parameter
						.add(new BasicNameValuePair("limit_dur", Integer
								.toString(AppSettings
										.getPromotionPageLimit(mContext))));

				String result = HttpRequest.getStringHttpResponse(weblink,
						parameter, 0);

				// An empty response body is treated as no connection, before any XML parsing is
				// attempted.
				if (result.length() == 0) {
					return FAILED_NO_CONNECTION;
				}

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				PromotionParser mPromotionParser = new PromotionParser();
				xr.setContentHandler(mPromotionParser);
				xr.parse(HttpRequest.getInputSourceFromString(result));

				// For load-more, the adapter's current rows are copied into a new list and the new
				// page is appended there, so the adapter's own list is not modified on this
				// thread.
				if (mTask == PULL_TO_REFRESH) {
					mRows = mPromotionParser.getPromoList();
				} else if (mTask == LOAD_MORE) {
					List<Promotion_Item> mPromotionList = new ArrayList<Promotion_Item>(promotion_adapter
							.getPromotionItem());
					for (int i = 0; i < mPromotionParser.getPromoList().size(); i++) {
						mPromotionList.add(mPromotionParser.getPromoList()
								.get(i));
					}
					mRows = mPromotionList;
				}

				// Load-more is turned off once the rows held equal the total the server reports.
				// For example, with a total of 25, 25 rows disables it and 20 rows keeps it on.
				if (mPromotionParser.getTotalItem() == mRows.size()) {
					menu_promotion_listview.setAllowLoadMore(false);
				} else {
					menu_promotion_listview.setAllowLoadMore(true);
				}
				mMessageStatus = SUCCESS_GET_DATA;

			} catch (Exception e) {
				e.printStackTrace();
				mMessageStatus = FAILED_INVALID_XML;
			}

			return mMessageStatus;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// getStrResource needs an attached activity, so nothing is shown once the fragment has
			// been detached.
			if (getActivity() == null) return;

			switch (result) {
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
				// Only a refresh scrolls back to the top; after load-more the user stays where
				// they were.
				if (mTask == PULL_TO_REFRESH) {
					menu_promotion_listview.setSelection(0);
				}
				promotion_adapter.replacePromotionItem(mRows);
				promotion_adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			// Both indicators are reset on every outcome, because either gesture may have started
			// this task.
			mPullToRefreshLayout.setRefreshComplete();
			menu_promotion_listview.onLoadMoreComplete();
		}

		@Override
		protected void onCancelled() {
			mPullToRefreshLayout.setRefreshComplete();
			menu_promotion_listview.onLoadMoreComplete();
		}

	}
}
