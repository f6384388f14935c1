/*
 * Tests the library's drawer-based main screen, using a minimal subclass of BaseIABActivity built
 * in each test. It covers the about, share, help, invite and in-app purchase paths. Drawer entries
 * are found by their visible text and clicked; each screen they start is built from the started
 * intent and searched for its texts. The help test drives the tutorial overlay with synthetic
 * swipes and back presses. The purchase test creates an RSA key pair, hands its public half to the
 * billing helper through a static key, and feeds purchase results straight into onActivityResult.
 */
package com.velvovik.vtplib.guihelper.iab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvovik.vtplib.guihelper.AboutActivity;
import com.velvovik.vtplib.guihelper.R;
import com.velvovik.vtplib.guihelper.ShareActivity;
import com.velvovik.vtplib.guihelper.iab.util.IabHelper;
import com.velvovik.vtplib.guihelper.iab.util.IabResult;
import com.velvovik.vtplib.guihelper.iab.util.Purchase;
import com.velvovik.vtplib.guihelper.tutorial.TutorialHelper;
import com.velvovik.vtplib.guihelper.tutorial.TutorialOverlay;
import com.velvovik.vtplib.guihelper.tutorial.TutorialStep;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreenTest {

	/** An app's main screen on the library's base, as the app's own is made. */
	public static class MainScreen extends BaseIABActivity {
		/**
		 * Public key the billing helper is built with. It is static so a test can set it before
		 * the screen exists and reset it afterwards.
		 */
		static String key = "";
		/**
		 * The setup result, kept so a test can check which response billing gave.
		 */
		IabResult setup;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Fills aboutIntent, inventory and helper, the fields the base activity reads, the way
			// an app's own main screen would.
			aboutIntent = new Intent(this, AboutActivity.class).putExtra("about_text", "Measures pupils");
			inventory = new Inventory();
			helper = new IabHelper(this, key);
			// startSetup reports through this listener; only its result is kept.
			helper.startSetup(new IabHelper.SetupListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					setup = result;
				}
			});
		}
	}

	private static MainScreen screen() {
		return Robolectric.buildActivity(MainScreen.class).setup().get();
	}

	/**
	 * Matches whole titles of the nav view's direct children; a missing title fails the test with
	 * that title as the message.
	 */
	private static void choose(MainScreen screen, String title) {
		ViewGroup nav = (ViewGroup) screen.findViewById(R.id.vtplib_guihelper_nav_view);
		for (int i = 0; i < nav.getChildCount(); i++) {
			if (((TextView) nav.getChildAt(i)).getText().toString().equals(title)) {
				nav.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError(title);
	}

	/**
	 * Collects the texts of visible TextViews depth-first into found and returns the same list, so
	 * callers can pass a fresh list and search it.
	 */
	private static List<String> texts(View view, List<String> found) {
		if (view instanceof TextView && view.isShown()) {
			found.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	@Test
	public void drawerLinksOpenTheStore() {
		MainScreen screen = screen();
		choose(screen, "Rate");
		Intent rate = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.velvovik.pupildistancemetercustom", rate.getDataString());
		choose(screen, "More tools");
		assertEquals("market://search?q=pub:velvovik", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void aboutShowsNameVersionAndText() {
		MainScreen screen = screen();
		choose(screen, "About");
		Intent about = shadowOf(screen).getNextStartedActivity();
		Activity shown = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		List<String> texts = texts(shown.getWindow().getDecorView(), new ArrayList<String>());
		// The list's own string is the failure message, showing what was visible.
		assertTrue(texts.toString(), texts.contains("Pupil Distance Meter 1.0"));
		assertTrue(texts.contains("Measures pupils"));
		assertTrue(texts.contains("Velvovik, " + java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)));
	}

	@Test
	public void shareSendsTheAppLinkThroughAChooser() {
		MainScreen screen = screen();
		choose(screen, "Share");
		Intent share = shadowOf(screen).getNextStartedActivity();
		Activity sharing = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		Intent chooser = shadowOf(sharing).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the title Share and wraps a text intent holding the store link.
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://play.google.com/store/apps/details?id=com.velvovik.pupildistancemetercustom", sent.getStringExtra(Intent.EXTRA_TEXT));
		// The share screen finishes right after launching the chooser.
		assertTrue(sharing.isFinishing());
	}

	/**
	 * Swipes horizontally at y 300 over 20 ms, with one move at the midpoint.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void helpSwipesThroughItsStepsAndBackClosesDrawerThenHelp() {
		MainScreen screen = screen();
		View drawer = screen.findViewById(R.id.vtplib_guihelper_drawer_layout);
		long t = SystemClock.uptimeMillis();
		// A press at x 2, on the left edge, is enough for the drawer to show its nav view.
		drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 300, 0));
		assertTrue(screen.findViewById(R.id.vtplib_guihelper_nav_view).isShown());

		choose(screen, "Help");
		shadowOf(Looper.getMainLooper()).idle();
		// The tutorial overlay is added inside the drawer layout and found by its tag.
		View overlay = drawer.findViewWithTag("TUTORIAL_OVERLAY");
		assertNotNull(overlay);
		String menuHint = screen.getString(R.string.vtplib_guihelper_tutorial_menu);
		String swipeHint = screen.getString(R.string.vtplib_guihelper_tutorial_swipe);
		assertTrue(texts(overlay, new ArrayList<String>()).contains(menuHint));
		// Swiping left advances to the next step's hint; swiping right goes back to the menu hint.
		swipe(overlay, 300, 50);
		assertTrue(texts(overlay, new ArrayList<String>()).contains(swipeHint));
		swipe(overlay, 50, 300);
		assertTrue(texts(overlay, new ArrayList<String>()).contains(menuHint));

		drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 300, 0));
		// With both the drawer and the tutorial up, the first back press closes the drawer and
		// leaves the tutorial; the second removes the tutorial.
		screen.onBackPressed();
		assertFalse(screen.findViewById(R.id.vtplib_guihelper_nav_view).isShown());
		assertNotNull(drawer.findViewWithTag("TUTORIAL_OVERLAY"));
		screen.onBackPressed();
		assertNull(drawer.findViewWithTag("TUTORIAL_OVERLAY"));
	}

	@Test
	public void tutorialWithNothingToShowWaitsAndStopLeavesNoStoreButton() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		// A context that reports another package name, so the overlay runs as it would inside that
		// app.
		Context guideApp = new ContextWrapper(activity) {
			@Override
			public String getPackageName() {
				return "com.velvovik.pupildistanceguide";
			}
		};
		// Replaces the shared static step list with a single step whose target view, rvGrid, is
		// not in root.
		TutorialHelper.steps = new ArrayList<TutorialStep>();
		TutorialHelper.steps.add(new TutorialStep(R.id.rvGrid, -1, "Not on this screen"));
		TutorialOverlay tutorial = new TutorialOverlay(guideApp, root);
		tutorial.start();
		shadowOf(Looper.getMainLooper()).idle();
		// With its target absent, the tutorial stays showing rather than ending.
		assertTrue(tutorial.isShowing());
		tutorial.stop();
		// Stopping removes everything the overlay added, leaving root with no children.
		assertEquals(0, root.getChildCount());
	}

	@Test
	public void launchesAreCounted() {
		screen();
		MainScreen second = screen();
		// Each build counts one launch in app_prefs, so two builds leave 2.
		assertEquals(2, second.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getLong("launch_count", 0));
	}

	@Test
	public void invitationResultsAreKeptOrReported() {
		MainScreen screen = screen();
		choose(screen, "Invite");
		// Invite is started for a result, which is answered below with the same intent.
		Intent invite = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.getAction());
		Intent sent = new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[] {"a1", "b2"});
		shadowOf(screen).receiveResult(invite, Activity.RESULT_OK, sent);
		// A RESULT_OK carrying two ids stores both in the invitation set.
		assertEquals(2, screen.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getStringSet("invitation_ids", null).size());

		// A canceled result shows the failure text somewhere in the window.
		shadowOf(screen).receiveResult(invite, Activity.RESULT_CANCELED, null);
		List<String> texts = texts(screen.getWindow().getDecorView(), new ArrayList<String>());
		assertTrue(texts.contains(screen.getString(R.string.vtplib_guihelper_invites_invitation_failed)));
	}

	@Test
	public void onlyASignedPurchaseMarksItsSku() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// Makes a fresh 1024-bit key pair on each run; its public half, X.509-encoded and
		// Base64'd, becomes the helper's key.
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		MainScreen.key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		try {
			MainScreen screen = screen();
			// Billing is unavailable in this environment, as the recorded setup result shows.
			assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, screen.setup.responseCode);
			// The purchase listener is wired up by hand before results are delivered.
			screen.helper.callback = screen.purchaseListener;
			// Purchase data with an empty product id; the flag checked below is the first and only
			// one.
			String data = "{\"productId\":\"\"}";

			// A signature string not made with the key is rejected and leaves the flag at 0.
			Intent unsigned = new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "c2ln");
			screen.onActivityResult(IabHelper.PURCHASE_REQUEST, Activity.RESULT_OK, unsigned);
			assertEquals(0, screen.inventory.purchasedFlags[0]);

			// Signs the exact data bytes with SHA1withRSA under the private half, so the public
			// key verifies them.
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(keys.getPrivate());
			signer.update(data.getBytes());
			Intent signed = new Intent().putExtra("INAPP_PURCHASE_DATA", data)
					.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
			screen.onActivityResult(IabHelper.PURCHASE_REQUEST, Activity.RESULT_OK, signed);
			// Only the verified purchase sets the flag, leaving an array that holds just 1.
			assertArrayEquals(new int[] {1}, screen.inventory.purchasedFlags);
		} finally {
			// Restores the static key so later screens are built with the default again.
			MainScreen.key = "";
		}
	}
}
