/*
 * Shows promotions for a search text in a pull-to-refresh list that loads more on scroll, and
 * opens a promotion's details on tap. searchInstance puts the title and search text in the
 * arguments. onCreateView starts a first LoadDataTask, and both pull-to-refresh and scroll-to-end
 * start further ones, each only when no earlier task exists or it has finished. The task asks the
 * server for a page of ten items, parses it with PromotionParser and either replaces the rows
 * (refresh) or appends to the adapter's rows (load more). onPostExecute hands the rows to the
 * adapter, toasts on failure and ends both progress indicators.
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
import android.widget.Toast;

import galvadex.custom.actionbarPullLoad.ActionBarPullToRefresh;
import galvadex.custom.actionbarPullLoad.PullToRefreshLayout;
import galvadex.custom.actionbarPullLoad.listener.OnRefreshListener;
import galvadex.custom.loadmore.LoadMoreListView;

import com.galvadex.icuberewards.adapter.Menu_PromotionAdapter;
import com.galvadex.icuberewards.model.Promotion_Item;
import com.galvadex.icuberewards.parser.PromotionParser;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Fragment_Promotion extends Fragment {
	
	
/** Public Variable **/
	public final String TAG = this.getClass().toString();
	public static final String FRAGMENT_SEARCH_NAME = "Merchant Search";
	
/** Private Variable **/
	private static final String TITLE = "title";
	private static final String SEARCH_TEXT = "search_text";
	
	/**
	 * Last instance built by searchInstance; getFragment returns it.
	 */
	private static Fragment_Promotion mFragment;
	private PullToRefreshLayout mPullToRefreshLayout;
	private LoadMoreListView menu_promotion_listview;
	private Menu_PromotionAdapter promotion_adapter;
	private LoadDataTask mLoadDataTask;
	
