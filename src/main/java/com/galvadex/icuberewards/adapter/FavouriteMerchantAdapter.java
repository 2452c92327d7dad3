/*
 * Feeds a list view with merchant rows showing a feature badge, a favourite star, the name, the
 * first address line, an optional distance and a thumbnail. The thumbnail comes from a cached file
 * if one exists; otherwise it is downloaded and then saved to that file. Tapping the star starts
 * LoadDataTask, which asks the server to flip that branch's favourite flag. On an OK reply the
 * task flips the flag in the adapter's list, writes it to the local branch table and redraws the
 * list. The list is held by reference, so the task sees whatever list replaceBranchItem last
 * installed when the reply arrives.
 */
package com.galvadex.icuberewards.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import galvadex.custom.imageview.Width2_Height1;

import com.galvadex.icuberewards.Activity_Base;
import com.galvadex.icuberewards.R;
import com.galvadex.icuberewards.model.Merchant_Item;
import com.galvadex.icuberewards.sqlitedatabase.Deals_BranchList;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.HttpRequest;
import com.galvadex.icuberewards.utils.ImageLoaderSettings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouriteMerchantAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * The empty list is only a placeholder; the constructor replaces it with the caller's list,
	 * which is stored as is rather than copied.
	 */
	private List<Merchant_Item> mMerchantItem = new ArrayList<Merchant_Item>();
	private ImageLoader mImageLoader;

	public FavouriteMerchantAdapter(Context context, List<Merchant_Item> merchantItem, ImageLoader imageLoader){
		mContext = context;	
		mMerchantItem = merchantItem; 
		mImageLoader = imageLoader;
	}

	/**
	 * Holds a row's child views and is stored as the row's tag, so a recycled row skips every
	 * findViewById lookup.
	 */
	private class ViewHolder {
		Width2_Height1 image;
		ImageView merchant_feature, merchant_favourite;
		ProgressBar merchant_favourite_loading;
		TextView merchant_name, merchant_address, merchant_distance;
	}

	@Override
	public int getCount() {
		return mMerchantItem.size();
	}

	@Override
	public Merchant_Item getItem(int position) {
		return mMerchantItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// A null convertView means there is no recycled row to reuse; inflating with attachToRoot
		// false leaves attaching to the list view.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   

			convertView = inflater.inflate(R.layout.list_merchant, parent, false);

			holder = new ViewHolder();

			holder.image = (Width2_Height1) convertView.findViewById(R.id.list_merchant_image);
			holder.merchant_feature = (ImageView) convertView.findViewById(R.id.list_merchant_feature);
			holder.merchant_favourite = (ImageView) convertView.findViewById(R.id.list_merchant_favourite);
			holder.merchant_name = (TextView) convertView.findViewById(R.id.list_merchant_name);
			holder.merchant_address = (TextView) convertView.findViewById(R.id.list_merchant_address);
			holder.merchant_distance = (TextView) convertView.findViewById(R.id.list_merchant_distance);
			holder.merchant_favourite_loading = (ProgressBar)convertView.findViewById(R.id.list_merchant_favourite_loading);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		// Both branches set the state because rows are recycled; without the else, a badge from an
		// earlier position would stay visible.
		if(getItem(position).isFeature_cd()){

			holder.merchant_feature.setVisibility(ImageView.VISIBLE);

		} else {

			holder.merchant_feature.setVisibility(ImageView.GONE);

		}

		if(getItem(position).isFavourite()){

			holder.merchant_favourite.setImageResource(R.drawable.list_merchant_favourite);

		} else {

			holder.merchant_favourite.setImageResource(R.drawable.list_merchant_non_favourite);

		}

		holder.merchant_name.setText(getItem(position).getName());
		holder.merchant_address.setText(getItem(position).getL1());

		// A distance of exactly 0.0 is treated as unknown and the label is hidden. Any other value
		// is appended with a unit, so 1.5 shows "1.5km".
		if(getItem(position).getDistance() == 0.00){

			holder.merchant_distance.setVisibility(View.GONE);
			holder.merchant_distance.setText("");

		} else {

			holder.merchant_distance.setVisibility(View.VISIBLE);
			holder.merchant_distance.setText(getItem(position).getDistance() + "km");

		}

		mImageLoader.displayImage(getItem(position).getImageThumb(), holder.image);

		// The listener is replaced on every bind. getItem(position) is read inside onClick, so the
		// favourite flag sent is the one current at tap time.
		holder.merchant_favourite.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				LoadDataTask mLoadDataTask = new LoadDataTask(mContext, 
						getItem(position).getBid(), 
						getItem(position).isFavourite(), 
						holder.merchant_favourite_loading, 
						holder.merchant_favourite);        
				mLoadDataTask.execute();
			}

		});

		// A blank URL after trimming skips both the cache and the download and shows the failure
		// drawable.
		String url = getItem(position).getImageThumb().trim();

		if(url.length() > 0){

			// The cache name is the last path segment passed through removeFileExtension, e.g.
			// "shop12.jpg" from "img/shop12.jpg".
			String temp[] = url.split("/");
			String fileName = temp[temp.length - 1];
			fileName = ImageLoaderSettings.removeFileExtension(fileName);

			// The branch id is part of the cache path, so two branches whose images share a file
			// name get separate files.
			final File file_directory = ImageLoaderSettings.getFileDirectory(mContext, ImageLoaderSettings.STORAGE_OUTLET, getItem(position).getBid(), "outlet_thumb", fileName);

			if(file_directory.exists()){

				mImageLoader.displayImage("file://" + file_directory.getPath(), holder.image);

			}else{

				mImageLoader.displayImage(url, holder.image, new ImageLoadingListener(){ 

					@Override
					public void onLoadingStarted(String imageUri, View view) {

						((ImageView) view).setImageResource(ImageLoaderSettings.get_ImageLoading());
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

						((ImageView) view).setImageResource(ImageLoaderSettings.get_ImageLoadingFail());

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The bitmap is saved before it is shown, so the next bind of this branch
						// finds the file and skips the download.
						ImageLoaderSettings.saveFile(file_directory, loadedImage);
						((ImageView) view).setImageBitmap(loadedImage);

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

				});

			}

		}else{

			holder.image.setImageResource(ImageLoaderSettings.get_ImageLoadingFail());

		}

		return convertView;
	}

	public List<Merchant_Item> getBranchItem(){

		return mMerchantItem;

	}

	/**
	 * This only swaps the reference; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void replaceBranchItem(List<Merchant_Item> new_branch_items){

		mMerchantItem = new_branch_items;

	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and toggle the spinner and star.
	 * doInBackground does the database and network work and returns one of the result codes below.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Integer>{

		private Context mContext;
		private String mItemId;
		private boolean mFavourite;
		private ProgressBar mPG;
		private ImageView mIV;		

		public LoadDataTask(Context context, String item_id, boolean favourite, ProgressBar pg, ImageView iv){

			mItemId = item_id;
			mFavourite = favourite;
			mPG = pg;
			mIV = iv;
			mContext = context;

		}

		/**
		 * These codes are the values doInBackground returns; onPostExecute switches on them to
		 * choose a toast or a redraw.
		 */
		final int FAILED_USER_NO_LOGIN = 0;
		final int FAILED_NO_CONNECTION = 1;
		final int FAILED_VERIFY_RESPONSE = 2;
		final int FAILED_INVALID_RESPONSE = 3;
		final int SUCCESS_UPDATE = 4;

		@Override
		protected void onPreExecute(){

			super.onPreExecute();

			mPG.setVisibility(ProgressBar.VISIBLE);
			mIV.setVisibility(ImageView.GONE);

		}

		@Override
		protected Integer doInBackground(Void... params) {

			try{
				
				// The login state comes from the local database; without a logged-in user no
				// request is sent.
				Deals_UserLogin userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(mContext));

				if (userLoginTable.isUserLogIn()){
					
					String weblink = "https://rewards-service.example/users_action.php";
					
					JSONObject promoJObj = new JSONObject(); 

					promoJObj.put("user_id", userLoginTable.getUserProfile().getUid());
					promoJObj.put("action_cd", "outlet_fav");
				    promoJObj.put("item_id", mItemId);
				    // cnt is the requested new state: 1 when the branch is not yet a favourite, 0
				    // when it is.
				    promoJObj.put("cnt", mFavourite ? 0 : 1);

					JSONArray dataJArray = new JSONArray();
					dataJArray.put(promoJObj);

					// "HH" is the 24-hour clock, so a morning time and its afternoon counterpart
					// give different refnos.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

					JSONObject jObj = new JSONObject();
					// The refno has one-second resolution, so two taps within the same second send
					// the same refno.
					jObj.put("refno", sdf.format(new Date()));
					jObj.put("data", dataJArray);

					// An empty reply string is the only case treated as no connection.
					String result = HttpRequest.getStringHttpResponse_JSONRequest(weblink, jObj);

					if(result.length() == 0){ // Failed - cannot reach server
						
						return FAILED_NO_CONNECTION;
						
					}

					// A reply that is not JSON throws here and ends in FAILED_INVALID_RESPONSE
					// through the catch below.
					JSONObject serverResponse = new JSONObject(result);

					if(serverResponse.has("response")){

						if(serverResponse.getString("response").equalsIgnoreCase("OK")) {

							// This runs on the background thread and mutates items in the
							// adapter's live list. The id match ignores case, and every matching
							// item is flipped and written to the table.
							for(Merchant_Item merchantItem : getBranchItem()){
	
								if(merchantItem.getBid().equalsIgnoreCase(mItemId)){
	
									// The reply carries only a status, so the new state is the
									// local flag inverted, not a value from the server.
									merchantItem.setFavourite(!merchantItem.isFavourite());
	
									Deals_BranchList branchlist_table = new Deals_BranchList(Activity_Base.getDealDb(mContext));
									
									// Branches already stored only have their flag updated; others
									// are inserted whole from the list item.
									if(branchlist_table.isRecordExist(mItemId)){
	
										branchlist_table.updateFavourite(mItemId, merchantItem.isFavourite());
	
									} else {
	
										branchlist_table.createBranchItem(merchantItem);
	
									}
	
								}
	
							}
							
							return SUCCESS_UPDATE;
		                    
						} else {
							
							return FAILED_VERIFY_RESPONSE;
		                    
		                }
					
					} else {

						return FAILED_VERIFY_RESPONSE;

					}

				}else{
					
					return FAILED_USER_NO_LOGIN;
		            
				}

			}catch (Exception e) {
				
				e.printStackTrace();
				
				// Any exception lands here, including database errors raised after some items were
				// already flipped.
				return FAILED_INVALID_RESPONSE;
				
			}

		}

		@Override
		protected void onPostExecute(Integer result){

			super.onPostExecute(result);

			switch(result){
			
			case FAILED_USER_NO_LOGIN:				

	            Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_pls_login), Toast.LENGTH_SHORT).show();

				break;
				
			case FAILED_NO_CONNECTION:
				
	            Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_check_conn), Toast.LENGTH_SHORT).show();

				break;
				
			case FAILED_VERIFY_RESPONSE:	
				
	            Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_invalid_response), Toast.LENGTH_SHORT).show();

				break;
				
			case FAILED_INVALID_RESPONSE:
				
	            Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_failed_to_update), Toast.LENGTH_SHORT).show();
				
				break;
				
			case SUCCESS_UPDATE:
				
				// Only a successful update redraws, so the stars pick up the flipped flags.
				notifyDataSetChanged();
				
				break;
			
			}
			
			// The spinner is hidden and the star restored for every result code, failures
			// included.
			mPG.setVisibility(ProgressBar.GONE);
			mIV.setVisibility(ImageView.VISIBLE);

		}

	}

}
