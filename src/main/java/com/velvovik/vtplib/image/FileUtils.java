/*
 * Picks an app cache directory, copies a content URI into a file, saves bitmaps as JPEG and
 * deletes file trees. getCacheFile relies on getCacheDir, which in turn checks
 * isExternalStorageMounted. Copy and save failures are printed and swallowed, so callers never see
 * an exception from them.
 */
package com.velvovik.vtplib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

	public static File getCacheDir(Context context) {
		// The internal cache is chosen only when external storage is both unmounted and removable;
		// in every other case the external cache dir is returned.
		return !isExternalStorageMounted() && Environment.isExternalStorageRemovable() ? context.getCacheDir() : context.getExternalCacheDir();
	}

	public static File getCacheFile(Context context, String filename) {
		File dir = getCacheDir(context);
		// Returns null when the directory does not exist; the file itself is never created here.
		return dir.exists() ? new File(dir, filename) : null;
	}

	public static void copyUriToFile(Context context, File file, Uri uri) {
		try {
			InputStream is = context.getContentResolver().openInputStream(uri);
			OutputStream out;
			int read;
			// With a null file nothing is written.
			if (file != null) {
				out = new FileOutputStream(file, false);
				byte[] data = new byte[1024];
				// Copies in 1 KB chunks until read stops returning a positive count.
				while ((read = is.read(data)) > 0)
					out.write(data, 0, read);
				out.flush();
				out.close();
				is.close();
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static void saveBitmapAsJpeg(Bitmap bmp, File file) {
		FileOutputStream out = null;
		try {
            out = new FileOutputStream(file);
            // Quality 70 on the 0 to 100 scale. A failed write leaves no partial file behind.
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 70, out)) {
                file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
	}

	public static void deleteRecursively(File file) {
		if (file != null) {
			if (file.isDirectory()) {
				// Children are deleted first, because a directory must be empty before it can be
				// deleted.
				File[] children = file.listFiles();
				for (File child : children)
					deleteRecursively(child);
			}
			file.delete();
		}
	}

	public static boolean isExternalStorageMounted() {
		String state = android.os.Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
}
