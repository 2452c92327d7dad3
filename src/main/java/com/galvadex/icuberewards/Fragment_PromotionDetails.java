/*
 * Shows one promotion: its HTML description in a WebView, its image (read from a per-promotion
 * file cache or downloaded and then saved), and a tappable list of sellers that opens a merchant
 * search. The fragment is built either from a serialized Promotion_Item via newInstance, or from a
 * feed id and item id via pushMessageInstance. On that second path LoadDataTask fetches the feed,
 * parses it with SAX, stores the items and GPS rows in the local database, keeps the first item
 * and only then calls setUpContent. Views and shares are logged to the same database, and the
 * menu's map action appears only when GPS rows exist for the item.
 */
package com.galvadex.icuberewards;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import galvadex.custom.roundprogressbar.ProgressPieView;

import com.galvadex.icuberewards.adapter.PromoDetail_SellerAdapter;
import com.galvadex.icuberewards.model.GPSInfoArea_Item;
import com.galvadex.icuberewards.model.Promotion_Item;
import com.galvadex.icuberewards.model.UserAction_Item;
import com.galvadex.icuberewards.parser.PromotionParser;
import com.galvadex.icuberewards.sqlitedatabase.Deals_PromotionGPSList;
import com.galvadex.icuberewards.sqlitedatabase.Deals_PromotionList;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserActions;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.AlertDialogFragment;
import com.galvadex.icuberewards.utils.HttpRequest;
import com.galvadex.icuberewards.utils.ImageLoaderSettings;
import com.galvadex.icuberewards.utils.ListViewHelper;
import com.galvadex.icuberewards.utils.ProgressDialogFragment;
import com.facebook.Session;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@SuppressLint("SetJavaScriptEnabled")
public class Fragment_PromotionDetails extends Fragment {
    /**
     * Holds the string form of the runtime class, that is "class " followed by the full class
     * name.
     */
    public final String TAG = this.getClass().toString();
    public static final String FRAGMENT_NAME = "Promotion Detail";

    /**
     * Bundle keys: both factories set TITLE, the push path adds FEED_ID and ITEM_ID, and the
     * normal path adds PROMO_ITEM.
     */
    private static final String TITLE = "title";
    private static final String FEED_ID = "feed_id";
    private static final String ITEM_ID = "item_id";
    private static final String PROMO_ITEM = "promo_item";

    private WebView webView;
    private ImageView promodetails_image;
    private ShareActionProvider mShareActionProvider;
    /**
     * Null on the push path until LoadDataTask stores the first parsed item; onCreateOptionsMenu
     * and getShareIntent check for null, while setUpContent, the share listener and the map action
     * read it directly.
     */
    private Promotion_Item mPromoItem;
    ProgressPieView imgProgress;
    /**
     * Last instance built by either factory; each factory call replaces it, and getFragment
     * returns it.
     */
    private static Fragment_PromotionDetails mFragment;
    /**
     * Filled in onCreateOptionsMenu; onOptionsItemSelected reads it, and an item can only be
     * selected once that menu exists.
     */
    List<GPSInfoArea_Item> gpsInfoList = null;

    ListView lst_promo_detail;

    /**
     * With FEED_ID and ITEM_ID present and no PROMO_ITEM, onCreateView loads the item over the
     * network instead of reading it from the arguments.
     */
    public static Fragment pushMessageInstance(String title, String feed_id, String item_id) {
        mFragment = new Fragment_PromotionDetails();

        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(FEED_ID, feed_id);
        args.putString(ITEM_ID, item_id);

        mFragment.setArguments(args);
        return mFragment;
    }

    /**
     * The item is passed serialized, and its title becomes the action bar title in
     * onCreateOptionsMenu.
     */
    public static Fragment newInstance(Promotion_Item promotionItem) {
        mFragment = new Fragment_PromotionDetails();

        Bundle args = new Bundle();
        args.putString(TITLE, promotionItem.getTitle());
        args.putSerializable(PROMO_ITEM, promotionItem);

        mFragment.setArguments(args);
        return mFragment;
    }

    public Fragment_PromotionDetails() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On the push path nothing was stored under PROMO_ITEM, so this stays null until
        // LoadDataTask finishes.
        mPromoItem = (Promotion_Item) getArguments().getSerializable(PROMO_ITEM);
        View rootView = inflater.inflate(R.layout.fragment_promotion_details, container, false);

