/*
 * Builds one shared, static list of tutorial steps from three typed-array resources and looks
 * steps up by target view id. loadSteps must run before findStep, because findStep walks the
 * static list directly and would throw on a null list.
 */
package com.velvovik.vtplib.guihelper.tutorial;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.List;

public final class TutorialHelper {

	public static List<TutorialStep> steps;

	/**
	 * Returns the first step whose viewId matches, or null when no step matches.
	 */
	public static TutorialStep findStep(int viewId) {
		TutorialStep found = null;
		for (TutorialStep step : TutorialHelper.steps) {
			if(step.viewId == viewId) {
				found = step;
				break;
			}
		}
		return found;
	}

	public static void clearSteps() {
		if(TutorialHelper.steps != null) {
			TutorialHelper.steps.clear();
		}
	}
	
	/**
	 * The three arrays are read at the same index, so step i combines entry i of each. The loop
	 * length comes from the id array, so the other two arrays must be at least as long. A missing
	 * id becomes -1, and each TypedArray is recycled once the loop ends.
	 */
	public static void loadSteps(Context context, int idArrayResId, int resourceArrayResId, int textArrayResID) {
		TutorialHelper.steps = new ArrayList<TutorialStep>();
		int viewId, resourceId;
		TypedArray ids = context.getResources().obtainTypedArray(idArrayResId);
		TypedArray resourceIds = context.getResources().obtainTypedArray(resourceArrayResId);
		TypedArray texts = context.getResources().obtainTypedArray(textArrayResID);
		for(int i = 0; i < ids.length(); i++) {
			viewId = ids.getResourceId(i, -1);
			resourceId = resourceIds.getResourceId(i, -1);
			TutorialHelper.steps.add(new TutorialStep(viewId, resourceId, texts.getText(i)));	
		}
		ids.recycle();
		resourceIds.recycle();
		texts.recycle();
	}
}
