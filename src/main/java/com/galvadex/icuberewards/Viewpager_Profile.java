/*
 * Shows the logged-in user's card profile as two tabbed pages. Creating the view starts a
 * background task that fetches the balance JSON for the user's card number. On success the task
 * parses it into the shared CardInfo and caches the raw response in a local file, Base64-encoded,
 * encrypted and written as hex. On failure it reads that cache back instead. When the task ends,
 * it builds both page fragments around the same CardInfo, then attaches the adapter and tab strip;
 * the adapter records the pages it creates so onDestroyView can remove them.
 */
package com.galvadex.icuberewards;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.ShareActionProvider;
import android.widget.ShareActionProvider.OnShareTargetSelectedListener;
import android.widget.Toast;

import galvadex.custom.pagerslidingtabstrip.PagerSlidingTabStrip;

import com.galvadex.icuberewards.model.CardInfo;
import com.galvadex.icuberewards.model.CardInfoHistoryList;
import com.galvadex.icuberewards.model.Fragment_Item;
import com.galvadex.icuberewards.model.Merchant_Item;
import com.galvadex.icuberewards.model.UserAction_Item;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserActions;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.HttpRequest;
import com.galvadex.icuberewards.utils.ImageLoaderSettings;
import com.galvadex.icuberewards.utils.MCrypt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One CardInfo instance is filled by the background task and handed to both pages, so the pages
 * only see data parsed before onPostExecute builds them.
 */
public class Viewpager_Profile extends Fragment{

	public static final String FRAGMENT_NAME = "Profile Details";
	ViewPager mPager;
	private ProfileViewPagerAdapter mPagerAdapter;
	
	private CardInfo cardInfo;
	private ProgressBar hstr_progress;
	/**
	 * Set by newInstance and returned by getFragment, so it holds whichever instance newInstance
	 * created last.
	 */
	private static Fragment mFragment;
	private LoadBalanceTask mLoadBalanceTask;
	PagerSlidingTabStrip mTabsStrip;
	Deals_UserLogin userLoginTable;
	
	/**
	 * Read by the share listener and by getShareIntent for the merchant bid.
	 */
	private static Merchant_Item mMerchantItem;
	private static final String ARG_SECTION_TITLE = "title";
	
	public static Fragment newInstance(){
		mFragment = new Viewpager_Profile();
		Bundle args = new Bundle();
		mFragment.setArguments(args);
		return mFragment;
	}
	
	@Override
	public void onDestroyView() {
		// The adapter only exists once the balance task has finished
		if (mPagerAdapter != null) {
			// Removes each recorded page from the child fragment manager. commitAllowingStateLoss
			// lets this run after state is saved, and each failure is caught on its own so the
			// loop still reaches the remaining pages.
			for(int i = 0; i <  mPagerAdapter.getRegisteredFragment().size(); i++){
				try {
					getChildFragmentManager().beginTransaction().remove(mPagerAdapter.getRegisteredFragment().get(i).getFragment()).commitAllowingStateLoss();
				} catch (Exception e) {
				}
			}
		}
		
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.viewpager_profile, container, false);
		
		// A fresh object on each view creation. The task writes into whatever this field holds
		// when it parses, so a task still pending from an earlier view fills this new instance.
		cardInfo = new CardInfo();
		
		mPager = (ViewPager)  rootView.findViewById(R.id.profile_viewpager);
		
		mTabsStrip = (PagerSlidingTabStrip)  rootView.findViewById(R.id.profile_pagerslidingtabstrip);
		
		hstr_progress = (ProgressBar) rootView.findViewById(R.id.history_progress);
		
