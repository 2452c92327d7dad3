/*
 * Shows one merchant's gallery as a grid and opens a full-screen gallery when a picture is tapped.
 * The merchant item given to create travels in the fragment arguments. onCreateView reads it back,
 * turns its gallery JSON string into list entries through parseGallery, and hands that list to the
 * grid adapter. The click listener later reads the same list, so the grid and the launched gallery
 * always agree on order.
 */
package com.galvadex.icuberewards;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galvadex.icuberewards.adapter.MerchantDetails_GalleryAdapter;
import com.galvadex.icuberewards.model.Merchant_GalleryItem;
import com.galvadex.icuberewards.model.Merchant_Item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_MerchantDetails_Gallery_ViewPager extends Fragment {
    public final String TAG = getClass().toString();

    private Merchant_Item mMerchantItem;
    private static final String MERCHANT_ITEM = "merchant_item";

    /**
     * The item is kept in the fragment's arguments, so each instance shows its own merchant.
     */
    public static Fragment create(Merchant_Item merchantItem) {
        Fragment fragment = new Fragment_MerchantDetails_Gallery_ViewPager();
        Bundle args = new Bundle();
        args.putSerializable(MERCHANT_ITEM, merchantItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The item is read from the arguments set by create; a fragment built without create has
        // no arguments here.
        mMerchantItem = (Merchant_Item) getArguments().getSerializable(MERCHANT_ITEM);
        View rootView = inflater.inflate(R.layout.fragment_merchant_details_gallery, container, false);

        GridView merchant_details_gallery = (GridView) rootView.findViewById(R.id.merchant_details_gallery_gridview);

        List<Merchant_GalleryItem> mGalleryList;
        // Trimming means a whitespace-only gallery string counts as empty and gives an empty grid
        // without parsing.
        if(mMerchantItem.getGallery().trim().length() > 0)
            mGalleryList = parseGallery(mMerchantItem.getBid(), mMerchantItem.getGallery());
        else
            mGalleryList = new ArrayList<Merchant_GalleryItem>();

        MerchantDetails_GalleryAdapter gallery_adapter = new MerchantDetails_GalleryAdapter(inflater.getContext(), rootView, mGalleryList, Activity_Base.getImageLoader(inflater.getContext()));

        merchant_details_gallery.setAdapter(gallery_adapter);
        merchant_details_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The three arrays share indexes: entry i of each describes grid cell i. The
                // position extra therefore picks the picture that was tapped; tapping the third
                // cell sends position 2, which matches image_url[2].
                String[] image_url = new String[mGalleryList.size()];
                String[] image_id = new String[mGalleryList.size()];
                boolean[] image_360 = new boolean[mGalleryList.size()];

                for(int i = 0; i < mGalleryList.size(); i++)
                {
                    image_url[i] = mGalleryList.get(i).getUrl();
                    image_id[i] = mGalleryList.get(i).getId();
                    image_360[i] = mGalleryList.get(i).isImage_360();
                }

                Intent intent = new Intent(getActivity(), Activity_Gallery.class);
                intent.putExtra("mode", Activity_Gallery.MODE_MERCHANT_DETAILS_GALLERY_IMAGE);
                intent.putExtra("position", position);
                // The trimmed merchant name is joined to a fixed suffix, so "Cafe " becomes
                // "Cafe's Gallery".
                intent.putExtra("title", mMerchantItem.getName().trim() + "'s Gallery");
                intent.putExtra("image_url", image_url);
                intent.putExtra("image_id", image_id);
                intent.putExtra("image_360", image_360);
                startActivity(intent);
            }
        });

        // Both image loader caches are cleared on each view creation, after the adapter has been
        // given the loader.
        Activity_Base.getImageLoader(inflater.getContext()).clearDiscCache();
        Activity_Base.getImageLoader(inflater.getContext()).clearMemoryCache();

        return rootView;
    }

    /**
     * Reads a "path" prefix and an "images" value from the gallery JSON. Because "images" is
     * fetched as a string and then parsed, it may hold a JSON array or text containing one. Each
     * URL is the prefix plus a file name, so "/img/" and "a.jpg" give "/img/a.jpg". Every entry
     * takes the merchant's bid as its id and is marked as not 360.
     */
    private List<Merchant_GalleryItem> parseGallery(String bid, String gallery) {

        List<Merchant_GalleryItem> mMerchantGalleryList = new ArrayList<>();
        try {
            JSONObject galleryJObj = new JSONObject(gallery);

            // only galleries that carry an image path have images to list
            if (galleryJObj.has("path")) {
                String path = galleryJObj.getString("path");
                String image = galleryJObj.getString("images");
                JSONArray jsonArray = new JSONArray(image);

                for(int i = 0; i < jsonArray.length(); i++)
                {
                    Merchant_GalleryItem mMerchantGallery = new Merchant_GalleryItem();
                    mMerchantGallery.setId(bid);
                    mMerchantGallery.setUrl(path + jsonArray.getString(i));
                    mMerchantGallery.setImage_360(false);

                    mMerchantGalleryList.add(mMerchantGallery);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mMerchantGalleryList;
    }
}
