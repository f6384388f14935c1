/*
 * Holds one frame entry's title, image resource id and description as passed to the constructor;
 * only description can be changed afterward, as a public field.
 */
package com.velvovik.vtplib.guihelper.frames;

public final class SimpleFrameItem implements FrameItem {
    private CharSequence title = "";
    /**
     * -1 matches the value FrameCatalog passes when an entry has no image resource.
     */
    private int imageRes = -1;
    public CharSequence description = "";

    @Override
    public final CharSequence getTitle() {
        return this.title;
    }

    @Override
    public final CharSequence getDescription() {
        return this.description;
    }

    @Override
    public final int getImageRes() {
        return this.imageRes;
    }

    public SimpleFrameItem(CharSequence title, int imageRes, CharSequence description) {
        super();
        this.title = title;
        this.imageRes = imageRes;
        this.description = description;
    }
}
