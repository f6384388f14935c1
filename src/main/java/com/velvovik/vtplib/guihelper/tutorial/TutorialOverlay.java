package com.velvovik.vtplib.guihelper.tutorial;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.GestureDetectorCompat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.vtplib.guihelper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a swipe-and-tap tutorial over rootView. General steps come from TutorialHelper.steps and
 * are shown on overlayView. When a step inflates a layout, active turns true and the tagged views
 * of that layout become sub-steps, shown on highlightView.
 */
public final class TutorialOverlay {
	public List<TutorialStep> layoutSteps;
	public TutorialMaskView highlightView;
	public TutorialMaskView overlayView;
	public int stepIndex;
	public boolean active;
	public ViewGroup rootView;
	public boolean forward;
	/** Set when only one step is shown: the next swipe or tap ends the tutorial. */
	public boolean singleStep;
	Context context;
	GestureDetectorCompat gestureDetector;
	FrameLayout topDescriptionFrame, bottomDescriptionFrame;
	private boolean purchaseReattachPending = false;
	private RelativeLayout purchaseLayout;
	private FloatingActionButton buyButton;
	LinearLayout gpButtonLayout;
	private ImageView gpIcon;
	private Button getAppButton;
	private ViewTreeObserver.OnPreDrawListener preDrawListener;
	private View.OnClickListener clickListener = null;
	boolean guideApp = false;
	String packageName;
	int subStepIndex;
	boolean advanceBackwards;

