// Stand-in for the Baidu map SDK's map controller (com.baidu.mapapi.map.BaiduMap), which no
// registry serves. It holds the markers of one MapView, centred on the last one added, and the
// listener a tap on a marker goes to; the MapView draws them.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(double latitude, double longitude) {
        Marker marker = new Marker(latitude, longitude);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        mapView.invalidate();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * The map centre: the last marker added, or null while there is none.
     */
    Marker center() {
        return markers.isEmpty() ? null : markers.get(markers.size() - 1);
    }

    boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
