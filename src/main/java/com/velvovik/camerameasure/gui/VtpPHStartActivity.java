/*
 * Checks the license on start and routes to MainActivity when access is allowed or to
 * VtpLCRActivity when it is denied. onCreate first overwrites the three retry entries in the
 * AES-backed preferences with RetryPolicy's values, then builds a ServerManagedPolicy over that
 * file and a LicenseChecker from the decoded key string. The check is posted once automatically
 * and can be repeated with the check button. LicenseResultHandler passes each verdict to
 * showResult, which navigates on the handler's thread, while service errors leave the screen and
 * spinner in place.
 */
package com.velvovik.camerameasure.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.PreferenceObfuscator;
import com.android.vending.licensing.ServerManagedPolicy;
import com.android.vending.licensing.util.Base64;
import com.android.vending.licensing.util.Base64DecoderException;
import com.velvovik.integrity.RetryPolicy;
import com.velvovik.camerameasure.MainActivity;
import com.velvovik.export.ui.VtpLCRActivity;
import com.velvovik.pupildistancemetercustom.R;

public class VtpPHStartActivity extends Activity {


	public VtpPHStartActivity() {}
	private final String policyKey = "Y29tLmFuZHJvaWQudmVuZGluZy5saWNlbnNpbmcuU2VydmVyTWFuYWdlZFBvbGljeQ==";
	// Placeholder salt; replace with the application's own values
	private static final byte[] SALT = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * Each callback returns early once the activity is finishing, so a late verdict cannot start a
	 * second screen.
	 */
	class LicenseResultHandler implements LicenseCheckerCallback {

		public final void dontAllow() {
			if (VtpPHStartActivity.this.isFinishing()) {
				return;
			}
			showResult(R.string.dont_allow);
		}

		final public void allow() {
			if (VtpPHStartActivity.this.isFinishing()) {
				return;
			}
			showResult(R.string.allow);
		}

		/**
		 * Only the finishing check runs: an error shows nothing, and the user can retry with the
		 * check button.
		 */
		public final void applicationError(LicenseCheckerCallback.ApplicationErrorCode apa) {
			if (VtpPHStartActivity.this.isFinishing()) {
				return;
			}
		}

	}

	Handler handler;
	/**
	 * Posts to handler so UI changes and navigation run on the thread that created it in onCreate;
	 * any id other than allow or dont_allow does nothing.
	 */
	protected final void showResult(int result) {
		handler.post( new Runnable() {
			public void run() {
				if (result == R.string.allow ) { 
					statusText.setText("Access allowed");
					progressBar.setVisibility(View.INVISIBLE);
					Intent camerameasureA = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(camerameasureA);
					VtpPHStartActivity.this.finish();
				}
				if (result == R.string.dont_allow ) {
					Intent lcraA = new Intent(getApplicationContext(), VtpLCRActivity.class);
					startActivity(lcraA);
					VtpPHStartActivity.this.finish();
				}
			}
		});

	}

	/**
	 * Decodes with the platform default charset; malformed input gives an empty string instead of
	 * an exception.
	 */
	private static String decodeString(String enc) {
		try {
			return new String(Base64.decode(enc));
		} catch (Base64DecoderException e) {
			return "";
		}
	}

	private AESObfuscator obfuscator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.lca_activity);				

		handler = new Handler();		
						
			
	   	String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		obfuscator = new AESObfuscator(SALT, getPackageName(), androidID);
	   	RetryPolicy rp = new RetryPolicy(getApplicationContext());


		// Each start overwrites the three retry entries with RetryPolicy's values, so earlier
		// stored values do not carry over; commit runs before the policy is created over the same
		// file.
		PreferenceObfuscator prefs = new PreferenceObfuscator(getSharedPreferences(decodeString(policyKey), Context.MODE_PRIVATE), obfuscator);
		prefs.putString(decodeString(rp.encodedKeys[0]), rp.getMaxRetries());
		prefs.putString(decodeString(rp.encodedKeys[1]), rp.getRetryUntilTime());
		prefs.putString(decodeString(rp.encodedKeys[2]), rp.getExpiryTime());
	   	prefs.commit();
	   	
	   	policy = new ServerManagedPolicy(this, obfuscator);
		progressBar = (ProgressBar) findViewById(R.id.LcaPB);
		progressBar.setVisibility(View.VISIBLE);
		statusText = (TextView) findViewById(R.id.LcaStatusText);

		checkButton = (Button) findViewById(R.id.check_license_button);
		// Lets the user repeat the check; licenseChecker and licenseCallback are set later in
		// onCreate, before any click can be handled.
		checkButton.setOnClickListener(new View.OnClickListener() {


			public void onClick(View arg0) {
				licenseChecker.checkAccess(licenseCallback);
			}
		});
		
		licenseCallback = new LicenseResultHandler();

		String m = decodeString("TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUEwQzMvNWFaTGxWeFJxL09tQXBMUFBiejFoNWt2NXlhNHp1bFhEbE9oL3MwL2k3OVRXUEtVRmdFWHBxcGlLdi93VS9sVFNBenVWSHdidjlTUURUbG1jSm5vRzBPaHFZTDVlOXdHTS9CdFZJS0VneTRpM21hbjRkQ01COVRtU0VjL2h5c2NKandDbnV3ZnZSSEwzK2MyQ09PMlQ4M3VCaUMwSEN6TEsxeFU4WTFyY2w3cDZOeXVLTE1veFZlb1Ezd2RjZ3NPMjhKTXN4NjlDckhKemJWaFhUdDNEK2d5MWg3bVptVjVpMWlpZFU3b3pGUTBJclR1bnRORnExSDByN2orM01lOW5sOVVEWUl3cVFjTm9mY3U2SXRab0NnZ1pta0JEQk5uNFJFUHFaMmVMby9yWTlXakxCZldkeEY2bGxKS3A5OVp2ZkM5OExNRVg2c1IzbDV1MHdJREFRQUI=");

		// Created directly in onCreate rather than in a posted task, so it is set before onDestroy
		// can run.
		licenseChecker = new LicenseChecker(this, policy, m);

		// Posting delays the first check until onCreate has returned.
		handler.post( new Runnable() {
			public void run() {
				licenseChecker.checkAccess(licenseCallback);
			}
		});

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the checker's connection to the licensing service.
		licenseChecker.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
    };
	
	
    private LicenseChecker licenseChecker;
	private LicenseCheckerCallback licenseCallback;

	private TextView statusText;
	private Button checkButton;
	private ProgressBar progressBar;
	private ServerManagedPolicy policy;
}