/** Constructor **/	
	public Fragment_Promotion() {
	}
	
	/**
	 * The arguments set here are required: the tasks read SEARCH_TEXT and onCreateOptionsMenu
	 * reads TITLE.
	 */
	public static Fragment searchInstance(String title,String searchText) {
		mFragment = new Fragment_Promotion();
		Bundle args = new Bundle();
            args.putString(TITLE, title);
            args.putString(SEARCH_TEXT, searchText);
 						
	    mFragment.setArguments(args);
	    return mFragment;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_promotion, container, false);
		mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.menu_promotion_ptr);
		
		// Every child of the layout can start the pull. A pull starts a refresh task only when no
		// earlier task is pending or running.
		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(new OnRefreshListener() {
		    @Override
		    public void onRefreshStarted(View view) {
		        if(mLoadDataTask == null || mLoadDataTask.getStatus() == LoadDataTask.Status.FINISHED) {
		        	mLoadDataTask = new LoadDataTask(getActivity(),LoadDataTask.SEARCH_PULL_TO_REFRESH,getArguments().getString(SEARCH_TEXT));
		        	mLoadDataTask.execute();
		    	}
		    }
		}).setup(mPullToRefreshLayout);
		
		
		// The adapter starts empty; the first task below fills it.
		List<Promotion_Item> mPromotionItem=new ArrayList<Promotion_Item>();
		
		promotion_adapter =  new Menu_PromotionAdapter(inflater.getContext(), mPromotionItem, Activity_Base.getImageLoader(inflater.getContext()));
		menu_promotion_listview = (LoadMoreListView) rootView.findViewById(R.id.menu_promotion_listview);
		menu_promotion_listview.setAdapter(promotion_adapter);		
        
		menu_promotion_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Hides the Viewpager_Menu fragment rather than this one. The details go on
					// top under the "Home" back-stack entry, so Back returns to the list.
					getActivity().getSupportFragmentManager().beginTransaction()
					.hide(Viewpager_Menu.getFragment())
					.addToBackStack("Home")
					.add(R.id.container, Fragment_PromotionDetails.newInstance((Promotion_Item)parent.getItemAtPosition(position)), "Promotion Details")
					.commit();
				}
		});
		
		
		// Load-more uses the adapter's current row count as the offset, computed inside the task.
		menu_promotion_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {
            	if(mLoadDataTask == null || mLoadDataTask.getStatus() == LoadDataTask.Status.FINISHED) {
	            	mLoadDataTask = new LoadDataTask(getActivity(),LoadDataTask.SEARCH_LOAD_MORE,getArguments().getString(SEARCH_TEXT));
	            	mLoadDataTask.execute();
            	}
            }
        });
	
		
		// The first load runs as a refresh, starting at offset 0.
		if(mLoadDataTask == null || mLoadDataTask.getStatus() == LoadDataTask.Status.FINISHED) {
    		mLoadDataTask = new LoadDataTask(getActivity(), LoadDataTask.SEARCH_PULL_TO_REFRESH, getArguments().getString(SEARCH_TEXT));
    		mLoadDataTask.execute();
		}
		
		return rootView;
	} 
	
	public static Fragment_Promotion getFragment(){
		return mFragment;
	}
	

	/**
	 * Needs an attached activity, so it is only called from onPostExecute.
	 */
	public String getStrResource(int id){
		return getActivity().getResources().getString(id);
	}
	
	@Override
	public void onPause() {
		
		// onCancelled runs instead of onPostExecute after a cancel, and clears both progress
		// indicators.
		if(mLoadDataTask.getStatus() == LoadDataTask.Status.RUNNING) {
			mLoadDataTask.cancel(true);
		}
		super.onPause();
	}
	
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the drawer indicator; the home button below goes back instead.
        Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(false);
        setHasOptionsMenu(true);
        
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears other screens' items and adds none; only the title from the arguments is set.
		menu.clear();
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getArguments().getString(TITLE));
	} 

	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		
		boolean returnBoolean=false;
		switch(item.getItemId()){

			case android.R.id.home:
				((Activity_Base) getActivity()).onBackPressed();
				returnBoolean = true;
				break;
			default:
				returnBoolean = super.onOptionsItemSelected(item);
		}
		return returnBoolean;
	}
	
	/**
	 * Returns one of the result codes below, and onPostExecute switches on it.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Integer> {

		public static final int SEARCH_PULL_TO_REFRESH = 0;
		public static final int SEARCH_LOAD_MORE = 1;
		
		private final int FAILED_INVALID_REQUEST = 0;
		private final int FAILED_NO_CONNECTION = 1;
		private final int FAILED_INVALID_XML = 2;
		private final int SUCCESS_GET_DATA = 3;
		
		private Context mContext;
		/**
		 * -1 is outside both task kinds, so an unset task gives FAILED_INVALID_REQUEST.
		 */
		private int mTask = -1;
		private int mLimitStart = 0;
		private String mSearchText = "";
		// The rows to show, handed to the adapter on the UI thread in onPostExecute.
		private List<Promotion_Item> mRows;

		public LoadDataTask(Context context, int task, String search_text) {
			mContext = context;
			mTask    = task;
			mSearchText = search_text;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The refresh indicator also shows during load-more.
			mPullToRefreshLayout.setRefreshing(true);
			
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int ErrorCode = FAILED_INVALID_REQUEST;
			
			// Any task other than 0 or 1 returns at once without a request.
			if( (mTask < SEARCH_PULL_TO_REFRESH) || (mTask > SEARCH_LOAD_MORE) ){
				ErrorCode = FAILED_INVALID_REQUEST;
			}else{
				try {
					switch(mTask) {
						case LoadDataTask.SEARCH_PULL_TO_REFRESH: 
							mLimitStart  = 0;
							break;
						case LoadDataTask.SEARCH_LOAD_MORE: 
							// With 20 rows showing, load-more sends limit_start=20 with
							// limit_dur=10.
							mLimitStart = promotion_adapter.getCount();
							break;
					}
					
					String weblink = "https://rewards-api.example/genrss_ts.php";
	
					List<NameValuePair> parameter = new ArrayList<NameValuePair>();
					
					Deals_UserLogin userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(mContext));
				    // user_id is sent only when logged in. q is sent only when the trimmed text is
				    // non-empty, so "   " sends no q.
				    if(userLoginTable.isUserLogIn()){
				    	parameter.add(new BasicNameValuePair("user_id", Integer.toString(userLoginTable.getUserProfile().getUid())));
					}
					
					if(mSearchText.trim().length() > 0){
						parameter.add(new BasicNameValuePair("q", mSearchText.trim()));
					}
					
					parameter.add(new BasicNameValuePair("feed_id", "rw_OFF"));
					parameter.add(new BasicNameValuePair("limit_start", Integer.toString(mLimitStart)));
					parameter.add(new BasicNameValuePair("limit_dur", Integer.toString(10) ));
					
					String result =	HttpRequest.getStringHttpResponse(weblink, parameter, 0);
	
					// An empty response is reported as no connection, and no parsing is done.
					if(result.length() == 0)
						ErrorCode = FAILED_NO_CONNECTION;
					else {
						
						SAXParserFactory spf = SAXParserFactory.newInstance();
					    SAXParser sp = spf.newSAXParser();
	
					    XMLReader xr = sp.getXMLReader();
					    // Do not resolve external entities where the parser supports turning them off
					    try {
					    	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					    	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					    } catch (SAXException ignored) {
					    }
	
					    PromotionParser mPromotionParser = new PromotionParser();
					    xr.setContentHandler(mPromotionParser);
	
					    xr.parse(HttpRequest.getInputSourceFromString(result));//Create a new InputSource with the XML as Reader
	
					    if(mTask == LoadDataTask.SEARCH_PULL_TO_REFRESH) {
					    	mRows = mPromotionParser.getPromoList();
					    } else if(mTask == LoadDataTask.SEARCH_LOAD_MORE) {
					    	// Copies the adapter's rows into a new list and appends the new page.
					    	// The adapter receives that list in onPostExecute.
					    	List<Promotion_Item> mPromotionList = new ArrayList<Promotion_Item>(promotion_adapter.getPromotionItem());
				    		for(int i=0;i<mPromotionParser.getPromoList().size();i++){
						    	mPromotionList.add(mPromotionParser.getPromoList().get(i));
							}
				    		mRows = mPromotionList;
					    }
				    	
					    // Load-more stays on until the row count equals the server's total. For
					    // example, with a total of 25, a refresh gives 10 rows (on) and two loads
					    // bring it to 25 (off).
					    if(mPromotionParser.getTotalItem()== (mRows.size())) {
					    	menu_promotion_listview.setAllowLoadMore(false);
					    } else {
					    	menu_promotion_listview.setAllowLoadMore(true);
					    }
					    
					    ErrorCode = SUCCESS_GET_DATA;
					}
				} catch (Exception e) {
					e.printStackTrace();
					ErrorCode = FAILED_INVALID_XML;
				}
			}			
			return ErrorCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// mRows is null after any failure, so the adapter keeps the rows it had.
			if (mRows != null)
				promotion_adapter.replacePromotionItem(mRows);
			switch(result){
				case FAILED_INVALID_REQUEST: {
					Toast.makeText(mContext, getStrResource(R.string.toast_invalid_request), Toast.LENGTH_SHORT).show();
					}
					break;
				case FAILED_NO_CONNECTION: {
					Toast.makeText(mContext, getStrResource(R.string.toast_check_conn), Toast.LENGTH_SHORT).show();
					}
					break;
				case FAILED_INVALID_XML: {
					Toast.makeText(mContext, getStrResource(R.string.toast_no_conn), Toast.LENGTH_SHORT).show();
					}
					break;
				case SUCCESS_GET_DATA: {
					// Only a refresh jumps back to the top; load-more keeps the scroll position.
					if(mTask == LoadDataTask.SEARCH_PULL_TO_REFRESH) {
						menu_promotion_listview.setSelection(0);
					}
					promotion_adapter.notifyDataSetChanged();
				}
				default:
					break;
			}
			
			// Both indicators end whatever the result, so a failed load can be retried.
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