        webView = (WebView) rootView.findViewById(R.id.fragment_promo_details_webview);
        // The description is always loaded fresh with scripts on, while file access from the page
        // is turned off; the two file-URL switches exist only from API 16, hence the version
        // check.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new myWebViewClient());
        lst_promo_detail = (ListView) rootView.findViewById(R.id.fragment_promo_details_listView);
        promodetails_image = (ImageView) rootView.findViewById(R.id.fragment_promo_details_image);
        imgProgress = (ProgressPieView) rootView.findViewById(R.id.promotion_detail_img_progress);
        // Starts the indeterminate fill; the image listener stops it once loading starts or the
        // first progress update arrives.
        imgProgress.animateProgressFill();

        // Both ids must be present to take the network path; otherwise the serialized item is
        // shown at once.
        if (getArguments().containsKey(ITEM_ID) && getArguments().containsKey(FEED_ID)) {
            new LoadDataTask(getActivity(), getArguments().getString(FEED_ID), getArguments().getString(ITEM_ID)).execute();
        } else {
            setUpContent();
        }

        Deals_UserLogin userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(inflater.getContext()));
        Deals_UserActions userActionTable = new Deals_UserActions(Activity_Base.getDealDb(inflater.getContext()));
        // Logs one "rss_view" action each time the view is created, even while a push load is
        // still pending, using the push item id when given and otherwise the item's pid, with user
        // id 0 when nobody is logged in.
        UserAction_Item userActionItem = new UserAction_Item();
        userActionItem.setTagName("rss_view");
        userActionItem.setItemId(getArguments().containsKey(ITEM_ID) ? getArguments().getString(ITEM_ID) : mPromoItem.getPid());
        userActionItem.setCount("1");
        userActionItem.setUserId((userLoginTable.isUserLogIn()) ? userLoginTable.getUserProfile().getUid() : 0);
        userActionItem.setCreatedTimeStamp(new Timestamp(new Date().getTime()).toString());
        userActionTable.insertUserAction(userActionItem);

        return rootView;
    }

    private void setUpContent() {
        // The asset base URL lets relative references in the description resolve against the app's
        // bundled assets.
        webView.loadDataWithBaseURL("file:///android_asset/", mPromoItem.getDescription(), "text/html", "UTF-8", "");
        String url = mPromoItem.getEmb_url().trim();
        List<String[]> lst_SellerDetail = new ArrayList<String[]>();

        // A non-empty merchant id gives at most one entry: "42;Shop A" becomes ["merchant_id|42",
        // "Shop A"], while a value with no ";" gives no entry.
        if (!mPromoItem.getMerchantId().equalsIgnoreCase("")) {
            String[] mSplitSub = mPromoItem.getMerchantId().split(";");
            if (mSplitSub.length > 1) {
                mSplitSub[0] = "merchant_id|" + mSplitSub[0];
                lst_SellerDetail.add(mSplitSub);
            }
        } else {
            // Otherwise each "|"-separated seller is split on ";": "7;Shop A|9;Shop B|x" gives
            // ["id|7","Shop A"] and ["id|9","Shop B"], and "x" is dropped because it has only one
            // part.
            String mSplitMain[] = mPromoItem.getSellerId().toString().split("\\|");
            for (int i = 0; i < mSplitMain.length; i++) {
                String[] mSplitSub = mSplitMain[i].split(";");
                if (mSplitSub.length > 1) {
                    mSplitSub[0] = "id|" + mSplitSub[0];
                    lst_SellerDetail.add(mSplitSub);
                }
            }
        }

        // The list, its click handler and its height adjustment are set up only when at least one
        // entry survived the parsing above.
        if (lst_SellerDetail.size() > 0) {
            PromoDetail_SellerAdapter adapter = new PromoDetail_SellerAdapter(getActivity(),
                    lst_SellerDetail);
            lst_promo_detail.setAdapter(adapter);
            lst_promo_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Element 0 still carries the prefix added above, so
                    // Fragment_Merchant.searchInstance receives a string such as "merchant_id|42"
                    // or "id|7".
                    String[] asValue = (String[]) parent.getItemAtPosition(position);

                    // Hides this fragment rather than replacing it and adds the transaction to the
                    // back stack, so Back reveals the same details view with its state intact.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .hide(Fragment_PromotionDetails.this)
                            .addToBackStack(FRAGMENT_NAME)
                            .add(R.id.container, Fragment_Merchant.searchInstance(asValue[0]), "Promotion Details")
                            .commit();
                }
            });
            // Keep the enclosing scroll view from stealing touches from the list
            lst_promo_detail.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            ListViewHelper.setListViewHeightBasedOnChildren(lst_promo_detail);
        }

        String fileName = "";
        if (url.length() > 0) {
            // The last path segment, passed through removeFileExtension, names the cached file; a
            // url of just "/" splits to an empty array, so fileName stays empty.
            String[] file = url.split("/");
            if (file.length > 0) {
                fileName = ImageLoaderSettings.removeFileExtension(file[file.length - 1]);
            }

            // The cache path is built from the promotion pid and the derived name, so the same
            // image under another pid gets its own file.
            File file_directory = ImageLoaderSettings.getFileDirectory(getActivity(), ImageLoaderSettings.STORAGE_PROMOTION, mPromoItem.getPid(), "promotion", fileName);

            if (file_directory.exists()) {
                Activity_Base.getImageLoader(getActivity()).displayImage("file://" + file_directory.getPath(), promodetails_image);
                imgProgress.setVisibility(View.GONE);
            } else {
                Activity_Base.getImageLoader(getActivity()).displayImage(url, promodetails_image, ImageLoaderSettings.setupDisplayImageOptions(), new ImageLoadingListener() {


                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imgProgress.setVisibility(View.VISIBLE);
                        imgProgress.stopAnimating();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imgProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                        imgProgress.setProgress(100);
                        // Writes the downloaded bitmap to the path checked above, so the next
                        // visit takes the file branch.
                        ImageLoaderSettings.saveFile(file_directory, loadedImage);
                        imgProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        imgProgress.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {


                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // Converts bytes to a percentage, e.g. 512 of 2048 gives round(25.0) = 25.
                        imgProgress.setProgress(Math.round(100.0f * current / total));
                        imgProgress.stopAnimating();
                    }

                });
            }

        } else {
            // With no image url, the failure image is shown and the progress view is hidden at
            // once.
            promodetails_image.setImageResource(ImageLoaderSettings.get_ImageLoadingFail());
            imgProgress.setVisibility(View.GONE);
        }

        Activity_Base.getImageLoader(getActivity()).clearDiscCache();
        Activity_Base.getImageLoader(getActivity()).clearMemoryCache();

        promodetails_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery gets a single image at position 0, with matching one-element url and
                // id arrays.
                Intent gallery = new Intent(getActivity(), Activity_Gallery.class);
                gallery.putExtra("mode", Activity_Gallery.MODE_PROMOTION_DETAILS_IMAGE);
                gallery.putExtra("position", 0);
                gallery.putExtra("title", mPromoItem.getTitle().trim());
                gallery.putExtra("image_url", new String[]{mPromoItem.getEmb_url().trim()});
                gallery.putExtra("image_id", new String[]{mPromoItem.getPid()});
                // A one-element array whose only value defaults to false, matching the single
                // image.
                gallery.putExtra("image_360", new boolean[1]);

                startActivity(gallery);
            }
        });
    }

    /**
     * Reads through getActivity, so it must be called while the fragment is attached.
     */
    public String getStrResource(int id) {
        return getActivity().getResources().getString(id);
    }

    /**
     * Returns whichever instance a factory created last, which need not be the one currently
     * shown.
     */
    public static Fragment getFragment() {
        return mFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With the drawer indicator off, the home button is handled in onOptionsItemSelected by
        // calling onBackPressed.
        Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(false);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already in the menu before this fragment's own menu is inflated.
        menu.clear();

        Deals_PromotionGPSList promoGpsList = new Deals_PromotionGPSList(Activity_Base.getDealDb(getActivity()));
        // Uses the push item id while mPromoItem is still null; after a successful load,
        // invalidateOptionsMenu reruns this method with the loaded item's pid.
        gpsInfoList = promoGpsList.readPromotionGPS_Id((mPromoItem == null) ? getArguments().getString(ITEM_ID) : mPromoItem.getPid());

        inflater.inflate(R.menu.action_menu_map_share, menu);
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getArguments().getString(TITLE));

        // Set the share intent of the share action provider.
        mShareActionProvider = (ShareActionProvider) menu.findItem(R.id.menu_action_share).getActionProvider();
        // Before a push item has loaded, getShareIntent returns an empty Intent; the rerun after
        // loading installs the real one.
        mShareActionProvider.setShareIntent(getShareIntent());
        mShareActionProvider.setOnShareTargetSelectedListener(getShareTargetSelectedListener());
        final MenuItem item = menu.findItem(R.id.menu_action_map);

        if (gpsInfoList.size() > 0) {

        } else {
            // The map action is hidden when no GPS rows exist; onOptionsItemSelected still checks
            // the list and shows a toast in that case.
            item.setVisible(false);
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

    }

    /**
     * Logs an "rss_share" action to the local database whenever the user picks a share target,
     * with user id 0 when nobody is logged in.
     */
    private ShareActionProvider.OnShareTargetSelectedListener getShareTargetSelectedListener() {
        return new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                Deals_UserLogin userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(getActivity()));
                Deals_UserActions userActionTable = new Deals_UserActions(Activity_Base.getDealDb(getActivity()));
                UserAction_Item userActionItem = new UserAction_Item();
                userActionItem.setTagName("rss_share");
                userActionItem.setItemId(mPromoItem.getPid());
                userActionItem.setCount("1");
                userActionItem.setUserId((userLoginTable.isUserLogIn()) ? userLoginTable.getUserProfile().getUid() : 0);
                userActionItem.setCreatedTimeStamp(new Timestamp(new Date().getTime()).toString());
                userActionTable.insertUserAction(userActionItem);

                return false;
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        // Handle item selection
        int id = item.getItemId();
        // Home acts as back because the drawer indicator was disabled in onActivityCreated.
        if (id == android.R.id.home) {
            ((Activity_Base) getActivity()).onBackPressed();
            return true;
        } else if (id == R.id.menu_action_map) {

            // Opens the map over this fragment with the GPS rows read in onCreateOptionsMenu,
            // again hiding this fragment and adding the transaction to the back stack.
            if (gpsInfoList.size() > 0) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .hide(Fragment_PromotionDetails.this)
                        .addToBackStack(FRAGMENT_NAME)
                        .add(R.id.container, Fragment_Map.newInstance(mPromoItem.getTitle(), gpsInfoList, false), "Google Map")
                        .commit();
            } else {
                Toast.makeText(getActivity(), getStrResource(R.string.toast_no_related_map),
                        Toast.LENGTH_SHORT).show();
            }

            return true;

        } else {
            return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Routes links tapped in the description: the two special schemes leave the app, and every
     * other link loads in place.
     */
    private class myWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // "safari://" links are opened in an external browser
            if (url.startsWith("safari://")) {
                Uri webpage = Uri.parse("http://" + url.substring(9));
                Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                if (myIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(myIntent);
                } else {
                    Toast.makeText(getActivity(), getStrResource(R.string.toast_device_not_support),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (url.startsWith("tel")) {
                // Any URL starting with these three letters goes to the dialer with the URL as its
                // data, or shows a toast when no dialer exists.
                Intent myIntent = new Intent(Intent.ACTION_DIAL);
                myIntent.setData(Uri.parse(url));
                if (myIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(myIntent);
                } else {
                    Toast.makeText(getActivity(), getStrResource(R.string.toast_device_not_support),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // Other links load in this same WebView; returning true below stops the WebView
                // from also loading them itself.
                view.loadUrl(url);
            }

            return true;
        }
    }

    /**
     * Returns an empty Intent while mPromoItem is null, otherwise a plain-text send of the
     * promotion link.
     */
    private Intent getShareIntent() {
        Intent mSharingIntent = new Intent();
        if (mPromoItem != null) {
            mSharingIntent = new Intent(Intent.ACTION_SEND);
            mSharingIntent.setType("text/plain");
            String sharedBodyText = mPromoItem.getLink();
            mSharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sharing URL");
            mSharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedBodyText);
        }
        return mSharingIntent;
    }

    /**
     * Runs only on the push path: it shows a progress dialog, fetches and stores the feed off the
     * main thread, then either shows an error dialog or builds the content and refreshes the menu.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Integer> {

        private ProgressDialogFragment mProgressDialog;
        private AlertDialogFragment mAlertDialogFragment;
        private Context mContext;
        private String mFeed_id;
        private String mItem_id;
        /**
         * Any exception thrown in doInBackground, not only a network failure, maps to
         * FAILED_NO_CONNECTION.
         */
        private final int FAILED_NO_CONNECTION = 0, SUCCESS_GET_DATA = 1;

        public LoadDataTask(Context context, String feed_id, String item_id) {
            mContext = context;
            mFeed_id = feed_id;
            mItem_id = item_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = ProgressDialogFragment.newInstance(null,
                    "Loading...");
            mProgressDialog.show(getActivity().getSupportFragmentManager(), "loading");
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Integer returnValue;
            String weblink;
            List<NameValuePair> parameter;
            try {
                weblink = "https://feeds.example/genrss_ts.php";
                parameter = new ArrayList<NameValuePair>();
                parameter.add(new BasicNameValuePair(FEED_ID, mFeed_id));
                parameter.add(new BasicNameValuePair("pid", mItem_id));

                // An empty response is treated as no connection, and parsing is skipped.
                String result = HttpRequest.getStringHttpResponse(weblink, parameter, 0);

                if (result.length() == 0) {
                    returnValue = FAILED_NO_CONNECTION;
                } else {

                    // Parse the feed and store it in the DB
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    try {
                        // Turns off external entity resolution; parsers that reject these features
                        // throw SAXException, which is ignored so parsing still goes ahead.
                        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                        // parser does not support these features
                    }
                    PromotionParser mPromotionParser = new PromotionParser();

                    xr.setContentHandler(mPromotionParser);
                    xr.parse(HttpRequest.getInputSourceFromString(result));

                    List<Promotion_Item> mPromoList = mPromotionParser.getPromoList();

                    for (Promotion_Item promoItem : mPromoList) {
                        promoItem.setState(mFeed_id);
                        // Rewrites each pubDate from the "EEE, dd MMM yyyy HH:mm:ss Z" form into a
                        // fourteen-digit yyyyMMddHHmmss string; one unparsable date throws, so the
                        // whole load fails before anything is stored.
                        DateFormat date_formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                        Date date = date_formatter.parse(promoItem.getPubDate());
                        SimpleDateFormat new_date_formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                        promoItem.setPubDates(new_date_formatter.format(date));
                    }

                    List<GPSInfoArea_Item> mPromoGPSList = mPromotionParser.getPromoGPSList();

                    Deals_PromotionList promolist_table = new Deals_PromotionList(Activity_Base.getDealDb(mContext));
                    Deals_PromotionGPSList promogpslist_table = new Deals_PromotionGPSList(Activity_Base.getDealDb(mContext));

                    // Rows are stored before get(0) below, so an empty feed still runs both
                    // inserts and then throws on get(0), which the catch turns into
                    // FAILED_NO_CONNECTION.
                    promolist_table.insertORupdateWeb_ArrayData(mPromoList);
                    promogpslist_table.insertORupdatePromotionGPS_ArrayData(mPromoGPSList);

                    // Assigned on the background thread; setUpContent reads it in onPostExecute on
                    // the main thread.
                    mPromoItem = mPromoList.get(0);

                    returnValue = SUCCESS_GET_DATA;
                }
            } catch (Exception e) {
                returnValue = FAILED_NO_CONNECTION;
            }

            return returnValue;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Returns early when the fragment is detached, before touching the dialog or any view.
            if (getActivity() == null) return;
            mProgressDialog.dismiss();

            if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
                Session.getActiveSession().closeAndClearTokenInformation();
            }

            // On success, invalidateOptionsMenu reruns onCreateOptionsMenu, so the share intent
            // and the map item's visibility now use the loaded item.
            switch (result) {
                case FAILED_NO_CONNECTION:
                    mAlertDialogFragment = AlertDialogFragment.newInstance(getStrResource(R.string.title_dlg_err),
                            getStrResource(R.string.dlg_msg_no_conn));
                    mAlertDialogFragment.show(getActivity().getSupportFragmentManager(), "error");
                    break;
                case SUCCESS_GET_DATA:
                    setUpContent();
                    getActivity().invalidateOptionsMenu();
                    break;
            }
        }
    }

}
