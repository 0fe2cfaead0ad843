/*
 * Pulls a still frame from a raw video resource, crops it and writes it to the app's internal
 * files directory. createFrame chains the steps: getResId resolves the resource named name plus
 * "_idle" through reflection on R.raw, the retriever grabs a frame, getCroppedBitmap trims it and
 * saveBitmap writes it. getBitmapPath builds the same file path that saveBitmap writes to, but
 * does not check that the file exists.
 */
package com.zalvatra.letters.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.zalvatra.letters.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class StorageUtils {

    private static final String TAG = "StorageUtils";
    private static final String JPG = ".jpg";

    private static File getInternalStorageDir(@NonNull Context context) {
        return context.getFilesDir();
    }

    public static String getBitmapPath(@NonNull Context context, String name) {
        return getBitmapFile(context, name).getAbsolutePath();
    }

    private static String createFrame(@NonNull Context context, String name, int cropScaleX, int cropScaleY) {

        MediaMetadataRetriever mediaMatadataRetriever = new MediaMetadataRetriever();
        Bitmap bitmap;
        try {
            mediaMatadataRetriever.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + getResId(name + "_idle", R.raw.class)));
            // The time is in microseconds, and OPTION_CLOSEST asks for the frame nearest that time
            // rather than the nearest sync frame.
            bitmap = mediaMatadataRetriever.getFrameAtTime(10, MediaMetadataRetriever.OPTION_CLOSEST);
        } finally {
            try {
                // Releasing in finally frees the retriever even when setDataSource throws; a
                // failed release is only logged.
                mediaMatadataRetriever.release();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        bitmap = getCroppedBitmap(bitmap, cropScaleX, cropScaleY);

        return saveBitmap(context, bitmap, name);
    }

    private static Bitmap getCroppedBitmap(Bitmap bitmap, int cropScaleX, int cropScaleY) {
        // Removes half of each crop amount from each side: a 1000x800 frame with cropScaleX 100
        // and cropScaleY 40 starts at (50,20) and is 900x760.
        return Bitmap.createBitmap(bitmap, cropScaleX / 2, cropScaleY / 2, (bitmap.getWidth() - cropScaleX), (bitmap.getHeight() - cropScaleY));
    }

    private static String saveBitmap(@NonNull Context context, Bitmap bitmap, String name) {
        File file = new File(getInternalStorageDir(context), name + JPG);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            Log.d(TAG, "save bitmap " + name);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        // The path is returned even if writing failed, because exceptions above are only logged.
        return file.getAbsolutePath();
    }

    private static File getBitmapFile(@NonNull Context context, String name) {
        return new File(getInternalStorageDir(context), name + JPG);
    }

    public static int getResId(String resName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(resName);
            // For a static field such as an R constant, the object passed to getInt is ignored;
            // any failure, such as a missing name, yields -1.
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

}
