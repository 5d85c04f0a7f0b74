/*
 * Each instance starts one background thread at once and holds only the application context, so no
 * activity is kept by the worker. save never throws: it returns the new image's URI, or null on
 * any failure. The outcome is posted back to the main looper, where it becomes either a listener
 * call or a toast.
 */
package com.velvobex.xray.filterphoto.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import com.velvobex.xray.filterphoto.listener.SaveImageListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Writes a bitmap off the main thread into DCIM/XRayFilter, the folder MyLibrary reads, as JPEG
 * or PNG after the extension. From Android 10 (Q) the file goes through MediaStore, before that
 * straight to the folder. The listener gets the saved image's URI on the main thread; a failed
 * write shows a toast instead.
 */
public class MyXRaySavedInSD {
    /**
     * Used as the subfolder under DCIM on both storage paths.
     */
    private static final String FOLDER = "XRayFilter";

    public MyXRaySavedInSD(Context context, Bitmap bitmap, String extension, SaveImageListener saveImageListener) {
        // Only the application context is handed to the thread. The toast for a failed save is
        // shown with it.
        Context appContext = context.getApplicationContext();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Uri uri = save(appContext, bitmap, extension);
            // Both outcomes are posted so that the listener and the Toast run on the main thread,
            // not the worker.
            mainHandler.post(() -> {
                if (uri != null) {
                    saveImageListener.onSaveSuccessfully(uri);
                } else {
                    Toast.makeText(appContext, "Image not saved.", Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }

    private static Uri save(Context context, Bitmap bitmap, String extension) {
        // Any extension other than ".png" (compared ignoring case) is written as JPEG: ".PNG"
        // gives PNG, while ".jpg" or ".jpeg" gives JPEG.
        boolean png = extension.equalsIgnoreCase(".png");
        Bitmap.CompressFormat format = png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // A random UUID in the name keeps one save from overwriting another in the shared folder.
        String fileName = "XRay_" + UUID.randomUUID() + extension;
        Uri pending = null;
        try {
            Uri uri;
            OutputStream out;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, png ? "image/png" : "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + FOLDER);
                // The inserted row is remembered in pending so the catch block can remove it if
                // the write fails.
                uri = pending = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                out = resolver.openOutputStream(uri);
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), FOLDER);
                // mkdirs returns false when the folder already exists, so its result is not
                // checked. If the folder really cannot be made, the stream constructor throws and
                // save returns null.
                dir.mkdirs();
                File file = new File(dir, fileName);
                out = new FileOutputStream(file);
                // Before Android 10 the caller receives a file: URI, which ShareImageActivity
                // deletes through File.
                uri = Uri.fromFile(file);
            }
            // try-with-resources closes the stream whether compression succeeds or throws, so the
            // file or row is complete before its URI is returned.
            try (OutputStream stream = out) {
                // compress reports failure by returning false. Turning that into an exception
                // sends it down the same cleanup path as an I/O error. The quality of 100 matters
                // only for JPEG.
                if (!bitmap.compress(format, 100, stream)) {
                    throw new IOException("Bitmap not compressed.");
                }
            }
            return uri;
        } catch (Exception e) {
            // A MediaStore row whose file was not written is removed again.
            if (pending != null) {
                context.getContentResolver().delete(pending, null, null);
            }
            // null is the failure signal that makes the constructor show its toast.
            return null;
        }
    }
}
