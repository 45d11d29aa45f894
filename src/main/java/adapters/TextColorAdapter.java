package adapters;

import android.content.Context;

/** Text colour swatches of 64 dp. */
public class TextColorAdapter extends ColorFilterAdapter {

    public TextColorAdapter(String[] colours, Context context) {
        super(colours, context, 0);
    }
}
