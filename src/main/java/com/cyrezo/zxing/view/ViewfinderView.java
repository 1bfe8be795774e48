/*
 * Redraws every 100 ms while shown. Each pass reads the framing square from CameraManager and
 * takes the points collected since the last pass. The decode thread adds points under the view's
 * lock, and onDraw swaps in a fresh list under the same lock, so each point is drawn large once,
 * smaller and faded on the next pass, then dropped. Nothing is drawn until setCameraManager is
 * called and the camera knows the screen size.
 */
package com.cyrezo.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cyrezo.foundation.R;
import com.cyrezo.zxing.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: darkens all but the framing square, outlines it, sweeps a red
 * laser line across it and marks the points the reader has found.
 */
public final class ViewfinderView extends View {
    /**
     * Laser opacity steps, one per draw: a ramp up and down that repeats every eight draws, which
     * is 800 ms at the 100 ms delay.
     */
    private static final int[] SCANNER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};
    private static final long ANIMATION_DELAY = 100L;
    private static final int POINT_SIZE = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int frameColor;
    private final int laserColor;
    private final int resultPointColor;
    private int scannerAlpha;
    private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>(5);
    private List<ResultPoint> lastPossibleResultPoints;
    private CameraManager cameraManager;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = getResources().getColor(R.color.custom_viewfinder_mask);
        frameColor = getResources().getColor(R.color.custom_viewfinder_frame);
        laserColor = getResources().getColor(R.color.custom_viewfinder_laser);
        resultPointColor = getResources().getColor(R.color.custom_possible_result_points);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Four bands cover the screen around the square; they treat frame.right and frame.bottom
        // as the square's last pixels, hence the +1.
        paint.setColor(maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        // A two-pixel outline lying inside those same edges.
        paint.setColor(frameColor);
        canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
        canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
        canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
        canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);

        paint.setColor(laserColor);
        paint.setAlpha(SCANNER_ALPHA[scannerAlpha]);
        scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;
        // For a square starting at top 100 and 480 high, middle is 340, and the laser covers rows
        // 339 to 341.
        int middle = frame.height() / 2 + frame.top;
        canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);

        List<ResultPoint> currentPossible;
        List<ResultPoint> currentLast;
        // Swapping under the lock lets the decode thread keep adding to the new list while the old
        // one is read here; when no new points came, the faded set is cleared.
        synchronized (this) {
            currentPossible = possibleResultPoints;
            currentLast = lastPossibleResultPoints;
            possibleResultPoints = new ArrayList<ResultPoint>(5);
            lastPossibleResultPoints = currentPossible.isEmpty() ? null : currentPossible;
        }
        // The points are in the coordinates of the framing square's part of the frame.
        Rect previewFrame = cameraManager.getFramingRectInPreview();
        // The points are stretched onto the screen square: a 540-wide square over a 360-wide crop
        // gives scaleX 1.5, so a point at x 100 is drawn at frame.left + 150.
        float scaleX = previewFrame == null ? 1f : frame.width() / (float) previewFrame.width();
        float scaleY = previewFrame == null ? 1f : frame.height() / (float) previewFrame.height();
        paint.setColor(resultPointColor);
        paint.setAlpha(0xFF);
        for (ResultPoint point : currentPossible) {
            canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY,
                    POINT_SIZE, paint);
        }
        if (currentLast != null) {
            paint.setAlpha(0x50);
            for (ResultPoint point : currentLast) {
                canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY,
                        POINT_SIZE / 2f, paint);
            }
        }

        // Schedules the next pass for the square's area only, which keeps the animation going.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /** Redraws (a new scan starts). */
    public void drawViewfinder() {
        invalidate();
    }

    /** Called from the decode thread. */
    public synchronized void addPossibleResultPoint(ResultPoint point) {
        possibleResultPoints.add(point);
    }
}
