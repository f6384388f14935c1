/*
 * A Robolectric test used as a runner rather than as a check. It registers two cameras and
 * resolves the start activity, either from the package's launcher entry or from the activity
 * system property. It builds that activity and then follows each explicitly named activity it
 * starts, up to four screens. Each screen's visible texts are printed, and its decor view is drawn
 * to a PNG named after the activity class. An implicit next intent is printed and ends the walk.
 */
package com.velvovik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

/**
 * The app's start: `mvn -q test -Dtest=StartApp [-Dactivity=<class>]`. Starts the launcher
 * activity (or the named one), follows the activities it starts, and for each prints its visible
 * texts and writes target/screens/<Activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The host device has a back and a front camera.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}
		String name = System.getProperty("activity", "");
		Intent intent;
		if (name.isEmpty()) {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// Takes the first launcher match; with none, get(0) throws and the run fails.
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
			intent = main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		} else {
			intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
		}
		// The four-hop limit bounds a chain of screens that keep starting each other; a null or
		// implicit intent stops the walk earlier.
		for (int hop = 0; hop < 4 && intent != null && intent.getComponent() != null; hop++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// Runs the work posted during setup so that the captured texts and drawing reflect it.
			shadowOf(Looper.getMainLooper()).idle();
			View root = activity.getWindow().getDecorView();
			System.out.println("== " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
			printTexts(root);
			// A view that never got a size reports 0, which createBitmap rejects, hence the floor
			// of 1 px.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(dir, type.getSimpleName() + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null && intent.getComponent() == null) {
				System.out.println("-> " + intent);
			}
		}
	}

	private static void printTexts(View view) {
		// INVISIBLE and GONE views are skipped together with all of their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
