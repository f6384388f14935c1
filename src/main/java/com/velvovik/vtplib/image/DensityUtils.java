/*
 * Converts between dp and pixels by multiplying or dividing by the display density, and maps the
 * default display's rotation constant to degrees.
 */
package com.velvovik.vtplib.image;

import android.content.Context;
import android.content.res.Resources;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

/**
 * Conversions between dp and pixels, and the display's rotation.
 */
public final class DensityUtils {

	/**
	 * Uses the system resources rather than a particular view's; with density 2.0, 16 dp gives 32
	 * px.
	 */
	public static float dpToPx(float dp) {
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}

	public static float dpToPx(View v, float dp) {
		return dp * v.getResources().getDisplayMetrics().density;
	}

	public static float pxToDp(float px) {
		return px / Resources.getSystem().getDisplayMetrics().density;
	}

	/** Rotation of the default display in degrees: 0, 90, 180 or 270. */
	public static int getDisplayOffset(Context context) {
		switch (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				return 90;
			case Surface.ROTATION_180:
				return 180;
			case Surface.ROTATION_270:
				return 270;
			default:
				return 0;
		}
	}
}
