/*
 * Screen shown when the license check denies access, locked to portrait, offering to open the
 * store listing for this package or to close.
 */
package com.velvovik.export.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.vending.licensing.R;

public class VtpLCRActivity extends Activity {

	Button buyButton;
	Button exitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lca_ans);

		buyButton = (Button) findViewById(R.id.buy_button);
		exitButton = (Button) findViewById(R.id.exit_button);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		buyButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The details page is built from getPackageName(), so it always points at the
				// installed package.
				Intent marketIntent =
						new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://market.android.com/details?id="
										+ getPackageName()));

				startActivity(marketIntent);

			};
		});

		exitButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Closes only this screen.
				finish();
			};
		});
	}
}
