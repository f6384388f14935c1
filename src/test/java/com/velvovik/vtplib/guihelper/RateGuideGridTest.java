/*
 * Covers the library's rating dialog, guide pager, feature grid and usage tracker under
 * Robolectric. The rater is opened on a bare activity through the static AppRater, filled in and
 * submitted, and the intent it started is read back. The shared UsageTracker singleton holds the
 * rating, cancel count, prompt flag, feature visits and time in app. AppRater.dialog and the
 * tracker are static state that outlives each test, so setup resets the two fields these tests
 * depend on. The grid and guide tests reach their item views through nested child indexes.
 */
package com.velvovik.vtplib.guihelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvovik.camerameasure.MainActivity;
import com.velvovik.vtplib.guihelper.grid.GridAdapter;
import com.velvovik.vtplib.guihelper.grid.GridCustomLayout;
import com.velvovik.vtplib.guihelper.grid.MainGridActivity;
import com.velvovik.vtplib.guihelper.screenslide.ScreenSlideActivity;
import com.velvovik.vtplib.image.UsageTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateGuideGridTest {

	@Before
	public void setUp() {
		// Without these resets, a dialog or prompt flag left by an earlier test would change
		// whether the prompt shows.
		UsageTracker.getInstance().ratePromptShown = false;
		AppRater.dialog = null;
	}

	/**
	 * Returns the host activity so the caller can read the intent the submit started. The dialog
	 * must be closed after submit whatever the rating.
	 */
	private static Activity rateWith(int stars, String feedback) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppRater.show(activity);
		// The dialog's root view is reached through one of its own views, because the layout is
		// only reachable through the dialog.
		View layout = AppRater.dialog.findViewById(R.id.rbRaterStars).getRootView();
		((RatingBar) layout.findViewById(R.id.rbRaterStars)).setRating(stars);
		((EditText) layout.findViewById(R.id.etRaterFeedback)).setText(feedback);
		layout.findViewById(R.id.btnRaterSubmit).performClick();
		assertFalse(AppRater.dialog.isShowing());
		return activity;
	}

	@Test
	public void raterHeaderHasAPictureOnDaysThatAreNotDue() {
		android.widget.FrameLayout layout = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
		View.inflate(RuntimeEnvironment.getApplication(), R.layout.vtplib_rater_layout, layout);
		// The header image must already have a drawable once the layout is inflated on its own.
		assertNotNull(((ImageView) layout.findViewById(R.id.ivRaterBackground)).getDrawable());
	}

	@Test
	public void fiveStarsOpenTheStoreAndFewerSendFeedback() {
		// Five stars open the store listing and record a rating of 5 in the tracker.
		Intent store = shadowOf(rateWith(5, "")).getNextStartedActivity();
		assertEquals("market://details?id=com.velvovik.pupildistancemetercustom", store.getDataString());
		assertEquals(5, UsageTracker.getInstance().appRate);

		// Fewer stars with text typed send feedback through a chooser wrapping a mail intent, with
		// the typed text in the body.
		Intent chooser = shadowOf(rateWith(2, "Too small")).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The real intent sits inside the chooser under EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("support.PupilDistanceMeter@velvovik.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Too small"));

		// Two stars with nothing typed sends nothing.
		assertNull(shadowOf(rateWith(2, "")).getNextStartedActivity());
	}

	@Test
	public void cancelIsCounted() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int cancels = UsageTracker.getInstance().rateCancelCount;
		AppRater.show(activity);
		AppRater.dialog.cancel();
		// Dialog cancellation is delivered as a message on the main looper, so the cancel listener
		// only runs after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(cancels + 1, UsageTracker.getInstance().rateCancelCount);
	}

	@Test
	public void ratePromptComesAtTheThirdLaunchAndOnlyOnce() {
		// Each pass is a fresh MainActivity launch. The tracker singleton keeps counting across
		// launches, and the prompt must appear on launch 3 alone.
		for (int launch = 1; launch <= 4; launch++) {
			Robolectric.buildActivity(MainActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idle();
			boolean shown = AppRater.dialog != null && AppRater.dialog.isShowing();
			assertEquals("launch " + launch, launch == 3, shown);
			// Dismissing after each launch keeps a dialog shown earlier from being seen again at
			// the next check.
			AppRater.dismiss();
		}
	}

	@Test
	public void guidePagesSwipeWithTheirDotsAndTheButtonReturns() {
		Activity guide = Robolectric.buildActivity(ScreenSlideActivity.class, new Intent().putExtra("startedBy", "MA")).setup().get();
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.llPagerDotsContainer);
		// Three pages give three dots, and the first dot is selected before any swipe.
		assertEquals(3, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());
		View pager = guide.findViewById(R.id.pager);
		long t = SystemClock.uptimeMillis();
		// A leftward drag from x 300 to x 100 over 20 ms moves to the second page; the dot
		// selection and the header follow it.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 200, 0));
		assertTrue(dots.getChildAt(1).isSelected());
		assertFalse(dots.getChildAt(0).isSelected());
		assertEquals(guide.getString(R.string.howto_place_pupils), ((TextView) guide.findViewById(R.id.tvGuideHeader)).getText().toString());

		// The launch button ends the guide with RESULT_OK and started_by_manual set to true.
		guide.findViewById(R.id.btnLaunchApp).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
		assertTrue(shadowOf(guide).getResultIntent().getBooleanExtra("started_by_manual", false));
	}

	@Test
	public void gridMarksTheHighlightedItems() {
		// Highlighted items are named by their string resource ids.
		Intent intent = new Intent().putExtra("extra_title", "Tools").putExtra("extra_hl_items", new int[] {R.string.frame_pro});
		Activity grid = Robolectric.buildActivity(MainGridActivity.class, intent).setup().get();
		assertEquals("Tools", ((TextView) grid.findViewById(R.id.tvHeader)).getText().toString());
		// The item views sit two levels inside the recycler view; the expected count of 2 is the
		// whole grid.
		ViewGroup items = (ViewGroup) ((ViewGroup) ((ViewGroup) grid.findViewById(R.id.rvGrid)).getChildAt(0)).getChildAt(0);
		assertEquals(2, items.getChildCount());
		assertFalse(items.getChildAt(0).isSelected());
		// Only the second item is selected, matching the single highlight.
		assertTrue(items.getChildAt(1).isSelected());

		// A holder bound to a highlighted item and then to a plain one loses the white icon.
		GridAdapter adapter = (GridAdapter) ((RecyclerView) grid.findViewById(R.id.rvGrid)).getAdapter();
		// A holder made outside the recycler, with the item row as its parent, lets the same
		// holder be rebound directly.
		GridAdapter.GridItemViewHolder holder = adapter.onCreateViewHolder(items, 0);
		adapter.onBindViewHolder(holder, 1);
		adapter.setHighlightedItems(new int[0]);
		// Rebinding position 1 after the highlights are cleared must reset the icon's color filter
		// to null, rather than keep the filter set by the first bind.
		adapter.onBindViewHolder(holder, 1);
		assertNull(((ImageView) holder.itemView.findViewById(R.id.icon)).getColorFilter());

		// Without extras the grid shows no title; a grid from a layout file takes one quietly.
		Activity plain = Robolectric.buildActivity(MainGridActivity.class).setup().get();
		// Without extra_title the header is empty rather than holding leftover text.
		assertEquals("", ((TextView) plain.findViewById(R.id.tvHeader)).getText().toString());
		// A layout built with null attributes accepts a title without throwing.
		new GridCustomLayout(plain, null).setTitle("Tools");
	}

	@Test
	public void usageCountersSurviveSaveAndLoad() {
		UsageTracker usage = UsageTracker.getInstance();
		String[] keys = {"feature_tryon_frame"};
		// Loading with the key list sets which feature counters exist; appTime is noted as the
		// baseline.
		usage.load(RuntimeEnvironment.getApplication(), keys);
		long appTime = usage.appTime;
		usage.recordFeatureVisit("feature_tryon_frame");
		usage.rateCancelCount = 2;
		for (int session = 0; session < 2; session++) {
			usage.startSession();
			// Moving the session start 10 000 ms back makes each session last ten seconds. Two
			// sessions then add 20 to appTime, which is counted in seconds.
			usage.sessionStart -= 10_000;
			usage.endSession();
		}
		assertEquals(appTime + 20, usage.appTime);
		// The save stores one visit, two cancels and the new time.
		usage.save(RuntimeEnvironment.getApplication());
		usage.recordFeatureVisit("feature_tryon_frame");
		usage.rateCancelCount = 0;
		// Loading again undoes the in-memory changes made since the save: visits go from two back
		// to one, and cancels from zero back to two.
		usage.load(RuntimeEnvironment.getApplication(), keys);
		assertEquals(1, usage.getFeatureCount("feature_tryon_frame"));
		assertEquals(2, usage.rateCancelCount);
		assertEquals(appTime + 20, usage.appTime);

		// A feature that was never loaded counts from zero.
		assertEquals(0, usage.getFeatureCount("feature_unknown"));
		// For a key that was never loaded, hasFeatureVisits also returns an int count of 0.
		assertEquals(0, usage.hasFeatureVisits("feature_unknown"));
		// Recording a visit to an unloaded key creates its counter at 1.
		usage.recordFeatureVisit("feature_unknown");
		assertEquals(1, usage.getFeatureCount("feature_unknown"));
	}
}
