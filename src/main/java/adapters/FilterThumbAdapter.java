package adapters;

import android.content.Context;

/** Filter thumbnails, square items as high as the list (64 dp while its height is 0). */
public class FilterThumbAdapter extends StickerAdapter {

    public FilterThumbAdapter(String[] assetPaths, Context context, int height) {
        super(assetPaths, context);
        side = height;
    }
}
