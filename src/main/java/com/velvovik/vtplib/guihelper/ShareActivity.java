/*
 * Shares this app's store web link as plain text, with the app's label as the subject, through the
 * system chooser.
 */
package com.velvovik.vtplib.guihelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shares this app's store link as text through a chooser, then closes.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // The label comes from the application info, so it follows the app's own name and locale.
        send.putExtra(Intent.EXTRA_SUBJECT, getApplicationInfo().loadLabel(getPackageManager()).toString());
        send.putExtra(Intent.EXTRA_TEXT, getString(R.string.vtplib_guihelper_market_app_web_link, getPackageName()));
        startActivity(Intent.createChooser(send, getString(R.string.vtplib_guihelper_nav_share)));
        // Finishes straight after starting the chooser, so this activity never shows its own
        // screen.
        finish();
    }
}
