/*
 * Puts a photo file upright on disk. It reads the EXIF orientation tag, turns it into a clockwise
 * angle, rotates the decoded bitmap by that angle and writes it back as a JPEG over the same path.
 * The pixels have to be turned because the rewritten JPEG carries no EXIF data, so no orientation
 * tag is left to rotate it at display time.
 */
package com.DALLEVAN.gonative.utils.newdis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Always rewrites the file at path as a JPEG at quality 40, even with no rotation, so every
     * call recompresses it. If EXIF cannot be read, the angle is treated as 0. A file that does
     * not decode as an image is left as it is.
     */
    public static void rotateImageFileIfNeedAndSave(String path) {
        int rotationAngle = 0;
        try {
            rotationAngle = getImageFileRotationAngle(path);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        int quality = 40; //40%
        // The whole image is decoded at full size with no sampling, so a large photo needs all of
        // its pixel memory at once.
        Bitmap sourceBitmap = BitmapFactory.decodeFile(path);
        if (sourceBitmap == null) {
            return;
        }
        File file = new File(path);
        Bitmap rotatedBitmap;
        // Only the 90, 180 and 270 cases give a positive angle. Flipped and transposed EXIF values
        // map to 0 and are saved unrotated.
        if (rotationAngle > 0) {
            rotatedBitmap = rotateBitmap(sourceBitmap, rotationAngle);
            saveBitmapToFile(rotatedBitmap, file, Bitmap.CompressFormat.JPEG, quality);
            // The rotated copy is a separate bitmap from the source, so both are recycled.
            rotatedBitmap.recycle();
        } else {
            saveBitmapToFile(sourceBitmap, file, Bitmap.CompressFormat.JPEG, quality);
        }
        sourceBitmap.recycle();

        System.gc();
    }

    public static void saveBitmapToFile(Bitmap sourceBitmap, File file, Bitmap.CompressFormat format, int quality) {
        try {
            // Passing false opens the file in overwrite mode, which truncates the old contents
            // before compress writes. Any error is printed, not thrown, so the caller cannot
            // detect a failed save.
            FileOutputStream out = new FileOutputStream(file, false);

            sourceBitmap.compress(format, quality, out);
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int getImageFileRotationAngle(String imagePath) throws IOException {
        ExifInterface exif = new ExifInterface(imagePath);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int rotationAngle = 0;
        // For example, ORIENTATION_ROTATE_90 gives 90, and rotateBitmap then turns the pixels 90
        // degrees clockwise. Any other value, including a missing tag read as NORMAL, gives 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationAngle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationAngle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationAngle = 270;
                break;
        }

        return rotationAngle;
    }

    public static Bitmap rotateBitmap(Bitmap source, float angle) {

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Setting filter to true smooths pixels while resampling. Width and height swap at 90 and
        // 270, so a 4000x3000 source becomes 3000x4000.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
