/*
 * Binds the gallery images of a merchant's details grid from a list of Merchant_GalleryItem,
 * adding a 360 marker to each cell whose item is flagged that way. Each image is first looked up
 * in a per-item file under the gallery folder. If the file is missing, display downloads the URL
 * with the image loader, updates the progress pie and saves the bitmap to that file so later binds
 * load it locally. Cells are reused through a tag holder, and the holder field is set again at the
 * start of every getView call.
 */
package com.galvadex.icuberewards.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import galvadex.custom.imageview.Width3_Height2;
import galvadex.custom.roundprogressbar.ProgressPieView;

import com.galvadex.icuberewards.R;
import com.galvadex.icuberewards.model.Merchant_GalleryItem;
import com.galvadex.icuberewards.utils.ImageLoaderSettings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.util.List;

public class MerchantDetails_GalleryAdapter extends BaseAdapter
{
    private Context mContext;
    private List<Merchant_GalleryItem> mMenuItem;
    private ImageLoader mImageLoader;
    /**
     * Holds the holder of the cell being bound; getView reassigns it on every call and uses it
     * only within that call.
     */
    private ViewHolder holder;
    private View mRootView;

    public MerchantDetails_GalleryAdapter(Context context, View rootView, List<Merchant_GalleryItem> menuItem, ImageLoader imageLoader)
    {
        mContext = context;
        mRootView = rootView;
        mMenuItem = menuItem;
        mImageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return mMenuItem.size();
    }

    @Override
    public Merchant_GalleryItem getItem(int position)
    {
        return mMenuItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // reuse views
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.grid_merchant_details_gallery, parent, false);
            // Child views are looked up once per inflated cell and kept in the tag.
            holder = new ViewHolder();
            holder.image = (Width3_Height2) view.findViewById(R.id.grid_merchant_details_gallery_imageview);
            holder.image_360 = (ImageView) view.findViewById(R.id.grid_merchant_details_gallery_imageview_360);
            holder.imgProgress = (ProgressPieView) view.findViewById(R.id.gallery_img_progress);
            holder.imgProgress.animateProgressFill();
            view.setTag(holder);
        } 
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // An empty URL shows the failure image. Otherwise the cache file is keyed by the item id,
        // the gallery folder and the last URL segment.
        String url = getItem(position).getUrl().trim();
        if (url.length() > 0)
        {
            String[] file = url.split("/");
            
            
            // A name without a dot is not stripped and is used as it is, so each image keeps its
            // own cache path.
            String fileName = file[file.length-1];
            Log.d("Imge url", url);
            if (file[file.length-1].contains(".")) // only strip the extension when the file name has one
                fileName = ImageLoaderSettings.removeFileExtension(file[file.length-1]);
            // For example, .../gallery/view1.jpg passes view1.jpg to removeFileExtension, while
            // .../gallery/view1 keeps view1 as the name.
            File file_directory = ImageLoaderSettings.getFileDirectory(mContext, ImageLoaderSettings.STORAGE_OUTLET, getItem(position).getId(), "gallery", fileName);
            
            if (file_directory.exists())
            {
                mImageLoader.displayImage("file://"+file_directory.getPath(), holder.image);
                holder.imgProgress.setVisibility(View.GONE);
            }
            else
            {
                display(holder.image, url, holder.imgProgress, file_directory);
            }
        }
        else
        {
            holder.image.setImageResource(ImageLoaderSettings.get_ImageLoadingFail());
            holder.imgProgress.setVisibility(View.GONE);
        }
        
        // The marker is set on every bind so a reused cell does not keep the previous item's
        // marker.
        holder.image_360.setVisibility(getItem(position).isImage_360()?View.VISIBLE:View.GONE);
        
        return view;
    }

    private class ViewHolder
    {
        Width3_Height2 image;
        ImageView image_360;
        ProgressPieView imgProgress;
    }
    
    /**
     * Downloads url into img and drives the pie from the progress callbacks. The bitmap is saved
     * to file_directory only on success, and the pie is hidden on completion, failure and cancel
     * alike.
     */
    public void display(ImageView img, String url, final ProgressPieView spinner, final File file_directory) 
    {
        mImageLoader.displayImage(url, 
                           img, 
                           ImageLoaderSettings.setupDisplayImageOptions(),
                           new ImageLoadingListener() 
        {
            @Override
            public void onLoadingStarted(String imageUri, View view) 
            {
                spinner.setVisibility(View.VISIBLE); 
                spinner.stopAnimating();                    
            }
       
            @Override
            public void onLoadingFailed( String imageUri, 
                                         View view,
                                         FailReason failReason) 
            {
                spinner.setVisibility(View.GONE);
            }
           
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
            {
                spinner.setProgress(100);
                ImageLoaderSettings.saveFile(file_directory, loadedImage);
                spinner.setVisibility(View.GONE);
            }
           
            @Override
            public void onLoadingCancelled(String imageUri, View view) 
            {
                spinner.setVisibility(View.GONE);
            }
        },
        new ImageLoadingProgressListener() 
        {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) 
            {
                // Bytes read as a percentage; for example, 300 of 1200 gives 25.
                spinner.setProgress(Math.round(100.0f * current / total));
                spinner.stopAnimating();
            }
        });
    }
    
    
}
