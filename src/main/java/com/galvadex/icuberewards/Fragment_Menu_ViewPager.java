/*
 * Shows a grid of home menu entries built from resource arrays and, when an entry is tapped, opens
 * a merchant screen for it. create() stores each new instance in a static field that getFragment()
 * returns, so only the most recently created instance is reachable that way. A tap reads the saved
 * location selection and pushes the merchant fragment onto the back stack.
 */
package com.galvadex.icuberewards;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galvadex.icuberewards.adapter.Menu_Adapter;
import com.galvadex.icuberewards.model.Merchant_MenuItem;
import com.galvadex.icuberewards.utils.AppSettings;
import com.galvadex.icuberewards.utils.LocationDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Menu_ViewPager extends Fragment {
    /**
     * Overwritten by every create() call; instances built any other way are never stored here.
     */
    private static Fragment_Menu_ViewPager mFragment;
    public final String TAG = getClass().toString();

    public static Fragment create(){
        mFragment = new Fragment_Menu_ViewPager();
        return getFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu, container, false);

        GridView menu_gridview = (GridView) rootView.findViewById(R.id.menu_gridview);
        Menu_Adapter menu_adapter = new Menu_Adapter(inflater.getContext(), getMenuItem(inflater.getContext()));
        menu_gridview.setAdapter(menu_adapter);

        menu_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Looks up the "code" value at the saved location index and hands it to the
                // merchant fragment with the tapped item.
                String location = LocationDialogFragment.getLocationCodeByIdx(
                        getActivity(),
                        "code",
                        AppSettings.getLocationSelection(getActivity())
                );

                // The menu fragment is hidden rather than replaced, and the transaction goes on
                // the back stack under "Home", so pressing back removes the merchant fragment and
                // shows the menu again.
                getActivity().getSupportFragmentManager()
                             .beginTransaction()
                             .hide(Viewpager_Menu.getFragment())
                             .addToBackStack("Home")
                             .add(R.id.container, Fragment_Merchant.newInstance((Merchant_MenuItem)parent.getItemAtPosition(position), location), "Merchant")
                             .commit();
            }
        });

        return rootView;
    }

    private List<Merchant_MenuItem> getMenuItem(Context context){
        //Define Arraylist
        List<Merchant_MenuItem> mMenuItem = new ArrayList<Merchant_MenuItem>();
        String[] menuName = context.getResources().getStringArray(R.array.menu_home_name);
        String[] menuCategory = context.getResources().getStringArray(R.array.menu_home_key);
        TypedArray menuImageTypedArray = context.getResources().obtainTypedArray(R.array.menu_home_image);

        // The three arrays are parallel and the name array sets the count, so the category and
        // image arrays need at least as many entries or the indexing fails.
        for(int i = 0 ;i < menuName.length; i++) {
            Merchant_MenuItem menuItem = new Merchant_MenuItem();
            menuItem.setName(menuName[i]);
            menuItem.setCategory(menuCategory[i]);
            // An entry with no resource id gives 0.
            menuItem.setImageResource(menuImageTypedArray.getResourceId(i, 0));
            mMenuItem.add(menuItem);
        }
        // Releases the TypedArray once all ids are read; it must not be used after this.
        menuImageTypedArray.recycle();

        return mMenuItem;
    }

    public static Fragment_Menu_ViewPager getFragment(){
        return mFragment;
    }
}
