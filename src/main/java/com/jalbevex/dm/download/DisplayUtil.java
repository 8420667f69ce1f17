/*
 * Screen measurements for an Activity: width in pixels, and display density cached in a static
 * field after its first lookup.
 */
package com.jalbevex.dm.download;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayUtil {
	/**
	 * Zero means not yet read; the first dpToPx or getDensity call fills it and later calls skip
	 * the lookup.
	 */
	public static double density = 0;

	public final static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public final static int dpToPx(Activity activity, int value) {
		if (density == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			density = dm.density;
		}
		// Truncates toward zero: 40dp at density 2.625 gives 105 px.
		return (int) (value * density);
	}

	public final static double getDensity(Activity activity) {
		if (density == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			density = dm.density;
		}
		return density;
	}
}
