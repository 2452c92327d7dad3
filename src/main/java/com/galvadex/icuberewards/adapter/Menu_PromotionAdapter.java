/*
 * Binds promotions to rows with a title, subtitle and thumbnail. While a thumbnail downloads, a
 * pie view shows its progress. A thumbnail already saved under the promotion id is shown from the
 * file, and the pie is hidden at once. A downloaded image is saved to that file once loading
 * completes. The list is held by reference and can be swapped with replacePromotionItem and read
 * with getPromotionItem.
 */
package com.galvadex.icuberewards.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import galvadex.custom.imageview.Width3_Height2;
import galvadex.custom.roundprogressbar.ProgressPieView;

import com.galvadex.icuberewards.R;
import com.galvadex.icuberewards.model.Promotion_Item;
import com.galvadex.icuberewards.utils.ImageLoaderSettings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Menu_PromotionAdapter extends BaseAdapter{

	private Context mContext;
	private List<Promotion_Item> mPromoItem = new ArrayList<Promotion_Item>();
	private ImageLoader mImageLoader;

	public Menu_PromotionAdapter(Context context, List<Promotion_Item> promoItem, ImageLoader imageLoader){
		mContext = context;	
		mPromoItem = promoItem; 
		mImageLoader = imageLoader;
	}

	private class ViewHolder {
		Width3_Height2 image;
		TextView title, subtitle;
		/**
		 * A single progress pie per row: listeners reach it through the captured holder, not
		 * through the view passed to the callbacks.
		 */
		ProgressPieView imgProgress;
	}

	@Override
	public int getCount() {
		return mPromoItem.size();
	}

	@Override
	public Promotion_Item getItem(int position) {
		return mPromoItem.get(position);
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

			convertView = inflater.inflate(R.layout.list_promotion, parent, false);

			holder = new ViewHolder();

			holder.image = (Width3_Height2) convertView.findViewById(R.id.list_promotion_image);
			holder.title = (TextView) convertView.findViewById(R.id.list_promotion_title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.list_promotion_subtitle);

			holder.imgProgress = (ProgressPieView) convertView.findViewById(R.id.promotion_img_progress);

			// The fill animation starts only when a row is inflated; recycled rows keep whatever
			// animation state they last had.
			holder.imgProgress.animateProgressFill();

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		holder.title.setText(getItem(position).getTitle());
		holder.subtitle.setText(getItem(position).getSubtitle());

		// The thumbnail URL comes from getTn; a blank value shows the failure drawable and hides
		// the pie.
		String url = getItem(position).getTn().trim();

		if(url.length() > 0){

			String temp[] = url.split("/");
			String fileName = temp[temp.length - 1];
			fileName = ImageLoaderSettings.removeFileExtension(fileName);

			// Promotion thumbnails use the "promotion_thumb" folder keyed by promotion
			// id, separate from the outlet thumbnails.
			final File file_directory = ImageLoaderSettings.getFileDirectory(mContext, ImageLoaderSettings.STORAGE_PROMOTION, getItem(position).getPid(), "promotion_thumb", fileName);

			if(file_directory.exists()){

				mImageLoader.displayImage("file://" + file_directory.getPath(), holder.image);

				// A cached file needs no progress display, so the pie is hidden immediately.
				holder.imgProgress.setVisibility(ProgressPieView.GONE);

			}else{

				// Unlike the merchant adapters, this call passes the display options from
				// ImageLoaderSettings and a progress listener.
				mImageLoader.displayImage(url, holder.image, ImageLoaderSettings.setupDisplayImageOptions(), 
						new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {

						// The pie is shown when the download begins, and the fill animation is
						// stopped so it can show real percentages.
						holder.imgProgress.setVisibility(ProgressPieView.VISIBLE);
						holder.imgProgress.stopAnimating();

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						holder.imgProgress.setVisibility(ProgressPieView.GONE);

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

						// The pie is set to full before it is hidden, and the bitmap is saved so
						// the next bind uses the cached file.
						holder.imgProgress.setProgress(100);
						ImageLoaderSettings.saveFile(file_directory, loadedImage);
						holder.imgProgress.setVisibility(ProgressPieView.GONE);

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

						// Cancellation and failure both just hide the pie; the image view keeps
						// whatever it showed before.
						holder.imgProgress.setVisibility(ProgressPieView.GONE);

					}

				}, new ImageLoadingProgressListener(){

					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {

						// Float arithmetic avoids integer truncation; 3000 of 12000 bytes gives
						// 25, where integer division of 3000 by 12000 would give 0.
						holder.imgProgress.setProgress(Math.round(100.0f * current / total));
						holder.imgProgress.stopAnimating();

					}


				});

			}

		}else{

			holder.image.setImageResource(ImageLoaderSettings.get_ImageLoadingFail());
			holder.imgProgress.setVisibility(ProgressPieView.GONE);

		}

		mImageLoader.clearDiscCache();
		mImageLoader.clearMemoryCache();

		return convertView;

	}

	/**
	 * Only the reference changes; the caller must call notifyDataSetChanged to redraw.
	 */
	public void replacePromotionItem(List<Promotion_Item> promoItems){

		mPromoItem = promoItems;

	}

	public List<Promotion_Item> getPromotionItem(){

		return mPromoItem;

	}
}
