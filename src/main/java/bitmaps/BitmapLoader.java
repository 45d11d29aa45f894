/*
 * Decodes images from a file, a raw resource or an asset into bitmaps that fit within maxSize, and
 * all three readers share decode. decode buffers the whole stream, reads the image bounds,
 * subsamples by a power of two and then scales down only if the result is still too big. An
 * IOException while opening or reading gives a null result.
 */
package bitmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Decodes images no larger than maxSize = {width, height}; null when the source can't be read. */
public class BitmapLoader {

    public static Bitmap decodeFile(Context context, int[] maxSize, String path) {
        try {
            return decode(new FileInputStream(path), maxSize);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap decodeResource(Context context, int[] maxSize, int resId) {
        try {
            return decode(context.getResources().openRawResource(resId), maxSize);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap decodeAsset(Context context, int[] maxSize, String assetPath) {
        try {
            return decode(context.getAssets().open(assetPath), maxSize);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decode(InputStream in, int[] maxSize) throws IOException {
        // The whole stream is read into memory so the same bytes can be decoded twice: first for
        // bounds, then for pixels.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        byte[] data = out.toByteArray();

        // bounds pass, then the largest power-of-two sample that keeps both sides at least maxSize
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // Example: 1000x800 with maxSize 128x128 moves sample from 1 to 2 to 4, then stops because
        // 1000/8 = 125 < 128. Sample 4 then decodes about 250x200.
        while (options.outWidth / (sample * 2) >= maxSize[0] && options.outHeight / (sample * 2) >= maxSize[1]) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // A null bitmap (bytes that aren't a decodable image) is returned as it is, and a bitmap
        // already within bounds is returned unscaled, so small images are never enlarged.
        if (bitmap == null || (bitmap.getWidth() <= maxSize[0] && bitmap.getHeight() <= maxSize[1])) {
            return bitmap;
        }
        // Continuing the example: 250x200 gives scale min(0.512, 0.64) = 0.512, so the result is
        // 128x102 and keeps its aspect ratio.
        float scale = Math.min((float) maxSize[0] / bitmap.getWidth(), (float) maxSize[1] / bitmap.getHeight());
        // max(1, …) keeps each side at least 1 px when the aspect ratio is extreme.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
