package com.galvadex.icuberewards;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import galvadex.custom.imageview.TouchImageView;

import com.galvadex.icuberewards.utils.ImageLoaderSettings;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class Fragment_PhotoView_ViewPager extends Fragment {
	public final String TAG = getClass().toString();
	public static final String FRAGMENT_NAME = "Merchant PhotoView"; 
	private static final String MODE = "mode";
	private static final String URL = "url";
	private static final String ID = "id";
	private static Fragment_PhotoView_ViewPager mFragment = null;
	private File file_directory;

	public Fragment_PhotoView_ViewPager() {
	}

	/**
	 * Values go into the arguments bundle, so a fragment the framework recreates sees the same
	 * mode, url and id; the static mFragment is overwritten with each new instance.
	 */
	public static Fragment create(int mode, String url, String id) {
		mFragment = new Fragment_PhotoView_ViewPager();
		Bundle args = new Bundle();
		args.putInt(MODE, mode);
		args.putString(URL, url);
		args.putString(ID, id);
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_photoview, container, false);
		TouchImageView mTouchImageView = (TouchImageView) rootView.findViewById(R.id.fragment_photoview_photoview);
		// Because of trim, a url of only spaces counts as empty and takes the failure-placeholder
		// branch at the end.
		String url = getArguments().getString(URL).trim();
		if (url.length()>0){
			String[] file = url.split("/");
			String fileName = ImageLoaderSettings.removeFileExtension(file[file.length-1]);
			// The modes differ only in storage area and subfolder label: merchant info and gallery
			// images share outlet storage under "outlet" or "gallery", and promotion images use
			// promotion storage.
			switch(getArguments().getInt(MODE)){
			case Activity_Gallery.MODE_MERCHANT_DETAILS_INFO_IMAGE: //outlet photo view
				file_directory = ImageLoaderSettings.getFileDirectory(inflater.getContext(), ImageLoaderSettings.STORAGE_OUTLET, getArguments().getString(ID), "outlet", fileName);
				break;
			case Activity_Gallery.MODE_MERCHANT_DETAILS_GALLERY_IMAGE: //gallery photo view
				file_directory = ImageLoaderSettings.getFileDirectory(inflater.getContext(), ImageLoaderSettings.STORAGE_OUTLET, getArguments().getString(ID), "gallery", fileName);
				break;
			case Activity_Gallery.MODE_PROMOTION_DETAILS_IMAGE: //promo view
				file_directory = ImageLoaderSettings.getFileDirectory(inflater.getContext(), ImageLoaderSettings.STORAGE_PROMOTION, getArguments().getString(ID), "promotion", fileName);
				break;
			default:
			    break;
			}
			// With a mode other than 0 to 2, file_directory keeps whatever this fragment's previous
			// view set, or stays null on first use.
			if (file_directory.exists()){ //to check whether file exist locally
				// A cache hit is displayed without a listener, so no placeholders appear and the
				// file is not rewritten.
				Activity_Base.getImageLoader(inflater.getContext()).displayImage("file://"+file_directory.getPath(), mTouchImageView);
			}else{
				// On a cache miss the listener shows the loading image first, swaps in the fail
				// image on error, and on success saves the bitmap before showing it.
				Activity_Base.getImageLoader(inflater.getContext()).displayImage(url, mTouchImageView, new ImageLoadingListener() {
					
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
						// The cache path is read from this fragment's field when the download
						// finishes, so other pages' views do not change where this bitmap is saved.
						ImageLoaderSettings.saveFile(file_directory, loadedImage);
						((ImageView) view).setImageBitmap(loadedImage);					
					}
		
					// Cancellation changes nothing, so the view keeps the loading placeholder set
					// when the load started.
					@Override
					public void onLoadingCancelled(String imageUri, View view) {	
						
					}
				});
			}
		}else{
			// With an empty url the image loader is never called.
			mTouchImageView.setImageResource(ImageLoaderSettings.get_ImageLoadingFail());
		}
		return rootView;
	}
}
