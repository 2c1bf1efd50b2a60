/*
 * Turns images behind a content Uri into smaller bitmaps or JPEG files, and converts between
 * files, bitmaps and Base64 text. Decoding takes two passes: a bounds-only decode reads the pixel
 * size without allocating pixels, a power-of-two sample size is chosen from it, and the Uri is
 * reopened for the real subsampled decode. resizeSave and the Uri form of resize then scale to an
 * exact width keeping the aspect ratio, and the file writers end in saveImageFile, which
 * compresses to JPEG at IMAGE_COMPRESSION. Input streams are closed through
 * FileManager.closeQuietly, and most failures are logged and end in an early return or null.
 */
package ch.tpg.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageTools {

    /**
     * JPEG quality used when compressing images.
     */
    public static final int IMAGE_COMPRESSION = 85;

    /**
     * @param context
     * @param photoUri
     * @param destinationFile
     * @param width
     */
    public static void downsample(final Context context, final Uri photoUri, final File destinationFile, final int width) {

        final BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds the decoder fills only outWidth and outHeight and returns no
        // bitmap, so this pass stays cheap even for large photos.
        o.inJustDecodeBounds = true;

        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(photoUri);
            // This pass consumes the stream, which is why the Uri is opened again for the second
            // decode.
            BitmapFactory.decodeStream(is, null, o);
        } catch (final FileNotFoundException e1) {
            Logger.error("Source file not found : " + photoUri.toString(), e1);
            return;
        } finally {
            FileManager.closeQuietly(is);
        }


        // The new size we want to scale to
        final int REQUIRED_WIDTH = width;

        // Find the correct scale value. It should be the power of 2.
        int scale = 1;
        // Doubles scale while both sides still reach the requested size, so the shorter side can
        // end below width. Example: 4000x3000 with width 500 goes 1, 2, 4, 8; at 8 the height is
        // 375 < 500, so scale is 8 and the decode is about 500x375. If the size could not be read
        // both sides are -1, the loop never runs and scale stays 1.
        while (o.outWidth / scale >= REQUIRED_WIDTH && o.outHeight / scale >= REQUIRED_WIDTH) {
            scale *= 2;
        }

        final BitmapFactory.Options o2 = new BitmapFactory.Options();
        // inSampleSize shrinks each dimension by the factor scale during decoding, and this is the
        // only resizing downsample does; there is no exact scaling step.
        o2.inSampleSize = scale;

        Logger.debug("Image scale : " + scale);


        Bitmap bmp;

        try {
            is = context.getContentResolver().openInputStream(photoUri);
            bmp = BitmapFactory.decodeStream(is, null, o2);
        } catch (final FileNotFoundException e1) {
            Logger.error("Source file not found : " + photoUri.toString(), e1);
            return;
        } finally {
            FileManager.closeQuietly(is);
        }

        // Null means the second decode could not read the content as an image.
        if (bmp == null) {
            Logger.error("Image Resampling failed: " + photoUri.toString());
            return;
        }

        saveImageFile(bmp, destinationFile);

        // The bitmap is freed right after saving because it is not returned; saveImageFile's
        // boolean result is not passed on.
        recycle(bmp);
    }

    /**
     * @param bmp
     */
    public static void recycle(final Bitmap bmp) {
        // Accepts null and already recycled bitmaps and does nothing for either, so it can be
        // called more than once on the same bitmap.
        if (bmp != null && bmp.isRecycled() == false) {
            bmp.recycle();
        }
    }

    /**
     * @param context
     * @param photoUri
     * @param destinationFile
     * @param width
     */
    public static void resizeSave(final Context context, final Uri photoUri, final File destinationFile, final int width) {

        Bitmap bmp;

        final BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(photoUri);
            BitmapFactory.decodeStream(is, null, o);
        } catch (final FileNotFoundException e1) {
            Logger.error("Source file not found : " + photoUri.toString(), e1);
            return;
        } finally {
            FileManager.closeQuietly(is);
        }

        final int REQUIRED_WIDTH = width;

        int scale = 1;

        // Only the width matters here, and the extra / 2 keeps the decoded width at or above the
        // target: doubling stops once another halving would drop below it. Example: 3000 wide with
        // width 800 gives 1500 >= 800 so scale 2, then 750 < 800 stops, and the decode is 1500
        // wide.
        while (o.outWidth / scale / 2 >= REQUIRED_WIDTH) {
            scale *= 2;
        }

        final BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;

        try {
            is = context.getContentResolver().openInputStream(photoUri);
            bmp = BitmapFactory.decodeStream(is, null, o2);
        } catch (final FileNotFoundException e1) {
            Logger.error("Source file not found : " + photoUri.toString(), e1);
            return;
        } finally {
            FileManager.closeQuietly(is);
        }

        if (bmp == null) {
            Logger.error("Image Resampling failed: " + photoUri.toString());
            return;
        }

        // resize to desired dimensions
        final int height = bmp.getHeight();
        final int width_tmp = bmp.getWidth();

        // Exact scaling to the requested width, with the height keeping the ratio by integer
        // division: 1500x1000 scaled to width 800 gets 1000 * 800 / 1500 = 533.
        final Bitmap resizedbitmap1 = Bitmap.createScaledBitmap(bmp, width, height * width / width_tmp, true);

        // The subsampled source is freed before compressing, so only the scaled copy stays in
        // memory while saving.
        recycle(bmp);

        saveImageFile(resizedbitmap1, destinationFile);

        recycle(resizedbitmap1);
    }

    /**
     * Same two-pass decode and exact scaling as resizeSave, but the scaled bitmap is returned
     * instead of saved; the caller owns it and is responsible for recycling it.
     */
    public static Bitmap resize(final Context context, final Uri photoUri, final int width) {

        Bitmap bmp;

        final BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(photoUri);
            BitmapFactory.decodeStream(is, null, o);
        } catch (final FileNotFoundException e1) {
            Logger.error("Source file not found : " + photoUri.toString(), e1);
            return null;
        } finally {
            FileManager.closeQuietly(is);
        }

        final int REQUIRED_WIDTH = width;

        int scale = 1;

        while (o.outWidth / scale / 2 >= REQUIRED_WIDTH) {
            scale *= 2;
        }

        final BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;

        try {
            is = context.getContentResolver().openInputStream(photoUri);
            bmp = BitmapFactory.decodeStream(is, null, o2);
        } catch (final FileNotFoundException e1) {
            Logger.error("Source file not found : " + photoUri.toString(), e1);
            return null;
        } finally {
            FileManager.closeQuietly(is);
        }

        if (bmp == null) {
            Logger.error("Image Resampling failed: " + photoUri.toString());
            return null;
        }

        // resize to desired dimensions
        final int height = bmp.getHeight();
        final int width_tmp = bmp.getWidth();

        final Bitmap resizedbitmap = Bitmap.createScaledBitmap(bmp, width, height * width / width_tmp, true);

        recycle(bmp);

        return resizedbitmap;

    }

    /**
     * Scales an already decoded bitmap to width with the same integer height rule; the input is
     * not recycled, so the caller keeps ownership of both bitmaps.
     */
    public static Bitmap resize(final Bitmap bmp, final int width) {

        // resize to desired dimensions
        final int height = bmp.getHeight();
        final int width_tmp = bmp.getWidth();

        final Bitmap resizedbitmap = Bitmap.createScaledBitmap(bmp, width, height * width / width_tmp, true);

        return resizedbitmap;

    }

    public static String getBase64FromFile(final String photoPath) {

        if (photoPath == null) {
            Logger.error("No image path provided!");
            return null;
        }

        FileInputStream fis = null;
        try {

            fis = new FileInputStream(photoPath);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];

            int count;
            String encodedImageData;

            // Reads the whole file into memory in 1 KB chunks before encoding, so the resulting
            // string is about 4/3 of the file size.
            while (true) {

                count = fis.read(buffer, 0, 1024);

                if (count != -1) {
                    baos.write(buffer, 0, count);
                } else {
                    break;
                }
            }

            final byte[] imageData = baos.toByteArray();
            int flags;

            // Base64.DEFAULT inserts line breaks into the output; FileManager.saveBase64ToFile and
            // getBitmapFromBase64 decode with the same flags.
            flags = Base64.DEFAULT;
            encodedImageData = Base64.encodeToString(imageData, flags);

            return encodedImageData;

        } catch (final Exception e) {
            // A missing file and a read error both end in null.
            Logger.error("Message while converting file to base64", e);
            return null;
        } finally {
            FileManager.closeQuietly(fis);
        }
    }

    public static String getBase64FromBitmap(final Bitmap img) {

        if (img == null) {
            return null;
        }

        final ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();

        // Always re-encodes as JPEG at IMAGE_COMPRESSION whatever the bitmap came from, so any
        // transparency is lost.
        img.compress(Bitmap.CompressFormat.JPEG, IMAGE_COMPRESSION, byteArrayBitmapStream);

        // Get the byte array
        final byte[] BitmapByte = byteArrayBitmapStream.toByteArray();

        final int flags = Base64.DEFAULT;

        return Base64.encodeToString(BitmapByte, flags);

    }

    public static Bitmap getBitmapFromBase64(final String imageData) {

        if (imageData == null) {
            return null;
        }

        // Flags 0 equals Base64.DEFAULT; malformed text throws IllegalArgumentException, which is
        // not caught here.
        final byte[] decodedByte = Base64.decode(imageData, 0);
        // decodeByteArray returns null when the decoded bytes are not an image it can read.
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    // Private methods

    /**
     * @param img
     * @param destinationFile
     * @return
     */
    private static boolean saveImageFile(final Bitmap img, final File destinationFile) {

        // Same delete-then-create order as the FileManager writers, so a failure after this point
        // leaves no old image behind.
        if (destinationFile.exists()) {
            destinationFile.delete();
        }

        try {
            destinationFile.createNewFile();
        } catch (final IOException e) {
            Logger.error("Can't write : " + destinationFile, e);
            return false;
        }

        FileOutputStream fos;

        try {
            fos = new FileOutputStream(destinationFile);
        } catch (final FileNotFoundException e) {
            Logger.error("Destination file not found : " + destinationFile, e);
            return false;
        }

        // A true result means only that the stream opened, flushed and closed without IOException;
        // compress's own result does not affect it.
        img.compress(Bitmap.CompressFormat.JPEG, IMAGE_COMPRESSION, fos);

        try {
            fos.flush();
            fos.close();
        } catch (final IOException e) {
            Logger.error("Can't write : " + destinationFile, e);
            return false;
        }

        return true;
    }
}
