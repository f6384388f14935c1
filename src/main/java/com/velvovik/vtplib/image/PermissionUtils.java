/*
 * Requests runtime permissions, asking only for those not yet granted. When some are missing, a
 * Snackbar either offers a retry or opens the app's settings page. requestPermissionsWithSnackbar
 * chooses its branch through isAnyPermissionMissing, shouldShowRationale and isPermanentlyDenied,
 * and all three rest on isPermissionGranted.
 */
package com.velvovik.vtplib.image;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.ArrayList;

public final class PermissionUtils {

	// Requests only the permissions that are not granted yet
	public static void requestPermissions(Activity activity, final String[] permissions, int requestCode) {

		// When every permission is already granted, this list stays empty and an empty array is
		// still passed on to ActivityCompat.
		ArrayList<String> toBeRequested = new ArrayList<String>();
		for (String permission : permissions)
			if (!isPermissionGranted(activity, permission))
				toBeRequested.add(permission);

		String[] permissionsArray = toBeRequested.toArray(new String[toBeRequested.size()]);

		ActivityCompat.requestPermissions(activity, permissionsArray, requestCode);
	}

	// Shows a retry or settings snackbar when permissions are missing, otherwise requests them directly
	public static void requestPermissionsWithSnackbar(final Activity activity, final String[] permissions,
													  final int requestCode, View anchor,
													  String explanation, String explanationSettings) {
		// The else branch runs only when nothing is missing, so the request it makes carries no
		// permissions.
		if (isAnyPermissionMissing(activity, permissions)) {
			if (shouldShowRationale(activity, permissions)) {
				final Snackbar bar = Snackbar.make(anchor, explanation, Snackbar.LENGTH_INDEFINITE);
				bar.setAction(ResourceIds.StringIds.vtplib_utils_snackbar_action_retry, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								bar.dismiss();
								// Re-requests the whole list; requestPermissions filters it again
								// at click time.
								requestPermissions(activity, permissions, requestCode);
							}
						}).show();
			} else if (isPermanentlyDenied(activity, permissions)) {
				final Snackbar bar = Snackbar.make(anchor, explanationSettings, Snackbar.LENGTH_INDEFINITE);
				bar.setAction(ResourceIds.StringIds.vtplib_utils_snackbar_action_settings, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								bar.dismiss();

								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								// The package: URI opens this app's own details screen in system
								// settings.
								Uri uri = Uri.parse("package:" + activity.getPackageName());
								intent.setData(uri);
								activity.startActivity(intent);
							}
						}).show();
			}
		} else
			requestPermissions(activity, permissions, requestCode);
	}

	private static boolean isPermissionGranted(Activity activity, String permission) {
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isAnyPermissionMissing(Activity activity, String[] permissions) {
		for (String permission : permissions)
			if (!isPermissionGranted(activity, permission))

				return true;

		return false;
	}

	private static boolean shouldShowRationale(Activity activity, String[] permissions) {
		for (String permission : permissions)
			if (!isPermissionGranted(activity, permission) && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
				return true;
		return false;
	}

	private static boolean isPermanentlyDenied(Activity activity, String[] permissions) {
		for (String permission : permissions)
			if (!isPermissionGranted(activity, permission)
					&& !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
				return true;
		return false;
	}
}
