// Stand-in for the licence library's LicenseCheckerCallback (old callback form): what the licence
// screens implement to hear the result of a check.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

	void allow();

	void dontAllow();

	void applicationError(ApplicationErrorCode errorCode);

	enum ApplicationErrorCode {
		/**
		 * The library's enum has more codes.
		 */
		NOT_MARKET_MANAGED
	}
}
