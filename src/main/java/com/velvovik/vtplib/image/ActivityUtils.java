/*
 * Walks down a chain of ContextWrapper base contexts and returns the first one that is an
 * Activity; a context that is not a wrapper ends the walk with null.
 */
package com.velvovik.vtplib.image;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds the Activity behind a view's context.
 */
public final class ActivityUtils {

	/** Unwraps the context until an Activity is found; null if there is none. */
	public static Activity getActivity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}
}
