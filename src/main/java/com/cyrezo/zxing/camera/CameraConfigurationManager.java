/*
 * Works in two steps. initFromCameraParameters records the screen size and picks a preview size;
 * setDesiredCameraParameters then applies that size, since it reads cameraResolution and so must
 * come second. The screen resolution is kept as the device reports it, while the preview size is
 * in the sensor's landscape form. Auto focus is turned on where the camera lists it, and the
 * display is rotated for portrait.
 */
package com.cyrezo.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Chooses the preview size for the screen and sets the camera up for a portrait scanner.
 */
final class CameraConfigurationManager {
    /**
     * A cap of 2,073,600 pixels; a size exactly at the cap, such as 1920×1080, still qualifies.
     */
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;
    /**
     * The largest allowed gap between a size's long/short ratio and the screen's.
     */
    private static final double MAX_ASPECT_DISTORTION = 0.15;

    private final Context context;
    private Point screenResolution;
    private Point cameraResolution;

    CameraConfigurationManager(Context context) {
        this.context = context;
    }

    /** Reads the screen size and picks the preview size (landscape, as the sensor gives it). */
    void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        // Camera sizes are landscape, so a 1080×1920 portrait screen is compared as 1920×1080.
        Point screenLandscape = new Point(Math.max(metrics.widthPixels, metrics.heightPixels),
                Math.min(metrics.widthPixels, metrics.heightPixels));
        cameraResolution = findBestPreviewSize(parameters, screenLandscape);
    }

    void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        // Rotates only what is drawn on screen; the preview frame data stays in sensor
        // orientation.
        camera.setDisplayOrientation(90);
    }

    Point getScreenResolution() {
        return screenResolution;
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    /** The largest size shaped like the screen (within MAX_PREVIEW_PIXELS); else the current one. */
    private static Point findBestPreviewSize(Camera.Parameters parameters, Point screen) {
        double screenAspect = (double) screen.x / screen.y;
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int pixels = size.width * size.height;
                // Taking long side over short side lets sizes listed in either orientation compare
                // with the landscape screen ratio.
                double aspect = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
                // For a 1920×1080 screen (ratio 1.778), 640×480 (ratio 1.333, gap 0.444) is
                // skipped for shape, and 2560×1440 is skipped for exceeding the cap.
                if (pixels > MAX_PREVIEW_PIXELS || Math.abs(aspect - screenAspect) > MAX_ASPECT_DISTORTION) {
                    continue;
                }
                // Only a strictly larger size replaces the current best, so among sizes of equal
                // pixel count the first listed wins.
                if (best == null || pixels > best.width * best.height) {
                    best = size;
                }
            }
        }
        if (best == null) {
            // When no size passes both tests, the camera's current preview size is kept.
            best = parameters.getPreviewSize();
        }
        return new Point(best.width, best.height);
    }
}
