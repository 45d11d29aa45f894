/*
 * Box-blurs a bitmap by averaging over a sliding window along rows, in two passes. Each blurRows
 * pass writes its output transposed, so the second pass works on the columns and puts the pixels
 * back in their first layout. add keeps running sums for each ARGB channel.
 */
package imaging;

import android.graphics.Bitmap;

public class BitmapCopyUtil {

    /** A mutable ARGB_8888 copy of bitmap, box-blurred with the given radius. */
    public static Bitmap copyBitmap(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] turned = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // each pass blurs the rows and writes them as columns, so two passes blur both ways
        blurRows(pixels, turned, w, h, radius);
        // w and h are swapped because this pass reads the transposed result of the first pass.
        blurRows(turned, pixels, h, w, radius);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static void blurRows(int[] in, int[] out, int w, int h, int radius) {
        // The window is 2·radius + 1 pixels wide, e.g. 5 for radius 2; radius 0 copies the pixels
        // unchanged.
        int size = radius * 2 + 1;
        int[] sum = new int[4];
        for (int y = 0; y < h; y++) {
            int row = y * w;
            sum[0] = sum[1] = sum[2] = sum[3] = 0;
            for (int i = -radius; i <= radius; i++) {
                // Positions outside the row repeat the nearest edge pixel, so edges are averaged
                // with copies of themselves instead of black.
                add(sum, in[row + Math.min(Math.max(i, 0), w - 1)], 1);
            }
            for (int x = 0; x < w; x++) {
                // Each channel is the whole-number mean of its window, shifted back into its ARGB
                // byte.
                out[x * h + y] = (sum[0] / size) << 24 | (sum[1] / size) << 16 | (sum[2] / size) << 8 | sum[3] / size;
                // The window slides one step: the pixel coming in on the right is added and the
                // one leaving on the left is taken away, both clamped to the row.
                add(sum, in[row + Math.min(x + radius + 1, w - 1)], 1);
                add(sum, in[row + Math.max(x - radius, 0)], -1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        // >>> keeps the alpha byte from being sign-extended when alpha is 128 or more.
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * (pixel >> 16 & 0xff);
        sum[2] += sign * (pixel >> 8 & 0xff);
        sum[3] += sign * (pixel & 0xff);
    }
}
