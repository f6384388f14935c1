/*
 * Gates entry to MainActivity on a Play licensing check combined with local integrity checks held
 * in an AppConfig. onCreate builds an AES-backed preference wrapper and runs checkLicense, which
 * writes retry and validity entries plus a timestamp into it. onCreate then queues tasks on one
 * Handler that run in posting order: a dex CRC comparison, a probe verification, creation of the
 * LicenseChecker, and the checkAccess call. LicenseResultHandler turns the verdict into a resource
 * id for showResult, which opens MainActivity only when the allowed field is also set, and
 * otherwise opens VtpALCRActivity. Debuggable builds and attached debuggers end the process
 * instead of checking.
 */
package com.velvovik.camerameasure.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.PreferenceObfuscator;
import com.android.vending.licensing.ServerManagedPolicy;
import com.android.vending.licensing.util.Base64;
import com.android.vending.licensing.util.Base64DecoderException;
import com.velvovik.integrity.AppConfig;
import com.velvovik.integrity.DexChecksum;
import com.velvovik.integrity.ProbeCheck;
import com.velvovik.integrity.RetryPolicy;
import com.velvovik.camerameasure.CameraContext;
import com.velvovik.camerameasure.MainActivity;
import com.velvovik.pupildistancemetercustom.R;

public class VtpALCIActivity extends Activity {

	/**
	 * Decoded by decodeString into the name of the shared-preferences file that both checkLicense
	 * and allow() use; if the two ever differ, allow() reads only the empty default.
	 */
	private final String policyKey = "Y29tLmFuZHJvaWQudmVuZGluZy5saWNlbnNpbmcuU2VydmVyTWFuYWdlZFBvbGljeQ==";
	/**
	 * Static, so it keeps the value from the last checkLicense call across instances; allow()
	 * depends on checkLicense having set it first.
	 */
	static String preferenceKey = new String("");
	private final String encodedStatus = "Tk9UX0xJQ0VOU0VE";
	int checkCount = 0;

