// Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.MapView), which no registry
// serves. There are no map tiles: it paints a plain grid with the markers of its BaiduMap, centred
// on the last marker, and a tap on a marker goes to the map's OnMarkerClickListener. Usable from
// layout XML.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {

    /** Pixels per degree of latitude/longitude around the centre marker. */
    private static final float PIXELS_PER_DEGREE = 100000f;
    private static final float MARKER_RADIUS_DP = 10f;

    private final BaiduMap map = new BaiduMap(this);
    private final Paint gridPaint = new Paint();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float markerRadius;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
        gridPaint.setColor(Color.rgb(0xC8, 0xD4, 0xC0));
        markerPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        markerRadius = MARKER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
        setClickable(true);
    }

    public BaiduMap getMap() {
        return map;
    }

    private float markerX(Marker marker, Marker center) {
        return getWidth() / 2f + (float) (marker.getLongitude() - center.getLongitude()) * PIXELS_PER_DEGREE;
    }

    private float markerY(Marker marker, Marker center) {
        return getHeight() / 2f - (float) (marker.getLatitude() - center.getLatitude()) * PIXELS_PER_DEGREE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = 8 * markerRadius;
        for (float x = 0; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), gridPaint);
        }
        for (float y = 0; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, gridPaint);
        }
        Marker center = map.center();
        if (center == null) {
            return;
        }
        for (Marker marker : map.getMarkers()) {
            canvas.drawCircle(markerX(marker, center), markerY(marker, center), markerRadius, markerPaint);
        }
    }

    /**
     * A touch goes to a marker only when it lifts on one; other touches do nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Marker center = map.center();
            if (center != null) {
                for (Marker marker : map.getMarkers()) {
                    float dx = event.getX() - markerX(marker, center);
                    float dy = event.getY() - markerY(marker, center);
                    if (dx * dx + dy * dy <= 4 * markerRadius * markerRadius) {
                        map.clickMarker(marker);
                        break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * A click without a touch point (accessibility, keyboard) taps the centre marker.
     */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        Marker center = map.center();
        if (center != null) {
            map.clickMarker(center);
            return true;
        }
        return handled;
    }
}
