/*
 * Base of the list adapters: a subclass makes the item view in createView and fills it for one
 * item in bind, while this class makes the holders, wires taps to the listener and counts items
 * from the array. Square subclasses size their views through square, which reads side; they set
 * side after the super constructor returns, before any view is created.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shared base of the tool adapters: one view per item; a tap reports the item's path or colour.
 */
public abstract class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, String item);
    }

    protected final String[] items;
    protected final Context context;
    /** Side of the square items in pixels; 0 means 64 dp. */
    protected int side;
    /**
     * May stay null, and then taps do nothing.
     */
    private OnItemClickListener listener;

    protected ItemAdapter(String[] items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    protected abstract View createView();

    protected abstract void bind(View view, String item);

    protected View square(View view) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: with side 0 at density 2.5 the squares are 160 px; with side 120 they are 120
        // px at any density.
        int size = side > 0 ? side : (int) (64 * density);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        // Margins of 2 dp on the left and right only, so two squares next to each other in a
        // horizontal list sit 4 dp apart.
        lp.setMargins((int) (2 * density), 0, (int) (2 * density), 0);
        view.setLayoutParams(lp);
        return view;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(createView()) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final String item = items[position];
        bind(holder.itemView, item);
        // Each bind sets a new click listener that holds this position's item, so a recycled view
        // reports the item it shows now, not an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read when the tap happens, so one set after binding still
                // receives it.
                if (listener != null)
                    listener.onItemClick(view, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }
}
