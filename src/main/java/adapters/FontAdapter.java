/*
 * Lists font asset paths as rows that all show the same sample word. ItemAdapter builds each row
 * once per holder through createView, and bind changes only the typeface for each position.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** A sample word in each asset font. */
public class FontAdapter extends ItemAdapter {

    public FontAdapter(String[] fontPaths, Context context) {
        super(fontPaths, context);
    }

    @Override
    protected View createView() {
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 8 dp turned into pixels by the screen density, e.g. 16 px of padding on each side at
        // density 2.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        view.setText("Sample");
        view.setTextColor(Color.WHITE);
        return view;
    }

    /**
     * Rows are reused for other positions, so bind must set the typeface every time; the text,
     * size and colour stay as createView left them.
     */
    @Override
    protected void bind(View view, String item) {
        ((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), item));
    }
}
