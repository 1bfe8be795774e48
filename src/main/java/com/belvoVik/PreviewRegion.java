/*
 * Holds the scan window as a rectangle centered in a preview of the given pixel size; the
 * constructor sizes it from the default fractions, so 1920x1080 gives 1152x231 at (384, 424).
 */
package com.belvoVik;

import android.graphics.Rect;

public final class PreviewRegion
{
	double widthRatio = 0.6;
	double heightRatio = 0.21428571428571427;

	Rect region = null;

	int previewWidth = 1920;
	int previewHeight = 1080;

	boolean initialized = false;

	public PreviewRegion(int width, int height)
	{
		previewWidth = width;
		previewHeight = height;

		region = scaleCentered(new Rect(0, 0, previewWidth, previewHeight), widthRatio, heightRatio);

		initialized = true;
	}

	/**
	 * Centers within the rectangle's size measured from the origin, ignoring its left and top.
	 */
	static Rect scaleCentered(Rect rect, double widthFraction, double heightFraction)
	{
		int width = (int)(rect.width()*widthFraction), height = (int)(rect.height()*heightFraction);

		int left = (rect.width() - width) / 2;
		int top = (rect.height() - height) / 2;

		return new Rect(left, top, left + width, top + height);
	}

}
