/*
 * Shows the logged-in user's loyalty card: balance and transaction history come from the CardInfo
 * in the arguments, while the card number comes from the local user-login table. With a card
 * number, barcode and QR images are loaded from a disk cache or downloaded and cached, and tapping
 * the view animator flips it; without one, a no-card dialog appears. The options menu offers
 * logout, which clears the login record and the cached profile image, then replaces this screen
 * with the login fragment. A favourites section fills an adapter from the local branch table, then
 * an AsyncTask refreshes favourites from the server and toggles between the list and a "No
 * Favourite" label.
 */
package com.galvadex.icuberewards;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import galvadex.custom.ListViews.HorizontalListView;

import com.galvadex.icuberewards.adapter.ListCardHistoryAdapter;
import com.galvadex.icuberewards.adapter.LoginFavMercAdapter;
import com.galvadex.icuberewards.model.CardInfo;
import com.galvadex.icuberewards.model.CardInfoHistoryList;
import com.galvadex.icuberewards.model.Login_UserItem;
import com.galvadex.icuberewards.model.Merchant_Item;
import com.galvadex.icuberewards.model.Merchant_MenuItem;
import com.galvadex.icuberewards.parser.MerchantParser;
import com.galvadex.icuberewards.sqlitedatabase.Deals_BranchList;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.AnimationFactory;
import com.galvadex.icuberewards.utils.HttpRequest;
import com.galvadex.icuberewards.utils.ImageLoaderSettings;
import com.galvadex.icuberewards.utils.NoCardDialogFragment;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.XMLReader;

public class Fragment_Profile_CardInfo extends Fragment{
	private static final String ARG_SECTION_TITLE = "title";
	private static final String ARG_CARD_INFO = "card_info";
	public static final String FRAGMENT_NAME = "My Profile";
	private TextView balPoints;
	private ImageView cardBc, cardQr;
	private CardInfo cardInfo;
	private ListView hstrList;
	/**
	 * Holds the instance most recently built by newInstance; getFragment returns it, and the
	 * favourites click handler hides that instance.
	 */
	private static Fragment_Profile_CardInfo mFragment = null;
	private Context mContext;
	private Deals_UserLogin userLoginTable;
	private TextView notext, loginProfileLocation;
	private HorizontalListView fav_list;
	/**
	 * Written in doInBackground and read in onPostExecute to choose between the list and the empty
	 * label.
	 */
	private int fav_count;
	/**
	 * Kept so a new favourites refresh starts only after the previous task has finished.
	 */
	private LoadDataTask mLoadDataTask;
	/**
	 * Built once per view from resource arrays; passed as the category list both when filling the
	 * adapter and when counting favourites.
	 */
	private List<Merchant_MenuItem> menuItem;
	private LoginFavMercAdapter fav_adapter;