		// Read on the background thread for the card number, and by the edit-profile menu action
		// for the uid.
		userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(inflater.getContext()));	
		Deals_UserActions userActionTable = new Deals_UserActions(Activity_Base.getDealDb(inflater.getContext()));
		
		// Starts a request only when none exists or the last one finished. A pending or running
		// task reads the outer fields when it runs, so its result lands in the views assigned
		// above.
		if(mLoadBalanceTask == null || mLoadBalanceTask.getStatus() == AsyncTask.Status.FINISHED){			
			 mLoadBalanceTask = new LoadBalanceTask(getActivity());
			 mLoadBalanceTask.execute();
		}	
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
				
		// Cancels with interrupt only while running; a cancelled AsyncTask does not call
		// onPostExecute, so no pages are built after destruction.
		if(mLoadBalanceTask.getStatus() == AsyncTask.Status.RUNNING)
		 {
			 mLoadBalanceTask.cancel(true);
		 }
		
		 
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Turns off the drawer indicator on the shared drawer toggle while this screen is shown;
		// the home item is then handled in onOptionsItemSelected.
		Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(false);
		setHasOptionsMenu(true);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {	
		// Clears items left by other fragments; nothing is inflated here, only the standard-mode
		// action bar and profile title are set.
		menu.clear();
		ActionBar actionBar = getActivity().getActionBar();
		  actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		  actionBar.setDisplayShowTitleEnabled(true);
		  actionBar.setTitle(getActivity().getResources().getString(R.string.profile_title));
		  InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		  imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}
	
	/**
	 * Records each share as a user-action row: tag outlet_share, the merchant bid as item id, a
	 * count of 1, the user's uid (or 0) and the current time.
	 */
	private OnShareTargetSelectedListener getShareTargetSelectedListener() {
		
		return new OnShareTargetSelectedListener()
		{
			@Override
			public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
				
				Deals_UserLogin userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(getActivity()));	
				Deals_UserActions userActionTable = new Deals_UserActions(Activity_Base.getDealDb(getActivity()));
				
				UserAction_Item userActionItem = new UserAction_Item();
				userActionItem.setTagName("outlet_share");
				userActionItem.setItemId(mMerchantItem.getBid());
				userActionItem.setCount("1");
				//Use the logged-in user's id, or 0 when not logged in
				userActionItem.setUserId(userLoginTable.isUserLogIn() ? userLoginTable.getUserProfile().getUid() :0);		
				
				Date date = new Date();
				Timestamp timestamp = new Timestamp(date.getTime());
				// Timestamp.toString gives JDBC escape format, e.g. 2000-01-31 13:05:09.123.
				userActionItem.setCreatedTimeStamp(timestamp.toString());
				
				userActionTable.insertUserAction(userActionItem);
				
				return false;
			}
		};
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		  imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		  
			boolean result;
			final int id = item.getItemId();
					
			// Home delegates to the activity's back handling.
			if (id == android.R.id.home)
			{				
				((Activity_Base) getActivity()).onBackPressed();
	            result = true;
			}
			else if (id == R.id.menu_action_edit_profile)
			{
				// Hides this fragment rather than replacing it and pushes the transaction under
				// FRAGMENT_NAME. Going back pops it, which shows this fragment again with its
				// pages intact and removes the edit screen.
				getActivity().getSupportFragmentManager().beginTransaction().hide(this).addToBackStack(FRAGMENT_NAME)
						.add(R.id.container, Fragment_LoginEditProfile.newInstance(Fragment_LoginEditProfile.FRAGMENT_NAME,
								userLoginTable.getUserProfile().getUid()), Fragment_LoginEditProfile.FRAGMENT_NAME).commit();
				result = true;
			}
			else
			{
				result = super.onOptionsItemSelected(item);
			}
			
			return result;

	}
	
	/**
	 * Builds a plain-text ACTION_SEND intent whose text is a GET URL carrying the merchant bid as
	 * the id parameter.
	 */
	private Intent getShareIntent() {
		
		
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");

		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
		 List<NameValuePair> parameter= new ArrayList<NameValuePair>();
		 parameter.add(new BasicNameValuePair("id",mMerchantItem.getBid()));
		 
		  String strUrl = HttpRequest.setupURL("http://api.example/lcShare.php", parameter, HttpRequest.HTTP_GET); 
		sharingIntent.putExtra(Intent.EXTRA_TEXT,strUrl );

		return sharingIntent;
		
	}
	
	public static Fragment getFragment() {
		return mFragment;
	}
	
	/**
	 * Pages come from the given list in order; titles come from a string array indexed by
	 * position, so the array needs at least as many entries as the list has pages (two here).
	 */
	private class ProfileViewPagerAdapter extends FragmentStatePagerAdapter{

		private List<Fragment_Item> registeredFragments = new ArrayList<Fragment_Item>();		
		
		private final String[] TITLES ;
		private List<Fragment> mFragmentList;
		
		public ProfileViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.TITLES = getResources().getStringArray(R.array.viewpager_profile);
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
		
		 /**
		  * The superclass may return a fragment it already holds. Either way it is recorded with
		  * its position so onDestroyView can remove it later.
		  */
		 @Override
		  public Object instantiateItem(ViewGroup container, final int position) {
		      Fragment fragment = (Fragment) super.instantiateItem(container, position);
		      
		      Fragment_Item fragment_item = new Fragment_Item();
		      fragment_item.setFragment(fragment);
		      fragment_item.setPosition(position);
		      
		      registeredFragments.add(fragment_item);
		      
		      return fragment;
		  }

		  @Override
		  public void destroyItem(ViewGroup container, int position, Object object) {
		      super.destroyItem(container, position, object);
		      for(int  i = 0; i < registeredFragments.size(); i++)
		    	  if(registeredFragments.get(i).getPosition() == position)
		    		  registeredFragments.remove(i);
		  }

		  
		  public List<Fragment_Item> getRegisteredFragment() {
		      return registeredFragments;
		  }
	
	}
	
	/**
	 * Returns 0 for failure and 1 for success; onPostExecute switches on these codes.
	 */
	private class LoadBalanceTask extends AsyncTask<Void, Void, Integer>
	{
		private Context mContext;		
		private final int FAILED_NO_CONNECTION = 0;
		private final int SUCCESS_GET_DATA = 1;
		MCrypt mcrypt=  new MCrypt();
		JSONObject jObj;
		
		public LoadBalanceTask(Context context){
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			hstr_progress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {			 
			
			// Stays at failure unless a non-empty JSON object arrives. A network error, a non-JSON
			// body or a missing user profile all throw, are caught below and keep this value.
			int ret= FAILED_NO_CONNECTION;
			String link = null;
			link = "https://api.example/login_api/getbalance.php";
			
			// Making HTTP request
			try {
				List<NameValuePair> parameter= new ArrayList<NameValuePair>();
				parameter.add(new BasicNameValuePair("card_number",userLoginTable.getUserProfile().getCardNumber()));
				String result = HttpRequest.getStringHttpResponse(link, parameter, HttpRequest.HTTP_GET);
				jObj = new JSONObject(result);
				// An empty object such as {} counts as failure, so the cached copy is used.
				if(jObj.length() == 0)
					return ret;
				else
				{
					ret = SUCCESS_GET_DATA;
					// processJSONData catches its own errors, so a response that is a valid object
					// but lacks some keys still returns success and is cached.
					processJSONData(jObj);
					writeCardInfoToFile(result);						
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		    
			return ret;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On failure, shows a toast and parses the cached response instead. If the cache is
			// absent or unreadable, readCardInfoFile returns an empty string; the parse then
			// fails, the JSONException is caught, and the pages show whatever cardInfo already
			// holds.
			switch(result)
			{
			case FAILED_NO_CONNECTION:
				// Fall back to the cached card info
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_no_conn), Toast.LENGTH_SHORT).show();
				try {
					jObj = new JSONObject(readCardInfoFile());			
					processJSONData(jObj);	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case SUCCESS_GET_DATA:
				break;
			}
			
			hstr_progress.setVisibility(View.GONE);
			
			// Pages are built on both paths, each given the same cardInfo reference.
			List<Fragment> mFragmentList = new ArrayList<Fragment>();
			mFragmentList.add(Fragment_Profile_CardInfo.newInstance("My Profile", cardInfo));
			mFragmentList.add(Fragment_Profile_Info.newInstance("Profile Info", cardInfo));
			// Using the child fragment manager nests the pages in this fragment. Assigning
			// mPagerAdapter here is what lets onDestroyView find them.
			mPagerAdapter = new ProfileViewPagerAdapter(getChildFragmentManager(), mFragmentList);
			mPager.setAdapter(mPagerAdapter);			
			mTabsStrip.setViewPager(mPager);
		}
		
		/**
		 * Copies fields in order and stops at the first missing or mistyped key. For example, if
		 * "phone" is absent, name, card number, points, cash value and join date are set, but ic
		 * and the history list are not.
		 */
		private void processJSONData(JSONObject jobj)
        {
        try 
        {
        	cardInfo.setCardHolderName(jobj.getString("name").toString());
        	cardInfo.setCardNo(jobj.getString("card_number").toString());
        	cardInfo.setCardPoints(jobj.getString("points").toString());
        	cardInfo.setCardCashValue(jobj.getString("cash_value").toString());
         	cardInfo.setJoin_date(jobj.getString("joined_date").toString());
        	cardInfo.setPhone_no(jobj.getString("phone").toString());
        	cardInfo.setIc_no(jobj.getString("ic").toString());
        	
        	JSONArray jArray = jobj.getJSONArray("historylist");
        	ArrayList<CardInfoHistoryList> hstrList = new ArrayList<CardInfoHistoryList>();
        	  for(int i = 0; i < jArray.length();i++)
              {
        		  JSONObject json_data = jArray.getJSONObject(i);
        		  CardInfoHistoryList objHstrList = new CardInfoHistoryList();
        		  objHstrList.setDateTime(json_data.getString("datetime"));
        		  objHstrList.setMerchant(json_data.getString("merchant"));
        		  objHstrList.setSpend_amnt(json_data.getString("spend_amt"));
        		  objHstrList.setPoint(json_data.getString("point"));
        		  hstrList.add(objHstrList);
              }
        	  
        	  // The history list is set only if every entry has all four keys; one bad entry
        	  // leaves the previous list in place.
        	  cardInfo.setHistoryList(hstrList);
            
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
		
		// Caches the response as Base64, encrypted and written as hex
		private void writeCardInfoToFile(String sData)
		{
			String sEncode = null;
			
			try 
			{
				// The profile/card_info path must match the one in readCardInfoFile. An existing
				// file is deleted and missing parent folders are created before writing.
				File myFile = new File(ImageLoaderSettings.getDirectory(getActivity()).getPath() + File.separator + "profile" + File.separator + "card_info");
				if(myFile.exists())
					myFile.delete();
				myFile.getParentFile().mkdirs();
				myFile.createNewFile();
				FileOutputStream fOut = new FileOutputStream(myFile);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
				byte[] encoded = Base64.encode(sData.toString().getBytes("UTF-8"), Base64.DEFAULT);
				sEncode = new String(encoded, "UTF-8");
				sEncode = MCrypt.bytesToHex( mcrypt.encrypt(sEncode));
				myOutWriter.append(sEncode);
				myOutWriter.close();
				fOut.close();
				
			} catch (Exception e) {
				
			}
		}
		
		/**
		 * Reverses writeCardInfoToFile. Lines are joined without separators, matching the single
		 * hex string that was written; any error yields an empty string.
		 */
		private String readCardInfoFile()
		{
			
			String aBuffer = "";
			String sDecrypted ="";
			
			try 
			{
				File myFile = new File(ImageLoaderSettings.getDirectory(getActivity()).getPath() + File.separator + "profile" + File.separator + "card_info");
			    FileInputStream fIn = new FileInputStream(myFile);
			    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
			    String aDataRow = "";
			   
			    while ((aDataRow = myReader.readLine()) != null) 
			    {
			         aBuffer += aDataRow ;
			      }
			    myReader.close();

			    // Decrypts the hex text first, then Base64-decodes, the inverse of the write
			    // order.
			    byte[] encrpt = Base64.decode(mcrypt.decrypt(aBuffer), Base64.DEFAULT);
			    sDecrypted = new String(encrpt, "UTF-8");			    
				
			} catch (Exception e) {
				
			}
			
			return sDecrypted;
		}
		
	}
}
