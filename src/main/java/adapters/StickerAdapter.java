/*
 * Shows asset images as square thumbnails. Each asset is decoded again every time its view is
 * bound.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import bitmaps.BitmapLoader;

/** Thumbnails of frame, sticker, emoji and quote assets. */
public class StickerAdapter extends ItemAdapter {

    public StickerAdapter(String[] assetPaths, Context context) {
        super(assetPaths, context);
    }

    @Override
    protected View createView() {
        return square(new ImageView(context));
    }

    /**
     * The thumbnail is at most 128 by 128 px; if the asset can't be read, the decoder returns null
     * and the view shows no image.
     */
    @Override
    protected void bind(View view, String item) {
        ((ImageView) view).setImageBitmap(BitmapLoader.decodeAsset(context, new int[]{128, 128}, item));
    }
}
