/*
 * Shows a list of promotions that is filled first from the local promotion table and then
 * refreshed from a remote XML feed. Pulling the list down, reaching its end and each resume all
 * start a LoadDataTask, but only when no task exists or the last one has finished, so the shared
 * mLoadDataTask field allows one fetch at a time. In the background the task builds the request,
 * parses the reply with a SAX handler, rewrites publish dates and stores the rows and GPS rows in
 * the database. It also works out the full row list, which onPostExecute gives to the adapter
 * before updating the empty text and the progress indicators. Tapping a row opens a details
 * fragment on the back stack.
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
import android.widget.TextView;
import android.widget.Toast;

import galvadex.custom.actionbarPullLoad.ActionBarPullToRefresh;
import galvadex.custom.actionbarPullLoad.PullToRefreshLayout;
import galvadex.custom.actionbarPullLoad.listener.OnRefreshListener;
import galvadex.custom.loadmore.LoadMoreListView;

import com.galvadex.icuberewards.adapter.Menu_PromotionAdapter;
import com.galvadex.icuberewards.model.GPSInfoArea_Item;
import com.galvadex.icuberewards.model.Promotion_Item;
import com.galvadex.icuberewards.parser.PromotionParser;
import com.galvadex.icuberewards.sqlitedatabase.Deals_PromotionGPSList;
import com.galvadex.icuberewards.sqlitedatabase.Deals_PromotionList;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.AppSettings;
import com.galvadex.icuberewards.utils.HttpRequest;
import com.galvadex.icuberewards.utils.LocationDialogFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.XMLReader;

public class Fragment_Promotion_ViewPager extends Fragment {

    public final String TAG = getClass().toString();
    /**
     * Holds the last instance made by create() so getFragment() can return it; each later create()
     * replaces it.
     */
    private static Fragment_Promotion_ViewPager mFragment;

    private LoadDataTask mLoadDataTask;

    private PullToRefreshLayout mPullToRefreshLayout;
    private Menu_PromotionAdapter promotion_adapter;
    private LoadMoreListView menu_promotion_listview;
    private TextView menu_promotion_no_item;

    public static Fragment create() {
        mFragment = new Fragment_Promotion_ViewPager();
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_promotion, container, false);

        mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.menu_promotion_ptr);

        ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(new OnRefreshListener() {
            @Override
            public void onRefreshStarted(View view) {
                // A pull while a task is still running starts nothing; that running task clears
                // the indicator when it ends.
                if (mLoadDataTask == null || mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                    mLoadDataTask = new LoadDataTask(getActivity(), LoadDataTask.PULL_TO_REFRESH, "");
                    mLoadDataTask.execute();
                }
            }
        }).setup(mPullToRefreshLayout);

        menu_promotion_no_item = (TextView) rootView.findViewById(R.id.menu_promotion_no_item);
        menu_promotion_no_item.setText(getStrResource(R.string.msg_no_promotion));

        // The adapter starts with the rows cached by earlier fetches, so the list has content
        // before the network reply arrives.
        Deals_PromotionList promolist_table = new Deals_PromotionList(Activity_Base.getDealDb(inflater.getContext()));

        promotion_adapter = new Menu_PromotionAdapter(inflater.getContext(), promolist_table.readAllPromotionItem(), Activity_Base.getImageLoader(inflater.getContext()));
        menu_promotion_listview = (LoadMoreListView) rootView.findViewById(R.id.menu_promotion_listview);
        menu_promotion_listview.setAdapter(promotion_adapter);
        menu_promotion_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pager fragment is hidden rather than replaced, so pressing back pops this
                // transaction, removes the details and shows the pager again.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .hide(Viewpager_Menu.getFragment())
                        .addToBackStack("Home")
                        .add(R.id.container, Fragment_PromotionDetails.newInstance((Promotion_Item) parent.getItemAtPosition(position)), "Promotion Details").commit();
            }
        });

        menu_promotion_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Uses the same guard as the pull listener, so load-more never overlaps a refresh
                // or another page fetch.
                if (mLoadDataTask == null || mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                    mLoadDataTask = new LoadDataTask(getActivity(), LoadDataTask.LOAD_MORE, "");
                    mLoadDataTask.execute();
                }
            }
        });

        return rootView;
    }

    public static Fragment_Promotion_ViewPager getFragment() {
        return mFragment;
    }

    /**
     * Relies on getActivity(), so it works only while the fragment is attached.
     */
    public String getStrResource(int id) {
        return getActivity().getResources().getString(id);
    }

    /**
     * mTask picks the mode: PULL_TO_REFRESH reloads from offset 0 and replaces the cache, while
     * LOAD_MORE fetches the next page and appends it.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Integer> {
        private int mTask = -1;

        public static final int PULL_TO_REFRESH = 0;
        public static final int LOAD_MORE = 1;

        private Context mContext;

        /**
         * The offset sent as limit_start.
         */
        private int mLimitStart = 0;

        /**
         * Every call in this fragment passes an empty string, so the q parameter is never added.
         */
        private String mSearchText = "";

        // The rows to show, handed to the adapter on the UI thread in onPostExecute.
        private List<Promotion_Item> mRows;

        /**
         * doInBackground returns one of these codes, and onPostExecute maps each to a toast or, on
         * success, to a list update. Any exception in the background, not just bad XML, gives
         * FAILED_INVALID_XML.
         */
        private final int FAILED_INVALID_REQUEST = 0, FAILED_NO_CONNECTION = 1, FAILED_INVALID_XML = 2, SUCCESS_GET_DATA = 3;

        @SuppressWarnings("unused")
        public LoadDataTask(Context context, int task, String searchText) {

            mContext = context;
            mTask = task;
            mSearchText = searchText;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The indicator is shown for every task, including load-more and the refresh started
            // by onResume.
            mPullToRefreshLayout.setRefreshing(true);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Rejects any mode outside 0..1 before any network or database work.
            if (mTask < PULL_TO_REFRESH || mTask > LOAD_MORE) {
                return FAILED_INVALID_REQUEST;
            }

            try {
                switch (mTask) {
                    case PULL_TO_REFRESH:
                        mLimitStart = 0;
                        break;
                    case LOAD_MORE:
                        // For example, with 10 rows shown limit_start becomes 10, and with
                        // limit_dur at 10 the feed is asked for the next ten rows.
                        mLimitStart = promotion_adapter.getCount();
                        break;
                }

                String location = LocationDialogFragment.getLocationCodeByIdx(getActivity(), "code", AppSettings.getLocationSelection(getActivity()));

                String weblink = "https://rewards-feed.example/genrss_ts.php";
                List<NameValuePair> parameter = new ArrayList<NameValuePair>();

                Deals_UserLogin userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(mContext));
                // user_id is sent only for a logged-in user; otherwise the request carries no
                // user.
                if (userLoginTable.isUserLogIn()) {
                    parameter.add(new BasicNameValuePair("user_id", Integer.toString(userLoginTable.getUserProfile().getUid())));
                }

                if (mSearchText.trim().length() > 0) {
                    parameter.add(new BasicNameValuePair("q", mSearchText.trim()));
                }

                parameter.add(new BasicNameValuePair("feed_id", "rw_OFF"));

                parameter.add(new BasicNameValuePair("limit_start", Integer.toString(mLimitStart)));
                parameter.add(new BasicNameValuePair("limit_dur", Integer.toString(10)));
                parameter.add(new BasicNameValuePair("loc_cat", location));
                parameter.add(new BasicNameValuePair("loc_country_cd", AppSettings.getContry(getActivity())));

                // An empty reply is treated as no connection, and nothing is parsed or stored.
                String strResult = HttpRequest.getStringHttpResponse(weblink, parameter, 0);

                if (strResult.length() == 0) {
                    return FAILED_NO_CONNECTION;
                } else {

                    XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    // Do not resolve external entities from the downloaded feed
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    PromotionParser mPromotionParser = new PromotionParser();
                    xr.setContentHandler(mPromotionParser);
                    xr.parse(HttpRequest.getInputSourceFromString(strResult));

                    List<Promotion_Item> mPromoList = mPromotionParser.getPromoList();

                    for (Promotion_Item mPromoItem : mPromoList) {
                        mPromoItem.setState("rw_OFF");

                        // Reads a date made of day name, day, month name, year, time and zone,
                        // using English names whatever the device locale. It rewrites the date as
                        // fourteen digits running from year down to seconds. A date that fails to
                        // parse throws, which ends the task with FAILED_INVALID_XML before
                        // anything from this reply is stored.
                        DateFormat date_formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                        Date date = date_formatter.parse(mPromoItem.getPubDate());

                        mPromoItem.setPubDates(new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(date));
                    }

                    List<GPSInfoArea_Item> mPromoGPSList = mPromotionParser.getPromoGPSList();

                    Deals_PromotionList promolist_table = new Deals_PromotionList(Activity_Base.getDealDb(mContext));
                    Deals_PromotionGPSList promogpslist_table = new Deals_PromotionGPSList(Activity_Base.getDealDb(mContext));

                    // A refresh clears both cache tables before inserting, so they end up holding
                    // only this first page.
                    if (mTask == PULL_TO_REFRESH) {
                        promolist_table.deleteAllPromotion();
                        promogpslist_table.deleteAllPromotionGPS();

                        promolist_table.createPromotionItem(mPromoList);
                        promogpslist_table.createPromotionGPSItem(mPromoGPSList);

                        mRows = mPromoList;
                    } else if (mTask == LOAD_MORE) {

                        // Copies the adapter's current rows into a new list and appends the new
                        // page. The adapter gets the combined list only in onPostExecute.
                        List<Promotion_Item> mExistingPromotionList = new ArrayList<Promotion_Item>(promotion_adapter.getPromotionItem());

                        for (Promotion_Item mPromoItem : mPromoList) {
                            mExistingPromotionList.add(mPromoItem);
                        }

                        // On load-more the new page is added to the cached rows without deleting
                        // any.
                        promolist_table.createPromotionItem(mPromoList);
                        promogpslist_table.createPromotionGPSItem(mPromoGPSList);

                        mRows = mExistingPromotionList;
                    }
                    // Load-more stays on until the row count equals the total reported by the
                    // parser. For example, with a total of 25, pages of 10, 10 and 5 give 10, 20
                    // and then 25 rows, and it turns off at 25.
                    if (mPromotionParser.getTotalItem() == mRows.size()) {
                        menu_promotion_listview.setAllowLoadMore(false);
                    } else {
                        menu_promotion_listview.setAllowLoadMore(true);
                    }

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
            // mRows is set only on the success path, so after a failure the adapter keeps the rows
            // it already had.
            if (mRows != null)
                promotion_adapter.replacePromotionItem(mRows);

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
                    if (mTask == PULL_TO_REFRESH) {
                        // After a refresh the list jumps to the top, because the rows were
                        // replaced from offset 0.
                        menu_promotion_listview.setSelection(0);
                    }
                    promotion_adapter.notifyDataSetChanged();

                    // The empty text shows only when the adapter has no rows after a successful
                    // fetch.
                    menu_promotion_no_item.setVisibility(promotion_adapter.getCount() != 0 ? View.GONE : View.VISIBLE);
                    break;
            }

            // Both the pull indicator and the load-more footer are ended whatever the result code,
            // so neither stays spinning after a failure.
            mPullToRefreshLayout.setRefreshComplete();
            menu_promotion_listview.onLoadMoreComplete();
        }

        @Override
        protected void onCancelled() {
            // Runs in place of onPostExecute after cancel(true) from onPause. It only clears the
            // indicators, so fetched rows are not applied, although rows already written to the
            // database stay there.
            mPullToRefreshLayout.setRefreshComplete();
            menu_promotion_listview.onLoadMoreComplete();
        }
    }

    @Override
    public void onResume() {
        // Every resume starts a refresh unless a task is still pending or running.
        if (mLoadDataTask == null || mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED) {
            mLoadDataTask = new LoadDataTask(getActivity(), LoadDataTask.PULL_TO_REFRESH, "");
            mLoadDataTask.execute();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Only a RUNNING task is cancelled; a task still PENDING is left to run.
        if (mLoadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            mLoadDataTask.cancel(true);
        }

        super.onPause();
    }
}
