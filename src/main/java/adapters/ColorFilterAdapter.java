package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** Colour swatches, square items as high as the list (64 dp while its height is 0). */
public class ColorFilterAdapter extends ItemAdapter {

    public ColorFilterAdapter(String[] colours, Context context, int height) {
        super(colours, context);
        side = height;
    }

    @Override
    protected View createView() {
        return square(new View(context));
    }

    @Override
    protected void bind(View view, String item) {
        view.setBackgroundColor(Color.parseColor(item));
    }
}
