// Part of the in-memory stand-in for Realm (io.realm), used because Realm's native core does not run here.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter over a (live) Realm collection. With autoUpdate it calls notifyDataSetChanged() after
 * every committed transaction while attached to a RecyclerView, on the main looper's next turn
 * (as Realm delivers changes), never in the middle of a layout.
 */
public abstract class RealmRecyclerViewAdapter<T extends RealmModel, S extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<S> {
    private final boolean autoUpdate;
    private OrderedRealmCollection<T> data;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Any commit refreshes the whole list, unlike Realm's adapter, which reports fine-grained item
     * changes of its own collection only.
     */
    private final Runnable listener = () -> handler.post(this::notifyDataSetChanged);

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.data = data;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (autoUpdate) Realm.addGlobalChangeListener(listener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        Realm.removeGlobalChangeListener(listener);
    }

    @Override
    public int getItemCount() {
        return isDataValid() ? data.size() : 0;
    }

    /** Null when there is no (valid) data or the index is out of range. */
    public T getItem(int index) {
        if (!isDataValid() || index < 0) return null;
        try {
            return data.get(index);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public OrderedRealmCollection<T> getData() {
        return data;
    }

    public void updateData(OrderedRealmCollection<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    private boolean isDataValid() {
        if (data instanceof RealmResults) return ((RealmResults<T>) data).isValid();
        if (data instanceof RealmList) return ((RealmList<T>) data).isValid();
        return data != null;
    }
}
