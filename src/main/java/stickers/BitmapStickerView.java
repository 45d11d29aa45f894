/*
 * A sticker whose picture is set from outside; setImageBitmap replaces the inherited bitmap and
 * redraws it.
 */
package stickers;

import android.content.Context;
import android.graphics.Bitmap;

/** A sticker showing a bitmap. */
public class BitmapStickerView extends StickerView {

    public BitmapStickerView(Context context) {
        super(context);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }
}
