// Stands in for io.realm.RealmRecyclerViewAdapter from io.realm:android-adapters (not served): a
// RecyclerView adapter over a RealmResults that, with autoUpdate, redraws when the results change
// (RealmResults tells it on the looper of the thread that made them).
package io.realm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public abstract class RealmRecyclerViewAdapter<T extends RealmObject, S extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<S> {

    private final OrderedRealmCollection<T> data;

    public RealmRecyclerViewAdapter(Context context, OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.data = data;
        if (autoUpdate) {
            ((RealmResults<T>) data).listeners.add(this::notifyDataSetChanged);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public T getItem(int index) {
        return data.get(index);
    }
}