	// Placeholder salt; replace with the application's own values
	private static final byte[] SALT = new byte[] {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	/**
	 * The licensing library may call these methods off the UI thread, so UI work from them goes
	 * through handler.post.
	 */
	class LicenseResultHandler implements LicenseCheckerCallback {

		public final void dontAllow() {
			if (VtpALCIActivity.this.isFinishing()) {
				return;
			}
			
			// A debuggable build ends its own process here instead of reporting a result.
			if (((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {				
				Process.killProcess(Process.myPid());
				VtpALCIActivity.this.finish();
			}
			showResult(R.string.dont_allow);
		}

		final public void allow() {
			if (VtpALCIActivity.this.isFinishing()) {
				return;
			}
			
			if (((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {				
				Process.killProcess(Process.myPid());
				VtpALCIActivity.this.finish();
			}
			
			String Result = "";
			int Result_R;
			
           // A positive reply alone is not enough: the allow path needs deviceState's counter hash
           // to equal a fixed value, and onCreate's queued tasks call incrementCounter three times
           // before checkAccess is issued.
           if ( deviceState.counterHash() != 1485957248L )
            {
                 Result_R = R.string.dont_allow;
             }
            else
            {
                PreferenceObfuscator prefs = new PreferenceObfuscator(getSharedPreferences(decodeString(policyKey), 0), obfuscator);
                // The expected marker string depends on the debuggable flag; a release build
                // compares against the second one.
                if( ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) )
            		Result = new StringBuffer("QkNU").reverse().toString();
            	else
            		Result = new StringBuffer("QNkU").reverse().toString();
            	
            	// Reads what checkLicense stored under preferenceKey, with an empty default; only
            	// an exact match with the decoded marker sets allowed, which showResult also
            	// requires before opening MainActivity.
            	String oldR = prefs.getString(preferenceKey, "");
                
                if ( oldR.equals(decodeString(Result)) )
                {
                    allowed = true;
                    Result_R = R.string.allow;
                }
                else
                     Result_R = R.string.dont_allow;
             }
			
			showResult(Result_R);
		}

		/**
		 * Shows the formatted error code and hides the spinner, but starts no other screen, so the
		 * user stays here.
		 */
		public final void applicationError(LicenseCheckerCallback.ApplicationErrorCode apa) {
			if (VtpALCIActivity.this.isFinishing()) {
				return;
			}
			
			handler.post(new Runnable() {
				public void run() {
					String result = String.format(getString(R.string.application_error), apa);
					statusLabel.setText(result);
					progressBar.setVisibility(View.INVISIBLE);
				}
			});
		}

	}
	TextView statusText;
	Handler handler;
	int savedTextColor;
	AppConfig deviceState = new AppConfig();

	/**
	 * Both result and the allowed field decide the route; the two conditions below cannot both
	 * hold, so at most one activity starts, and this one finishes after it.
	 */
	final void showResult(int result) {
		
		if (((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
			statusLabel.setText("");
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		// Posting moves the navigation onto the UI thread where handler was created, whichever
		// thread the license callback used.
		handler.post( new Runnable() {
			public final void run() {
				// CameraContext is a shared singleton, so the index set in either branch stays
				// visible to later screens after this one finishes.
				CameraContext context = CameraContext.getInstance(getApplicationContext());
				if (allowed && result == R.string.allow ) { 
	            	// Passes on the launch intent's action, data and EXTRA_STREAM so content sent
	            	// to this screen reaches MainActivity; FLAG_ACTIVITY_FORWARD_RESULT sends
	            	// MainActivity's result to whoever started this activity.
	            	Intent mainA = new Intent(getApplicationContext(), MainActivity.class);
	            	mainA.putExtra("rtcX", "lcwdars");
	            	mainA.setAction(getIntent().getAction());
	            	mainA.setData(getIntent().getData());
	            	mainA.putExtra( Intent.EXTRA_STREAM ,(Uri)getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
					mainA.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					startActivity(mainA);
					
					context.index = 1125;
					VtpALCIActivity.this.finish();
				}
				
				if ( (allowed == false) || (result == R.string.dont_allow) ) {
					Intent analyticsA = new Intent(getApplicationContext(), VtpALCRActivity.class);
					context.index = -10;
					startActivity(analyticsA);
					VtpALCIActivity.this.finish();
				}
			}
		});
		
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
	}

	/**
	 * Decodes with the platform default charset; malformed input gives an empty string instead of
	 * an exception.
	 */
	static String decodeString(String enc) {
		try {
			return new String(Base64.decode(enc));
		} catch (Base64DecoderException e) {
			return "";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		// Must come before setContentView, since a window feature cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.lca_used);

		statusText = (TextView) findViewById(R.id.LcaStatusText);
		handler = new Handler();
		
		if (((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
				
			checkLicense();
		}

		// Debuggable builds stop here, so everything below runs only in non-debuggable builds.
		if (((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
			Process.killProcess(Process.myPid());
		}
		
		if (android.os.Debug.isDebuggerConnected()) {		
			policy.a_4 = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			
			Process.killProcess(Process.myPid());
		}
		
		// The wrapper's key is built from SALT, package name and ANDROID_ID, so stored values
		// cannot be read back on another device or under another package; it must exist before
		// checkLicense and allow() use the preferences.
		String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		obfuscator = new AESObfuscator(SALT, getPackageName(), androidID);
		// Check for license here
		checkLicense();		
		progressBar = (ProgressBar)findViewById(R.id.LcaPB);
		progressBar.setVisibility(View.VISIBLE);
		statusLabel = (TextView) findViewById(R.id.LcaStatusText);
				
		// The four posted tasks run in posting order after onCreate returns, so both checks and
		// the counter increments finish before checkAccess, and the checker exists before it is
		// used.
		handler.post( new Runnable() {
			public final void run() {
				deviceState.incrementCounter();
				if (((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {					
					Process.killProcess(Process.myPid()); 
					finish();
				}
				
				Long.toHexString(3228148687L);
				Long.toBinaryString(3228148687L);
				String colorHex = Integer.toHexString(-1066818609);
				Integer.toBinaryString(-1066818609);
				Color.parseColor("#" + colorHex);

				// The dex checksum must match the value kept in savedTextColor
				boolean result = (int)DexChecksum.getDexCrc(getApplicationContext()) == savedTextColor;
				// savedTextColor is filled in onStart from the label's layout color; a mismatch
				// clears deviceState's secrets but does not stop the flow.
				if (!result) {
					deviceState.clearSecrets();
				}
			}
		});
		
		handler.post( new Runnable() {
			public final void run() {
				deviceState.incrementCounter();
				// A failed probe for deviceState.accountId also clears the secrets; neither check
				// ends the activity by itself.
				if (!ProbeCheck.verify(getApplicationContext(), deviceState.accountId))
				{
					deviceState.clearSecrets();
				}
			}
		}); 
		
		licenseCallback = new LicenseResultHandler();

		
		handler.post( new Runnable() {
			public final void run() {
				// licenseChecker stays null until this task runs, which is why checkAccess is
				// posted after it rather than called directly.
				licenseChecker = new LicenseChecker(getApplicationContext(), policy, decodeString("TUlJQklqQU5CZ2txaGtpRzl3MEXYUWPJAKDFC0XWIJDSJJvVT3mUO4EHPTUrH2Y1YuTBS8KsQcSxw5T8TJ08MsNsRFztNHuzgFCSSmSaV9J7CT7lu1TPGKaNCBPCCjE7xRjldkvsv67KvTnmVhj0q9KYDEiYRpTHnBMDmLnPZGV8NASlcLZcOA7Xc3DqeOHyBSHAsoqPKDtkPCPKgPc5HuKRU85YWhREA6UVzSaiEmEQJ2MUVIRrf501MEp3JFH3V6UitCQZOGLjirTGL2sObMcvYLBjACiWFeI0V6F6C9uCVqeluBnsKXT0YcPdB0I3JmlnCIVUxltdb2voCDDnoNpXQJakU5goKCJ7ZR1gPKyoT4RIuHJ8xQTlpUNXToP1FCn0P7dvEkxcJPGPy5O7Sg8pFG7lV83fHiCdDdbBEvq4UMFWL6YygAuEV2mxZGbqKuTvGPeDGjTcmDL0tnzgUCClBVn8PHhYB7FDQ6koK516OOChBGUMYfE4tTAefxOaKJxJQZTVSDW="));
			}
		});

		handler.post( new Runnable() {
			public final void run() {
				deviceState.incrementCounter();
				// Starts the asynchronous request; the reply arrives through licenseCallback.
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
    }
	
	private TextView statusLabel;
	private ProgressBar progressBar;
	LicenseCheckerCallback licenseCallback;
	LicenseChecker licenseChecker;
	AESObfuscator obfuscator;
	ServerManagedPolicy policy;
	boolean allowed = false;
	
	/**
	 * Prepares the preference store before a check: picks one of three updates from three stored
	 * flag entries, stamps the current time, then creates or reuses policy.
	 */
	private void checkLicense() {
		String preferNVoc = new StringBuffer("wRnd").reverse().toString();
		preferenceKey = decodeString(preferNVoc);
		RetryPolicy rp = new RetryPolicy(getApplicationContext());
		PreferenceObfuscator prefs = new PreferenceObfuscator(getSharedPreferences(decodeString(policyKey), Context.MODE_PRIVATE), obfuscator);
		
		String mIntVoc = new String("1");
		String bOneVoc = new String("1");
		String bTwoVoc = new String("1");

    	if( ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) )
    		prefs.getString(decodeString(rp.encodedKeys[100]), "");
    		
    	mIntVoc = prefs.getString(decodeString(rp.encodedKeys[8]), mIntVoc);
		bOneVoc = prefs.getString(decodeString(rp.encodedKeys[9]), bOneVoc);
		bTwoVoc = prefs.getString(decodeString(rp.encodedKeys[10]), bTwoVoc);
		
		// The flags default to "1" and are joined bTwo, bOne, mInt and parsed as binary: with
		// nothing stored, "111" gives 7 and takes the last branch, while "0","1","0" gives 2 and
		// "0","0","1" gives 1; any text other than binary digits makes parseInt throw.
		int m = Integer.parseInt((bTwoVoc +  bOneVoc + mIntVoc ), 2);
		

		// Case 2 resets the first three retry entries to "0".
		if (2 == m) {
			prefs.putString(decodeString(rp.encodedKeys[0]), "0");
			prefs.putString(decodeString(rp.encodedKeys[1]), "0");
			prefs.putString(decodeString(rp.encodedKeys[2]), "0");
		} else if (m == 1) {
			// Case 1 only raises values: entry 0 becomes at least 10 and entry 1 at least entry 2
			// plus one day; unparsable numbers count as 0, and entry 2 is not rewritten.
			String newRetries = prefs.getString(decodeString(rp.encodedKeys[0]), "0");
			String lastResponseTime = prefs.getString(decodeString(rp.encodedKeys[1]), "0");
			String maxRetries = prefs.getString(decodeString(rp.encodedKeys[2]), "0");

			long retries = 0;
			try {
				retries = Long.parseLong(newRetries);
			} catch (NumberFormatException e) {
				// Cannot parse the stored number; leave as 0
			}
			long lastResponse = 0;
			try {
				lastResponse = Long.parseLong(lastResponseTime);
			} catch (NumberFormatException e) {
				// Cannot parse the stored number; leave as 0
			}
			long maxRetry = 0;
			try {
				maxRetry = Long.parseLong(maxRetries);
			} catch (NumberFormatException e) {
				// Cannot parse the stored number; leave as 0
			}
			prefs.putString(decodeString(rp.encodedKeys[0]), retries > 10 ? Long.toString(retries) : Long.toString(10));
			// Adds one day in milliseconds (86,400,000): with entry 2 = 5,000 and entry 1 = 1,000
			// the stored value becomes 86,405,000, while an entry 1 of 90,000,000 is kept.
			maxRetry = maxRetry + 24 * 60 * 60 * 1000;
			prefs.putString(decodeString(rp.encodedKeys[1]), lastResponse > maxRetry ? Long.toString(lastResponse) : Long.toString(maxRetry));
		} else {
			// Every other value, including the default 7, writes RetryPolicy's values into all
			// three entries.
			prefs.putString(decodeString(rp.encodedKeys[0]), rp.getMaxRetries());
			prefs.putString(decodeString(rp.encodedKeys[1]), rp.getRetryUntilTime());
			prefs.putString(decodeString(rp.encodedKeys[2]), rp.getExpiryTime());
		}
			
		// Stores the current time under the same key allow() reads through preferenceKey; commit
		// then saves all queued changes together.
		prefs.putString(decodeString(preferNVoc), "" + Long.valueOf(System.currentTimeMillis()));
	   	prefs.commit();
		// The policy is created on the first call only; a later call reuses the existing instance.
		if (policy == null) {
			policy = new ServerManagedPolicy(this, obfuscator);
			policy.a_4 = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} else {
			policy.a(this, obfuscator);
		}
	 }

	@Override
	protected void onStart() {
		super.onStart();
		// Records the label's layout color before turning it light gray; the dex check queued in
		// onCreate compares against this field.
		savedTextColor  = statusText.getCurrentTextColor();
		statusText.setTextColor(Color.LTGRAY);
	}
}
