/*
 * Provides image files for camera and gallery code. It copies a content uri's bytes into a
 * temporary cache file, builds timestamped JPEG paths in the app's external pictures directory,
 * and looks up a file path for a content uri. The static copy works only from its arguments, while
 * the instance methods use the constructor's context and the date formats of the shared
 * ResponseChecker.
 */
package com.jalnoria.eber.driver.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import com.jalnoria.eber.driver.network.ResponseChecker;
import com.queencar.driver.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ImageFileHelper {
    private ResponseChecker responseChecker= ResponseChecker.getInstance();
    private Context context;

    public ImageFileHelper(Context context) {
        this.context = context;
    }

    /**
     * Copies the content behind the given uri into a temporary file in the cache directory.
     *
     * @param context         context whose cache directory holds the file
     * @param contentResolver resolver used to open the uri
     * @param uri             uri to transfer
     * @return the copied file, or null if the uri is null or copying failed
     */
    public static File copyUriToFile(Context context, ContentResolver contentResolver,
                                     Uri uri) {

        // A null uri returns null before any descriptor or temporary file is opened.
        if (uri == null) {
            return null;
        }

        ParcelFileDescriptor fileDescriptor = null;
        FileInputStream input = null;
        FileOutputStream output = null;
        int readBytes;
        // Each read copies at most 4096 bytes, and the last read may fill less, so only readBytes
        // bytes of the buffer are written.
        byte[] buffer = new byte[4096];

        try {
            fileDescriptor = contentResolver.openFileDescriptor(uri, "r");
            FileDescriptor fd = fileDescriptor.getFileDescriptor();

            input = new FileInputStream(fd);
            String tempFilePath = createTempImageFile(context);
            output = new FileOutputStream(tempFilePath);

            while ((readBytes = input.read(buffer)) != -1) {
                output.write(buffer, 0, readBytes);
            }

            // The finally block runs before this result reaches the caller, so the file comes back
            // with its streams already closed.
            return new File(tempFilePath);
        } catch (IOException e) {
            // An IOException from opening the uri, creating the temporary file or copying gives
            // the caller null.
            return null;
        } finally {
            // Both streams and the descriptor (which closing the input stream leaves open) are
            // closed whether copying succeeded or failed; closeQuietly skips nulls left by an early
            // failure.
            closeQuietly(input);
            closeQuietly(output);
            closeQuietly(fileDescriptor);
        }
    }

    private static String createTempImageFile(Context context)
            throws IOException {

        // The suffix has no leading dot, so the name is image, then a generated part, then tmp,
        // and File.createTempFile keeps it unique in the cache directory.
        File tempFile = File.createTempFile(
                "image",
                "tmp",
                context.getCacheDir());

        return tempFile.getAbsolutePath();
    }


    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (Throwable e) {
        }
    }


    public File createImageFile() {
        // Create an image file name
        Date currentDate = new Date();
        // The name is IMG_, the formatted date, an underscore, the formatted time and .jpg; only
        // the path is built here, and no file is created.
        String timeStamp = responseChecker.fileDateFormat.format
                (currentDate) + "_" + responseChecker.fileTimeFormat.format(currentDate);
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        File storageDir = getPicturesDirectory();
        return new File(storageDir, imageFileName);
    }

    public String getRealPathFromUri(Uri contentURI) {
        // Without a cursor the uri's own path is returned. Otherwise only the first row's _data
        // column is read, and any exception while reading it shows a toast and leaves the result
        // empty.
        Cursor cursor = context.getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            String realPath = "";
            try {
                int index = cursor.getColumnIndex("_data");
                realPath = cursor.getString(index);
            } catch (Exception e) {
                Toast.makeText(context, context.getResources().getString(R.string.error_get_image), Toast.LENGTH_SHORT).show();
            }
            cursor.close();
            return realPath;
        }
    }

    public File getPicturesDirectory() {
        File storageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            storageDir = context.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES);
            if (storageDir != null) {
                // mkdirs returns false both when creation fails and when the directory already
                // exists, so exists tells the two apart.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Log.d("CameraSample", "failed to create directory");
                        return null;
                    }
                }
            }

        } else {
            // When external storage is not mounted, the method returns null.
            Log.v(context.getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        return storageDir;
    }
}
