/*
 * Central settings and file paths for Universal Image Loader and for the app's saved images. The
 * two setup methods build the loader configuration and the display options used when showing
 * images. getFileDirectory picks a file location from a STORAGE_* group, relying on
 * getParentFileDirectory for the group folder and on getDirectory for the base folder. saveFile
 * writes a bitmap as PNG to such a location, replacing any earlier file, and deleteFile removes
 * one. removeFileExtension strips the last extension from a name.
 */
package com.galvadex.icuberewards.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;

import com.galvadex.icuberewards.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLoaderSettings {

    private static final int imageLoading = android.R.color.white;
    private static final int imageLoading_Failed = android.R.color.white;

    /**
     * Storage groups that select the branch in both getFileDirectory and getParentFileDirectory;
     * any other value makes both return null.
     */
    public static final int STORAGE_OUTLET 					= 0;
    public static final int STORAGE_PROMOTION 				= 1;
    public static final int STORAGE_LOGIN_PROFILE 			= 2;
    public static final int STORAGE_LOGIN_BCODE 			= 3;
    public static final int STORAGE_LOGIN_QRCODE 			= 4;

    public static final String FOLDER_OUTLET_IMAGE_FOLDER 	= "outlet";
    public static final String FOLDER_OUTLET_IMAGE_GALLERY_FOLDER	= "gallery";
    public static final String FOLDER_OUTLET_IMAGE_THUMB_FOLDER	= "outlet_thumb";
    public static final String FOLDER_PROMOTION_IMAGE_FOLDER 		= "promotion";
    public static final String FOLDER_PROMOTION_IMAGE_GALLERY_FOLDER = "gallery";
    public static final String FOLDER_PROMOTION_IMAGE_THUMB_FOLDER	= "promotion_thumb";
    public static final String IMAGE_FACEBOOK_PICTURE		= "profile";
    public static final String IMAGE_BARCODE				= "bcode";
    public static final String IMAGE_QRCODE					= "qrcode";

    private static final String FOLDER_OUTLET				= "outlet";
    private static final String FOLDER_PROMOTION			= "promotion";
    /*
     * Setup the ImageLoader configuration for all activity
     * Each activity will be using the config for display the image
     * 
     */
    public static ImageLoaderConfiguration setupImagerLoaderConfiguration(Context context) {
        // Caps the loader's memory cache at 13 percent of the memory available to the app, leaving
        // all other settings at the library defaults.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            .memoryCacheSizePercentage(13)
            .build();    
        return config;
    }
    
    /*
     * Setup the ImageDownloader options
     * Each activity will be using the config for display the image
     * 
     */
    public static DisplayImageOptions setupDisplayImageOptions(){
        // While loading, for an empty URI, and on failure, the view shows the plain white color
        // resource. Images are cached in memory and on disc, and because resetViewBeforeLoading is
        // false a reused view keeps its old image until the new one arrives. new Handler() binds
        // to the calling thread's Looper, so this must be called on a thread that has one, such as
        // the main thread.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(ImageLoaderSettings.get_ImageLoading())
            .showImageForEmptyUri(ImageLoaderSettings.get_ImageLoadingFail())
            .showImageOnFail(ImageLoaderSettings.get_ImageLoadingFail())
            .resetViewBeforeLoading(false)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(false)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(new SimpleBitmapDisplayer())
            .handler(new Handler())
        .build();
        
        return options;
    }
    
    /*
     * Get Image Directory
     */
    public static File getDirectory (Context context){
        File file = null;
        try {
            // With mounted external storage the base is a folder named after the app_name string
            // at the external storage root; otherwise it is the app's private data directory. A
            // failed package lookup leaves the result null.
            if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)){
                file = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
            } else {
                file = new File(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir);
            }
        } catch (PackageManager.NameNotFoundException e  ){
            e.printStackTrace();
        }
        
        return file;
    }

    /*
     * Return the file for save or load
     * Default directory will be the get from getDirectory()
     */
    public static File getFileDirectory(Context context, int storage_group, String token, String image_group, String file_name){
        // Outlet and promotion files resolve to base/<group
        // folder>/<token>/<image_group>/<file_name>. Example: STORAGE_OUTLET, token "12",
        // image_group "gallery", file "a.jpg" gives base/outlet/12/gallery/a.jpg. The profile
        // branch ignores token, image_group and file_name.
        File file_directory = null;
        switch(storage_group){
            case STORAGE_OUTLET:
                file_directory = new File(new File(getParentFileDirectory(context,storage_group).getPath() 
                                                                + File.separator 
                                                                + token 
                                                                + File.separator 
                                                                + image_group)
                                                                , file_name);
                break;
            case STORAGE_PROMOTION:
                file_directory = new File(new File(getParentFileDirectory(context,storage_group).getPath() 
                                                                + File.separator 
                                                                + token 
                                                                + File.separator 
                                                                + image_group)
                                                                , file_name);
                break;
            case STORAGE_LOGIN_PROFILE:
                // Profile resolves to base/profile/profile; barcode and QR code resolve to
                // base/profile/bcode<file_name> and base/profile/qrcode<file_name> (the card
                // number) because their parent is also the profile folder.
                file_directory = new File(getParentFileDirectory(context,storage_group).getPath(), IMAGE_FACEBOOK_PICTURE);
                break;
            case STORAGE_LOGIN_BCODE:
                file_directory = new File(getParentFileDirectory(context,storage_group).getPath(), IMAGE_BARCODE + file_name);
                break;
            case STORAGE_LOGIN_QRCODE:
                file_directory = new File(getParentFileDirectory(context,storage_group).getPath(), IMAGE_QRCODE + file_name);
                break;
        }
        return file_directory;
    }

    /*
     * Parent directory of the file
     * Called by getFileDirectory
     */
    public static File getParentFileDirectory(Context context, int storage_group){
        File base_directory = getDirectory(context);
        File file_directory = null;

        // All three login groups share one base/profile folder, which lets the profile picture,
        // barcode and QR code files sit side by side.
        switch(storage_group){
            case STORAGE_OUTLET:
                file_directory = new File(base_directory.getPath() + File.separator +  FOLDER_OUTLET);
                break;
            case STORAGE_PROMOTION:
                file_directory = new File(base_directory.getPath() + File.separator +  FOLDER_PROMOTION);
                break;
            case STORAGE_LOGIN_PROFILE:
                file_directory = new File(base_directory.getPath(), IMAGE_FACEBOOK_PICTURE);
                break;
            case STORAGE_LOGIN_BCODE:
                file_directory = new File(base_directory.getPath(), IMAGE_FACEBOOK_PICTURE);
                break;
            case STORAGE_LOGIN_QRCODE:
                file_directory = new File(base_directory.getPath(), IMAGE_FACEBOOK_PICTURE);
                break;
        }
        
        
        return file_directory;
        
    }

    /**
     * Splits on every dot and rebuilds all pieces except the last. Example: "photo.thumb.png"
     * becomes "photo.thumb" and "readme" has no dot so it comes back unchanged. ".png" becomes an
     * empty string, and "a." comes back unchanged because split drops the trailing empty piece.
     */
    public static String removeFileExtension(String file_name){
        String filterStr = file_name;
        String[] rawFileName = filterStr.split("\\.");

        String fileNameConstructor = "";
        for (int i = 0; i < rawFileName.length - 1; i++){
            fileNameConstructor += rawFileName[i] + ".";
        }

        // No extension to remove
        if (fileNameConstructor.length() == 0){
            return file_name;
        }

        fileNameConstructor = fileNameConstructor.substring(0, fileNameConstructor.length() - 1);
        
        return fileNameConstructor;
    }

    public static void saveFile(File file_directory, Bitmap bitmap) {
        // A null bitmap writes nothing and leaves any existing file in place.
        if (bitmap != null){
            if (!file_directory.getParentFile().exists()){
                // mkdirs is called on the file path itself, which creates the missing parents and
                // also a directory at the file's own path; deleteFile below removes that empty
                // directory so createNewFile can make a file there.
                file_directory.mkdirs();
            }
            
            deleteFile(file_directory);

            try {
                file_directory.createNewFile();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 0 does not lower image quality; the
                // whole image is compressed into memory before any bytes are written.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                byte[] bitmapdata = stream.toByteArray();

                //write the bytes in file
                FileOutputStream fileOutputStream = new FileOutputStream(file_directory);

                // The inner finally closes the file stream even when the write fails; the
                // IOException still reaches the outer catch, where it is only printed.
                try {
                    fileOutputStream.write(bitmapdata);
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }

                stream.flush();
                stream.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteFile(File file_directory){
        // Removes a file or an empty directory; the result of delete is not checked, so a failed
        // delete goes unnoticed.
        if(file_directory.exists()){
            file_directory.delete();
        }
    }

    /**
     * Placeholder resource shown while an image loads; used by setupDisplayImageOptions.
     */
    public static int get_ImageLoading() {
        return android.R.color.white;
    }

    /**
     * Placeholder resource for an empty URI or a failed load; it is the same white color as the
     * loading placeholder.
     */
    public static int get_ImageLoadingFail() {
        return android.R.color.white;
    }

}
