/*
 * Decodes image files into bitmaps sized for an ImageView, turns them upright by their EXIF
 * orientation, and converts between EXIF orientation codes and degrees. setScaledImage and
 * decodeScaledForView both go through decodeScaledBitmap. That method reads the bounds, picks a
 * sample size, decodes the pixels, then passes the result through readExifOrientation and
 * applyExifOrientation. The view must already be laid out, because a width or height of zero makes
 * the decode return null. Other helpers grab a bitmap from a view or recycle one.
 */
package com.velvovik.vtplib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

public class BitmapUtils {

    /**
     * Only the three pure rotation codes map to degrees, so flips, transposes and unknown codes
     * all give 0; for example, ORIENTATION_ROTATE_270 gives 270.
     */
    public static int orientationToDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            case ExifInterface.ORIENTATION_UNDEFINED:
            default:
                return 0;
        }
    }

    public static int readExifOrientation(String fileName) {
        ExifInterface ei = null;

        // If the file cannot be opened as EXIF, the exception is printed and ORIENTATION_UNDEFINED
        // comes back, which later callers treat as no rotation.
        try {
            ei = new ExifInterface(fileName);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return ei != null ? ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED) : ExifInterface.ORIENTATION_UNDEFINED;
    }

    // Returns the bitmap transformed according to the EXIF orientation; the source is recycled when a new bitmap is made
    public static Bitmap applyExifOrientation(Bitmap bitmap, int exifOrientation) {

        Matrix matrix = new Matrix();

        // ORIENTATION_NORMAL and any unrecognised code return the very same bitmap, so no new
        // bitmap is made and nothing is recycled.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return bitmap;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1.0f, 1.0f);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180.0f);
                break;

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // A vertical flip is built as a 180 degree rotation followed by a horizontal
                // mirror.
                matrix.setRotate(180.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;

            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Transpose is a 90 degree rotation followed by a horizontal mirror; transverse
                // below does the same with -90 degrees.
                matrix.setRotate(90.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90.0f);
                break;

            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90.0f);
                break;

            default:
                return bitmap;
        }

        try {
            // The last argument turns on filtering while the matrix is applied. When a different
            // bitmap comes back, the source is recycled, so the caller must stop using the bitmap
            // it passed in.
            Bitmap dst = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (!bitmap.equals(dst))
                bitmap.recycle();
            return dst;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap captureView(View v) {
        if (v == null)
            return null;

        // The bitmap takes the view's current width and height, so the view must be laid out with
        // a nonzero size first.
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));

        return bmp;
    }

    public static Bitmap getBitmapFromImageView(ImageView iv) {
        if (iv == null)
            return null;

        Drawable drawable = iv.getDrawable();

		// Returns null for a missing drawable or for any drawable that is not a BitmapDrawable.
		return (drawable != null && (drawable instanceof BitmapDrawable)) ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    public static Bitmap decodeScaledForView(ImageView iv, String fileName) {
        // iv must not be null; before layout its size is 0, which yields null.
        return decodeScaledBitmap(fileName, iv.getWidth(), iv.getHeight());
    }

    private static Bitmap decodeScaledBitmap(String fileName, int width, int height) {
        // A zero dimension returns before the file is touched.
        if (width == 0 || height == 0) {
            return null;
        }

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without allocating any pixels.
        BitmapFactory.decodeFile(fileName, bmpFactoryOptions);
        int bmpWidth = bmpFactoryOptions.outWidth;
        int bmpHeight = bmpFactoryOptions.outHeight;

        // Decode the bitmap with inSampleSize set
        bmpFactoryOptions.inJustDecodeBounds = false;
        // Determine how much to scale down the image: at most three times the view's pixels, capped at 8.64 megapixels
        float maxBmpPixels = 8_640_000f;
        // Worked example: a 400x300 view gives a budget of 360,000 pixels. A 4000x3000 file holds
        // 12,000,000 pixels, so the ratio is 33.3, its square root is 5.77, and inSampleSize
        // becomes 6.
        float pixelsInDisplay = width * 3.0f * height;
        float finalBmpPixels = Math.min(maxBmpPixels, pixelsInDisplay);
        float ratio = (bmpWidth * bmpHeight) / finalBmpPixels;
        bmpFactoryOptions.inSampleSize = (int) Math.ceil(Math.sqrt(ratio));

        // Decode the image
        bmpFactoryOptions.inPurgeable = true;
        Bitmap theBitmap = BitmapFactory.decodeFile(fileName, bmpFactoryOptions);

        // The orientation is read from the same file after decoding, so the returned bitmap is
        // upright.
        int orientation = BitmapUtils.readExifOrientation(fileName);
        theBitmap = BitmapUtils.applyExifOrientation(theBitmap, orientation);

        return theBitmap;
    }

    public static void recycleBitmap(Bitmap bmp) {
        // Null or already recycled bitmaps are ignored, so calling this twice does nothing the
        // second time.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            System.gc();
        }
    }

    public static void readImageSize(String fileName, Point size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        size.x = options.outWidth;
        size.y = options.outHeight;
    }

    public static int degreesToExifOrientation(int degrees) {
        // Java's % keeps the sign of the dividend, so 450 becomes 90 and -270 stays -270; both map
        // to ROTATE_90. Anything that is not a multiple of 90 gives UNDEFINED.
        int orientation = degrees % 360;

        if (orientation == 0)
            return ExifInterface.ORIENTATION_NORMAL;
        else if (orientation == 90 || orientation == -270)
            return ExifInterface.ORIENTATION_ROTATE_90;
        else if (orientation == -180 || orientation == 180)
            return ExifInterface.ORIENTATION_ROTATE_180;
        else if (orientation == -90 || orientation == 270)
            return ExifInterface.ORIENTATION_ROTATE_270;
        else
            return ExifInterface.ORIENTATION_UNDEFINED;
    }

    // Sets the Bitmap to an ImageView already familiar of its size so it scales it itself
    public static void setScaledImage(ImageView iv, String fileName) {
        // If decoding returns null, for example on an unlaid view, that null is set on the view as
        // well.
        Bitmap theBitmap = decodeScaledBitmap(fileName, iv.getWidth(), iv.getHeight());
        iv.setImageBitmap(theBitmap);
    }
}
