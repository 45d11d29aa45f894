package stickers;

import android.content.Context;

/** A text sticker; the editor only tells it apart from bitmap stickers. */
public class TextStickerView extends StickerView {

    public TextStickerView(Context context) {
        super(context);
    }
}
