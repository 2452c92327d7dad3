/*
 * Shows the signed-in user's profile details, picture and a horizontal list of favourite
 * merchants. onCreateView reads the card from the arguments and the user from the local login
 * table. It then calls loadUserFavourite, which fills the list from stored favourites and starts
 * LoadDataTask. That task fetches the favourites from the server on a background thread, stores
 * them through Deals_BranchList and recounts them. Its onPostExecute hands the new rows to the
 * adapter and switches between the list and the "No Favourite" text. The options menu's logout
 * clears the stored login and cached picture and swaps the screen for the login fragment.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import galvadex.custom.ListViews.HorizontalListView;

import com.galvadex.icuberewards.adapter.LoginFavMercAdapter;
import com.galvadex.icuberewards.model.CardInfo;
import com.galvadex.icuberewards.model.Login_UserItem;
import com.galvadex.icuberewards.model.Merchant_Item;
import com.galvadex.icuberewards.model.Merchant_MenuItem;
import com.galvadex.icuberewards.parser.MerchantParser;
import com.galvadex.icuberewards.sqlitedatabase.Deals_BranchList;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.HttpRequest;
import com.galvadex.icuberewards.utils.ImageLoaderSettings;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Fragment_Profile_Info extends Fragment {
		

/** Public Variable **/
	public static final String FRAGMENT_NAME = "Profile Info";
	
