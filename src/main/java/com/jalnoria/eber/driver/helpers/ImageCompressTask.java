package com.jalnoria.eber.driver.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picture file before it is uploaded: the longer side is brought down to at most
 * MAX_SIZE pixels, the camera's rotation is applied, and the result is written as a JPEG in the
 * cache directory. The listener gets the new file's path on the main thread, or the original path
 * when the picture could not be read or written.
 */
public class ImageCompressTask extends AsyncTask<String, Void, String> {

    private static final int MAX_SIZE = 1280;
    private static final int JPEG_QUALITY = 80;

    private final File outputDir;
    private OnCompressedListener listener;

    public ImageCompressTask(Context context) {
        outputDir = context.getCacheDir();
    }

    public void setOnCompressedListener(OnCompressedListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... paths) {
        String path = paths[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or unreadable file leaves the size unset, and the original path is returned.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return path;
        }
        // Decodes at the largest power-of-two reduction that still keeps the longer side at or
        // above MAX_SIZE; the exact size is reached by scaling below.
        int longerSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Example: a longer side of 4000 gives 4000/2 = 2000 ≥ 1280, so the size becomes 2. Then
        // 4000/4 = 1000 < 1280 stops the loop, and the picture is decoded at 2000.
        while (longerSide / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }

        Matrix matrix = new Matrix();
        // Continuing the example, 1280/2000 = 0.64. The min with 1 keeps smaller pictures from
        // being enlarged.
        float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.postScale(scale, scale);
        // Rotating by 90 or 270 swaps the output's width and height.
        matrix.postRotate(getRotation(path));
        Bitmap compressed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);

        try {
            // Each call makes a new, uniquely named file, and nothing here deletes it.
            File file = File.createTempFile("compressed", ".jpg", outputDir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                compressed.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return path;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        // Without a listener the result is dropped.
        if (listener != null) {
            listener.onCompressed(path);
        }
    }

    /**
     * The rotation in degrees that the camera recorded in the file's EXIF data; 0 when there is
     * none.
     */
    private static int getRotation(String path) {
        try {
            // Flipped and transposed orientations fall to the default, so only plain rotations are
            // applied.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public interface OnCompressedListener {
        void onCompressed(String path);
    }
}
