package com.velvovik.export.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Debug;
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
import com.android.vending.licensing.R;
import com.android.vending.licensing.ServerManagedPolicy;
import com.android.vending.licensing.util.Base64;
import com.android.vending.licensing.util.Base64DecoderException;
import com.velvovik.integrity.AppConfig;
import com.velvovik.integrity.ProbeCheck;
import com.velvovik.integrity.RetryPolicy;

public class VtpLCIActivity extends Activity {

	private final String encodedPrefsName = "Y29tLmFuZHJvaWQudmVuZGluZy5saWNlbnNpbmcuU2VydmVyTWFuYWdlZFBvbGljeQ==";
	private static final byte[] salt =
			{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
			20 };
	private TextView messageText;
	private Button checkButton;
	private ProgressBar progressBar;

	AESObfuscator licenseChecker;

	LicenseChecker serverChecker;
	Handler handler;
	private LicenseCheckerCallback callback;
	ServerManagedPolicy loader;

	TextView statusText;

	AppConfig attempts = new AppConfig();
	int count = 0;
	/**
	 * Set true only in LicenseCallback.allow after both checks pass; showResult needs it true to
	 * report access.
	 */
	boolean allowed = false;
	int savedTextColor = 0;

	private final String encodedValue = "Tk9UX0xJQ0VOU0VE";

	/**
	 * Preference key read by allow(), set by runLicenseCheck, which runs during onCreate before
	 * any callback.
	 */
	static String storedKey = "";

