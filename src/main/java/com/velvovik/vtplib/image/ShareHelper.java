/*
 * share builds an ACTION_SEND intent with a subject, text and a content URI that names only the
 * image file, grants read access on that URI and opens a chooser. When the receiving app reads the
 * URI, openFile maps its last segment back onto a file of that name in the folder from
 * FileUtils.getCacheDir. It opens that file read-only whatever mode is asked for. The other
 * provider operations return null or 0.
 */
package com.velvovik.vtplib.image;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Shares a JPEG from the app's cache with a subject and text through a chooser. The picture goes
 * out as a content URI that this class, registered as the app's share provider, serves read-only.
 */
public final class ShareHelper extends ContentProvider {

    /**
     * Only the file name is kept, so the image must sit in the cache folder for openFile to find
     * it. Uri.encode keeps a name with spaces or slashes as one path segment.
     */
    private static Uri uriFor(Context context, File file) {
        return Uri.parse("content://" + context.getPackageName() + ".share/" + Uri.encode(file.getName()));
    }

    public static void share(Context context, String chooserTitle, String subject, String body, File image) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, body);
        send.putExtra(Intent.EXTRA_STREAM, uriFor(context, image));
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(send, chooserTitle));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Only files directly in the app's cache folder are served. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // getName drops any folder parts that the decoded segment carries.
        File file = new File(FileUtils.getCacheDir(getContext()), new File(uri.getLastPathSegment()).getName());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
