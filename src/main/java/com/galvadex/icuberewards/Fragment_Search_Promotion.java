/*
 * Shows a paged, pull-to-refresh list of promotions that match a search text, fetched from a
 * server as XML. searchInstance creates the fragment and stores the title and search text in its
 * arguments. onCreateView wires the pull-to-refresh, load-more and item-click listeners and starts
 * the first fetch. Each fetch runs as a LoadDataTask: its background step sends the query with a
 * paging offset, parses the reply, stores outlet points in the local database and builds the full
 * row list. Its UI-thread step hands those rows to the adapter, shows the outcome and ends both
 * loading indicators. All three triggers share mLoadDataTask, and a new task starts only when none
 * exists or the last one has finished, so fetches never overlap.
 */
package com.galvadex.icuberewards;

import android.app.ActionBar;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import galvadex.custom.actionbarPullLoad.ActionBarPullToRefresh;
import galvadex.custom.actionbarPullLoad.PullToRefreshLayout;
import galvadex.custom.actionbarPullLoad.listener.OnRefreshListener;
import galvadex.custom.loadmore.LoadMoreListView;

import com.galvadex.icuberewards.adapter.Menu_PromotionAdapter;
import com.galvadex.icuberewards.model.Promotion_Item;
import com.galvadex.icuberewards.parser.PromotionParser;
import com.galvadex.icuberewards.sqlitedatabase.Deals_PromotionGPSList;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.XMLReader;

/*
 * Fragment for Search
 */
public class Fragment_Search_Promotion extends Fragment {
	
	public final String TAG = this.getClass().toString();
	
	private PullToRefreshLayout mPullToRefreshLayout;
	
	private TextView menu_promotion_no_item;
	
	private LoadMoreListView menu_promotion_listview;
	
	private Menu_PromotionAdapter promotion_adapter;
	
	private LoadDataTask mLoadDataTask;
	
	public static final String FRAGMENT_SEARCH_NAME = "Merchant Search"; // Name of fragment
	
	private static final String TITLE = "title";
	
	private static final String SEARCH_TEXT = "search_text";	
	
	/**
	 * Holds the instance most recently made by searchInstance, which getFragment returns; each
	 * call to searchInstance replaces it.
	 */
	private static Fragment_Search_Promotion mFragment = null;
	
	/**
	 * Title and search text go into the arguments bundle, which Android keeps when it re-creates
	 * the fragment, so every later getArguments() call can read them.
	 */
	public static Fragment searchInstance(String title, String searchText) {
		
		mFragment = new Fragment_Search_Promotion();
		
		Bundle args = new Bundle();
		
		args.putString(TITLE, title);
		
		args.putString(SEARCH_TEXT, searchText);
		
		mFragment.setArguments(args);
		
		return mFragment;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_promotion, container, false);
		
		mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.menu_promotion_ptr);
		
        // Set up the PullToRefreshLayout
        ActionBarPullToRefresh.from(getActivity())
                // Mark all children as pullable
                .allChildrenArePullable()
                // Reload from the first item on refresh
                .listener(new OnRefreshListener() {

         			@Override
         			public void onRefreshStarted(View view) {
         				
         				// A pull made while a fetch is still running is ignored, and the running
         				// task ends the refresh indicator when it finishes.
         				if(mLoadDataTask == null || mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED) {
         					
         					// Refresh mode makes the task fetch from offset 0 and replace the
         					// whole list.
         					mLoadDataTask = new LoadDataTask(getActivity(), LoadDataTask.SEARCH_PULL_TO_REFRESH, getArguments().getString(SEARCH_TEXT));
         					
         					mLoadDataTask.execute();	
         					
         				}
         				
         			}
         				
         		})
                // Finally commit the setup to our PullToRefreshLayout
                .setup(mPullToRefreshLayout);
		
        // No item TextView
        menu_promotion_no_item = (TextView) rootView.findViewById(R.id.menu_promotion_no_item);
        
        // Set text.
        menu_promotion_no_item
        .setText(getStrResource(R.string.msg_no_outlet_found_for) + " '" + getArguments().getString(SEARCH_TEXT) + "'");
        
        // The adapter starts empty; rows reach it only through LoadDataTask.onPostExecute.
        List<Promotion_Item> mPromotionItem = new ArrayList<Promotion_Item>();
        
        promotion_adapter = new Menu_PromotionAdapter(inflater.getContext(),mPromotionItem, Activity_Base.getImageLoader(inflater.getContext()));
        
        menu_promotion_listview = (LoadMoreListView) rootView.findViewById(R.id.menu_promotion_listview);
        
        menu_promotion_listview.setAdapter(promotion_adapter);
        
        menu_promotion_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The details fragment is added on top, with these results hidden and the step
				// put on the back stack, so Back brings the results back.
				getActivity().getSupportFragmentManager()
				.beginTransaction()
				.hide(Fragment_Search_Promotion.this)
				.addToBackStack("Home")
				.add(R.id.container,
						Fragment_PromotionDetails.newInstance((Promotion_Item) parent.getItemAtPosition(position)),
						"Promotion Details")
				.commit();
				
			}
        	
        });
        
        // The list calls this near its end while load-more is allowed; the task's background step
        // re-enables or disables that flag after each successful fetch.
        menu_promotion_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				
				// If a fetch is already running, this request is dropped, and that task's
				// onPostExecute still calls onLoadMoreComplete.
				if(mLoadDataTask == null || mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED) {
					
					mLoadDataTask = new LoadDataTask(getActivity(), LoadDataTask.SEARCH_LOAD_MORE, getArguments().getString(SEARCH_TEXT));
					
					mLoadDataTask.execute();	
					
				}
				
			}
        	
        });
        
        // Starts the first page every time the view is created, unless a task from before is still
        // running.
        if(mLoadDataTask == null || mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED) {
			
			mLoadDataTask = new LoadDataTask(getActivity(), LoadDataTask.SEARCH_PULL_TO_REFRESH, getArguments().getString(SEARCH_TEXT));
			
			mLoadDataTask.execute();	
			
		}
		
		return rootView;
		
	}
	
	/**
	 * Returns null until searchInstance has been called once.
	 */
	public static Fragment_Search_Promotion getFragment(){
		
		return mFragment;
		
	}	
    
    /**
     * Must be called only while the fragment is attached, since it goes through getActivity().
     */
    public String getStrResource(int res){
    	
    	return getActivity().getResources().getString(res);
    	
    }	
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	
        super.onActivityCreated(savedInstanceState);
        
        // Turning off the drawer indicator lets the home icon act as Up, which
        // onOptionsItemSelected handles.
        Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(false);
        
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        
        // Hide keyboard
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getView() is set here because onActivityCreated runs after onCreateView has returned the
        // view.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    	
    }
	
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater){
		
		// Clears items added by the activity or earlier fragments, so this screen shows only its
		// title.
		menu.clear();
		
        ActionBar actionBar = getActivity().getActionBar(); // Get ActionBar
        
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD); // Set Actionbar mode
        
        actionBar.setDisplayShowTitleEnabled(true); // Show Actionbar title
	    
        actionBar.setTitle(getArguments().getString(TITLE));
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean returnValue;
		
		// Hide keyboard
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for any menu item, not only for Up.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		
        // The Up arrow is routed to the activity's Back handling, so it behaves like the Back key.
        if (item.getItemId() == android.R.id.home) {
        	
        	((Activity_Base) getActivity()).onBackPressed();
        	
        	returnValue = true;
        	
        } else {
        	
        	// Other items go to the default handling, which returns false.
        	returnValue = super.onOptionsItemSelected(item);
        	
        }
        
        return returnValue;
		
	}
	
	/**
	 * Runs one fetch. The background step returns one of four result codes, and onPostExecute
	 * switches on that code to report the outcome.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Integer> {
		
        // Return type for this class
		private final int FAILED_INVALID_REQUEST = 0;
		
		/**
		 * The codes 0 to 3 match the cases in onPostExecute.
		 */
		private final int FAILED_NO_CONNECTION = 1;
		
		private final int FAILED_INVALID_XML = 2;
		
		private final int SUCCESS_GET_DATA = 3;
        
        // Mode
        public static final int SEARCH_PULL_TO_REFRESH = 0;
        
        public static final int SEARCH_LOAD_MORE = 1;
		
		// Task that want to be execute
        private int mTask = -1;
		
		// Temp limit start
		private int mLimitStart = 0;
		
		// Search text
		private String mSearchText = "";
		
		// Context
		private Context mContext;
		
		/**
		 * task must be SEARCH_PULL_TO_REFRESH or SEARCH_LOAD_MORE; any other value makes
		 * doInBackground return FAILED_INVALID_REQUEST without sending a request.
		 */
		public LoadDataTask(Context context, int task, String searchText){
			
			mContext = context;
			
			mTask = task;
			
			mSearchText = searchText;
			
		}
		
		// The rows to show, handed to the adapter on the UI thread in onPostExecute.
		private List<Promotion_Item> mRows;

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			// The refresh indicator is shown for both modes, including load-more.
			mPullToRefreshLayout.setRefreshing(true);
			
		}

		@Override
		protected Integer doInBackground(Void... params) {
			
			// Return variable
	        int returnValue = FAILED_INVALID_REQUEST;
			
			// For an out-of-range mode, mRows stays null, so onPostExecute leaves the list
			// unchanged.
			if(mTask >= SEARCH_PULL_TO_REFRESH && mTask <= SEARCH_LOAD_MORE){
				
				try{
					
					// Get limit_start
					switch (mTask){
						
						case SEARCH_PULL_TO_REFRESH: {
							
							mLimitStart = 0;
							
							break;
							
						}
						
						case SEARCH_LOAD_MORE: {
							
							// The offset is the number of rows already shown. For example, with 20
							// rows shown, limit_start is 20, and with a page size of 10 the server
							// is asked for rows 20 to 29.
							mLimitStart = promotion_adapter.getCount();
							
							break;
							
						}
						
					}
					
					// Response variable
	        		String response;
	        		
	        		// Server side script address
	        		String weblink = "https://promo-server.example/genrss_ts.php"; 
	        		
					// Request parameter
	        		List<NameValuePair> parameter = new ArrayList<NameValuePair>();
	        		
	        		// Get user id
	        		Deals_UserLogin userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(mContext)); // User login table
		  			
		  			// user_id is sent only when a user is logged in; a blank search text is also
		  			// left out of the request.
		  			if (userLoginTable.isUserLogIn()){
		 		    	
		  				parameter.add(new BasicNameValuePair("user_id", Integer.toString(userLoginTable.getUserProfile().getUid())));
		 		    	
		 		    }
		  			
		  			// Add search text
		  			if(mSearchText.trim().length() > 0)
		  				parameter.add(new BasicNameValuePair("q", mSearchText.trim()));
		  			
	        		// Feed id, offset and a page size of 10 are sent on every request.
	        		parameter.add(new BasicNameValuePair("feed_id", "rw_OFF"));
	        		parameter.add(new BasicNameValuePair("limit_start", Integer.toString(mLimitStart)));
	        		parameter.add(new BasicNameValuePair("limit_dur", Integer.toString(10)));
	        		
	        		// Get response
	        		response = HttpRequest.getStringHttpResponse(weblink, parameter, 0);
	        		
	        		// An empty reply is treated as a connection failure, and the parser is not
	        		// run.
	        		if(response.length() == 0){
						
						returnValue = FAILED_NO_CONNECTION;
						
					} else {
						
						SAXParserFactory spf = SAXParserFactory.newInstance();
						
						// Do not resolve external entities, where the parser supports it
						try {
							// Each feature is set only where the factory supports it; an exception
							// just leaves that feature at its default.
							spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
							spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (Exception ignored) {
						}
						
						SAXParser sp = spf.newSAXParser();
						
						XMLReader xr = sp.getXMLReader();
						
						// Create parser object
						PromotionParser mPromotionParser = new PromotionParser();
						
						// Set parser object to handler object
						xr.setContentHandler(mPromotionParser);
						
						// Parse response
						xr.parse(HttpRequest.getInputSourceFromString(response));
						
						// Store the outlets' points, which the promotion's map reads from the local table
						new Deals_PromotionGPSList(Activity_Base.getDealDb(mContext)).insertORupdatePromotionGPS_ArrayData(mPromotionParser.getPromoGPSList());
						
						// Pull to refresh
						if (mTask == SEARCH_PULL_TO_REFRESH){
							
							// Refresh uses the parsed page as the whole list.
							mRows = mPromotionParser.getPromoList();
							
						} else
							
						// Load more
						if (mTask == SEARCH_LOAD_MORE){
							
							// Existing promotion
							List<Promotion_Item> mPromotionList = new ArrayList<Promotion_Item>(promotion_adapter.getPromotionItem());
							
							// Append newly download promotion
							for(int k = 0; k < mPromotionParser.getPromoList().size(); k++){
								
								// New rows are appended to a new list built from the adapter's
								// current rows, so the adapter's own list stays as it is until
								// onPostExecute.
								mPromotionList.add(mPromotionParser.getPromoList().get(k));
								
							}
							
							mRows = mPromotionList;
							
						}
						
						// Check whether the shown promotions equal the total result
						if(mPromotionParser.getTotalItem() == mRows.size()){
							
							// Load-more turns off once the rows equal the server's total. For
							// example, with a total of 23, the pages give 10, 20 and then 23 rows,
							// and the last page disables it.
							menu_promotion_listview.setAllowLoadMore(false);
							
						} else {
							
							menu_promotion_listview.setAllowLoadMore(true);
							
						}
						
						returnValue = SUCCESS_GET_DATA;
						
					}
				} catch (Exception e) {
					
					// Any exception from the request, the parse or the database ends here. If it
					// comes before mRows is set, the list keeps its old rows.
					e.printStackTrace(); // Error
					
					returnValue = FAILED_INVALID_XML;
					
				}
				
			}
			
			return returnValue;
			
		}
		
		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);
			// If the fragment has been detached, nothing is shown, and the loading indicators are
			// not reset.
			if (getActivity() == null) return;
			// mRows is null after any failure before the rows were built, and then the adapter
			// keeps its current rows.
			if (mRows != null)
				promotion_adapter.replacePromotionItem(mRows);
			
			switch (result){
				
				case FAILED_INVALID_REQUEST: {
					
					// Show message
					Toast.makeText(mContext, getStrResource(R.string.toast_invalid_request), Toast.LENGTH_SHORT).show();
					
					break;
					
				}
				
				case FAILED_NO_CONNECTION: {
					
					// Show message
					Toast.makeText(mContext, getStrResource(R.string.toast_check_conn), Toast.LENGTH_SHORT).show();
					
					break;
					
				}
				
				case FAILED_INVALID_XML: {
					
					// Show message
					Toast.makeText(mContext, getStrResource(R.string.toast_no_conn), Toast.LENGTH_SHORT).show();
					
					break;
					
				}
				
				case SUCCESS_GET_DATA: {
					
					// Pull to refresh listener
					if(mTask == SEARCH_PULL_TO_REFRESH){
						
						// After a refresh, the list jumps back to the first row.
						menu_promotion_listview.setSelection(0); // Auto back to top
						
					}
					
					// Notify the loading if more data is loaded
					promotion_adapter.notifyDataSetChanged();					
					
					// Check if no item
					if (promotion_adapter.getCount() == 0){
						
						// No item
						menu_promotion_no_item.setVisibility(View.VISIBLE);
						
					// Have item
					} else {
						
						// Hide no item message
						menu_promotion_no_item.setVisibility(View.GONE);
						
					}
					
					break;
					
				}
				
			}
			
			// Both indicators are ended whatever the mode or result, since either trigger may have
			// started this task.
			mPullToRefreshLayout.setRefreshComplete();
			menu_promotion_listview.onLoadMoreComplete();
			
		}
		
		@Override
		protected void onCancelled() {
			
			// A cancelled task leaves the list alone and only ends both loading indicators.
			mPullToRefreshLayout.setRefreshComplete();
			menu_promotion_listview.onLoadMoreComplete();
			
		}
		
	}
	
}
