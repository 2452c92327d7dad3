/*
 * Shows one merchant's details as a three-tab pager (info, gallery, promotions) built from the
 * Merchant_Item passed to newInstance, and records what the user does with it in the local
 * database. Each time the view is created an "outlet_view" row is inserted, and each share target
 * pick inserts an "outlet_share" row. The options menu offers favourite and share. Tapping
 * favourite switches the icons at once and starts LoadDataTask, which posts the change to the
 * server and, on an OK reply, flips the merchant's flag and writes it to the local branch table.
 * The pager adapter keeps a list of the tab fragments it has instantiated, which onDestroyView
 * uses to remove them from the child fragment manager.
 */
package com.galvadex.icuberewards;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import galvadex.custom.pagerslidingtabstrip.PagerSlidingTabStrip;

import com.galvadex.icuberewards.model.Fragment_Item;
import com.galvadex.icuberewards.model.Merchant_Item;
import com.galvadex.icuberewards.model.UserAction_Item;
import com.galvadex.icuberewards.sqlitedatabase.Deals_BranchList;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserActions;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.HttpRequest;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Viewpager_MerchantDetail extends Fragment {
	
	/**
	 * The static fields are shared by every instance. Each newInstance call overwrites them, so
	 * all instances use the list row from the latest call. The merchant is kept per instance.
	 */
	private static Fragment mFragment;
	public static final String FRAGMENT_NAME = "Merchant Details";
	private static final String ARG_SECTION_TITLE = "title";
	private static final String ARG_SECTION_MERCHANT = "merchant";
	/**
	 * Set from the arguments in onCreateView, so the menu handlers, the share listener and
	 * LoadDataTask all need onCreateView to have run first. LoadDataTask flips its favourite flag
	 * after a successful server reply.
	 */
	private Merchant_Item mMerchantItem;
	private MerchantDetailViewPagerAdapter mPagerAdapter;
	private static View selected_list_view;
	
	/**
	 * The title and the merchant travel in the arguments bundle. The row view is held only in
	 * the static field above.
	 */
	public static Fragment newInstance(Merchant_Item merchantItem, View selected_view){
		mFragment = new Viewpager_MerchantDetail();
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_TITLE, merchantItem.getName());
		args.putSerializable(ARG_SECTION_MERCHANT, merchantItem);
		selected_list_view = selected_view;
		mFragment.setArguments(args);
		return mFragment;
	}
	
	@Override
	public void onDestroyView(){
		// Each tab fragment still registered is removed in its own transaction. An exception from
		// one removal is swallowed, so the loop goes on to the rest. commitAllowingStateLoss lets
		// the removal commit even after the activity has saved its state.
		for(int i = 0; i < mPagerAdapter.getRegisteredFragment().size(); i++){
			try{
				getChildFragmentManager().beginTransaction()
			    .remove(mPagerAdapter.getRegisteredFragment().get(i).getFragment())
			    .commitAllowingStateLoss();
			}catch(Exception e){}
			

		}
		super.onDestroyView();	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The merchant is read back from the arguments each time the view is built, so a view
		// rebuilt from the back stack uses the same argument data.
		mMerchantItem = (Merchant_Item) getArguments().getSerializable(ARG_SECTION_MERCHANT);
		View rootView = inflater.inflate(R.layout.viewpager_merchant_details, container, false);
		ViewPager mPager = (ViewPager) rootView.findViewById(R.id.merchant_details_viewpager);
		PagerSlidingTabStrip mTabsStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.merchant_details_pagerslidingtabstrip);
		
		// The order of this list sets the tab order. It must match the order of the
		// R.array.viewpager_merchant titles, because getPageTitle indexes that array by the same
		// position.
		List<Fragment> mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(Fragment_MerchantDetails_Info_ViewPager.create(mMerchantItem));
		mFragmentList.add(Fragment_MerchantDetails_Gallery_ViewPager.create(mMerchantItem));
		mFragmentList.add(Fragment_MerchantDetails_Promotion_ViewPager.create(mMerchantItem));
		
		mPagerAdapter = new MerchantDetailViewPagerAdapter(getChildFragmentManager(), mFragmentList);
		
		mPager.setAdapter(mPagerAdapter);
		// The adapter is set on the pager before the strip is attached, so the pager already has
		// its pages and titles when the strip reads them.
		mTabsStrip.setViewPager(mPager);
		
		//SAVE INTO DATABASE
		Deals_UserLogin userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(inflater.getContext()));
		// One row is inserted every time this view is created, so coming back to it from the back
		// stack logs a second view. The user id is 0 when nobody is logged in. The timestamp is
		// the java.sql.Timestamp string form, yyyy-mm-dd hh:mm:ss.fffffffff.
		Deals_UserActions userActionTable = new Deals_UserActions(Activity_Base.getDealDb(inflater.getContext()));
		UserAction_Item userActionItem = new UserAction_Item();
		userActionItem.setTagName("outlet_view");
		userActionItem.setItemId(mMerchantItem.getBid());
		userActionItem.setCount("1");
		userActionItem.setUserId(userLoginTable.isUserLogIn()? userLoginTable.getUserProfile().getUid() : 0);
		userActionItem.setCreatedTimeStamp(new Timestamp(new Date().getTime()).toString());
		userActionTable.insertUserAction(userActionItem);
		return rootView;
	}
	
	/**
	 * getItem hands out the three fragments built in onCreateView rather than creating new ones.
	 * instantiateItem and destroyItem keep registeredFragments in step with what the pager has
	 * live.
	 */
	private class MerchantDetailViewPagerAdapter extends FragmentStatePagerAdapter{
		

		private List<Fragment> mFragmentList;
		/**
		 * Initialised while the adapter is being constructed, using the enclosing fragment's
		 * resources, so the adapter can only be built while the fragment is attached. If the array
		 * is shorter than the fragment list, getPageTitle throws an ArrayIndexOutOfBoundsException
		 * for the missing positions.
		 */
		private final String[] TITLES = getResources().getStringArray(R.array.viewpager_merchant);
		private List<Fragment_Item> registeredFragments = new ArrayList<Fragment_Item>();

		
		public MerchantDetailViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.mFragmentList = fragmentList;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
	    public Fragment getItem(int position) {
	        return mFragmentList.get(position);
	    }
		
		@Override
		public int getCount() {
			return mFragmentList.size();
		}
		
		@Override 
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns either the fragment the manager already holds or the one from getItem.
			// That fragment is recorded with its position, and a new entry is added on every call.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			Fragment_Item fragment_item = new Fragment_Item();
			fragment_item.setFragment(fragment);
			fragment_item.setPosition(position);
			registeredFragments.add(fragment_item);
			return fragment;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object){
			super.destroyItem(container, position, object);
			// Drops the entries recorded for the destroyed position, so onDestroyView works from
			// the fragments that are still instantiated.
			for(int i = 0; i < registeredFragments.size(); i++){
				if(registeredFragments.get(i).getPosition() == position){
					registeredFragments.remove(i);
				}
			}
		}
		
		public List<Fragment_Item> getRegisteredFragment(){
			return registeredFragments;
		}
		
	}
	
	/**
	 * Needs an attached activity. onPostExecute checks getActivity before it calls this.
	 */
	public String getStrResource(int id){
		return getActivity().getResources().getString(id);
	}
	
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//ALLOW BACK BUTTON ON ACTION BAR
		Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(false);
		setHasOptionsMenu(true);
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// getView is not null here, because onActivityCreated runs after onCreateView has returned
		// the root view.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		// Clears items added by the activity or by earlier screens, so only the favourite and
		// share actions are shown.
		menu.clear();
		inflater.inflate(R.menu.action_menu_fav, menu);
		inflater.inflate(R.menu.action_menu_share, menu);
		ActionBar actionBar = getActivity().getActionBar();
		//set navigation mode to standard mode
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getArguments().getString(ARG_SECTION_TITLE));
		
		//check if is favourite
		if(mMerchantItem.isFavourite()){
			menu.findItem(R.id.menu_action_fav).setIcon(R.drawable.merchant_detl_favourite);
		}
		
		//setup share menu
		MenuItem item = menu.findItem(R.id.menu_action_share);
		// The share intent is built once, when the menu is created, using this merchant's bid.
		ShareActionProvider mShareActionProvider = (ShareActionProvider) item.getActionProvider();
		mShareActionProvider.setShareIntent(getShareIntent());
		mShareActionProvider.setOnShareTargetSelectedListener(getShareTargetSelectedListener());
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		
	}
	

	private ShareActionProvider.OnShareTargetSelectedListener getShareTargetSelectedListener(){
		return new ShareActionProvider.OnShareTargetSelectedListener(){
			@Override
			public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
				//SAVE SHARE COUNT INTO DATABASE
				Deals_UserLogin userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(getActivity()));
				Deals_UserActions userActionTable = new Deals_UserActions(Activity_Base.getDealDb(getActivity()));
				// Every pick of a share target inserts one row with count "1", tagged with the
				// merchant's bid and the user id, or 0 when logged out.
				UserAction_Item userActionItem = new UserAction_Item();
				userActionItem.setTagName("outlet_share");
				userActionItem.setItemId(mMerchantItem.getBid());
				userActionItem.setCount("1");
				userActionItem.setUserId(userLoginTable.isUserLogIn()? userLoginTable.getUserProfile().getUid() : 0);
				userActionItem.setCreatedTimeStamp(new Timestamp(new Date().getTime()).toString());
				userActionTable.insertUserAction(userActionItem);
				return false;
			}
		};
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		int id = item.getItemId();

		if (id == android.R.id.home) {
			((Activity_Base)getActivity()).onBackPressed();
			return true;
		}
		if(id == R.id.menu_action_fav){
			//UPDATE FAVOURITE VIA SERVER
			LoadDataTask mLoadDataTask = new LoadDataTask(getActivity(), mMerchantItem.getBid(), mMerchantItem.isFavourite());
			mLoadDataTask.execute();
			
			//UPDATE ICON
			ImageView listFavIcon = selected_list_view == null ? null : (ImageView)selected_list_view.findViewById(R.id.list_merchant_favourite);
			// The task runs asynchronously, so the flag still holds the state from before the tap
			// here. A favourite shows the non-favourite icon, and the reverse. The icons change
			// right away, whether or not the server call later succeeds. A detail opened from the
			// map's Info button has no list row, so only the action icon changes then.
			if(mMerchantItem.isFavourite()){
				item.setIcon(R.drawable.merchant_detl_non_favourite);
				if(listFavIcon != null) listFavIcon.setImageResource(R.drawable.list_merchant_non_favourite);
			}else{
				item.setIcon(R.drawable.merchant_detl_favourite);
				if(listFavIcon != null) listFavIcon.setImageResource(R.drawable.list_merchant_favourite);
			}
			
			if(listFavIcon != null) listFavIcon.invalidate();
		}
		// The home case has already returned true. The favourite case also reaches this super
		// call.
		return super.onOptionsItemSelected(item);
	}
	
	private Intent getShareIntent(){
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");		
		
		List<NameValuePair> parameter = new ArrayList<NameValuePair>();
		// The link sent in EXTRA_TEXT is built by HttpRequest.setupURL as a GET URL, with the
		// merchant's bid as the id parameter.
		parameter.add(new BasicNameValuePair("id", mMerchantItem.getBid()));
		
		String linkLCShare = HttpRequest.setupURL("http://app.example/lcShare.php", parameter, HttpRequest.HTTP_GET);
		shareIntent.putExtra(Intent.EXTRA_TEXT, linkLCShare); 
		return shareIntent;
	}
	
	/**
	 * Returns the instance from the latest newInstance call, which is not always the fragment on
	 * screen.
	 */
	public static Fragment getFragment(){
		return mFragment;
	}
	
	
	/**
	 * Runs the favourite update away from the UI thread. doInBackground returns one of the five
	 * codes below, and onPostExecute turns each failure code into a toast.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Integer>{
		private final int FAILED_USER_NO_LOGIN = 0;
		private final int FAILED_NO_CONNECTION = 1;
		private final int FAILED_VERIFY_RESPONSE = 2;
		private final int FAILED_INVALID_RESPONSE = 3;
		private final int SUCCESS_UPDATE = 4;
		
		private Context mContext;
		private ProgressBar mProgressBar;
		private ImageView mFavouriteImage;
		private ImageView mFavouriteImageHidden;
		private String mItemId;
		private boolean mFavourite;
		
		public LoadDataTask(Context context, String item_id, boolean favourite){
			mContext = context;
			mItemId = item_id;
			mFavourite = favourite;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		
		@Override
		protected Integer doInBackground(Void... params) {
			try{
				boolean isLoginUser= false;
				//check if user login
				Deals_UserLogin userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(mContext));
				isLoginUser = userLoginTable.isUserLogIn();
				if(!isLoginUser){
					return FAILED_USER_NO_LOGIN;
				}

				//fetch data from server
				String weblink = "https://app.example/users_action.php";
				//criteria
				JSONObject promoJObj = new JSONObject();
				promoJObj.put("user_id", userLoginTable.getUserProfile().getUid());
				promoJObj.put("action_cd", "outlet_fav");
				promoJObj.put("item_id", mItemId);
				// Example: a merchant that is already a favourite gives mFavourite true, so cnt is
				// 0 and the server is asked to remove it.
				promoJObj.put("cnt", mFavourite? 0 : 1);
				
				JSONArray dataJArray = new JSONArray();
				dataJArray.put(promoJObj);
				

				//refno
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
				JSONObject jObj = new JSONObject();
				// refno is the current local time as 14 digits, from year down to seconds. The
				// English locale keeps the digits ASCII.
				jObj.put("refno", sdf.format(new Date()));
				jObj.put("data", dataJArray);
				
				//check server response
				String result = "";
				result = HttpRequest.getStringHttpResponse_JSONRequest(weblink, jObj);
				// An empty reply is taken to mean the request never reached the server.
				if(result.length() == 0){
					return FAILED_NO_CONNECTION;
				}
				
				// A reply that isn't valid JSON throws here, and the catch below turns it into
				// FAILED_INVALID_RESPONSE.
				JSONObject serverResponse = new JSONObject(result);
				if(serverResponse.has("response")){
					if(serverResponse.getString("response").equalsIgnoreCase("OK")){
						//update merchant details object if item id is same
						if(mMerchantItem.getBid().equalsIgnoreCase(mItemId)){
							mMerchantItem.setFavourite(!mMerchantItem.isFavourite());
							Deals_BranchList branchlist_table = new Deals_BranchList(Activity_Base.getDealDb(mContext));
							if(branchlist_table.isRecordExist(mItemId)){
								branchlist_table.updateFavourite(mItemId, mMerchantItem.isFavourite());
							}else{
								branchlist_table.createBranchItem(mMerchantItem);
							}
						}
						return SUCCESS_UPDATE;
					}else{
						return FAILED_VERIFY_RESPONSE;
					}
				}else{
					return FAILED_VERIFY_RESPONSE;
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			return FAILED_INVALID_RESPONSE;
		}
		
		@Override
		protected void onPostExecute(Integer result){
			super.onPostExecute(result);
			// The task can finish after the fragment has been detached. getStrResource would then
			// have no activity, so no toast is shown.
			if (getActivity() == null) return;
			switch(result){
				case FAILED_USER_NO_LOGIN : 
					Toast.makeText(mContext, getStrResource(R.string.toast_pls_login), Toast.LENGTH_SHORT).show();
					((FragmentActivity)mContext).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					((FragmentActivity)mContext).getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, Fragment_Login.newInstance("Login"),"Login")
					.commit();
					break;
					
				case FAILED_NO_CONNECTION :
					Toast.makeText(mContext, getStrResource(R.string.toast_check_conn), Toast.LENGTH_SHORT).show();
					break;
				
				case FAILED_VERIFY_RESPONSE : 
					Toast.makeText(mContext, getStrResource(R.string.toast_invalid_response), Toast.LENGTH_SHORT).show();
					break;
				case FAILED_INVALID_RESPONSE:
					Toast.makeText(mContext, getStrResource(R.string.toast_failed_to_update), Toast.LENGTH_SHORT).show();
					break;
				// On success nothing more is done here, because the icons were already switched
				// when the user tapped.
				case SUCCESS_UPDATE : 
					break;

			}
		}
	}

}
