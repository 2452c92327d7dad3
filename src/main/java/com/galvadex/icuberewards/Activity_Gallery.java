/*
 * Shows a swipeable, full-screen gallery of images passed in as parallel URL, ID and 360-flag
 * arrays. It wraps them in gallery items and hands them to a pager adapter that builds one photo
 * fragment per page. The index of the page on screen is shared state: page changes update it, and
 * both the share intent and the logged share action read it. The action bar hides after a timeout
 * read from settings. Any user interaction restarts that countdown, and an open share popup
 * postpones it.
 */
package com.galvadex.icuberewards;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ShareActionProvider;

import galvadex.custom.AccessibleShareActionProvider.AccessibleShareActionProvider;
import galvadex.custom.hackyviewpager.HackyViewPager;

import com.galvadex.icuberewards.model.Merchant_GalleryItem;
import com.galvadex.icuberewards.model.UserAction_Item;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserActions;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.AppSettings;
import com.galvadex.icuberewards.utils.ImageLoaderSettings;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Activity_Gallery extends FragmentActivity {

    /**
     * Intent extra keys. The URL, ID and 360 arrays are read by the same index, so callers must
     * pass them with matching lengths.
     */
    public final static String IMAGE_URL = "image_url";
    public final static String IMAGE_360 = "image_360";
    public final static String IMAGE_ID = "image_id";
    public final static String TYPE = "type";
    public final static String TITLE = "title";
    public final static String POSITION = "position";
    public final static String MODE = "mode";

    /**
     * The mode picks the cache folder and storage group in getShareIntent and the tag logged on
     * share. Modes 0 and 1 both log "outlet_share".
     */
    public static final int MODE_MERCHANT_DETAILS_INFO_IMAGE = 0;
    public static final int MODE_MERCHANT_DETAILS_GALLERY_IMAGE = 1;
    public static final int MODE_PROMOTION_DETAILS_IMAGE = 2;

    private int mMode;
    private String[] mImage_URL;
    private String[] mImage_ID;
    private boolean[] mImage_360;

    /**
     * Index into the image arrays of the page on screen. It starts at the POSITION extra and
     * changes in onPageSelected.
     */
    private int mPageNumber;

    private AccessibleShareActionProvider mShareActionProvider;
    /**
     * Every hide is posted through this one handler, so removeCallbacksAndMessages(null) drops
     * every pending hide at once.
     */
    private Handler mHandler = new Handler();

    /**
     * The setting is in seconds and is multiplied by 1000 for milliseconds, so 5 gives 5000 ms.
     * While the share popup is open the hide is rescheduled instead of run, so the bar stays
     * behind the popup.
     */
    private final Runnable mHideActionBar = new Runnable() {
        @Override
        public void run() {

            if (mShareActionProvider != null && mShareActionProvider.isShowingPopup()) {
                // Clearing before reposting keeps at most one hide pending.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(mHideActionBar,
                        AppSettings.getGalleryTimeOut(getApplicationContext()) * 1000);
            } else {
                getActionBar().hide();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);

        // With no MODE extra the outlet-info mode (0) is used.
        mMode = getIntent().getIntExtra(MODE, MODE_MERCHANT_DETAILS_INFO_IMAGE);
        mPageNumber = getIntent().getIntExtra(POSITION, 0);
        mImage_URL = getIntent().getStringArrayExtra(IMAGE_URL);
        mImage_ID = getIntent().getStringArrayExtra(IMAGE_ID);
        mImage_360 = getIntent().getBooleanArrayExtra(IMAGE_360);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(getIntent().getStringExtra(TITLE));

        List<Merchant_GalleryItem> mGalleryItem = new ArrayList<Merchant_GalleryItem>();

        // The loop runs over the URL array's length, so the ID and 360 arrays must be at least
        // that long.
        for (int i = 0; i < mImage_URL.length; i++) {
            Merchant_GalleryItem galleryItem = new Merchant_GalleryItem();
            galleryItem.setId(mImage_ID[i]);
            galleryItem.setUrl(mImage_URL[i]);
            galleryItem.setImage_360(mImage_360[i]);
            mGalleryItem.add(galleryItem);
        }

        HackyViewPager photoviewpager = (HackyViewPager) findViewById(R.id.viewpager_photoview);

        PhotoViewPagerAdapter mPhotoAdapter = new PhotoViewPagerAdapter(getSupportFragmentManager(),
                mMode, mGalleryItem);

        photoviewpager.setAdapter(mPhotoAdapter);
        // The adapter is set first so that the requested page exists when it is selected.
        photoviewpager.setCurrentItem(mPageNumber, true);
        photoviewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mPageNumber = position;
                // The share intent is rebuilt for each page so that sharing sends the image now on
                // screen.
                mShareActionProvider.setShareIntent(getShareIntent());
            }
        });

        // Starts the first hide countdown. onUserInteraction restarts it.
        mHandler.postDelayed(mHideActionBar,
                AppSettings.getGalleryTimeOut(getApplicationContext()) * 1000);

    }

    @Override
    protected void onDestroy() {
        // Drops pending hides so none runs after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        getActionBar().show();
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(mHideActionBar,
                AppSettings.getGalleryTimeOut(getApplicationContext()) * 1000);
    }

    /**
     * Keeps the share provider in a field. The page listener and the hide runnable both use it
     * after this runs.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.action_menu_gallery_share, menu);
        MenuItem item = menu.findItem(R.id.menu_action_share);
        mShareActionProvider = (AccessibleShareActionProvider) item.getActionProvider();
        mShareActionProvider.setShareIntent(getShareIntent());
        mShareActionProvider.setOnShareTargetSelectedListener(getShareTargetSelectedListener());
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each time a share target is chosen, the share is logged to the local user-action table. The
     * record holds a tag chosen by mode, the current image ID, a count of "1", the user ID and a
     * creation timestamp.
     */
    private ShareActionProvider.OnShareTargetSelectedListener getShareTargetSelectedListener() {
        return new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {

                String id = mImage_ID[mPageNumber];
                Deals_UserLogin userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(getApplicationContext()));
                Deals_UserActions userActionTable = new Deals_UserActions(Activity_Base.getDealDb(getApplicationContext()));
                UserAction_Item userActionItem = new UserAction_Item();

                switch (mMode) {

                    case MODE_MERCHANT_DETAILS_INFO_IMAGE:
                        userActionItem.setTagName("outlet_share");
                        break;
                    case MODE_MERCHANT_DETAILS_GALLERY_IMAGE:
                        userActionItem.setTagName("outlet_share");
                        break;
                    case MODE_PROMOTION_DETAILS_IMAGE:
                        userActionItem.setTagName("rss_share");
                        break;
                }
                userActionItem.setItemId(id);
                userActionItem.setCount("1");
                // The user ID is 0 when nobody is logged in.
                userActionItem.setUserId(userLoginTable.isUserLogIn() ? userLoginTable.getUserProfile()
                        .getUid() : 0);
                // Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.fffffffff.
                userActionItem.setCreatedTimeStamp(new Timestamp(new Date().getTime()).toString());
                userActionTable.insertUserAction(userActionItem);

                return false;
            }
        };
    }

    /**
     * Points at the locally cached copy of the current image rather than its remote URL. The
     * folder and the storage group depend on the mode.
     */
    private Intent getShareIntent() {
        String Url = mImage_URL[mPageNumber];
        String ID = mImage_ID[mPageNumber];
        // The file name is the last path segment. For "a/b/pic.jpg" the split gives
        // ["a","b","pic.jpg"], and "pic.jpg" goes to removeFileExtension.
        String[] splitUrl = Url.split("/");

        String file_name = ImageLoaderSettings.removeFileExtension(splitUrl[splitUrl.length - 1]);
        // Stays null unless the mode is one of the three handled below.
        File file_directory = null;

        switch (mMode) {

            case MODE_MERCHANT_DETAILS_INFO_IMAGE:
                file_directory = ImageLoaderSettings.getFileDirectory(this,
                        ImageLoaderSettings.STORAGE_OUTLET, ID,
                        "outlet", file_name);
                break;
            case MODE_MERCHANT_DETAILS_GALLERY_IMAGE:
                file_directory = ImageLoaderSettings.getFileDirectory(this,
                        ImageLoaderSettings.STORAGE_OUTLET, ID,
                        "gallery", file_name);
                break;
            case MODE_PROMOTION_DETAILS_IMAGE:
                file_directory = ImageLoaderSettings.getFileDirectory(this,
                        ImageLoaderSettings.STORAGE_PROMOTION, ID,
                        "promotion", file_name);
                break;
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Generic image MIME type, with the file URI in EXTRA_STREAM so the receiving app reads
        // the cached file.
        shareIntent.setType("image/*");
        Uri imageUri = Uri.fromFile(file_directory);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        return shareIntent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The Up button just finishes this activity, returning to whatever launched it.
        if (item.getItemId() == android.R.id.home) {
            finish();

            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Creates each photo fragment on demand from the mode and the item's URL and ID.
     * FragmentStatePagerAdapter destroys off-screen fragments and keeps only their state.
     */
    private static class PhotoViewPagerAdapter extends FragmentStatePagerAdapter {
        int mMode;
        List<Merchant_GalleryItem> mGalleryItem;

        public PhotoViewPagerAdapter(FragmentManager fm, int mode,
                List<Merchant_GalleryItem> galleryItem) {
            super(fm);
            this.mMode = mode;
            this.mGalleryItem = galleryItem;
        }

        @Override
        public int getCount() {
            return mGalleryItem.size();
        }

        @Override
        public Fragment getItem(int position) {

            return Fragment_PhotoView_ViewPager.create(mMode, mGalleryItem.get(position).getUrl(),
                    mGalleryItem.get(position).getId());
        }

    }
}
