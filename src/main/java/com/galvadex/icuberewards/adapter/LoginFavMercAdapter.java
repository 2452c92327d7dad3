/*
 * Shows favourite merchants as rows holding only an image. The image is loaded from a thumbnail
 * file cached under the branch id when that file exists. Otherwise it is downloaded, saved to that
 * file and then shown, with loading and failure drawables set from ImageLoaderSettings. The
 * merchant list is held by reference and can be read or swapped through getBranchItem and
 * replaceBranchItem.
 */
package com.galvadex.icuberewards.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import galvadex.custom.imageview.Width3_Height4;

import com.galvadex.icuberewards.R;
import com.galvadex.icuberewards.model.Merchant_Item;
import com.galvadex.icuberewards.utils.ImageLoaderSettings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoginFavMercAdapter extends BaseAdapter{

	private Context mContext;
	private List<Merchant_Item> mMerchantItem = new ArrayList<Merchant_Item>();
	private ImageLoader mImageLoader;
	private boolean mShowDistance;

	public LoginFavMercAdapter(Context context, List<Merchant_Item> merchantItem, ImageLoader imageLoader, boolean showDistance){
		mContext = context;	
		mMerchantItem = merchantItem; 
		mImageLoader = imageLoader;
		mShowDistance = showDistance;
	}

	private class ViewHolder {
		Width3_Height4 image;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   

			convertView = inflater.inflate(R.layout.list_fav_profile, parent, false);

			holder = new ViewHolder();

			holder.image = (Width3_Height4) convertView.findViewById(R.id.fav_img);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		// A blank thumbnail URL goes straight to the failure drawable with no cache check or
		// download.
		String url = getItem(position).getImageThumb().trim();

		if(url.length() > 0){

			// The cache name is the last path segment after removeFileExtension. With the same
			// storage area and "outlet_thumb" folder as the merchant list adapter, both adapters
			// can share a branch's cached file.
			String temp[] = url.split("/");
			String fileName = temp[temp.length - 1];
			fileName = ImageLoaderSettings.removeFileExtension(fileName);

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
						// Saving before display means later binds of this branch find the file and
						// skip the network.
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
	 * This only swaps the reference; the caller must call notifyDataSetChanged to redraw.
	 */
	public void replaceBranchItem(List<Merchant_Item> new_branch_items){

		mMerchantItem = new_branch_items;

	}
}
