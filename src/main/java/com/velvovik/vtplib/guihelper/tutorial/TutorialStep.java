package com.velvovik.vtplib.guihelper.tutorial;

/**
 * viewId is -1 for no target view. resourceType is a drawable or layout resource id, or -1 for
 * text only.
 */
public final class TutorialStep {
	public int viewId;
	public int resourceType;
	public CharSequence text;

	public TutorialStep(int id, int type, CharSequence description) {
		this.viewId = id;
		this.resourceType = type;
		this.text = description;
	}
}
