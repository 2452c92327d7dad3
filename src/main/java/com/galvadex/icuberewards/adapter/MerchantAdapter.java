/*
 * Binds merchant rows for a list view from a list of Merchant_Item and lets the user toggle a
 * merchant as a favourite. getView fills a recycled row through a ViewHolder and shows the
 * thumbnail in one of two ways: from a per-branch file on local storage, or by downloading it with
 * the image loader and saving it to that file. getView also wires the hidden favourite view to
 * start a LoadDataTask. The task posts the change to the server off the main thread. On success it
 * flips the matching items in the shared list and in the local branch table, then calls
 * notifyDataSetChanged so getView redraws the favourite icon. The task reaches that list through
 * getBranchItem, and replaceBranchItem swaps it.
 */
package com.galvadex.icuberewards.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import galvadex.custom.imageview.Width2_Height1;
import galvadex.custom.roundprogressbar.ProgressPieView;

import com.galvadex.icuberewards.Activity_Base;
import com.galvadex.icuberewards.Fragment_Login;
import com.galvadex.icuberewards.R;
import com.galvadex.icuberewards.model.Merchant_Item;
import com.galvadex.icuberewards.sqlitedatabase.Deals_BranchList;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.HttpRequest;
import com.galvadex.icuberewards.utils.ImageLoaderSettings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * The constructor overwrites this initial empty list with the caller's list, so the rows and
     * the favourite task both work on that same list object.
     */
    private List<Merchant_Item> mMerchantItem = new ArrayList<Merchant_Item>();
    /**
     * When false, no row shows a distance, whatever value the item holds.
     */
    private boolean mShowDistance;
    private ImageLoader mImageLoader;

    public MerchantAdapter(Context context, List<Merchant_Item> merchantItem, ImageLoader imageLoader, boolean showDistance)
    {
        mContext = context;
        mMerchantItem = merchantItem;
        mImageLoader = imageLoader;
        mShowDistance = showDistance;
    }

    @Override
    public int getCount() {
        return mMerchantItem.size();
    }

    @Override
    public Merchant_Item getItem(int position)
    {
        return mMerchantItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        // Declared final so the click listener created below can capture it.
        final ViewHolder holder;

        // reuse views
        if (view == null)
        {
            // A row is inflated only when there is no recycled view to reuse. Its child views are
            // looked up once and kept in the tag, so later binds skip findViewById.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_merchant, parent, false);
            holder = new ViewHolder();
            holder.image = (Width2_Height1) view.findViewById(R.id.list_merchant_image);
            holder.merchant_feature = (ImageView) view.findViewById(R.id.list_merchant_feature);
            holder.merchant_favourite = (ImageView) view.findViewById(R.id.list_merchant_favourite);
            holder.merchant_favourite_hidden = (ImageView) view.findViewById(R.id.list_merchant_favourite_hidden);
            holder.merchant_name = (TextView) view.findViewById(R.id.list_merchant_name);
            holder.merchant_address = (TextView) view.findViewById(R.id.list_merchant_address);
            holder.merchant_distance = (TextView) view.findViewById(R.id.list_merchant_distance);
            holder.merchant_favourite_loading = (ProgressBar) view.findViewById(R.id.list_merchant_favourite_loading);
            holder.imgProgress = (ProgressPieView) view.findViewById(R.id.merchant_img_progress);
            // The fill animation starts once per inflated row; the loader callbacks in display
            // stop it when loading begins or progress arrives.
            holder.imgProgress.animateProgressFill();
            view.setTag(holder);
        } 
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // Every visual field is set in both branches because a recycled row may still show the
        // previous item's state.
        if (getItem(position).isFeature_cd())
        {
            holder.merchant_feature.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.merchant_feature.setVisibility(View.GONE);
        }

        if (getItem(position).isFavourite())
        {
            holder.merchant_favourite.setImageResource(R.drawable.list_merchant_favourite);
        }
        else
        {
            holder.merchant_favourite.setImageResource(R.drawable.list_merchant_non_favourite);
        }

        holder.merchant_name.setText(getItem(position).getName());
        holder.merchant_address.setText(getItem(position).getL1());

        // A distance of exactly 0 is treated as unknown and hidden. Any other value is printed
        // with a km suffix, so a value that prints as 2.5 shows as 2.5km.
        if (mShowDistance && getItem(position).getDistance() != 0)
        {
            holder.merchant_distance.setVisibility(View.VISIBLE);
            holder.merchant_distance.setText(String.valueOf(getItem(position).getDistance()) + "km");    
        }
        else
        {
            holder.merchant_distance.setVisibility(View.GONE);
            // Clearing the text as well as hiding it stops a reused row from carrying an old
            // distance.
            holder.merchant_distance.setText("");
        }
        
        // The thumbnail's cache file is keyed by the branch id, the outlet_thumb folder and the
        // last URL segment after removeFileExtension. If that file exists it is loaded locally;
        // otherwise display downloads the image and saves it there for later binds.
        String url = getItem(position).getImageThumb().trim();
        if (url.length() > 0)
        {
            // split drops trailing empty strings, so for .../img/shop.png the last element is
            // shop.png. A URL ending in a slash yields the segment before the slash, and a URL
            // with no slash is used whole.
            String[] file = url.split("/");
            String fileName = ImageLoaderSettings.removeFileExtension(file[file.length-1]);
            File file_directory = ImageLoaderSettings.getFileDirectory(mContext, ImageLoaderSettings.STORAGE_OUTLET, getItem(position).getBid(), "outlet_thumb", fileName);
        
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
            // An empty URL shows the shared failure image, and the progress pie is hidden since
            // nothing loads.
            holder.image.setImageResource(ImageLoaderSettings.get_ImageLoadingFail());
            holder.imgProgress.setVisibility(View.GONE);
        }
        
        // The listener is set again on every bind, so a recycled row always acts on its current
        // position and holder. The favourite state sent is read at click time.
        holder.merchant_favourite_hidden.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LoadDataTask mLoadDataTask = new LoadDataTask(mContext, getItem(position).getBid(), getItem(position).isFavourite(), holder.merchant_favourite_loading, holder.merchant_favourite, holder.merchant_favourite_hidden);
                mLoadDataTask.execute();
            }
        });
        mImageLoader.clearDiscCache();
        mImageLoader.clearMemoryCache();
        return view;
    }
    
    /**
     * Caches one row's child views; it is stored as the row's tag when the row is inflated.
     */
    private class ViewHolder
    {
        Width2_Height1 image;
        ImageView merchant_feature;
        ImageView merchant_favourite;
        ImageView merchant_favourite_hidden;
        TextView merchant_name;
        TextView merchant_address;
        TextView merchant_distance;
        ProgressBar merchant_favourite_loading;
        ProgressPieView imgProgress;
    }

    
    
    
    /**
     * Downloads url into img with the shared display options and drives the progress pie from the
     * loader callbacks. Only on success is the bitmap written to file_directory, where getView
     * finds it on later binds. On failure or cancel nothing is saved and the pie is hidden, so the
     * next bind tries the download again.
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
                // The pie is shown as soon as loading starts, and its fill animation is stopped so
                // it can show real progress instead.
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
                // The pie is filled to 100 before it is hidden, and the bitmap is saved to the
                // cache file.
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
                // Converts the bytes read into a percentage; for example, current 512 of total
                // 2048 gives 25.
                spinner.setProgress(Math.round(100.0f * current / total));
                spinner.stopAnimating();
            }
        });
    }
    
    /**
     * Returns the live list, not a copy; LoadDataTask changes the favourite flag on its items.
     */
    public List<Merchant_Item> getBranchItem()
    {
        return mMerchantItem;
    }
    
    /**
     * Only swaps the reference; the caller must then call notifyDataSetChanged for the list to
     * redraw.
     */
    public void replaceBranchItem(List<Merchant_Item> merchantItem)
    {
        this.mMerchantItem = merchantItem;
    }
    
    /**
     * Sends one favourite toggle for a branch to the server in the background and reports the
     * outcome as one of the result codes below. While it runs, the row's progress bar replaces
     * both favourite views, and onPostExecute restores them for every outcome.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Integer> 
    {
        /**
         * Result codes that doInBackground returns and onPostExecute switches on; each must stay
         * distinct for the switch to work.
         */
        private final int FAILED_USER_NO_LOGIN = 0;
        private final int FAILED_NO_CONNECTION = 1;
        private final int FAILED_VERIFY_RESPONSE = 2;
        private final int FAILED_INVALID_RESPONSE = 3;
        private final int SUCCESS_UPDATE = 4;

        private Context mContext;
        private String mItemId;
        /**
         * The favourite state at click time; it decides whether the request adds or removes the
         * favourite.
         */
        private boolean mFavourite;
        private ProgressBar mProgressBar;
        private ImageView mFavouriteImage;
        private ImageView mFavouriteImageHidden;
        
        public LoadDataTask(Context context, String item_id, boolean favourite, ProgressBar favourite_pg, ImageView favourite_image, ImageView favourite_image_hidden)
        {
            mContext = context;
            mItemId = item_id;
            mFavourite = favourite;
            mProgressBar = favourite_pg;
            mFavouriteImage = favourite_image;
            mFavouriteImageHidden = favourite_image_hidden;
        }

        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();
            // Hiding the hidden click target as well stops a second tap from starting another
            // request while this one runs.
            mProgressBar.setVisibility(View.VISIBLE);
            mFavouriteImage.setVisibility(View.GONE);
            mFavouriteImageHidden.setVisibility(View.GONE);
        }

        @Override
        protected Integer doInBackground(Void... params) 
        {
            try
            {
                // Only a logged-in user can change favourites. Otherwise the task returns
                // FAILED_USER_NO_LOGIN without sending any request.
                Deals_UserLogin userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(mContext));    
                if (userLoginTable.isUserLogIn())
                {
                    String weblink = "https://loyalty-server.example/users_action.php";
                    
                    JSONObject promoJObj = new JSONObject();
                    promoJObj.put("user_id", userLoginTable.getUserProfile().getUid());
                    promoJObj.put("action_cd", "outlet_fav");
                    promoJObj.put("item_id", mItemId);
                    // cnt carries the new state: an item that is already a favourite sends 0 to
                    // remove it, and one that is not sends 1 to add it.
                    promoJObj.put("cnt", mFavourite?0:1);
                    
                    // The single action is wrapped in a data array and sent with a refno, which is
                    // the current local time as fourteen digits from year to second.
                    JSONArray dataJArray = new JSONArray();
                    dataJArray.put(promoJObj);
                    
                    // The "HH" pattern gives a 24-hour clock, so the morning and evening times of
                    // the same date produce different refnos.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                    
                    JSONObject jObj = new JSONObject();
                    jObj.put("refno", sdf.format(new Date()));
                    jObj.put("data", dataJArray);

                    String result = HttpRequest.getStringHttpResponse_JSONRequest(weblink, jObj);
                    // An empty body is treated as no connection. A body that is not valid JSON
                    // throws, and the catch reports it as FAILED_INVALID_RESPONSE.
                    if (result.length()==0)
                    {
                        return FAILED_NO_CONNECTION;
                    }
                    else
                    {
                        JSONObject serverResponse = new JSONObject(result);
                        if (serverResponse.has("response"))
                        {
                            // Only a response value of OK, in any letter case, counts as success.
                            // Any other value, or a missing response key, gives
                            // FAILED_VERIFY_RESPONSE.
                            if (serverResponse.getString("response").equalsIgnoreCase("OK"))
                            {
                                // Every item whose branch id matches, ignoring case, is flipped in
                                // memory and then written to the local branch table. The existing
                                // record is updated if there is one; otherwise the whole item is
                                // inserted.
                                for (Merchant_Item merchantItem : getBranchItem())
                                {
                                    if (merchantItem.getBid().equalsIgnoreCase(mItemId))
                                    {
                                        merchantItem.setFavourite(!merchantItem.isFavourite());
                                        Deals_BranchList branchlist_table = new Deals_BranchList(Activity_Base.getDealDb(mContext));
                                        if (branchlist_table.isRecordExist(mItemId))
                                            branchlist_table.updateFavourite(mItemId, merchantItem.isFavourite());
                                        else
                                            branchlist_table.createBranchItem(merchantItem);
                                    }
                                }
                                return SUCCESS_UPDATE;
                            }
                            else
                            {
                                return FAILED_VERIFY_RESPONSE;
                            }
                        }
                        else
                        {
                            return FAILED_VERIFY_RESPONSE;
                        }
                    }
                }
                else
                {
                    return FAILED_USER_NO_LOGIN;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any exception, whether from the database, JSON building or parsing, or the HTTP
                // call, maps to this code.
                return FAILED_INVALID_RESPONSE;
            }

        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            switch (result)
            {
                case FAILED_USER_NO_LOGIN:
                    // mContext must be a FragmentActivity here, or the casts below throw. The
                    // whole back stack is popped before the login fragment replaces the container,
                    // so pressing back does not return to this list.
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_pls_login), Toast.LENGTH_SHORT).show();
                    
                    ((FragmentActivity)mContext).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction transaction = ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction()
                                                            .replace(R.id.container, Fragment_Login.newInstance("Login"), "Login");
        
                    transaction.commit();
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
                    // Redraws the rows so the flipped favourite flags show their new icons.
                    notifyDataSetChanged();
                    break;
            }
            // Runs after every outcome, so the favourite views come back even when the update
            // fails.
            mProgressBar.setVisibility(View.GONE);
            mFavouriteImage.setVisibility(View.VISIBLE);
            mFavouriteImageHidden.setVisibility(View.VISIBLE);
        }
    }
    
}
