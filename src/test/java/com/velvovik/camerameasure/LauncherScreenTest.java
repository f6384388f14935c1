/*
 * Drives PDMLauncherActivity with an ACTION_SEND intent that carries a photo URI. It checks the
 * screen's look, that the pro card opens the store listing, and that start hands the photo on to
 * MainActivity and finishes the launcher.
 */
package com.velvovik.camerameasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velvovik.pupildistancemetercustom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherScreenTest {

	@Test
	public void launcherShowsPromoOnceADayAndStartsTheWizard() {
		Uri photo = Uri.parse("content://photos/1");
		Intent sent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, photo);
		PDMLauncherActivity launcher = Robolectric.buildActivity(PDMLauncherActivity.class, sent).setup().get();
		assertFalse(launcher.getActionBar().isShowing());
		assertEquals(0.7f, launcher.findViewById(R.id.ivLauncherHeader).getAlpha(), 0.001f);
		assertEquals(View.GONE, launcher.findViewById(R.id.cvSignUp).getVisibility());

		launcher.findViewById(R.id.cvGetPro).performClick();
		Intent pro = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pro.getAction());
		assertEquals("market://details?id=com.example.pupildistancemeterpro", pro.getDataString());

		launcher.findViewById(R.id.btnLauncherStart).performClick();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The URI put in the launcher's intent must come back unchanged in the next intent's
		// extras.
		assertEquals(photo, next.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(launcher.isFinishing());

		// Built in the same test, this second launcher sees the promo time the first one stored,
		// so the interval has not passed and the pro card is never added.
		PDMLauncherActivity again = Robolectric.buildActivity(PDMLauncherActivity.class).setup().get();
		assertNull(again.findViewById(R.id.cvGetPro));
	}
}