	public TutorialOverlay(final Context context, final ViewGroup rootView) {
		// Init values
		this.stepIndex = 0;
		// -1 means no sub-step is shown yet, so the first next() moves to sub-step 0.
		this.subStepIndex = -1;
		this.active = false;
		this.layoutSteps = new ArrayList<TutorialStep>();
		this.advanceBackwards = false;
		this.forward = true;
		this.context = context;
		this.rootView = rootView;
		this.overlayView = new TutorialMaskView(this.context);
		// Rounded rectangle mask
		this.overlayView.setMaskShape(0);
		// isShowing finds the overlay in rootView by this tag.
		this.overlayView.setTag("TUTORIAL_OVERLAY");

		// Set sub-step view
		this.highlightView = new TutorialMaskView(this.context);
		// Mask with a connector line bent towards the description
		this.highlightView.setMaskShape(4);

		// Init touch gestures
		this.gestureDetector = new GestureDetectorCompat(context,
				new TouchGestureListener());

		// Init root layout
		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns overlayView itself, so the lookups below search
		// inside the overlay.
		View tutorialView = factory.inflate(R.layout.tutorial_layout,
				this.overlayView, true);
		this.overlayView.setBackgroundColor(this.context.getResources()
				.getColor(R.color.vtplib_guihelper_tutorial_background));
		this.topDescriptionFrame = (FrameLayout) tutorialView
				.findViewById(R.id.flTutorialDescriptionTop);
		this.bottomDescriptionFrame = (FrameLayout) tutorialView
				.findViewById(R.id.flTutorialDescriptionBottom);

		// Init purchase layout
		this.purchaseLayout = (RelativeLayout) factory.inflate(
				R.layout.purchase_layout_with_button, null, false);

		// Init purchase button
		this.buyButton = (FloatingActionButton) this.purchaseLayout
				.findViewById(R.id.fabBuy);

		// Init gp install button regardless
		this.gpButtonLayout = (LinearLayout) factory.inflate(
				R.layout.gpbtn_layout, null, false);
		this.gpIcon = (ImageView) this.gpButtonLayout
				.findViewById(R.id.ivGetOnGP);
		this.getAppButton = (Button) this.gpButtonLayout
				.findViewById(R.id.btnGetApp);
		getAppButton.setVisibility(View.GONE);
		packageName = context.getPackageName();

		// Check to show the gp icon and install button
		guideApp = packageName.endsWith("guide");
		if (guideApp) {
			this.gpButtonLayout.setVisibility(View.VISIBLE);
		} else {
			this.gpButtonLayout.setVisibility(View.GONE);
		}

		// GP Icon onClick
		gpIcon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// replace drops every "guide", e.g. "a.b.appguide" opens the store page of
				// "a.b.app".
				Uri uri = Uri.parse("market://details?id="
						+ packageName.replace("guide", ""));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				TutorialOverlay.this.context.startActivity(intent);
			}

		});

		// Install button onClick
		getAppButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Uri uri = Uri.parse("market://details?id="
						+ packageName.replace("guide", ""));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				TutorialOverlay.this.context.startActivity(intent);
			}

		});

		// Detect touch gestures
		this.overlayView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				TutorialOverlay.this.gestureDetector.onTouchEvent(event);
				// Consuming every touch keeps the app beneath from reacting while the tutorial is
				// up.
				return true;
			}

		});

		// Add every view found with tutorial tags
		this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

			// Sub-steps are collected here rather than right after inflating, so the inflated
			// layout is already in the tree when it is scanned. They are collected only on the
			// first draw after a layout step, while layoutSteps is still empty.
			public boolean onPreDraw() {
				if (active
						&& TutorialOverlay.this.layoutSteps.size() == 0) {
					collectSteps(topDescriptionFrame, TutorialOverlay.this.layoutSteps);
					if (TutorialOverlay.this.layoutSteps.size() > 0) {
						active = true;
						// Add the sub-step view
						TutorialOverlay.this.rootView.addView(highlightView);
						if (guideApp) {
							// Re-adding puts the store button above highlightView, which was just
							// added.
							TutorialOverlay.this.rootView.removeView(gpButtonLayout);
							TutorialOverlay.this.rootView.addView(gpButtonLayout);
						}
						TutorialOverlay.this.subStepIndex = -1;
						// When the layout step was reached by swiping back, jump straight to its
						// last sub-step.
						if (!forward) {
							// Go recursively to the end of sub-steps and reach
							// previous step
							TutorialOverlay.this.advanceBackwards = true;
							TutorialOverlay.this.previous();
						}
					} else {
						// A layout with no tagged views leaves sub-step mode, so the next swipe
						// moves between general steps.
						active = false;
						TutorialOverlay.this.advanceBackwards = false;
					}
				} else if (active) {
					// Update the highlight text view position to be over the
					// description view
					Rect textRect = getRelativeRect(
							TutorialOverlay.this.overlayView,
							TutorialOverlay.this.bottomDescriptionFrame
									.getChildAt(0));
					// Recomputed every frame so the connector keeps pointing at the current
					// description text.
					TutorialOverlay.this.highlightView.setTextRect(textRect);
				}

				return true;
			}

		};

		// Get actions through the sub-step view
		this.highlightView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				TutorialOverlay.this.gestureDetector.onTouchEvent(event);
				return true;
			}

		});
	}

	/**
	 * Converts screen positions into coordinates relative to rootView. For example, a view at
	 * screen (120, 300) with size 80x40, under a root at (0, 100), gives Rect(120, 200, 200, 240).
	 */
	static Rect getRelativeRect(ViewGroup rootView, View view) {
		int[] viewLoc = new int[2];
		view.getLocationOnScreen(viewLoc);

		int[] rootViewLoc = new int[2];
		rootView.getLocationOnScreen(rootViewLoc);
		int rootViewX = rootViewLoc[0];
		int rootViewY = rootViewLoc[1];
		int left = viewLoc[0] - rootViewX;
		int right = viewLoc[0] + view.getWidth() - rootViewX;
		int top = viewLoc[1] - rootViewY;
		int bottom = viewLoc[1] + view.getHeight() - rootViewY;
		Rect rect = new Rect(left, top, right, bottom);

		return rect;
	}

	private void showText(Rect textRect, CharSequence str) {
		TextView textView = new TextView(this.context);
		textView.setTextColor(this.context.getResources().getColor(
				R.color.vtplib_guihelper_tutorial_text_color));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setText(str);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

		this.bottomDescriptionFrame.removeAllViews();
		FrameLayout descriptionFrame;
		// Text goes to the bottom frame when the top frame already holds an icon or layout, or
		// when the target's centre is in the upper half of the root. Otherwise it replaces
		// whatever the top frame holds. Only one text is ever in the bottom frame.
		if (this.topDescriptionFrame.getChildCount() > 0
				|| (textRect != null && textRect.centerY() < this.rootView
						.getHeight() / 2)) {
			// Descriptions below step view or more than one sub-step
			descriptionFrame = this.bottomDescriptionFrame;
		} else {
			// Show first sub-step descriptions
			this.topDescriptionFrame.removeAllViews();
			descriptionFrame = this.topDescriptionFrame;
		}

		descriptionFrame.addView(textView, layoutParams);
	}

	/**
	 * A null view counts as not visible. isShown also requires every ancestor to be visible.
	 */
	public static boolean isViewVisible(View view) {
		return view != null && view.getVisibility() == View.VISIBLE && view.isShown();
	}

	/**
	 * Resets only the general step. Sub-step state is reset by clear().
	 */
	private void reset() {
		this.stepIndex = 0;
		this.overlayView.clearMask();
		this.topDescriptionFrame.removeAllViews();
		this.bottomDescriptionFrame.removeAllViews();
	}

	public final void clear() {
		this.subStepIndex = -1;
		this.layoutSteps.clear();
		this.highlightView.clearMask();
		this.rootView.removeView(this.highlightView);
	}

	/**
	 * A step whose target view is hidden, or whose id is not -1 but is not found, is skipped by
	 * moving on in the current direction. A step with id -1 has no target: nothing is cut out and
	 * only its text is shown.
	 */
	public final void showStep(ViewGroup root, TutorialMaskView maskView,
			TutorialStep step) {
		if (root == null) {
			return;
		}

		if (step == null) {
			return;
		}

		int id = step.viewId;
		String resourceType = "";
		Rect croppedRect = null;

		View view = root.findViewById(id);
		try {
			// resourceId holds a resource id. For -1 or an unknown id this throws, the type name
			// stays "", and the step is text only.
			resourceType = this.context.getResources().getResourceTypeName(
					step.resourceId);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		if (view != null) {
			if (!isViewVisible(view)) {
				// skip this step
				if (this.forward) {
					next();
				} else {
					previous();
				}
				return;
			}
			croppedRect = getRelativeRect(maskView, view);
			view.setSelected(true);
			if (this.purchaseReattachPending) {
				this.rootView.removeView(this.purchaseLayout);
				this.rootView.addView(this.purchaseLayout);
				this.purchaseReattachPending = false;
			}
		} else {
			if (id != -1
					&& view == null) {
				if (this.forward) {
					next();
				} else {
					previous();
				}
				return;
			}
		}

		maskView.setMaskedRect(croppedRect);

		// The icon fills the top frame, so showText then puts the text in the bottom frame.
		if (resourceType.equals("drawable")) {
			int drawableIcon = step.resourceId;
			ImageView iconView = new ImageView(this.context);
			iconView.setImageResource(drawableIcon);
			iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			this.topDescriptionFrame.removeAllViews();
			this.topDescriptionFrame.addView(iconView, layoutParams);
		} else if (resourceType.equals("layout")) {
			// Consider that the description might be a whole layout
			int layout = step.resourceId;
			// Show the layout in a frame
			this.topDescriptionFrame.removeAllViews();
			// Reset layout children steps
			this.layoutSteps.clear();
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				// Inflate and add the layout
				this.active = true;
				inflater.inflate(layout, this.topDescriptionFrame, true);
			}
		} else {
			if (!this.active) {
				// Removes sub-steps to give room to the description of the
				// steps
				this.topDescriptionFrame.removeAllViews();
			}
		}

		CharSequence str;
		// The install-now step shows the install button instead of its text.
		if (guideApp
				&& step.text.equals(this.context.getString(R.string.vtplib_guihelper_tutorial_install_now))) {
			// Show install button
			getAppButton.setVisibility(View.VISIBLE);
			str = "";
		} else {
			// Hide install button on other steps
			getAppButton.setVisibility(View.GONE);
			str = step.text;
		}

		showText(croppedRect, str);
		maskView.invalidate();
	}

	/**
	 * Depth-first scan. Only visible groups are descended into. Visible leaf views with a tag
	 * become text-only sub-steps (type -1). A tag that is not a CharSequence is skipped, and tags
	 * on groups are ignored.
	 */
	final void collectSteps(ViewGroup root, List<TutorialStep> stepList) {
		int viewId;
		CharSequence description;
		View view;

		if (root == null) {
			return;
		}

		// Search all children of root to add tutorial steps for each view with
		// tags
		for (int i = 0; i < root.getChildCount(); i++) {
			view = root.getChildAt(i);
			if (view instanceof ViewGroup) {
				// Search the children of visible groups as well
				if (((ViewGroup) view).getVisibility() == View.VISIBLE) {
					collectSteps((ViewGroup) view, stepList);
				}
			} else if (view != null && view.getVisibility() == View.VISIBLE
					&& view.getTag() != null) {
				// Add views with tags as tutorial steps
				try {
					viewId = view.getId();
					description = (CharSequence) view.getTag();
					stepList.add(new TutorialStep(viewId, -1, description));
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * General steps wrap around: with 3 steps, next() from index 2 shows index 0. After the last
	 * sub-step, next() leaves sub-step mode and advances the general step.
	 */
	final void next() {
		TutorialStep nextStep;
		ViewGroup nextView;
		TutorialMaskView maskView = null;
		if (!this.active) {
			// Tutorial general steps
			if (stepIndex < TutorialHelper.steps.size() - 1) {
				this.stepIndex++;
			} else {
				this.stepIndex = 0;
			}
			nextView = this.rootView;
			maskView = this.overlayView;
			nextStep = TutorialHelper.steps.get(this.stepIndex);
		} else {
			// Layout's sub-steps
			if (this.subStepIndex < this.layoutSteps.size() - 1) {
				this.subStepIndex++;
				nextView = this.topDescriptionFrame;
				maskView = this.highlightView;
				nextStep = this.layoutSteps.get(this.subStepIndex);
			} else {
				// Go to the next spot step since next sub-step is out of range
				this.active = false;
				clear();
				this.rootView.removeView(this.highlightView);
				next();
				return;
			}
		}

		showStep(nextView, maskView, nextStep);
	}

	/**
	 * General steps wrap backwards: from index 0, previous() shows the last step.
	 */
	final void previous() {
		TutorialStep previousStep;
		ViewGroup previousView;
		TutorialMaskView maskView = null;
		if (!this.active) {
			// Tutorial general steps
			if (this.stepIndex <= 0) {
				this.stepIndex = TutorialHelper.steps.size();
			}
			this.stepIndex--;
		} else {
			// Layout's sub-steps
			if (this.advanceBackwards) {
				// Go recursively to the end of sub-steps and reach previous
				// step
				this.subStepIndex = this.layoutSteps.size() - 1;
				previousStep = this.layoutSteps.get(this.subStepIndex);
				showStep(this.topDescriptionFrame, this.highlightView,
						previousStep);
				this.advanceBackwards = false;
				return;
			} else if (this.subStepIndex > 0) {
				// Advance to previous sub-step
				this.subStepIndex--;
				previousStep = this.layoutSteps.get(this.subStepIndex);
				showStep(this.topDescriptionFrame, this.highlightView,
						previousStep);
				return;
			} else if (this.subStepIndex == 0) {
				// Leave the sub-steps and show the current general step again
				this.active = false;
				this.forward = true;
				clear();
			} else {
				// Remove the substep object and view
				this.active = false;
				clear();
				this.rootView.removeView(this.highlightView);
				// Continue with previous general steps
				previous();
				return;
			}
		}
		previousView = this.rootView;
		maskView = this.overlayView;
		previousStep = TutorialHelper.steps.get(this.stepIndex);
		showStep(previousView, maskView, previousStep);
	}

	public final void start() {
		if (this.overlayView == null) {
			return;
		}

		// Watch the overlay before each draw
		this.overlayView.getViewTreeObserver().addOnPreDrawListener(
				this.preDrawListener);

		if (this.rootView == null) {
			return;
		} else {
			this.stepIndex = 0;
			this.rootView.addView(this.overlayView);
			if (guideApp) {
				rootView.removeView(gpButtonLayout);
				rootView.addView(gpButtonLayout);
			}
			// Posted so the first step is measured after layout, when screen positions are known.
			// A step only shows if some step can be shown: one with a visible view, or one with id
			// -1, which has no view.
			this.rootView.post(new Runnable() {

				public void run() {
					boolean hasVisibleStep = false;
					if (TutorialOverlay.this.rootView != null) {
						View v;
						for (TutorialStep step : TutorialHelper.steps) {
							v = TutorialOverlay.this.rootView
									.findViewById(step.viewId);
							if (step.viewId == -1 || isViewVisible(v)) {
								hasVisibleStep = true;
								break;
							}
						}
					}
					if (hasVisibleStep) {
						TutorialOverlay.this.showStep(
								TutorialOverlay.this.rootView,
								TutorialOverlay.this.overlayView,
								TutorialHelper.steps
										.get(TutorialOverlay.this.stepIndex));
					}
				}

			});
		}
	}

	public final void stop() {
		if (this.overlayView == null) {
			return;
		}

		// Remove the overlay from the main content
		this.overlayView.getViewTreeObserver().removeOnPreDrawListener(
				this.preDrawListener);
		if (this.rootView != null) {
			clear();
			reset();
			this.rootView.removeView(this.highlightView);
			this.rootView.removeView(this.overlayView);
			this.rootView.removeView(this.purchaseLayout);
			this.rootView.removeView(this.gpButtonLayout);
		}
	}

	/** Ends a tutorial that shows a single step; true when it did. */
	private boolean endSingleStep() {
		if (!singleStep) {
			return false;
		}
		singleStep = false;
		stop();
		return true;
	}

	public final boolean isShowing() {
		boolean contained = (this.rootView != null);
		contained = contained
				&& (this.rootView
						.findViewWithTag("TUTORIAL_OVERLAY") != null);

		return contained;
	}

	final class TouchGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		public boolean onDown(MotionEvent event) {
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Flings that drift more than 250px vertically are ignored. A right-to-left swipe
			// needs more than 100px of horizontal travel and over 40px/s; for example, moving from
			// x=500 to x=350 goes to the next step. Any exception just reports the fling as
			// unhandled.
			// Sanity check
			final float SWIPE_MAX_OFF_PATH = 250;
			final float SWIPE_MIN_DISTANCE = 100;
			final float SWIPE_THRESHOLD_VELOCITY = 40;
			try {
				if (endSingleStep()) {
					return true;
				}
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}

				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					TutorialOverlay.this.forward = true;
					next();
					return true;
				} else
				// left to right swipe
				if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					TutorialOverlay.this.forward = false;
					previous();
					return true;
				}
			} catch (Exception e) {
				// nothing
			}

			return false;
		}

		public boolean onSingleTapUp(MotionEvent e) {

			Point touchPoint;

			int viewId;
			Rect currentRect;
			View view;

			if (endSingleStep()) {
				return true;
			}
			touchPoint = new Point((int) e.getX(), (int) e.getY());
			// Tapping a general step's visible target jumps to that step and leaves sub-step mode.
			// The first matching step in list order wins.
			for (int i = 0; i < TutorialHelper.steps.size(); i++) {
				TutorialStep currentStep = TutorialHelper.steps.get(i);
				viewId = currentStep.viewId;

				view = TutorialOverlay.this.rootView.findViewById(viewId);

				if (isViewVisible(view)) {
					// Checks if the view to tutorial is clicked
					currentRect = getRelativeRect(
							TutorialOverlay.this.overlayView, view);
					// View coordinates are based on the main view size, and not
					// on the device screen size,
					// so we don't need the status bar offset to calculate the
					// clicked coordinates
					if (currentRect.contains(touchPoint.x, touchPoint.y)) {
						// Check that no sub-step view is showing
						if (TutorialOverlay.this.active) {
							TutorialOverlay.this.active = false;
							TutorialOverlay.this.clear();
							TutorialOverlay.this.rootView
									.removeView(TutorialOverlay.this.highlightView);
						}
						TutorialOverlay.this.stepIndex = i;
						TutorialOverlay.this.forward = true;
						TutorialOverlay.this.showStep(
								TutorialOverlay.this.rootView,
								TutorialOverlay.this.overlayView,
								TutorialHelper.steps
										.get(TutorialOverlay.this.stepIndex));
						break;
					}
				}
			}

			return super.onSingleTapUp(e);
		}
	}
}
