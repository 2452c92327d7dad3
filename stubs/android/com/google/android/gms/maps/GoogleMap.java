package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for the Google Maps Android API v2 GoogleMap: a renderer is not rebuilt here. Each
 * added marker is a TextView with its title in the MapView; a click on it calls the marker click
 * listener and, unless that returns true, centres the camera on the marker. A click on the
 * MapView elsewhere calls the map click listener with the camera's centre. The camera target is
 * kept, padding ignored; nothing is drawn.
 */
public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final MapView mapView;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private LatLng cameraTarget = new LatLng(0, 0);

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void clear() {
        mapView.removeAllViews();
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        TextView markerView = new TextView(mapView.getContext());
        markerView.setText(marker.getTitle());
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On false, the SDK also shows the info window. Here only the camera moves.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    cameraTarget = marker.getPosition();
                }
            }
        });
        mapView.addView(markerView);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public void setPadding(int left, int top, int right, int bottom) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    void onMapViewClick() {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(cameraTarget);
        }
    }
}
