package com.velvovik.camerameasure;

import android.app.Activity;

/**
 * The measurement wizard, opened by the licence screens and the launcher.
 */
public class MainActivity extends Activity {
}