	final class LicenseCallback implements LicenseCheckerCallback {
		@Override
		public void allow() {
			if (isFinishing()) {

				// Don't update UI if Activity is finishing.
				return;
			}

			// Access is allowed only when every check passes.
			int result = R.string.dont_allow;
			// Both the counter hash and the stored value must match before result changes from
			// dont_allow; otherwise showResult redirects.
			if (attempts.counterHash() == 1485957248L) {

				final PreferenceObfuscator prefs = new PreferenceObfuscator(
						getSharedPreferences(decode(encodedPrefsName),
								Context.MODE_PRIVATE), licenseChecker);

				String keyToCheck = decode(
						(getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? new StringBuffer("QNkU").reverse().toString()
								: new StringBuffer("QNkU").reverse().toString());

				// storedKey names the entry runLicenseCheck fills with the current time, so this
				// compares that entry with the decoded keyToCheck; a missing entry yields the ""
				// default.
				if (prefs.getString(storedKey, "").equals(keyToCheck)) {
					result = R.string.allow;
					allowed = true;
				}

			}

			showResult(result);
		}

		@Override
		public void dontAllow() {
			if (isFinishing()) {

				// Don't update UI if Activity is finishing.
				return;
			}

			// Don't allow access because the check did not complete or the
			// check was rejected.
			showResult(R.string.dont_allow);
		}

		@Override
		public void applicationError(final LicenseCheckerCallback.ApplicationErrorCode applicationError) {
			if (isFinishing()) {

				// Don't update UI if Activity is finishing.
				return;
			}

			// The error path only formats the error code into the application_error string and
			// hides the progress bar; it does not redirect.
			handler.post(new Runnable() {
				public void run() {
					// Interpret error and update UI asynchronously.
					String result = String.format(getString(R.string.application_error),
							applicationError);
					messageText.setText(result);

					// Hide progress bar because we received an error.
					progressBar.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	/**
	 * Base64-decodes with the platform default charset; malformed input is caught and an empty
	 * string is returned instead of an exception.
	 */
	static String decode(String key) {
		String result = "";
		try {
			result = new String(Base64.decode(key));
		} catch (Base64DecoderException e) {

		}
		return result;
	}

	private void runLicenseCheck() {

		// Save current timestamp for license check request.
		String thisKey = (new StringBuffer("wRnd").reverse()).toString();
		// The timestamp at the end of this method is written under this same key, so allow() reads
		// that entry.
		storedKey = decode(thisKey);

		RetryPolicy ls = new RetryPolicy(getApplicationContext());

		final PreferenceObfuscator prefs = new PreferenceObfuscator(
				getSharedPreferences(decode(encodedPrefsName),
						Context.MODE_PRIVATE), licenseChecker);

		// Three stored flags are read as a binary number selecting the mode
		String lastPromptedTime = prefs.getString(
				decode(ls.encodedKeys[10]), "1")
				+ prefs.getString(decode(ls.encodedKeys[9]), "1") + prefs
						.getString(decode(ls.encodedKeys[8]), "1");

		// The three values, each defaulting to "1", form a binary string: "111" parses to 7 and
		// takes the default branch, "001" gives 1 and "010" gives 2; a value that is not binary
		// digits makes parseInt throw NumberFormatException.
		switch (Integer.parseInt(lastPromptedTime, 2)) {

		// Keeps the stored values but enforces floors: max retries at least 10, retry-until at
		// least expiry plus three days. Unparsable values count as 0, so with expiry 0 and
		// retry-until 0 the stored retry-until becomes 259200000.
		case 1:
			long maxRetries = 0;
			long retryUntilTime = 0;
			long expiryTime = 0;
			try {
				maxRetries = Long.parseLong(prefs.getString(
						decode(ls.encodedKeys[0]), "0"));
			} catch (NumberFormatException e) {
			}
			try {
				retryUntilTime = Long.parseLong(prefs.getString(
						decode(ls.encodedKeys[1]), "0"));
			} catch (NumberFormatException e) {

			}
			try {
				expiryTime = Long.parseLong(prefs.getString(
						decode(ls.encodedKeys[2]), "0"));
			} catch (NumberFormatException e) {
			}
			if (maxRetries > 10L) {
				prefs.putString(decode(ls.encodedKeys[0]),
						Long.toString(maxRetries));
			} else {
				prefs.putString(decode(ls.encodedKeys[0]),
						Long.toString(10L));
			}
			// 259200000 ms is three days
			if (retryUntilTime > (expiryTime + 259200000L)) {
				prefs.putString(decode(ls.encodedKeys[1]),
						Long.toString(retryUntilTime));
			} else {
				prefs.putString(decode(ls.encodedKeys[1]),
						Long.toString(expiryTime
								+ 259200000L));
			}
			break;
		// Resets all three stored values to zero.
		case 2:
			prefs.putString(decode(ls.encodedKeys[0]), "0");
			prefs.putString(decode(ls.encodedKeys[1]), "0");
			prefs.putString(decode(ls.encodedKeys[2]), "0");
			break;

		// Any other mode copies all three values from RetryPolicy.
		default:
			prefs.putString(decode(ls.encodedKeys[0]),
					ls.getMaxRetries());
			prefs.putString(decode(ls.encodedKeys[1]),
					ls.getRetryUntilTime());
			prefs.putString(decode(ls.encodedKeys[2]),
					ls.getExpiryTime());

		}

		prefs.putString(decode(thisKey), Long.toString(System
				.currentTimeMillis()));
		// Persists every put above, including the timestamp under storedKey.
		prefs.commit();

		if (loader == null) {
			loader = new ServerManagedPolicy(this, licenseChecker);
		} else {

			loader.a(this, licenseChecker);

		}
	}

	private void startLicenseCheck(boolean now) {

		// With now true the work runs twice: once immediately below and once later from the
		// handler queue.
		if (now) {
			handler.post(new Runnable() {
				public void run() {
					runLicenseCheck();
				}
			});
		}

		runLicenseCheck();
	}

	/**
	 * Handler runnables run in the order queued, and subTask5 is queued earlier in onCreate, so
	 * serverChecker is assigned before this runnable calls checkAccess.
	 */
	private void verifyLicense() {
		// Start the license check on the handler.

		handler.post(new Runnable() {
			public void run() {
				attempts.incrementCounter();
				serverChecker.checkAccess(callback);
			}
		});

	}

	final void showResult(final int result) {
		handler.post(new Runnable() {
			public void run() {

				// Access is shown only when allowed is set and the result is allow; any other
				// combination reaches the redirect below, which opens VtpLCRActivity and finishes
				// this activity.
				if (allowed && result == R.string.allow) {
					messageText.setText("Access allowed");

					progressBar.setVisibility(View.INVISIBLE);

				}
				if (!allowed || result == R.string.dont_allow) {
					Intent newActivity = new Intent(getApplicationContext(), VtpLCRActivity.class);
					startActivity(newActivity);
					finish();
				}

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.lca_activity);

		statusText = ((TextView) findViewById(R.id.LcaStatusText));
		handler = new Handler();


		// Queued first, so the counter increments before the probe check and the license check.
		final Runnable subTask2 = new Runnable() {
			public void run() {

				attempts.incrementCounter();


				Long longValue = 3228148687L;
				Long.toHexString(longValue);
				Long.toBinaryString(longValue);

				int intRGB = -1066818609;

				String binary = Integer.toHexString(intRGB);

				Integer.toBinaryString(intRGB);
				Color.parseColor("#" + binary);

			}
		};

		handler.post(subTask2);

		// Compares the probe result, as a decimal string, with the decoded accountId and calls
		// clearSecrets when they differ.
		final Runnable subTask3 = new Runnable() {

			public void run() {
				attempts.incrementCounter();

				ProbeCheck.probe(getApplicationContext());

				if (!(Long.valueOf(ProbeCheck.probe(getApplicationContext()))
						.toString().equals(decode(attempts.accountId)))) {
					attempts.clearSecrets();
				}
			}
		};

		handler.post(subTask3);

		callback = new LicenseCallback();

		final Runnable subTask5 = new Runnable() {
			public void run() {

				// Built inside a runnable so that loader, created by startLicenseCheck(false) at
				// the end of onCreate, is already set.
				serverChecker = new LicenseChecker(getApplicationContext(), loader,
						decode("TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUEwQzMvNWFaTGxWeFJxL09tQXBMUFBiejFoNWt2NXlhNHp1bFhEbE9oL3MwL2k3OVRXUEtVRmdFWHBxcGlLdi93VS9sVFNBenVWSHdidjlTUURUbG1jSm5vRzBPaHFZTDVlOXdHTS9CdFZJS0VneTRpM21hbjRkQ01COVRtU0VjL2h5c2NKandDbnV3ZnZSSEwzK2MyQ09PMlQ4M3VCaUMwSEN6TEsxeFU4WTFyY2w3cDZOeXVLTE1veFZlb1Ezd2RjZ3NPMjhKTXN4NjlDckhKemJWaFhUdDNEK2d5MWg3bVptVjVpMWlpZFU3b3pGUTBJclR1bnRORnExSDByN2orM01lOW5sOVVEWUl3cVFjTm9mY3U2SXRab0NnZ1pta0JEQk5uNFJFUHFaMmVMby9yWTlXakxCZldkeEY2bGxKS3A5OVp2ZkM5OExNRVg2c1IzbDV1MHdJREFRQUI="));
			}
		};

		handler.post(subTask5);

		verifyLicense();

		// Setup click listeners.
		checkButton = (Button) findViewById(R.id.check_license_button);
		checkButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Refreshes the stored values, shortens the counter by one character, then queues
				// another check; an empty counter makes substring throw.
				startLicenseCheck(true);

				// Drop the last character of the counter before checking again.
				attempts.counter = attempts.counter.substring(0,
						attempts.counter.length() - 1);

				verifyLicense();

			};
		});

		progressBar = (ProgressBar) findViewById(R.id.LcaPB);
		progressBar.setVisibility(View.VISIBLE);

		messageText = (TextView) findViewById(R.id.LcaStatusText);

		Debug.isDebuggerConnected();

		String deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// Obfuscator bound to this package and device.
		licenseChecker =
				new AESObfuscator(
						salt, getPackageName(), deviceId);

		// Runs synchronously, so loader and the stored values exist before any queued runnable
		// executes.
		startLicenseCheck(false);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// serverChecker is assigned only by subTask5.
		serverChecker.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Keeps the original color before overriding it with light gray.
		savedTextColor = statusText.getCurrentTextColor();

		// Paint the status text light gray
		statusText.setTextColor(Color.LTGRAY);

	};

}
