/*
 * Tracks which integrity checks have run on a screen as a growing string, plus the expected
 * installation probe. Each check calls incrementCounter, and counterHash then gives a single
 * number to compare with what the screen expects. After a failure, clearSecrets changes both
 * values so later comparisons fail.
 */
package com.velvovik.integrity;

import java.util.zip.CRC32;

/**
 * Per-screen state of the integrity checks. Each check appends a step to counter, and the licence
 * result is accepted only when the hash of the steps taken matches what the screen expects.
 */
public class AppConfig {

	/** One character per check that ran. */
	public String counter = "";
	/** Expected installation probe value, in its encoded form; empty until one is provisioned. */
	public String accountId = "";

	public void incrementCounter() {
		// Appends the next letter of the alphabet: the first call gives "a", the second "ab", and
		// the 27th wraps to "a" again.
		counter = counter + (char) ('a' + counter.length() % 26);
	}

	public long counterHash() {
		CRC32 crc = new CRC32();
		// The string holds only ASCII letters and "!", so its bytes are the same in any default
		// charset.
		crc.update(counter.getBytes());
		return crc.getValue();
	}

	/** Spoils the state after a failed check, so neither the hash nor the probe can match. */
	public void clearSecrets() {
		// "!" is never produced by incrementCounter, so no number of further increments can bring
		// the hash back.
		counter = counter + "!";
		accountId = "";
	}
}
