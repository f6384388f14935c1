/*
 * Plain holder for one guide page: header text, image resource id and footer text, all publicly
 * mutable.
 */
package com.velvovik.vtplib.guihelper.screenslide;

public final class GuideItem {

  public CharSequence header;
  public int imageResId;
  public CharSequence footer;


  public GuideItem(CharSequence header, int imageResId, CharSequence footer) {
    this.header = header;
    this.imageResId = imageResId;
    this.footer = footer;
  }


}
