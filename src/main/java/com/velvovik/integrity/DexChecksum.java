/*
 * Reads the stored CRC of the main code entry from the installed package file, so a checker can
 * compare it with an expected value. Any failure to open or read the file gives 0.
 */
package com.velvovik.integrity;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * CRC of the code in the installed package, or 0 when it cannot be read.
 */
public final class DexChecksum {

	public static long getDexCrc(Context context) {
		try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
			ZipEntry dex = apk.getEntry("classes.dex");
			// The CRC comes from the zip entry header; the entry's data is not read again.
			return dex == null ? 0 : dex.getCrc();
		} catch (IOException | RuntimeException e) {
			return 0;
		}
	}
}
