/*
 * Shows the launcher layout and wires its start button. It adds the subclass's promo view only
 * when intervalMinutes have passed since the time stored under promo_shown, and then records the
 * new time. Starting moves on to nextActivityClass with the action, data and extras from
 * launchIntent, and finishes this screen. With autoStart set, onCreate starts straight away, after
 * the promo check.
 */
package com.velvovik.vtplib.guihelper.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import android.support.v7.app.AppCompatActivity;

import com.velvovik.vtplib.guihelper.R;

/**
 * Launcher screen: a header image, a start control that opens nextActivityClass with what was
 * sent to the launcher, and the promo sheet, shown at most once every intervalMinutes. Subclasses
 * set the fields before calling onCreate.
 */
public class LauncherActivity extends AppCompatActivity {

    protected Class<? extends Activity> nextActivityClass;
    /** Encoded launch value, kept as the subclass gives it. */
    protected String launchValue;
    protected Intent launchIntent;
    protected boolean removeAds;
    protected LauncherPromoLayout promoLayout;
    protected boolean autoStart;
    protected int intervalMinutes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        findViewById(R.id.btnLauncherStart).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startNext();
            }
        });

        SharedPreferences prefs = getSharedPreferences("launcher_prefs", MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // The stored time defaults to 0, so the first run always qualifies when a promo is set.
        // The 60000L keeps the product in long: with intervalMinutes 1440 the gap must reach
        // 86,400,000 ms, and an interval of 0 shows the promo every time.
        if (promoLayout != null && now - prefs.getLong("promo_shown", 0) >= intervalMinutes * 60000L) {
            ((FrameLayout) findViewById(R.id.flLauncherPromo)).addView(promoLayout);
            prefs.edit().putLong("promo_shown", now).apply();
        }
        if (autoStart) {
            startNext();
        }
    }

    private void startNext() {
        Intent next = new Intent(this, nextActivityClass);
        if (launchIntent != null) {
            next.setAction(launchIntent.getAction());
            next.setData(launchIntent.getData());
            if (launchIntent.getExtras() != null) {
                next.putExtras(launchIntent.getExtras());
            }
        }
        startActivity(next);
        // Finishing takes the launcher off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
