/*
 * Configures the library launcher screen before handing over to the base onCreate: MainActivity as
 * the next screen, ads off, no auto-start, a 1440-minute (one-day) interval, and promo cards
 * hidden when their links are empty. After creation it hides the action bar, and each resume sets
 * a dimmed header image.
 */
package com.velvovik.camerameasure;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velvovik.pupildistancemetercustom.R;
import com.velvovik.vtplib.guihelper.launcher.LauncherActivity;
import com.velvovik.vtplib.guihelper.launcher.LauncherPromoLayout;

public class PDMLauncherActivity extends LauncherActivity {
    public static String encodedValue = "edocesu/0.1v/ipa/ofni.stcejorphcetsiv.sppabew//:ptth";
    public static String betaSignupUrl = "https://beta-signup.example/pdm";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields are assigned before super.onCreate so they are already set when the base
        // method runs.
        nextActivityClass = MainActivity.class;
        launchValue = encodedValue;
        launchIntent = getIntent();
        removeAds = true;
        promoLayout = new LauncherPromoLayout(this);
        LauncherPromoLayout layout = promoLayout;
        layout.signUpUrl = "";
        layout.proAppUrl = getString(R.string.vtplib_guihelper_market_app_mobile_link, "com.example.pupildistancemeterpro");
        if (layout.proAppUrl.length() == 0) {
            layout.proAppCard.setVisibility(View.GONE);
        }
        if (layout.signUpUrl.length() == 0) {
            layout.signUpCard.setVisibility(View.GONE);
        }
        autoStart = false;
        intervalMinutes = 1440;
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, and is skipped when there is no action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageView image = (ImageView) findViewById(R.id.ivLauncherHeader);
        // This runs on every resume; if R.id.ivLauncherHeader is not in the current layout,
        // findViewById returns null and this call throws.
        image.setImageResource(R.drawable.launch_header_pdm2);
        image.setAlpha(0.7f);
    }
}
