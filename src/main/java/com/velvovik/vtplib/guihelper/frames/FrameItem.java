/*
 * Read-only contract for a frame entry: its title, description and image resource id.
 */
package com.velvovik.vtplib.guihelper.frames;

public interface FrameItem {
    CharSequence getTitle();
    CharSequence getDescription();
    int getImageRes();
}
