/*
 * Builds a list of frame entries from three parallel typed-array resources of titles, image
 * references and descriptions. Each call to load replaces any earlier list.
 */
package com.velvovik.vtplib.guihelper.frames;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.List;

public final class FrameCatalog {
    public List<FrameItem> items;

    public final void load(Context context, int titlesId, int imagesId, int descriptionsId) {
        this.items = new ArrayList<>();
        TypedArray titles = context.getResources().obtainTypedArray(titlesId);
        TypedArray images = context.getResources().obtainTypedArray(imagesId);
        TypedArray descriptions = context.getResources().obtainTypedArray(descriptionsId);
        // The title count drives the loop, so images and descriptions need at least as many
        // entries; an image entry that is not a resource gives -1. Each array is recycled once the
        // loop ends.
        for (int i = 0; i < titles.length(); ++i) {
            int image = images.getResourceId(i, -1);
            SimpleFrameItem item = new SimpleFrameItem(titles.getText(i), image, descriptions.getText(i));
            this.items.add(item);
        }
        titles.recycle();
        images.recycle();
        descriptions.recycle();
    }
}