/** Private Variable **/
	private static final String ARG_SECTION_TITLE = "title";
	/**
	 * Bundle key for the Serializable CardInfo written by newInstance and read back in
	 * onCreateView.
	 */
	private static final String ARG_CARD_INFO = "card_info";
	
	/**
	 * Holds the last instance built by newInstance; getFragment returns it.
	 */
	private static Fragment_Profile_Info mFragment;
	/** Read from the arguments Bundle in onCreateView, so a recreated fragment keeps its card. */
	private CardInfo cardInfo;
	
	private ImageView cardQr,cardBc;

	private HorizontalListView fav_list;
	private TextView balPoints,notext,loginProfileLocation;
	private ProgressBar hstr_progress;
	private ListView hstrList;
	private Context mContext;
	/**
	 * Kept so a new fetch starts only when none exists yet or the last one has finished.
	 */
	private LoadDataTask mLoadDataTask;
	private LoginFavMercAdapter fav_adapter;
	private Deals_UserLogin userLoginTable;
	/**
	 * Category list built from resources; it is passed to readCategoryFavouriteList both for the
	 * first fill of the list and for the recount after a fetch.
	 */
	private List<Merchant_MenuItem> menuItem;
	private int fav_count;
	/** Constructor **/
	public Fragment_Profile_Info() {
	}

	/**
	 * Keeps the instance for getFragment and the card in the arguments.
	 */
	public static Fragment_Profile_Info newInstance(String title, CardInfo mCardInfo) {
		mFragment = new Fragment_Profile_Info();
		Bundle args = new Bundle();
            args.putString(ARG_SECTION_TITLE, title);
            args.putSerializable(ARG_CARD_INFO, mCardInfo);
	    mFragment.setArguments(args);
		return mFragment;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_profile_info, container, false); // Inflate the layout for this fragment
		mContext=inflater.getContext();
		// Expects the arguments set by newInstance; a fragment built any other way has no card
		// here.
		cardInfo = (CardInfo) getArguments().getSerializable(ARG_CARD_INFO);
		menuItem=getMenuItem(mContext);
		userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(mContext));	
		// userInfo supplies name, email and card number, while cardInfo supplies phone, IC number
		// and join date. The name falls back to the Facebook name when the stored name is empty,
		// compared case-insensitively with "".
		Login_UserItem userInfo=userLoginTable.getUserProfile();
		
		((TextView) rootView.findViewById(R.id.login_dashboard_profile_name)).setText((!userInfo.getName().equalsIgnoreCase("")?userInfo.getName():userInfo.getFacebookName()));
		((TextView) rootView.findViewById(R.id.login_dashboard_profile_email)).setText(userInfo.getEmail());
		((TextView) rootView.findViewById(R.id.login_dashboard_profile_phone)).setText(cardInfo.getPhone_no());
		((TextView) rootView.findViewById(R.id.login_dashboard_profile_ic)).setText(cardInfo.getIc_no());
		((TextView) rootView.findViewById(R.id.login_dashboard_profile_joined)).setText(cardInfo.getJoin_date());
		((TextView) rootView.findViewById(R.id.login_dashboard_profile_cardno)).setText(!userInfo.getCardNumber().equalsIgnoreCase("")?userInfo.getCardNumber():"");
		
		
		
		ImageView  mProfilePicture =  (ImageView ) rootView.findViewById(R.id.login_dashboard_profile_image);
		
		
		// Cache file for the profile picture; loadImgFromUrl reads or fills it, and logout deletes
		// it.
		File file_directory = ImageLoaderSettings.getFileDirectory(inflater.getContext(), ImageLoaderSettings.STORAGE_LOGIN_PROFILE, null, null, null);
		
		// A Facebook id counts only when it is non-empty and not "0". For example, an id of "0"
		// shows the default icon and no request is made.
		if(userInfo.getFacebookId().length()>0 && !userInfo.getFacebookId().equalsIgnoreCase(Integer.toString(0))){
			Fragment_NavigationDrawer.updateProfileImage(inflater.getContext());
			String fbPicUrl="http://graph.facebook.com/" + userInfo.getFacebookId() + "/picture?type=large";
			loadImgFromUrl(fbPicUrl, mProfilePicture,file_directory);
		}else{
			mProfilePicture.setImageResource(R.drawable.com_facebook_profile_default_icon);
		}

		fav_list = (HorizontalListView) rootView.findViewById(R.id.login_dashboard_fav_list);
		notext = (TextView) rootView.findViewById(R.id.login_dashboard_fav_notext);
		loadUserFavourite();

		
		return rootView;
	}
	
	private void loadImgFromUrl(String Url,ImageView ImgView,final File file_directory){
		if(file_directory.exists()){
		    	Activity_Base.getImageLoader(getActivity()).displayImage("file://"+file_directory.getPath(), ImgView);
		}else{
		    Activity_Base.getImageLoader(getActivity()).displayImage(Url, ImgView, new ImageLoadingListener() {
			
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
			     // Saves first, then sets the bitmap on the view the listener was given.
			     ImageLoaderSettings.saveFile(file_directory, loadedImage);
				 ((ImageView) view).setImageBitmap(loadedImage);
			}
			
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		}
	}
	
	/**
	 * Fills the adapter straight from the local database so favourites show at once, then starts
	 * the server refresh.
	 */
	private void loadUserFavourite(){
		Deals_BranchList branchlist=new Deals_BranchList(Activity_Base.getDealDb(mContext));
		fav_adapter = new LoginFavMercAdapter (mContext,branchlist.readCategoryFavouriteList(menuItem),Activity_Base.getImageLoader(mContext),false);
		// Counts the stored favourites, so a failed refresh keeps showing them.
		fav_count = fav_adapter.getCount();
		fav_list.setAdapter(fav_adapter);
		
		fav_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hides the profile this tab belongs to rather than replacing it, and the back-stack
				// entry lets Back bring it back as it was.
				getActivity().getSupportFragmentManager().beginTransaction()
				.hide(getParentFragment())
				.addToBackStack(FRAGMENT_NAME)
				.add(R.id.container, Viewpager_MerchantDetail.newInstance((Merchant_Item)parent.getItemAtPosition(position), view), "Merchant Details")
				.commit();
			}
		});  
		
		// A task that is still pending or running is left alone rather than started twice.
		if(mLoadDataTask == null || mLoadDataTask.getStatus() == LoadDataTask.Status.FINISHED) {
			mLoadDataTask = new LoadDataTask(getActivity());
			mLoadDataTask.execute();
		}	
	}
	
	
	/**
	 * Builds one item per entry of three parallel resource arrays indexed by i. The loop length
	 * comes from the names array, so the key and image arrays need at least as many entries. An
	 * image entry that is not a resource gives id 0. recycle() releases the TypedArray once the
	 * ids are read.
	 */
	private List<Merchant_MenuItem> getMenuItem(Context context){
		List<Merchant_MenuItem> mMenuItem=new ArrayList<Merchant_MenuItem>();
		String[] menuName = context.getResources().getStringArray(R.array.menu_home_name);	
		String[] menuCategory=context.getResources().getStringArray(R.array.menu_home_key);		
		TypedArray menuImageTypedArray = context.getResources().obtainTypedArray(R.array.menu_home_image);
		for(int i=0;i<menuName.length;i++){
			Merchant_MenuItem menuItem=new Merchant_MenuItem();
			menuItem.setName(menuName[i]);
			menuItem.setCategory(menuCategory[i]);
			menuItem.setImageResource(menuImageTypedArray.getResourceId(i, 0));
			mMenuItem.add(menuItem);
		}
		menuImageTypedArray.recycle();
		return mMenuItem;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shows the drawer indicator on this screen; the promotion screen turns it off.
		Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(true);
		
		// Without this, onCreateOptionsMenu is not called for this fragment.
		setHasOptionsMenu(true);
		
		// Hides a keyboard left open by the previous screen; getView() is set because onCreateView
		// has already returned.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}
	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops items added by other screens before adding this screen's menu.
		menu.clear();
		inflater.inflate(R.menu.action_menu_login_profile, menu);
			
		ActionBar actionBar = getActivity().getActionBar();
		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		
		boolean returnBoolean=false;

		switch(item.getItemId()){
			// Clears the stored login and deletes the cached picture before refreshing the drawer,
			// so the drawer does not show the old picture. Only then is the container replaced
			// with the login screen.
			case R.id.menu_action_logout:{
				Deals_UserLogin userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(getActivity()));
				userLoginTable.userLogOut();
				File file_directory=ImageLoaderSettings.getFileDirectory(getActivity(), ImageLoaderSettings.STORAGE_LOGIN_PROFILE, null, null, null);
				ImageLoaderSettings.deleteFile(file_directory);
				Fragment_NavigationDrawer.updateProfileImage(getActivity());
					
				
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, Fragment_Login.newInstance("Login"), "Login").commit();
				returnBoolean=true;
				}
			break;
			
			default:
				// Items not handled here go to the base class.
				returnBoolean = super.onOptionsItemSelected(item);
		}
		return returnBoolean;
	}
	
	
	public static Fragment getFragment(){
		return mFragment;
	}
	
	
	
	/**
	 * Fetches the user's favourites with user_id and fav_only=true and stores them locally. Any
	 * exception is printed and swallowed. In that case mRows stays null, so onPostExecute keeps
	 * the adapter's rows and uses the count taken in loadUserFavourite.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {

		private Context mContext;
		private List<Merchant_Item> mRows;

		public LoadDataTask(Context context) {
			mContext = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String weblink = "http://rewards-api.example/genlocator.php";


				List<NameValuePair> parameter = new ArrayList<NameValuePair>();
				
				// Uses the login table the outer fragment opened in onCreateView.
				parameter.add(new BasicNameValuePair("user_id", Integer.toString(userLoginTable.getUserProfile().getUid())));	
				parameter.add(new BasicNameValuePair("fav_only", "true"));
			
				String result =	HttpRequest.getStringHttpResponse(weblink, parameter, HttpRequest.HTTP_GET);
				
				
				SAXParserFactory spf = SAXParserFactory.newInstance();
			    SAXParser sp = spf.newSAXParser();

			    XMLReader xr = sp.getXMLReader();
			    // Do not resolve external entities where the parser supports turning them off
			    try {
			    	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			    	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			    } catch (SAXException ignored) {
			    }

			    MerchantParser mBranchParser = new MerchantParser();
			    
			    xr.setContentHandler(mBranchParser);

			    // Parses the response text; MerchantParser collects the branch list as SAX events
			    // arrive.
			    xr.parse(HttpRequest.getInputSourceFromString(result));//Create a new InputSource with the XML as Reader

			    
				Deals_BranchList branchlist_table=new Deals_BranchList(Activity_Base.getDealDb(mContext));
			    // The reset runs before the insert, so the stored favourites follow this response.
			    branchlist_table.removeAllFavouriteToNoFavourite();				
			    branchlist_table.insertORupdateFavourite_ArrayData(mBranchParser.getBranchList());
			    mRows = mBranchParser.getBranchList();
			    
			    // Recounts from the database after the update. The empty-state check therefore
			    // uses the stored favourites for the menu categories, not the size of mRows.
			    fav_count=branchlist_table.readCategoryFavouriteList(menuItem).size();
			    
			}catch (Exception e) {
				e.printStackTrace();
			}	
			return null;
		}
		

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			
			// Runs on the UI thread, where the adapter takes the new rows and is told its list
			// changed.
			if (mRows != null)
				fav_adapter.replaceBranchItem(mRows);
			fav_adapter.notifyDataSetChanged();
			
			// With zero favourites the list is hidden and the text shown in its place.
			if(fav_count==0){
				notext.setVisibility(View.VISIBLE);
				fav_list.setVisibility(View.GONE);
				notext.setText("No Favourite");
			}else{
				notext.setVisibility(View.GONE);
				fav_list.setVisibility(View.VISIBLE);
							
		    }
		}

	}
}
