/*
 * Shows a list of GPS points as markers on an embedded Google Map and fits the camera to them once
 * the map view has been laid out. Each marker is linked to its source item, so tapping a marker
 * fills a bottom panel with its name. The panel offers driving directions from the device location
 * and, when enabled by the show-info argument, a merchant detail screen. Tapping empty map hides
 * the panel again. Because a MapView is embedded directly, the fragment forwards its create,
 * resume, pause and destroy calls to it.
 */
package com.galvadex.icuberewards;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvadex.icuberewards.model.GPSInfoArea_Item;
import com.galvadex.icuberewards.model.Merchant_Item;
import com.galvadex.icuberewards.sqlitedatabase.Deals_BranchList;
import com.galvadex.icuberewards.utils.LocationProviderFunctions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Fragment_Map extends Fragment {

   private static final String ARG_SECTION_TITLE = "title";
   public static final String FRAGMENT_NAME = "Google Map";
   private static final String ARG_SECTION_SHOW_INFO = "info";
   private static final String ARG_SECTION_GPS_INFO = "gps_info";
   /**
    * Static and overwritten by each newInstance call; getFragment returns the last instance
    * created.
    */
   private static Fragment_Map mFragment = null;
   private GoogleMap mMap;
   private MapView mMapView;
   private List<GPSInfoArea_Item> mGPSInfoList;
   /**
    * Links each added Marker to the item it was built from, so the info button can look up the
    * branch id for the tapped marker.
    */
   private HashMap<Marker, GPSInfoArea_Item> markerGPSInfo = new HashMap<Marker, GPSInfoArea_Item>();
   private LinearLayout map_bottomTable;
   private TextView map_bottomTable_text;
   private Button map_bottomTable_info;
   private Button map_bottomTable_direction;
   private ImageView map_bottomTable_divider;

   public Fragment_Map() {}

   /**
    * The list is copied into an ArrayList so it can be stored in the arguments Bundle as
    * Serializable, whatever List type the caller passes.
    */
   public static Fragment_Map newInstance(String title, List<GPSInfoArea_Item> gpsInfoList, boolean showInfo) {
       mFragment = new Fragment_Map();
       Bundle args = new Bundle();
       args.putString(ARG_SECTION_TITLE, title);
       args.putBoolean(ARG_SECTION_SHOW_INFO, showInfo);
       args.putSerializable(ARG_SECTION_GPS_INFO, new ArrayList<GPSInfoArea_Item>(gpsInfoList));
       mFragment.setArguments(args);
       return mFragment;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
           Bundle savedInstanceState) {
       mGPSInfoList = (List<GPSInfoArea_Item>) getArguments().getSerializable(ARG_SECTION_GPS_INFO);
       View rootView = inflater.inflate(R.layout.fragment_map, container, false);
       map_bottomTable = (LinearLayout) rootView.findViewById(R.id.map_bottomTable);
       map_bottomTable_text = (TextView) rootView.findViewById(R.id.map_bottomTable_text);
       map_bottomTable_info = (Button) rootView.findViewById(R.id.map_bottomTable_info);
       map_bottomTable_direction = (Button) rootView.findViewById(R.id.map_bottomTable_direction);
       map_bottomTable_divider = (ImageView) rootView.findViewById(R.id.map_bottomTable_divider);
       // The info button and its divider are shown or hidden together, so the panel never shows a
       // divider with nothing beside it.
       if(!getArguments().getBoolean(ARG_SECTION_SHOW_INFO)) {
           map_bottomTable_info.setVisibility(View.GONE);
           map_bottomTable_divider.setVisibility(View.GONE);
       } else {
           map_bottomTable_info.setVisibility(View.VISIBLE);
           map_bottomTable_divider.setVisibility(View.VISIBLE);
       }
       try {
           // Any initialization exception is ignored and setup continues.
           MapsInitializer.initialize(getActivity());
       } catch (Exception e) {}
       // Gets the MapView from the XML layout and creates it
       mMapView = (MapView) rootView.findViewById(R.id.map);
       // MapView needs its own lifecycle calls, starting with onCreate with the saved state,
       // before its map is requested.
       mMapView.onCreate(savedInstanceState); 
       // Sets up the map if it is possible to do so (it isn't always) and
       // initializes the map.
       setUpMapIfNeeded(rootView);
       
       // Clears any markers left on the map before the points from the arguments are added.
       mMap.clear();
       
       LatLngBounds.Builder bounds_builder = null;
       final LatLngBounds bounds;
       
       // The builder is created on the first point and extended on each later one. The list needs
       // at least one item, because build runs on the builder after the loop.
       for (int i = 0; i < mGPSInfoList.size(); i++) {
           double longitude = mGPSInfoList.get(i).getLongitude();
           double latitude = mGPSInfoList.get(i).getLatitude();
           String name = mGPSInfoList.get(i).getName();
           
           Marker mMarker = mMap.addMarker(new MarkerOptions().position(
                   new LatLng(latitude, longitude)).title(name));
           markerGPSInfo.put(mMarker, mGPSInfoList.get(i));
           
           if(bounds_builder == null) {
               bounds_builder = new LatLngBounds.Builder()
               .include(new LatLng(latitude, longitude));
           } else {
               bounds_builder.include(new LatLng(latitude, longitude));
           }
       }
       bounds = bounds_builder.build();

       // Moving the camera to fit bounds needs the view to have a size. The update waits for the
       // first layout pass, and the listener removes itself so it runs only once.
       if (mMapView.getViewTreeObserver().isAlive()) {
           mMapView.getViewTreeObserver().addOnGlobalLayoutListener(
                   new ViewTreeObserver.OnGlobalLayoutListener() {

                       @SuppressLint("NewApi")
                       // We check which build version we are using.
                       @Override
                       public void onGlobalLayout() {
                           // Before Jelly Bean the remove method has the older name
                           // removeGlobalOnLayoutListener; from Jelly Bean on it is
                           // removeOnGlobalLayoutListener.
                           if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                               mMapView
                                       .getViewTreeObserver()
                                       .removeGlobalOnLayoutListener(this);
                           } else {
                               mMapView.getViewTreeObserver()
                                       .removeOnGlobalLayoutListener(this);
                           }
                           // A single point, or several at the same spot, gives zero-size bounds,
                           // which cannot be fitted. Those are centered at zoom 13; other bounds
                           // are fitted with 100 px of padding.
                           if(bounds.northeast.equals(bounds.southwest)) {
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.northeast, 13.0f));
                           } else {
                               mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                           }
                       }

                   });
       }
       
       mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
           @Override
            public boolean onMarkerClick(final Marker marker) {
          
                // Converts 75 dp to pixels; at a density of 2.0 this is 150 px. It becomes bottom
                // map padding so the panel does not cover the map's controls.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());       
                mMap.setPadding(0, 0, 0, px);
               map_bottomTable.setVisibility(View.VISIBLE);
               map_bottomTable_text.setText(marker.getTitle());
               // The click listeners are replaced on each marker tap, so the buttons always act on
               // the marker tapped most recently.
               map_bottomTable_info.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Deals_BranchList branchTable = new Deals_BranchList(Activity_Base.getDealDb(getActivity()));
                        Merchant_Item merchant_item = branchTable.getBranchItem(markerGPSInfo.get(marker).getId());
                        // The map is hidden rather than replaced, and the transaction goes on the
                        // back stack under FRAGMENT_NAME, so back shows the map again with its
                        // markers.
                        getActivity().getSupportFragmentManager().beginTransaction().hide(Fragment_Map.this).addToBackStack(Fragment_Map.FRAGMENT_NAME).add(R.id.container, Viewpager_MerchantDetail.newInstance(merchant_item, v), "Merchant Details").commit();
                    }
                });
               map_bottomTable_direction.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        // The start is the device location from LocationProviderFunctions and the
                        // destination is the marker position, with mode set to driving.
                        String url = "http://maps.google.com/maps?saddr="+LocationProviderFunctions.getLatitude(getActivity())+","+LocationProviderFunctions.getLongitude(getActivity())+"&daddr="+marker.getPosition().latitude+","+marker.getPosition().longitude+"&mode=driving";
                        intent.setData(Uri.parse(url));
                        // Starts the activity only when an app can handle the view intent;
                        // otherwise it shows a toast.
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_device_not_support),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
               // Returning false keeps the map's default marker behavior, such as showing the info
               // window, as well as showing the panel.
               return false;
           }
       });
       mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng arg0) {
            // Undoes the padding added on marker click when the panel is hidden.
            mMap.setPadding(0, 0, 0, 0);
            map_bottomTable.setVisibility(View.GONE);
        }

    });
       return rootView;
   }

   private void setUpMapIfNeeded(View inflatedView) {
       if (mMap == null) {
           // Fetches the map only once; later calls keep the existing instance.
           mMap = ((MapView) inflatedView.findViewById(R.id.map)).getMap();
       }
   }

   @Override
   public void onResume() {
       super.onResume();
       // Forwards the fragment's resume to the MapView, as embedding it requires.
       mMapView.onResume();
   }

   @Override
   public void onPause() {
       super.onPause(); 
       mMapView.onPause();
   }

   @Override
   public void onDestroy() {
       // The MapView is destroyed before the fragment finishes its own destroy.
       mMapView.onDestroy();
       super.onDestroy();
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);

       // Turns off the drawer icon so home acts as "up", handled in onOptionsItemSelected.
       Fragment_NavigationDrawer.mDrawerToggle
               .setDrawerIndicatorEnabled(false);
       setHasOptionsMenu(true);

       InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
           getActivity().INPUT_METHOD_SERVICE);
       imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
       // Clears inherited menu items and uses the title passed to newInstance.
       menu.clear();
       ActionBar actionBar = getActivity().getActionBar();
       actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
       actionBar.setDisplayShowTitleEnabled(true);
       actionBar.setTitle(getArguments().getString(ARG_SECTION_TITLE));
       return;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       boolean res = false;
       InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
           getActivity().INPUT_METHOD_SERVICE);
       // Hides the keyboard on any menu selection; home triggers the activity's back behavior.
       imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
       if (item.getItemId() == android.R.id.home) {
           ((Activity_Base) getActivity()).onBackPressed();
           res = true;
       } else {
           res = super.onOptionsItemSelected(item);
       }
       return res;
   }
   
   /**
    * Returns the instance from the most recent newInstance call, or null if none has been created.
    */
   public static Fragment getFragment() {
       return mFragment;
   }
}
