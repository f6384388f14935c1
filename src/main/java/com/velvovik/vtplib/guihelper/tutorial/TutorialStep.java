package com.velvovik.vtplib.guihelper.tutorial;

/**
 * viewId is -1 for no target view. resourceId is a drawable or layout resource id, or -1 for
 * text only.
 */
public final class TutorialStep {
	public int viewId;
	public int resourceId;
	public CharSequence text;

	public TutorialStep(int id, int resourceId, CharSequence description) {
		this.viewId = id;
		this.resourceId = resourceId;
		this.text = description;
	}
}
