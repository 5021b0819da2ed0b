/*
 * Adapts a list for a RecyclerView by handing every per-row decision to a BaseDelegate.
 * getItemViewType asks the delegate for a type, onCreateViewHolder inflates layoutIds[type], and
 * onBindViewHolder records the holder by position, lets the delegate bind it with that same type,
 * then wires click and long-click listeners that call the delegate back with the row's item.
 * findItemView and getViewHolder only read the holders map that binding fills. setItems swaps the
 * list and redraws everything.
 */
package com.welnovo.beautymaster.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pay.ad.manager.listener.OnMultiClickListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 基于RecyclerView.Adapter的通用adapter
 */

public class BaseListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Layout resource per view type; e.g. layouts (A, B) with a delegate returning 0 or 1 inflate
     * A for type 0 and B for type 1, while the delegate's default type 0 makes one layout serve
     * every row.
     */
    private int[] layoutIds = null;
    private BaseDelegate<T> delegate;
    private ArrayList<T> items;
    /**
     * Maps adapter position to the holder last bound there; written only in onBindViewHolder.
     */
    private HashMap<Integer, BaseViewHolder> holders = new HashMap<>();

    public BaseListAdapter(ArrayList<T> items, BaseDelegate<T> delegate, int... layouts) {
        this.items = items;
        this.delegate = delegate;
        // The delegate's view type is used directly as an index into layoutIds.
        this.layoutIds = layouts;
    }

    /**
     * Listeners are replaced on each bind, so the position handed to the delegate is the one from
     * the latest bind of this holder.
     */
    private void bindClickListeners(final BaseViewHolder holder, final int position) {
        final View itemView = holder.itemView;
        itemView.setOnClickListener(new OnMultiClickListener() {
            @Override
            protected void onMultiClick(@Nullable View v) {
                // The item is read from the list at click time, so it comes from whatever list
                // setItems last installed.
                delegate.onItemClick(itemView, items.get(position), position);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning the delegate's result lets a true value consume the long press so the
                // click listener does not also fire.
                return delegate.onItemLongClick(itemView, items.get(position), position);
            }
        });
    }

    private int getLayoutId(int viewType) {
        return layoutIds[viewType];
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the parent's layout params apply but RecyclerView itself
        // attaches the view.
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(getLayoutId(viewType), parent, false);
        return new BaseViewHolder(convertView);
    }

    /**
     * 获取数据
     */
    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * 根据 position 获取 itemView
     */
    public View findItemView(int position) {
        // Null when no holder is recorded for the position, e.g. a row never bound or whose holder
        // was rebound elsewhere.
        BaseViewHolder holder = holders.get(position);
        if (holder != null) {
            return holder.itemView;
        }
        return null;
    }

    /**
     * 根据 position 获取 ViewHolder
     */
    public BaseViewHolder getViewHolder(int position) {
        return holders.get(position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Keeps the last holder bound at each position; a holder recycled to another row leaves
        // its earlier position.
        holders.values().remove(holder);
        holders.put(position, holder);
        // The type is recomputed through the delegate so bindItem sees the same type that chose
        // the inflated layout.
        this.delegate.bindItem(getItemViewType(position), holder, items.get(position), position);
        this.bindClickListeners(holder, position);
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.delegate.getItemViewType(this.items.get(position), position);
    }
}
