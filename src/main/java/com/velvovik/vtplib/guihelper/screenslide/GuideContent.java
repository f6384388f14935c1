/*
 * Builds the static guide page list from three parallel resource arrays: headers, images and
 * footers. loadItems must run before items is read, and each call replaces the list with a new
 * one.
 */
package com.velvovik.vtplib.guihelper.screenslide;

import android.content.Context;
import android.content.res.TypedArray;

import com.velvovik.pupildistancemetercustom.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the guide pages loaded from the app resources.
 */
public final class GuideContent {


  /**
   * Guide pages, filled by loadItems.
   */
  public static List<GuideItem> items;


  public static void loadItems(final Context applicationContext) {
    items = new ArrayList<GuideItem>();
    TypedArray headers = applicationContext.getResources().obtainTypedArray(R.array
        .howto_headers);
    TypedArray images = applicationContext.getResources().obtainTypedArray(R.array
        .howto_images);
    TypedArray footers = applicationContext.getResources().obtainTypedArray(R.array
        .howto_footers);
    // The header count drives the loop, so the image and footer arrays need at least as many
    // entries; a missing image id comes back as -1.
    for (int i = 0; i < headers.length(); i++) {

      final int imageId = images.getResourceId(i, -1);
      items.add(new GuideItem(headers.getText(i), imageId, footers.getText(i)));
    }
    headers.recycle();
    images.recycle();
    footers.recycle();
  }

}