	/**
	 * Card info is kept in the arguments, so a fragment recreated from saved state keeps its card.
	 */
	public static Fragment_Profile_CardInfo newInstance(String title, CardInfo mCardInfo) {
		mFragment = new Fragment_Profile_CardInfo();
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_TITLE, title);
		args.putSerializable(ARG_CARD_INFO, mCardInfo);
		mFragment.setArguments(args);
		return mFragment;
	}

	public Fragment_Profile_CardInfo() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_profile_card_info, container, false);
		
		mContext = inflater.getContext();
		// May be null; the branch below then shows zero balances and leaves the history list
		// without an adapter.
		cardInfo = (CardInfo) getArguments().getSerializable(ARG_CARD_INFO);
		menuItem = getMenuItem(mContext);
		userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(mContext));
		Login_UserItem userInfo = userLoginTable.getUserProfile();
		
		balPoints = (TextView) rootView.findViewById(R.id.login_dashboard_points);
		cardBc = (ImageView) rootView.findViewById(R.id.fragment_profile_barcode);
		cardQr = (ImageView) rootView.findViewById(R.id.fragment_profile_qrcode);
		
		hstrList = (ListView) rootView.findViewById(R.id.fragment_login_profile_hstrList);
		// The balance line joins two labels and values, e.g. points 120 and cash 1.5 give "<points
		// label>: 120 <cash label>: 1.5".
		if (cardInfo != null){
			// set the text first
			balPoints.setText(getActivity().getResources().getString(R.string.lbl_points)+": " +
							cardInfo.getCardPoints()+" "+getActivity().getResources().getString(R.string.lbl_cash)+": "+
							cardInfo.getCardCashValue());
			//set the array adapter
			List<CardInfoHistoryList> objHstrList = cardInfo.getHistoryList();
			ListCardHistoryAdapter history_adapter = new ListCardHistoryAdapter(getActivity(),objHstrList);
			hstrList.setAdapter(history_adapter);
		}else{
			balPoints.setText(getActivity().getResources().getString(R.string.lbl_points)+": " +"0.000" +
								" "+getActivity().getResources().getString(R.string.lbl_cash)+": "+"0.000");
		}
		
		// An empty card number means no card: the dialog is shown, and the card number text,
		// barcode and QR images and flip listener are all skipped.
		if (userInfo.getCardNumber().equals("")){ //no card
            NoCardDialogFragment nocard = NoCardDialogFragment.newInstance(getActivity());
            nocard.show(getActivity().getSupportFragmentManager(), "NoCard");
		}else {
			((TextView) rootView.findViewById(R.id.fragment_profile_txtBc)).setText(userInfo.getCardNumber());
		    ((TextView) rootView.findViewById(R.id.barcode_behind)).setText(userInfo.getCardNumber());
			// Both image urls and cache files end with the card number.
			String cardBcUrl = "http://www.cards.example/devbc-"+userInfo.getCardNumber();
			String cardQrUrl = "http://www.cards.example/devqr-"+userInfo.getCardNumber();
			
			// Both cache files are named by the card number in separate barcode and QR storage
			// areas, so the two images never share a file.
			loadImgFromUrl(cardBcUrl, cardBc, ImageLoaderSettings.getFileDirectory(inflater.getContext(), ImageLoaderSettings.STORAGE_LOGIN_BCODE, null, null, userInfo.getCardNumber()));
			loadImgFromUrl(cardQrUrl, cardQr, ImageLoaderSettings.getFileDirectory(inflater.getContext(), ImageLoaderSettings.STORAGE_LOGIN_QRCODE, null, null, userInfo.getCardNumber()));
			
			// For Flipper Animation
			final ViewAnimator viewAnimator = (ViewAnimator) rootView.findViewById(R.id.viewflipper);
			viewAnimator.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Skips the flip while the animator reports itself activated.
					if (!viewAnimator.isActivated())
						AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.RIGHT_LEFT);				
				}
			});
		}
		
		return rootView;
	}
	
	/**
	 * file_directory is final so the listener can write the downloaded bitmap to it; unlike the
	 * photo viewer, no loading or failure placeholders are set.
	 */
	private void loadImgFromUrl(String Url, ImageView ImgView, final File file_directory){
		if (file_directory.exists()){ //to check whether file exist locally
			Activity_Base.getImageLoader(getActivity()).displayImage("file://"+file_directory.getPath(), ImgView);
		}else{
			Activity_Base.getImageLoader(getActivity()).displayImage(Url, ImgView, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
	
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}
	
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					// The file is saved before the bitmap is shown, so the next visit finds it
					// through the exists check above.
					ImageLoaderSettings.saveFile(file_directory, loadedImage);
					((ImageView) view).setImageBitmap(loadedImage);					
				}
	
				@Override
				public void onLoadingCancelled(String imageUri, View view) {	
					
				}
			});
		}
	}
	
	/**
	 * The adapter is filled first from the local branch table, so stored favourites show before
	 * the server refresh replaces them.
	 */
	private void loadUserFavourite(){
		Deals_BranchList branchlist = new Deals_BranchList(Activity_Base.getDealDb(mContext));
		
		fav_adapter = new LoginFavMercAdapter(mContext,branchlist.readCategoryFavouriteList(menuItem),Activity_Base.getImageLoader(mContext), false);
		
		fav_list.setAdapter(fav_adapter);
		fav_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail page is added over a hidden profile and pushed on the back stack, so
				// Back returns here without rebuilding the profile.
				getActivity().getSupportFragmentManager().beginTransaction()
						 .hide(getFragment())
						 .addToBackStack(FRAGMENT_NAME)
						 .add(R.id.container, 
							 Viewpager_MerchantDetail.newInstance( (Merchant_Item)parent.getItemAtPosition(position),view), 
							 "Merchant Details")
						 .commit();
			}
		});
		
		// A task that is still pending or running is left alone rather than started twice.
		if (mLoadDataTask==null || mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED){
			mLoadDataTask = new LoadDataTask(getActivity());
			mLoadDataTask.execute();
		}
	}
	
	/**
	 * The three arrays are read in step by index, so key and image arrays need at least as many
	 * entries as the name array; a missing image resource id falls back to 0.
	 */
	private List<Merchant_MenuItem> getMenuItem(Context context) {
		List<Merchant_MenuItem> mMenuItem = new ArrayList<Merchant_MenuItem>();
		String[] menuName = context.getResources().getStringArray(R.array.menu_home_name);
		String[] menuCategory = context.getResources().getStringArray(R.array.menu_home_key);
		TypedArray menuImageTypedArray = context.getResources().obtainTypedArray(R.array.menu_home_image);
		for (int i = 0; i < menuName.length; i++) {
			Merchant_MenuItem menuItem = new Merchant_MenuItem();
			menuItem.setName(menuName[i]);
			menuItem.setCategory(menuCategory[i]);
			menuItem.setImageResource(menuImageTypedArray.getResourceId(i, 0));
			mMenuItem.add(menuItem);
		}
		// The TypedArray is recycled only after every resource id has been read from it.
		menuImageTypedArray.recycle();
		return mMenuItem;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Uses the drawer's static toggle to show the drawer indicator again while the profile is
		// on screen.
		Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(true);
		setHasOptionsMenu(true);
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// onActivityCreated runs after onCreateView has returned the root view, so getView
		// supplies a window token for closing the keyboard.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items that other fragments added, so only the profile menu is
		// shown.
		menu.clear();
		inflater.inflate(R.menu.action_menu_login_profile, menu);
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		boolean handled;
		// Logout order: mark the user logged out, delete the cached profile image, refresh the
		// drawer's picture, then swap in the login screen. replace with no back-stack entry means
		// Back cannot return to this profile.
		if(item.getItemId()== R.id.menu_action_logout){
			Deals_UserLogin userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(getActivity()));
			userLoginTable.userLogOut();
			
			//delete the image file
			File file_directory = ImageLoaderSettings.getFileDirectory(getActivity(), ImageLoaderSettings.STORAGE_LOGIN_PROFILE, null, null, null);
			ImageLoaderSettings.deleteFile(file_directory);
			Fragment_NavigationDrawer.updateProfileImage(getActivity());
			//go back to login page
			getActivity().getSupportFragmentManager().beginTransaction()
						 .replace(R.id.container, Fragment_Login.newInstance("Login"),"Login")
						 .commit();			
			handled = true;
		} else{
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Any exception in doInBackground is only printed; the remaining steps are skipped, yet
	 * onPostExecute still runs with fav_count at its previous value.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		private Context mContext;
		public LoadDataTask(Context context){
			mContext = context;
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				String weblink = "http://api.example/genlocator.php";
		    	List<NameValuePair> parameter = new ArrayList<NameValuePair>();
		    	// The user id is read from the login table when the task runs, not when it was
		    	// created.
		    	parameter.add(new BasicNameValuePair("user_id",Integer.toString(userLoginTable.getUserProfile().getUid())));
		    	parameter.add(new BasicNameValuePair("fav_only", "true"));
		    	// Requests the server's favourite list for this user with a GET, passing user_id
		    	// and fav_only=true.
		    	String result = HttpRequest.getStringHttpResponse(weblink, parameter, HttpRequest.HTTP_GET); //data in string methods			  
		    	SAXParserFactory spf = SAXParserFactory.newInstance();
		    	SAXParser sp = spf.newSAXParser();
		    	XMLReader xr = sp.getXMLReader();  	
		    	// do not resolve external entities from the response
		    	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    	MerchantParser mBranchParser = new MerchantParser();  	    	
		    	xr.setContentHandler(mBranchParser);  	    		
		    	xr.parse(HttpRequest.getInputSourceFromString(result));
		    	
		    	Deals_BranchList branchlist_table = new Deals_BranchList(Activity_Base.getDealDb(mContext));
		    	// All stored favourites are cleared before inserting, so branches no longer
		    	// favourited on the server lose their flag; an insert or update alone would keep
		    	// them.
		    	branchlist_table.removeAllFavouriteToNoFavourite(); //reset all favourite first before insert
		    	// The count is re-read from the table with the menu categories, not taken from the
		    	// size of the parsed list.
		    	branchlist_table.insertORupdateFavourite_ArrayData(mBranchParser.getBranchList());
		    	
				//update listview
				fav_adapter.replaceBranchItem(mBranchParser.getBranchList());
	
				//check how many favourite you have and put in count
				fav_count = branchlist_table.readCategoryFavouriteList(menuItem).size();					
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}	
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The adapter is notified on the UI thread after its data was replaced in the
			// background.
			fav_adapter.notifyDataSetChanged();
			// A count of zero hides the list and shows the label; any other count reverses it.
			if (fav_count == 0){
				notext.setVisibility(View.VISIBLE);
				fav_list.setVisibility(View.GONE);
				notext.setText("No Favourite");
			}else{
				notext.setVisibility(View.GONE);
				fav_list.setVisibility(View.VISIBLE);}
		}	
	}
	
	/**
	 * Returns null until newInstance has run, and afterwards whichever instance was created last.
	 */
	public static Fragment getFragment(){
		return mFragment;
	}
}
