/*
 * Prepares picked images as local cache files. isAllowedWidth reads only the image bounds.
 * getResizedImageUri decodes the image, scales it down and writes a JPEG. copyImageToCacheUri
 * copies the bytes unchanged, and getPath turns a non-file URI into a path through that copy. The
 * copy and resize methods return the input URI when reading or writing fails.
 */
package sakh.com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picked images are copied to the app's cache (resized when too wide), so forms can send them as
 * plain files.
 */
public class FileUtils {

    public static boolean isAllowedWidth(Uri uri, int allowedWidth, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the image size is read and no pixels are allocated.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // A URI that cannot be opened is reported as not allowed.
            return false;
        }
        return options.outWidth <= allowedWidth;
    }

    public static Uri copyImageToCacheUri(Uri uri, Context context) {
        File file = newCacheFile(context);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB chunks until read() returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } catch (IOException e) {
            // On a read or write error the caller gets the original URI back instead of the cache
            // copy.
            return uri;
        }
        return Uri.fromFile(file);
    }

    public static Uri getResizedImageUri(Uri uri, int width, Context context) {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return uri;
        }
        // decodeStream returns null for data it cannot decode, and then the original URI is kept.
        if (bitmap == null)
            return uri;
        if (bitmap.getWidth() > width)
            bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
        File file = newCacheFile(context);
        try (OutputStream out = new FileOutputStream(file)) {
            // The image is re-encoded as JPEG at quality 90 even when no scaling happened, which
            // matches the .jpg cache file name.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return uri;
        }
        return Uri.fromFile(file);
    }

    /**
     * The file path of a file: URI; other URIs are copied to the cache first.
     */
    public static String getPath(Context context, Uri uri) {
        // A file: URI already names a local file. content: and other schemes are copied to the
        // cache first, so the caller gets a real path.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        return copyImageToCacheUri(uri, context).getPath();
    }

    private static File newCacheFile(Context context) {
        // Putting nanoTime in the name keeps files from separate calls apart, so earlier copies
        // are not overwritten.
        return new File(context.getCacheDir(), "image_" + System.nanoTime() + ".jpg");
    }
}
