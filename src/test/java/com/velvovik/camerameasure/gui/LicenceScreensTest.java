package com.velvovik.camerameasure.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.PreferenceObfuscator;
import com.velvovik.export.ui.VtpLCIActivity;
import com.velvovik.export.ui.VtpLCRActivity;
import com.velvovik.integrity.AppConfig;
import com.velvovik.integrity.ProbeCheck;
import com.velvovik.pupildistancemetercustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenceScreensTest {

	/**
	 * Returns the intent of the screen the gate launched. Robolectric hands out each started
	 * intent only once, so a second call on the same activity would get the next intent or null.
	 */
	private static Intent refusal(Class<? extends Activity> gate) {
		Activity activity = Robolectric.buildActivity(gate).setup().get();
		// The gate's verdict arrives through posted work, so the looper must be idled before
		// isFinishing can be true.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startupGateIsRefusedEachStart() {
		assertEquals(VtpALCRActivity.class.getName(), refusal(VtpALCIActivity.class).getComponent().getClassName());
		// A second start finds the first one's stored retry entries and ends the same way.
		assertEquals(VtpALCRActivity.class.getName(), refusal(VtpALCIActivity.class).getComponent().getClassName());
	}

	@Test
	public void otherGatesAreRefused() {
		assertEquals(VtpLCRActivity.class.getName(), refusal(VtpPHStartActivity.class).getComponent().getClassName());
		assertEquals(VtpLCRActivity.class.getName(), refusal(VtpLCIActivity.class).getComponent().getClassName());
	}

	@Test
	public void applicationErrorShowsItsMessage() {
		// The screen is only created and started, not resumed, so only the direct callback below
		// changes the status text.
		VtpALCIActivity activity = Robolectric.buildActivity(VtpALCIActivity.class).create().start().get();
		activity.licenseCallback.applicationError(LicenseCheckerCallback.ApplicationErrorCode.NOT_MARKET_MANAGED);
		// The callback's text change is run by idling the main looper; without the idle, the view
		// would still show its earlier text.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Application error: NOT_MARKET_MANAGED", ((TextView) activity.findViewById(R.id.LcaStatusText)).getText().toString());
	}

	@Test
	public void refusalScreensBuyAndExit() {
		// Both refusal screens use the same buy and exit button ids, so one loop checks both
		// layouts.
		for (Class<? extends Activity> screen : new Class[] {VtpALCRActivity.class, VtpLCRActivity.class}) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			activity.findViewById(R.id.buy_button).performClick();
			Intent buy = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, buy.getAction());
			// Only the tail of the link is checked, so its scheme and host may differ between the
			// two screens.
			assertTrue(buy.getDataString().endsWith("details?id=com.velvovik.pupildistancemetercustom"));
			activity.findViewById(R.id.exit_button).performClick();
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void integrityStateSpoilsOnFailure() {
		// Both configs get the same three increments, so their hashes can differ only because of
		// clearSecrets.
		AppConfig taken = new AppConfig();
		AppConfig failed = new AppConfig();
		for (int i = 0; i < 3; i++) {
			taken.incrementCounter();
			failed.incrementCounter();
		}
		failed.clearSecrets();
		assertNotEquals(taken.counterHash(), failed.counterHash());
		// After its secrets are cleared, the failed config's account id must no longer pass the
		// probe check.
		assertTrue(!ProbeCheck.verify(RuntimeEnvironment.getApplication(), failed.accountId));
	}

	@Test
	public void obfuscatedPreferencesAreBoundToKeyAndDevice() {
		SharedPreferences shared = RuntimeEnvironment.getApplication().getSharedPreferences("p", Context.MODE_PRIVATE);
		AESObfuscator here = new AESObfuscator(new byte[20], "pkg", "device");
		PreferenceObfuscator prefs = new PreferenceObfuscator(shared, here);
		// The value is written through the wrapper and read back as plain text under the same key.
		prefs.putString("a", "1125");
		prefs.commit();
		assertEquals("1125", prefs.getString("a", ""));
		// Copies the stored form of "a" unchanged to "b". Reading "b" gives the default, so a
		// stored value only reads back under the key it was written with.
		shared.edit().putString("b", shared.getString("a", null)).commit();
		assertEquals("moved", prefs.getString("b", "moved"));
		// A wrapper built for another device id cannot read "a" and falls back to the default.
		assertEquals("other", new PreferenceObfuscator(shared, new AESObfuscator(new byte[20], "pkg", "other")).getString("a", "other"));
		// Input that does not decode gives null rather than an exception.
		assertNull(here.unobfuscate("not base64!", "a"));
	}
}
