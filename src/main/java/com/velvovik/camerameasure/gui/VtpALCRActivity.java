/*
 * Screen shown when the license check fails, locked to portrait, with one button that opens the
 * app's store page and one that closes the screen.
 */
package com.velvovik.camerameasure.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.velvovik.pupildistancemetercustom.R;

public class VtpALCRActivity extends Activity  {
	android.widget.Button buyButton;
	android.widget.Button exitButton;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.lca_ans);

		buyButton = (android.widget.Button) findViewById(R.id.buy_button);
		exitButton = (android.widget.Button) findViewById(R.id.exit_button);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		buyButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// The URL is the market string resource followed by details?id= and this package
				// name, so the resource must supply everything up to that path.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(VtpALCRActivity.this.getString(R.string.market) + "details?id=" + VtpALCRActivity.this.getPackageName()));
				startActivity(marketIntent);
			}
		});

		exitButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
